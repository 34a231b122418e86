/*
 * Rewrites outgoing bytes for POP3 multi-line replies: an LF not preceded by CR gains one, two CRs
 * in a row get an LF between them, and a dot at line start is doubled, so "a\n.b" goes out as
 * "a\r\n..b".
 */
package alt.dev.szpop;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ExtraDotOutputStream extends FilterOutputStream 
{
  /**
   * 2 means line start (initially, or after LF), 1 means just after CR, 0 means mid-line.
   */
  protected int countLast0A0D = 2;
  
  public ExtraDotOutputStream(OutputStream outputstream) 
  {
    super(outputstream);
  }

  public void write(int b) throws IOException 
  {
    switch (b) 
    {
      case '\n':
        if (countLast0A0D != 1) 
        {
          out.write('\r');
        }
        countLast0A0D = 2;
        break;
        
      case '\r':
        if (countLast0A0D == 1) 
        {
          out.write('\n');
        }
        countLast0A0D = 1;
        break;

      case '.':
        if (countLast0A0D == 2) 
        {
          out.write('.');
        }
        countLast0A0D = 0;
        break;
        
      default:
        countLast0A0D = 0;
    }
    out.write(b);
  }
}
