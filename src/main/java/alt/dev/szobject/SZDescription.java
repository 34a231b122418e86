package alt.dev.szobject;

/**
 * Makes the objects of one class for a store.
 */
public final class SZDescription
{
  private final Class _objectClass;

  private SZDescription(Class objectClass)
  {
    super();
    _objectClass = objectClass;
  }

  public static SZDescription descriptionForClass(Class objectClass)
  {
    return new SZDescription(objectClass);
  }

  private Class objectClass()
  {
    return _objectClass;
  }

  /**
   * Makes the instance through the class's public (SZStore, SZID) constructor and files it in the
   * store, so that objectWithID finds it next time.
   */
  public Object createInstanceInStore(SZStore store, SZID id)
  {
    try
    {
      Object object = objectClass().getConstructor(SZStore.class, SZID.class).newInstance(store, id);

      store.addObjectWithID(object, id);
      return object;
    }
    catch (ReflectiveOperationException ex)
    {
      throw new IllegalArgumentException("SZDescription.createInstanceInStore: " + ex);
    }
  }
}
