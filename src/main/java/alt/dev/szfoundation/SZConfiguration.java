package alt.dev.szfoundation;

/**
 * Settings of one class, read from the Java system properties named "class name.key": the port of
 * SZPOP is -Dalt.dev.szpop.SZPOP.port=1110.
 */
public final class SZConfiguration
{
  private final String _prefix;

  private SZConfiguration(String prefix)
  {
    super();
    _prefix = prefix;
  }

  public static SZConfiguration get(Class clazz)
  {
    return new SZConfiguration(clazz.getName() + ".");
  }

  private String prefix()
  {
    return _prefix;
  }

  /**
   * A value that is not a number gives the default.
   */
  public int get(String key, int defaultValue)
  {
    return Integer.getInteger(prefix() + key, defaultValue).intValue();
  }

  public String get(String key, String defaultValue)
  {
    return System.getProperty(prefix() + key, defaultValue);
  }
}
