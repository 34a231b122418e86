/*
 * Handles LIST in Transaction state: with a number it reports that one message's size, and without
 * one it lists every message using the fixed size STAT uses.
 */
package alt.dev.szpop;

import alt.dev.szfoundation.SZLog;
import alt.dev.szmail.SZEnvelope;

import java.io.PrintWriter;
import java.util.List;

final class SZPOPList extends SZPOPCommand
{
  private static final String Name = "LIST";
  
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
        // Message numbers are 1-based: LIST 2 looks up envelopeAtIndex(1). A non-numeric argument
        // leaves -1 and gets the usage line, as does 0.
        if (index > 0)
        {
          SZEnvelope envelope = session.envelopeAtIndex(index - 1);
          if (null != envelope)
          {
            // This single-message reply uses the envelope's own size, not SZPOPStat.Size, so it
            // can differ from the multi-line listing.
            writer.println(Ok + index + " " + envelope.size());
          }
          else
          {
            writer.println(Error + "Message (" + index + ") does not exist.");
          }
        }
        else
        {
          writer.println(Error + "Usage: LIST [message number]");
        }
      }
      else
      {
        // Without an argument every message is reported as SZPOPStat.Size octets, as STAT counts
        // them. Size is a long, so the total cannot overflow int: 3 messages give +OK 3 12000.
        int count = session.uuids().size();

        writer.println(Ok + count + " " + (SZPOPStat.Size * count));
        for (int ii = 0; ii < count; ii++)
        {
          writer.println((ii + 1) + " " + SZPOPStat.Size);
        }
        writer.println(".");
      }
    }                        
    return true;
  }
}
