/*
 * Handles NOOP, which after the state check only acknowledges.
 */
package alt.dev.szpop;

import java.io.PrintWriter;
import java.util.List;

final class SZPOPNoop extends SZPOPCommand
{  
  private static final String Name = "NOOP";
  
  String name()
  {
    return Name;
  }
  
  int state()
  {
    return SZPOPSession.Transaction;
  }
  
  /**
   * Only after authorization (Transaction); replies with a bare +OK.
   */
  boolean execute(SZPOPSession session, PrintWriter writer, List arguments)
  {
    if (super.execute(session, writer, arguments))
    {
      // Ok ends in a space, so the line sent is "+OK " with nothing after it.
      writer.println(Ok);
    }
    
    return true;
  }
}
