/*
 * Handles DELE, which requires Transaction and never deletes anything.
 */
package alt.dev.szpop;

import alt.dev.szfoundation.SZLog;

import java.io.PrintWriter;
import java.util.List;

final class SZPOPDele extends SZPOPCommand
{  
  private static final String Name = "DELE";
  
  String name()
  {
    return Name;
  }
  
  int state()
  {
    return SZPOPSession.Transaction;
  }
  
  boolean execute(SZPOPSession session, PrintWriter writer, List arguments)
  {
    if (super.execute(session, writer, arguments))
    {
      if ((null != arguments) && !arguments.isEmpty())
      {
        int index = -1;
        
        try
        {
          index = Integer.parseInt((String)arguments.get(0));
        } 
        catch (Exception ex)
        {
          SZLog.debug(ex);
        }
        // Any positive number answers Unauthorized without checking that the message exists. A
        // missing, non-numeric or non-positive argument (a parse failure leaves -1) gets the usage
        // line, so DELE 0 and DELE x both answer with usage.
        if (index > 0)
        {
          writer.println(Error + "Unauthorized");
        }
        else
        {
          writer.println(Error + "Usage: DELE [message number]");
        }
      }
      else
      {
        writer.println(Error + "Usage: DELE [message number]");
      }
    }
    return true;
  }
}
