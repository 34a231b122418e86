/*
 * Loads a PKCS12 keystore once, at construction, and builds two managers from it. The key manager
 * picks the alias and hands out the private key and certificate chain that a TLS handshake
 * presents. The trust manager judges a peer's certificate chain against that same store. Each
 * interface method only forwards to one of the two, so all behaviour comes from the JDK's
 * default-algorithm factories.
 */
package alt.dev.szfoundation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * The key manager and trust manager of TLS over a PKCS12 keystore, registered as "keymanager":
 * it hands on to the ones that the JDK's KeyManagerFactory and TrustManagerFactory make from it.
 */
public final class SZKeyManager implements X509KeyManager, X509TrustManager
{
  private final X509KeyManager _keyManager;
  private final X509TrustManager _trustManager;

  public SZKeyManager(String keystore, String password) throws IOException, GeneralSecurityException
  {
    super();
    KeyStore store = KeyStore.getInstance("PKCS12");

    // The stream is closed even when load fails, and a wrong password makes load throw
    // IOException, so no half-built manager is ever made.
    try (InputStream stream = new FileInputStream(keystore))
    {
      store.load(stream, password.toCharArray());
    }
    KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

    // The store password also unlocks the private keys, so each key entry must be protected by
    // that same password or init throws.
    keyFactory.init(store, password.toCharArray());
    // Trust decisions rest on this store's certificates, not on the JDK's default trust store.
    trustFactory.init(store);
    // Only the first manager of each factory is kept, and the cast throws ClassCastException if it
    // is not an X509 one.
    _keyManager = (X509KeyManager)keyFactory.getKeyManagers()[0];
    _trustManager = (X509TrustManager)trustFactory.getTrustManagers()[0];
  }

  /**
   * SZRegistry.register finds this method through getMethod, which sees only public methods, so it
   * must stay public.
   */
  public String registryID()
  {
    return "keymanager";
  }

  private X509KeyManager keyManager()
  {
    return _keyManager;
  }

  private X509TrustManager trustManager()
  {
    return _trustManager;
  }

  public String[] getClientAliases(String keyType, Principal[] issuers)
  {
    return keyManager().getClientAliases(keyType, issuers);
  }

  public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket)
  {
    return keyManager().chooseClientAlias(keyTypes, issuers, socket);
  }

  public String[] getServerAliases(String keyType, Principal[] issuers)
  {
    return keyManager().getServerAliases(keyType, issuers);
  }

  public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
  {
    return keyManager().chooseServerAlias(keyType, issuers, socket);
  }

  public X509Certificate[] getCertificateChain(String alias)
  {
    return keyManager().getCertificateChain(alias);
  }

  public PrivateKey getPrivateKey(String alias)
  {
    return keyManager().getPrivateKey(alias);
  }

  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
  {
    trustManager().checkClientTrusted(chain, authType);
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
  {
    trustManager().checkServerTrusted(chain, authType);
  }

  public X509Certificate[] getAcceptedIssuers()
  {
    return trustManager().getAcceptedIssuers();
  }
}
