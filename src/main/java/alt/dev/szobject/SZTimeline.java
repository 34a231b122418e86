package alt.dev.szobject;

import alt.dev.szfoundation.SZHexCoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SZTimeline
{
  /**
   * The UUIDs (byte[16]) of the files in the store's folder named by 32 lower-case hex digits, in
   * name order, in a list that can be changed. The folder holds objects of one class, so each such
   * file counts; other files are not objects.
   */
  public static List uuidsOfClassInStore(Class objectClass, SZStore store)
  {
    List uuids = new ArrayList();
    String[] names = store.directory().list();

    if (null != names)
    {
      Arrays.sort(names);
      for (int ii = 0; ii < names.length; ii++)
      {
        if (names[ii].matches("[0-9a-f]{32}"))
        {
          uuids.add(SZHexCoder.decode(names[ii]));
        }
      }
    }
    return uuids;
  }
}
