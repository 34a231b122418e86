/*
 * Handles PASS, completing login by checking the password against the session's identity and
 * authorizing the session on a match.
 */
package alt.dev.szpop;

import alt.dev.szmail.SZIdentity;

import java.io.PrintWriter;
import java.util.List;

final class SZPOPPass extends SZPOPCommand
{  
  private static final String Name = "PASS";
  
  String name()
  {
    return Name;
  }
  
  int state()
  {
    return SZPOPSession.AuthenticationUserset;
  }
  
  boolean execute(SZPOPSession session, PrintWriter writer, List arguments)
  {
    if (super.execute(session, writer, arguments))
    {
      // The base check admits AuthenticationUserset and above; this exact match also rejects an
      // already authorized session.
      if (session.state() == state())
      {
        if ((null != arguments) && !arguments.isEmpty())
        {
          String pass = (String)arguments.get(0);
          SZIdentity identity = session.identity();

          // A session with no identity fails the same way as a wrong password, with -ERR
          // Authentication failed.
          if ((null != identity) && identity.hasValidSignature(pass))
          {
            session.authorize(identity);
            writer.println(Ok + "Welcome");
          }
          else
          {   
            writer.println(Error + "Authentication failed.");
          }
        }
        else
        {
          // PASS with no argument, like the wrong-state branch below, answers a bare -ERR with no
          // text.
          writer.println(Error);
        }
      }
      else
      {
        writer.println(Error);
      }
    }
    return true;
  }
}
