/*
 * Answers TOP n in Transaction state with all header lines of message n, a blank line and the
 * terminating ".". Only the first token is read, so a line-count argument has no effect and no
 * body lines are sent. Message numbers are one-based: "TOP 2 5" looks up envelopeAtIndex(1). A
 * missing, non-numeric, zero or negative number gets the usage reply; a number past the end gets
 * "does not exist".
 */
package alt.dev.szpop;

import alt.dev.szfoundation.SZLog;
import alt.dev.szmail.SZEnvelope;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;

final class SZPOPTop extends SZPOPCommand { //----------------------------------

private static final String Name = "TOP";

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
   Enumeration headerLinesEnum;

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
               try {
                  // Read before the positive reply, so a failure answers -ERR alone.
                  headerLinesEnum = anEnvelope.mail().message().getAllHeaderLines();
                  aWriter.println("+OK Message follows");
                  while (headerLinesEnum.hasMoreElements()) {
                     aWriter.println(headerLinesEnum.nextElement());
                  }
                  // The blank line ends the headers and the "." ends the multi-line response.
                  aWriter.println("");
                  aWriter.println(".");
               } catch (Exception e) {
                  aWriter.println("-ERR ");
                  SZLog.warning(e);
               }
            } else {
               aWriter.println("-ERR Message (" + anIndex +
                  ") does not exist.");
            }
         } else {
            aWriter.println("-ERR Usage: TOP [message number] [Line number]");
         }
      } else {
         aWriter.println("-ERR Usage: TOP [message number] [Line number]");
      }
   }
   return true;
}
}
