package alt.dev.szobject;

import alt.dev.szfoundation.SZHexCoder;

import java.util.Arrays;

/**
 * Names an object of a store: a 16-byte UUID and the object's class.
 */
public final class SZID
{
  private final byte[] _uuid;
  private final Class _objectClass;

  private SZID(byte[] uuid, Class objectClass)
  {
    super();
    _uuid = uuid;
    _objectClass = objectClass;
  }

  public static SZID idWithUUIDOfClass(byte[] uuid, Class objectClass)
  {
    return new SZID(uuid, objectClass);
  }

  private byte[] uuid()
  {
    return _uuid;
  }

  private Class objectClass()
  {
    return _objectClass;
  }

  /**
   * The UUID in 32 lower-case hex digits, as SZHexCoder.encode gives it.
   */
  public String uuidString()
  {
    return SZHexCoder.encode(uuid());
  }

  public boolean equals(Object object)
  {
    if (object instanceof SZID)
    {
      SZID id = (SZID)object;

      return Arrays.equals(uuid(), id.uuid()) && objectClass().equals(id.objectClass());
    }
    return false;
  }

  public int hashCode()
  {
    return Arrays.hashCode(uuid());
  }
}
