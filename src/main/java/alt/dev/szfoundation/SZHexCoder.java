/*
 * Converts bytes to hex text and back, two digits a byte, high nibble first.
 */
package alt.dev.szfoundation;

/**
 * Bytes as lower-case hex digits, two a byte.
 */
public final class SZHexCoder
{
  public static String encode(byte[] bytes)
  {
    StringBuffer buffer = new StringBuffer(2 * bytes.length);

    for (int ii = 0; ii < bytes.length; ii++)
    {
      // Masking after the shift drops a negative byte's sign bits, so 0xAB gives "a", then "b".
      buffer.append(Character.forDigit((bytes[ii] >> 4) & 0xF, 16));
      buffer.append(Character.forDigit(bytes[ii] & 0xF, 16));
    }
    return buffer.toString();
  }

  public static byte[] decode(String string)
  {
    // An odd length ignores the last digit.
    byte[] bytes = new byte[string.length() / 2];

    for (int ii = 0; ii < bytes.length; ii++)
    {
      bytes[ii] = (byte)Integer.parseInt(string.substring(2 * ii, 2 * ii + 2), 16);
    }
    return bytes;
  }
}
