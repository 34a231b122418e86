/*
 * Holds one object that SZRegistry filed; only this package can make one.
 */
package alt.dev.szfoundation;

public final class SZRegistryInfo
{
  private final Object _registryObject;

  SZRegistryInfo(Object registryObject)
  {
    super();
    _registryObject = registryObject;
  }

  public Object registryObject()
  {
    return _registryObject;
  }
}
