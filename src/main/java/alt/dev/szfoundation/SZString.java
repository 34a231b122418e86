/*
 * String helpers for trimming, splitting on spaces and joining.
 */
package alt.dev.szfoundation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class SZString
{
  public static String trimWhitespace(String string)
  {
    return string.trim();
  }

  /**
   * A run of spaces separates two components. The list can be changed.
   */
  public static List componentsSeparatedBySpace(String string)
  {
    // A leading space gives an empty first component, so " a b" splits to "", "a", "b"; trailing
    // spaces add nothing.
    return new ArrayList(Arrays.asList(string.split(" +")));
  }

  public static String componentsJoinedByString(List components, String separator)
  {
    StringBuffer buffer = new StringBuffer();

    for (Iterator ii = components.iterator(); ii.hasNext();)
    {
      buffer.append(ii.next());
      // The separator goes only between components: "a" and "b" joined by ", " give "a, b", and an
      // empty list gives "".
      if (ii.hasNext())
      {
        buffer.append(separator);
      }
    }
    return buffer.toString();
  }
}
