/*
 * Handles RETR in Transaction state: it writes the numbered message's MIME content to the socket,
 * framed by a +OK line and a terminating dot.
 */
package alt.dev.szpop;

import alt.dev.szfoundation.SZLog;
import alt.dev.szmail.SZEnvelope;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

import javax.mail.internet.MimeMessage;

final class SZPOPRetr extends SZPOPCommand
{  
  private static final String Name = "RETR";
  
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
        // 1-based as in LIST; a non-numeric or non-positive argument gets the usage line.
        if (index > 0)
        {
          SZEnvelope envelope = session.envelopeAtIndex(index - 1);
          if (null != envelope)
          {
            try
            {
              // The body bypasses the writer and goes straight to the socket's output, through
              // ExtraDotOutputStream for CRLF line ends and dot-stuffing.
              OutputStream stream = new ExtraDotOutputStream(new BufferedOutputStream(session.socket().getOutputStream()));

              // Read before the positive reply, so a failure answers -ERR alone.
              MimeMessage message = envelope.mail().message();
              writer.println(Ok + "Message follows");
              message.writeTo(stream);
              // Pushes the buffered body to the socket before the blank line and dot are written
              // through the writer; the stream is not closed, since closing it would close the
              // socket.
              stream.flush();
              writer.println();
              writer.println(".");
            }
            catch(Exception ex)
            {
              writer.println(Error);
              SZLog.warning(ex);
            }
          }
          else
          {
            writer.println(Error + "Message (" + index + ") does not exist.");
          }
        }
        else
        {
          writer.println(Error + "Usage: RETR [message number]");
        }
      }
      else
      {
        writer.println(Error + "Usage: RETR [message number]");
      }
    }
        
    return true;
  }
}
