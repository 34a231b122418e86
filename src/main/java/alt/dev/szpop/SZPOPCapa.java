/*
 * Answers CAPA with every registered command name except the unknown-command fallback, one per
 * line in the map's key order, ended by a lone dot; it is allowed from AuthenticationReady up.
 */
package alt.dev.szpop;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

final class SZPOPCapa extends SZPOPCommand
{ 
  private static final String Name = "CAPA";
  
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
      writer.println("+OK Capability list follows");
      for (Iterator ii = commandNames().iterator(); ii.hasNext();)
      {
        writer.println(ii.next());
      }
      writer.println(".");
    }                        
    return true;
  }
}
