package alt.dev.szfoundation;

public final class SZSystem
{
  private static final ThreadGroup _group = new ThreadGroup("alt.dev");
  private static volatile boolean _shouldExit = false;

  static
  {
    Runtime.getRuntime().addShutdownHook(new Thread(() -> _shouldExit = true));
  }

  /**
   * The thread group of the program's own threads.
   */
  public static ThreadGroup group()
  {
    return _group;
  }

  /**
   * True once the program is shutting down.
   */
  public static boolean shouldExit()
  {
    return _shouldExit;
  }
}
