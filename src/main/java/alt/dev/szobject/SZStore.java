package alt.dev.szobject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A store of objects: a folder on disk, in which each object is the file named by its UUID in
 * hex, and the objects already made for its ids.
 */
public final class SZStore
{
  private final File _directory;
  private final Map _objects = new HashMap();

  public SZStore(File directory)
  {
    super();
    _directory = directory;
  }

  public File directory()
  {
    return _directory;
  }

  private Map objects()
  {
    return _objects;
  }

  /**
   * The object this store already made for the id, else null.
   */
  public Object objectWithID(SZID id)
  {
    return objects().get(id);
  }

  void addObjectWithID(Object object, SZID id)
  {
    objects().put(id, object);
  }
}
