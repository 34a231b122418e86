/*
 * Answers any input with "-ERR ?" and returns true to keep the session open. It does not call the
 * base class execute, so it replies whatever the session state.
 */
package alt.dev.szpop;

import java.io.PrintWriter;
import java.util.List;

final class SZPOPUnknown extends SZPOPCommand {      // Unknown command error

static final String Name = "UNKNOWN";

//==== Basic access ========================================================

String name() { //----------------------------------------------------------
   return Name;
}

int state() { //------------------------------------------------------------
   return SZPOPSession.AuthenticationReady;
}

//==== Command execution ===================================================

boolean execute(SZPOPSession aSession, PrintWriter aWriter, List someTokens) {
   aWriter.println("-ERR ?");
   return true;
}
}
