package alt.dev.szfoundation;

import java.nio.ByteBuffer;
import java.util.Comparator;

public final class SZUUID
{
  /**
   * Orders UUIDs (byte[16]) oldest first by the 60-bit time stamp of a time-based (version 1)
   * UUID: time_hi (without the version), then time_mid, then time_low.
   */
  public static final class TimeComparator implements Comparator
  {
    private static final TimeComparator _comparator = new TimeComparator();

    private TimeComparator()
    {
      super();
    }

    public static Comparator comparator()
    {
      return _comparator;
    }

    private static long time(byte[] uuid)
    {
      ByteBuffer buffer = ByteBuffer.wrap(uuid);
      long low = buffer.getInt(0) & 0xFFFFFFFFL;
      long mid = buffer.getShort(4) & 0xFFFFL;
      long high = buffer.getShort(6) & 0x0FFFL;

      return (high << 48) | (mid << 32) | low;
    }

    public int compare(Object uuid1, Object uuid2)
    {
      return Long.compare(time((byte[])uuid1), time((byte[])uuid2));
    }
  }
}
