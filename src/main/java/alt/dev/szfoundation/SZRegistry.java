package alt.dev.szfoundation;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's objects by key: each object is filed under what its public registryID() returns.
 */
public final class SZRegistry
{
  private static final Map _infos = new HashMap();

  private static Map infos()
  {
    return _infos;
  }

  /**
   * A later object with the same key replaces the earlier one.
   */
  public static synchronized void register(Object object)
  {
    try
    {
      String key = (String)object.getClass().getMethod("registryID").invoke(object);

      infos().put(key, new SZRegistryInfo(object));
    }
    catch (ReflectiveOperationException ex)
    {
      throw new IllegalArgumentException("SZRegistry.register: no registryID() in " + object);
    }
  }

  /**
   * Null for a key nobody registered.
   */
  public static synchronized SZRegistryInfo infoWithKey(String key)
  {
    return (SZRegistryInfo)infos().get(key);
  }
}
