/*
 * Handles QUIT from AuthenticationReady up, replying +OK Bye.
 */
package alt.dev.szpop;

import java.io.PrintWriter;
import java.util.List;

final class SZPOPQuit extends SZPOPCommand
{  
  private static final String Name = "QUIT";
  
  String name()
  {
    return Name;
  }
  
  int state()
  {
    return SZPOPSession.AuthenticationReady;
  }
  
  boolean execute(SZPOPSession session, PrintWriter writer, List arguments)
  {
    if (super.execute(session, writer, arguments))
    {
      writer.println(Ok + "Bye");
      // The only command here that returns false after replying; a failed state check returns true
      // instead.
      return false;
    } 
    return true;
  }
}
