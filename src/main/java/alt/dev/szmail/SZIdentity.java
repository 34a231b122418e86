package alt.dev.szmail;

import alt.dev.szfoundation.SZConfiguration;
import alt.dev.szfoundation.SZHexCoder;
import alt.dev.szfoundation.SZLog;
import alt.dev.szobject.SZStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * A user, whose store is the folder of that name under the root of all mailboxes.
 */
public final class SZIdentity
{
  private static final File Root = new File(SZConfiguration.get(SZIdentity.class).get("root", "mail"));

  private final SZStore _objectStore;

  private SZIdentity(SZStore objectStore)
  {
    super();
    _objectStore = objectStore;
  }

  public static SZIdentity identityWithName(String name)
  {
    return new SZIdentity(new SZStore(new File(Root, name)));
  }

  public SZStore objectStore()
  {
    return _objectStore;
  }

  /**
   * True when the file "signature" in the user's folder holds the SHA-256 of the password (UTF-8)
   * in lower-case hex. A user with no folder or no signature has none.
   */
  public boolean hasValidSignature(String password)
  {
    try
    {
      File file = new File(objectStore().directory(), "signature");
      String signature = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));

      return SZHexCoder.encode(digest).equals(signature);
    }
    catch (Exception ex)
    {
      SZLog.debug(ex);
      return false;
    }
  }
}
