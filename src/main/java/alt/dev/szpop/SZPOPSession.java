/*
 * Serves one POP3 client over a socket: run() greets, reads a line at a time, splits it into
 * tokens, looks up a command by the first token and passes the remaining tokens to that command's
 * execute, which writes the reply and returns whether to keep reading. The state only moves
 * forward: setIdentity takes it from AuthenticationReady to AuthenticationUserset, then authorize
 * takes it to Transaction. store(), and so uuids() and envelopeAtIndex(), work only in
 * Transaction. The message UUID list is cached on first use, so the message numbers commands use
 * stay stable for the session. Reader and writer are built lazily over the current socket and
 * dropped whenever setSocket replaces it.
 */
package alt.dev.szpop;

import alt.dev.szfoundation.SZConfiguration;
import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZString;
import alt.dev.szfoundation.SZUUID;
import alt.dev.szmail.SZEnvelope;
import alt.dev.szmail.SZIdentity;
import alt.dev.szobject.SZDescription;
import alt.dev.szobject.SZID;
import alt.dev.szobject.SZStore;
import alt.dev.szobject.SZTimeline;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SZPOPSession implements Runnable { //=====================

//==== Constants ===========================================================

private static final int FetchLimit = SZConfiguration.get(SZPOPSession.class).get("fetch.limit", 0);

static final int AuthenticationReady   = 0;  // ready for USER & PASS commands
static final int AuthenticationUserset = 1;  // ready for PASS command
static final int Transaction           = 2;  // ready for transaction commands

//==== Initialization ======================================================

SZPOPSession(SZPOP aServer, Socket aSocket) { //--------------------------
   super();
   setServer(aServer);
   setSocket(aSocket);
   return;
}

//==== Instance variables ==================================================

private SZPOP _server = null;

private Socket _socket = null;
private BufferedReader _reader = null;
private PrintWriter _writer = null;

/**
 * Every session starts here; in this class setState is only called with AuthenticationUserset or
 * Transaction.
 */
private int _state = AuthenticationReady;

private SZIdentity _identity = null;
/**
 * Stays null until the first uuids() call and is never reset afterwards, so it is a snapshot taken
 * at that moment.
 */
private List _uuids = null;  // cache of UUIDs of messages in store

//==== Basic access (private) ===============================================

private SZPOP server() { //-----------------------------------------------
   return _server;
}

private void setServer(SZPOP anObject) { //-------------------------------
   if (anObject != null) {
      _server = anObject;
   } else {
      throw new IllegalArgumentException("SZPOPSession.setServer: null value.");
   }
}

Socket socket() { //------------------------------------------------------
   return _socket;
}

/**
 * Clearing the reader and writer makes reader() and writer() rebuild them over the new socket,
 * which is how a socket swapped in by STLS takes effect. The one-minute timeout makes an idle
 * readLine in run() throw, which ends the session; if it cannot be set, the failure is only
 * logged.
 */
void setSocket(Socket anObject) { //--------------------------------------
   if (anObject != null) {
      _socket = anObject;
      _reader = null;
      _writer = null;
      try {
         _socket.setSoTimeout(60000);  // one minute, in msec...
      } catch (Exception e) {
         SZLog.warning(e);
      }
   } else {
      throw new IllegalArgumentException("SZPOPSession.setSocket: null value.");
   }
}

BufferedReader reader() throws Exception { //-----------------------------
   if (_reader == null) {
      _reader = new BufferedReader(
         new InputStreamReader(socket().getInputStream()));
   }
   return _reader;
}

PrintWriter writer() throws Exception { //--------------------------------
   if (_writer == null) {
      // The second argument turns on auto-flush, so each println reaches the client at once.
      _writer = new InternetPrintWriter(socket().getOutputStream(), true);
   }
   return _writer;
}

int state() { //----------------------------------------------------------
   return _state;
}

private void setState(int anObject) { //----------------------------------
   _state = anObject;
}

/**
 * Nulling the socket makes a second call a no-op; both run() and finalize call this.
 */
private void close() { //-------------------------------------------------
   if (_socket != null) {
      try {
         _socket.close();
      } catch (Exception e) {
         SZLog.warning(e);
      }
      _socket = null;
   }
   return;
}

protected void finalize() throws Throwable { //-----------------------------
   close();
   super.finalize();
}

//==== Username/identity management ========================================

SZIdentity identity() { //--------------------------------------------------
   return _identity;
}

/**
 * Only valid in AuthenticationReady, so a second USER throws IllegalStateException; if that
 * reaches run(), the session ends.
 */
void setIdentity(SZIdentity anIdentity) { //--------------------------------
   final int aState = state();

   if (aState == AuthenticationReady) {
      _identity = anIdentity;
      setState(AuthenticationUserset);
   } else {
      throw new IllegalStateException("SZPOPSession.setIdentity: " + aState);
   }
   return;
}

/**
 * Succeeds only when the argument equals the identity stored by setIdentity; a null or different
 * identity throws and leaves the state at AuthenticationUserset.
 */
void authorize(SZIdentity anIdentity) { //----------------------------------
   final int aState = state();

   if (aState == AuthenticationUserset) {
      if (anIdentity != null) {
         if (anIdentity.equals(identity())) {
            setState(Transaction);
         } else {
            throw new IllegalArgumentException(
               "SZPOPSession.authorize: invalid identity.");
         }
      } else {
         throw new IllegalArgumentException(
            "SZPOPSession.authorize: null identity.");
      }
   } else {
      throw new IllegalStateException("SZPOPSession.authorize: " + aState);
   }
   return;
}

//==== Transaction =========================================================

private SZStore store() { //-------------------------------------------------
   final int aState = state();

   if (aState == Transaction) {
      return identity().objectStore();
   } else {
      throw new IllegalStateException("SZPOPSession.store: " + aState);
   }
}

List uuids() { //------------------------------------------------------------
   SZStore     aStore;
   List        someUUIDs;

   // Computed only on the first call; later calls return the cached list.
   if (_uuids == null) {
      aStore = store();
      someUUIDs = SZTimeline.uuidsOfClassInStore(SZEnvelope.class, aStore);
      if (someUUIDs != null) {
         int aSize = someUUIDs.size();
         if (FetchLimit > 0 && aSize > FetchLimit) {
            // keep only the most recent FetchLimit messages
            Collections.sort(someUUIDs, SZUUID.TimeComparator.comparator());
            // The sublist is copied into a new ArrayList so the cache does not depend on the
            // sorted list behind it.
            someUUIDs = new ArrayList(someUUIDs.subList(aSize - FetchLimit,
               aSize));
         }
         _uuids = someUUIDs;
      }
      // Falls back to an empty immutable list, so callers can call size() and iterate without a
      // null check.
      if (_uuids == null) {
         _uuids = Collections.EMPTY_LIST;
      }
   }
   return _uuids;
}

/**
 * Takes a zero-based index into the cached list and returns null when it is out of range; commands
 * pass the client's message number minus one. If the store has no object for the ID, a new
 * envelope instance is created in the store under that ID.
 */
SZEnvelope envelopeAtIndex(int anIndex) { //----------------------------------
   List someUUIDs = uuids();
   final int aCount = someUUIDs.size();
   SZID        anID;
   SZStore     aStore;
   SZEnvelope  anEnvelope;
   SZEnvelope  result = null;
   SZDescription aDesc;

   if (anIndex >= 0 && anIndex < aCount) {
      anID = SZID.idWithUUIDOfClass((byte[]) someUUIDs.get(anIndex),
         SZEnvelope.class);
      aStore = store();
      anEnvelope = (SZEnvelope) aStore.objectWithID(anID);
      if (anEnvelope == null) {
         aDesc = SZDescription.descriptionForClass(SZEnvelope.class);
         anEnvelope = (SZEnvelope) aDesc.createInstanceInStore(aStore, anID);
      }
      result = anEnvelope;
   }
   return result;
}

//==== Implementation ======================================================

private List tokens(String aLine) { //----------------------------------------
   String aTrimmedLine;
   List result = null;

   if (aLine != null) {
      aTrimmedLine = SZString.trimWhitespace(aLine);
      if (aTrimmedLine.length() > 0) {
         result = SZString.componentsSeparatedBySpace(aTrimmedLine);
      }
   }
   return result;
}

//==== Runnable implementation =============================================

public void run() { //--------------------------------------------------------
   BufferedReader reader;
   PrintWriter writer;
   List     tokens;
   String   aLine;
   String   aCommandName;
   SZPOPCommand aCommand;
   boolean  isSecret;
   boolean  isRunning = true;

   try {
      SZLog.debug(socket());
      writer().println("+OK Hi");
      while (isRunning) {
         // Fetched again on each pass because the previous command, such as STLS, may have
         // replaced the socket.
         reader = reader();
         writer = writer();
         aLine = reader.readLine();
         if (aLine != null) {
            tokens = tokens(aLine);
            // keep passwords out of the log
            isSecret = tokens != null
               && "PASS".equalsIgnoreCase((String) tokens.get(0));
            SZLog.debug("aLine: " + (isSecret ? "PASS ****" : aLine));
            SZLog.debug("someTokens: " + (isSecret ? "[PASS, ****]" : String.valueOf(tokens)));
            if (tokens != null) {
               aCommandName = (String) tokens.get(0);
               aCommand = SZPOPCommand.commandWithName(aCommandName);
               SZLog.debug("aCommandName: " + aCommandName);
               SZLog.debug("aCommand: " + aCommand);
               // When the lookup returns null, no reply is written and the loop reads the next
               // line.
               if (aCommand != null) {
                  // Removes the first token equal to the name, which is the command word itself at
                  // index 0. An empty remainder becomes null, so commands test for arguments with
                  // a null check.
                  tokens.remove(aCommandName);
                  if (tokens.isEmpty()) {
                     tokens = null;
                  }
                  SZLog.debug("someTokens: " + (isSecret ? "[****]" : String.valueOf(tokens)));
                  isRunning = aCommand.execute(this, writer, tokens);
                  SZLog.debug("Done: " + aCommand);
               }
            }
         } else {
            isRunning = false;
         }
      }
   } catch (Throwable t) {
      SZLog.warning(t);
   }
   close();
   return;
}
}
