package alt.dev.szfoundation;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's log, through java.util.logging; debug sits below the default level. A Throwable
 * is logged with its stack trace.
 */
public final class SZLog
{
  private static final Logger _logger = Logger.getLogger("alt.dev");

  public static void debug(Object object)
  {
    log(Level.FINE, object);
  }

  public static void info(Object object)
  {
    log(Level.INFO, object);
  }

  public static void warning(Object object)
  {
    log(Level.WARNING, object);
  }

  public static void error(Object object)
  {
    log(Level.SEVERE, object);
  }

  private static void log(Level level, Object object)
  {
    if (object instanceof Throwable)
    {
      _logger.log(level, object.toString(), (Throwable)object);
    }
    else
    {
      _logger.log(level, String.valueOf(object));
    }
  }
}
