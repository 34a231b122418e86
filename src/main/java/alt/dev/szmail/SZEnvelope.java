package alt.dev.szmail;

import alt.dev.szobject.SZID;
import alt.dev.szobject.SZStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * A message of a store: the file in the store's folder named by the id's UUID, holding the
 * message's RFC 822 text.
 */
public final class SZEnvelope
{
  private final SZID _id;
  private final File _file;

  /**
   * Called by SZDescription.createInstanceInStore.
   */
  public SZEnvelope(SZStore store, SZID id)
  {
    super();
    _id = id;
    _file = new File(store.directory(), id.uuidString());
  }

  public SZID id()
  {
    return _id;
  }

  private File file()
  {
    return _file;
  }

  /**
   * The size of the message's file in octets.
   */
  public long size()
  {
    return file().length();
  }

  /**
   * Reads the message's file anew on each call.
   */
  public SZMail mail() throws IOException, MessagingException
  {
    try (InputStream stream = new BufferedInputStream(new FileInputStream(file())))
    {
      return new SZMail(new MimeMessage(null, stream));
    }
  }
}
