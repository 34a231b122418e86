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
        // Message numbers are 1-based; envelopeAtIndex takes index - 1.
        if (index > 0)
        {
          SZEnvelope envelope = session.envelopeAtIndex(index - 1);
          if (null != envelope)
          {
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
        // Without an argument every message is reported as 4000 octets. The long cast keeps the
        // total from overflowing int: 3 messages give +OK 3 12000, and 600000 messages would
        // exceed the int range.
        int count = session.uuids().size();

        writer.println(Ok + count + " " + (4000 * (long)count));
        for (int ii = 0; ii < count; ii++)
        {
          writer.println((ii + 1) + " " + 4000);
        }
        writer.println(".");
      }
    }                        
    return true;
  }
}
