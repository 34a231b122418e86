/*
 * Answers STAT in Transaction state with the message count and a total size estimated as count
 * times Size, e.g. 3 messages give "+OK 3 12000".
 */
package alt.dev.szpop;

import java.io.PrintWriter;
import java.util.List;

final class SZPOPStat extends SZPOPCommand { //==========================

private static final String Name = "STAT";

//==== Constants ===========================================================

static final long Size = 4000L;

//==== Basic access ========================================================

String name() { //----------------------------------------------------------
   return Name;
}

int state() { //------------------------------------------------------------
   return SZPOPSession.Transaction;
}

//==== Command execution ===================================================

boolean execute(SZPOPSession aSession, PrintWriter aWriter, List someTokens) {
   int aCount;

   // Replies only when the inherited check passes, and always returns true so the session keeps
   // running.
   if (super.execute(aSession, aWriter, someTokens)) {
      aCount = aSession.uuids().size();
      aWriter.println("+OK " + aCount + " " + (aCount * Size));
   }
   return true;
}
}
