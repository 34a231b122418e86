package alt.dev.szpop;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * A PrintWriter whose lines end in CRLF, as POP3 needs, whatever the platform's line separator;
 * with autoFlush, each line is flushed.
 */
public class InternetPrintWriter extends PrintWriter
{
  private final boolean _autoFlush;

  public InternetPrintWriter(OutputStream stream, boolean autoFlush)
  {
    super(stream, autoFlush);
    _autoFlush = autoFlush;
  }

  private boolean autoFlush()
  {
    return _autoFlush;
  }

  public void println()
  {
    synchronized (lock)
    {
      write("\r\n");
      if (autoFlush())
      {
        flush();
      }
    }
  }
}
