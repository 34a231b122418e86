/*
 * Answers UIDL in Transaction state. With a number it replies on one line with that number and the
 * envelope's UUID string. Without one it lists every cached message as a one-based number and the
 * hex encoding of its UUID bytes, ending with ".". The numbering follows the cached uuids() order,
 * the same order STAT and TOP use.
 */
package alt.dev.szpop;

import alt.dev.szfoundation.SZHexCoder;
import alt.dev.szfoundation.SZLog;
import alt.dev.szmail.SZEnvelope;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

final class SZPOPUidl extends SZPOPCommand { //-------------------------------

private static final String Name = "UIDL";

//==== Basic access ========================================================

String name() { //----------------------------------------------------------
   return Name;
}

int state() { //------------------------------------------------------------
   return SZPOPSession.Transaction;
}

//==== Command execution ===================================================

boolean execute(SZPOPSession aSession, PrintWriter aWriter, List someTokens) {
   int        anIndex;
   SZEnvelope anEnvelope;

   if (super.execute(aSession, aWriter, someTokens)) {
      if (someTokens != null && !someTokens.isEmpty()) {
         // -1 makes a parse failure fall through to the usage reply.
         anIndex = -1;
         try {
            anIndex = Integer.parseInt((String) someTokens.get(0));
         } catch (Exception e) {
            SZLog.debug(e);
         }
         if (anIndex > 0) {
            anEnvelope = aSession.envelopeAtIndex(anIndex - 1);
            if (anEnvelope != null) {
               aWriter.println("+OK " + anIndex + " " +
                  anEnvelope.id().uuidString());
            } else {
               aWriter.println("-ERR Message (" + anIndex +
                  ") does not exist.");
            }
         } else {
            aWriter.println("-ERR Usage: UIDL [message number]");
         }
      } else {
         List uuids = aSession.uuids();
         anIndex = 1;
         aWriter.println("+OK unique-id listing follows");
         // anIndex is incremented in the loop update, so the first listed message is numbered 1.
         for (
            Iterator i = uuids.iterator();
            i.hasNext();
            anIndex++) {
            aWriter.println(anIndex + " " +
               SZHexCoder.encode((byte[]) i.next()));
         }
         aWriter.println(".");
      }
   }
   return true;
}
}
