/*
 * Wraps the MIME message that SZEnvelope.mail parses from a stored file.
 */
package alt.dev.szmail;

import javax.mail.internet.MimeMessage;

public final class SZMail
{
  private final MimeMessage _message;

  SZMail(MimeMessage message)
  {
    super();
    _message = message;
  }

  public MimeMessage message()
  {
    return _message;
  }
}
