/*
 * Handles USER in AuthenticationReady by joining all tokens with single spaces into the name, so a
 * name with spaces survives tokenizing: "USER mail box" gives "mail box". setIdentity then moves
 * the session to AuthenticationUserset, ready for PASS.
 */
package alt.dev.szpop;

import alt.dev.szfoundation.SZString;
import alt.dev.szmail.SZIdentity;

import java.io.PrintWriter;
import java.util.List;

final class SZPOPUser extends SZPOPCommand { //======================

private static final String Name = "USER";

//==== Basic access ========================================================

String name() { //----------------------------------------------------------
   return Name;
}

int state() { //------------------------------------------------------------
   return SZPOPSession.AuthenticationReady;
}

//==== Command execution ===================================================

boolean execute(SZPOPSession aSession, PrintWriter aWriter, List someTokens) {
   String aName;

   if (super.execute(aSession, aWriter, someTokens)) {
      if (someTokens != null && !someTokens.isEmpty()) {
         aName = SZString.componentsJoinedByString(someTokens, " ");
         aSession.setIdentity(SZIdentity.identityWithName(aName));
         aWriter.println("+OK ");
      } else {
         // A USER with no argument gets "-ERR " and the state does not change.
         aWriter.println("-ERR ");
      }
   }
   return true;
}
}
