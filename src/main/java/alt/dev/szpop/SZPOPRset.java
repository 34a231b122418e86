/*
 * Handles RSET; a session below Transaction gets its bare -ERR from the base check, and one in
 * Transaction gets the same bare -ERR from here, so every caller sees -ERR.
 */
package alt.dev.szpop;

import java.io.PrintWriter;
import java.util.List;

final class SZPOPRset extends SZPOPCommand
{  
  private static final String Name = "RSET";
  
  String name()
  {
    return Name;
  }
  
  int state()
  {
    return SZPOPSession.Transaction;
  }
  
  /**
   * Needs Transaction and always answers -ERR; nothing is reset.
   */
  boolean execute(SZPOPSession session, PrintWriter writer, List arguments)
  {
    if (super.execute(session, writer, arguments))
    {
      writer.println(Error);
    }
    return true;
  }
}
