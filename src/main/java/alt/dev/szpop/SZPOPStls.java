/*
 * Upgrades the connection to TLS when STLS arrives in AuthenticationReady. It builds a TLS
 * SSLContext from the registry object under "keymanager", which is used as both key manager and
 * trust manager. It then wraps the existing socket in a server-mode SSLSocket and installs it in
 * the session, so later reads and writes go through TLS. Every path replies once and returns true.
 */
package alt.dev.szpop;

import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZRegistry;
import alt.dev.szfoundation.SZRegistryInfo;

import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

final class SZPOPStls extends SZPOPCommand { //==========================

private static final String Name = "STLS";

//==== Basic access ========================================================

String name() { //----------------------------------------------------------
   return Name;
}

int state() { //------------------------------------------------------------
   return SZPOPSession.AuthenticationReady;
}

//==== Command execution ===================================================

boolean execute(SZPOPSession aSession, PrintWriter aWriter, List someTokens) {

   SZRegistryInfo anInfo;
   KeyManager  aKeyManager;
   TrustManager aTrustManager;
   SSLContext  anSSLContext;
   SSLSocketFactory anSSLSocketFactory;
   Socket aSocket;
   SSLSocket anSSLSocket;

   // Checks the state directly instead of calling the base class execute; in any other state the
   // reply is "-ERR ".
   if (aSession.state() == state()) {
      anInfo = SZRegistry.infoWithKey("keymanager");
      if (anInfo != null) {
         try {
            aKeyManager = (KeyManager) anInfo.registryObject();
            aTrustManager = (TrustManager) anInfo.registryObject();

            anSSLContext = SSLContext.getInstance("TLS");

            anSSLContext.init(new KeyManager[] {aKeyManager},
               new TrustManager[] {aTrustManager}, null);

            anSSLSocketFactory = anSSLContext.getSocketFactory();

            aSocket = aSession.socket();

            anSSLSocket = (SSLSocket) anSSLSocketFactory.createSocket(
               aSocket, aSocket.getInetAddress().getHostName(),
               aSocket.getLocalPort(), true);

            // Server mode, so this side answers the client's handshake.
            anSSLSocket.setUseClientMode(false);
            // No client certificate is required or requested.
            anSSLSocket.setNeedClientAuth(false);
            anSSLSocket.setWantClientAuth(false);

            aSession.setSocket(anSSLSocket);
            // aWriter still wraps the plain socket's stream, so this reply goes out unencrypted;
            // run() picks up the TLS writer on its next pass.
            aWriter.println("+OK ");
         } catch (Throwable t) {
            SZLog.error(t);
            aWriter.println("-ERR ");
         }
      } else {
         SZLog.debug("No key manager available.");
         aWriter.println("-ERR ");
      }
   } else {
      aWriter.println("-ERR ");
   }
   return true;
}
}
