package alt.dev.szpop;

import alt.dev.szfoundation.SZConfiguration;
import alt.dev.szfoundation.SZKeyManager;
import alt.dev.szfoundation.SZRegistry;

/**
 * Starts the POP3 server, accepting every connection, and keeps the JVM alive, since the server's
 * threads are daemons. With a keystore set, it first registers the key manager that STLS needs.
 */
public final class SZPOPMain
{
  public static void main(String[] arguments) throws Exception
  {
    SZConfiguration configuration = SZConfiguration.get(SZKeyManager.class);
    String keystore = configuration.get("keystore", null);

    if (null != keystore)
    {
      SZRegistry.register(new SZKeyManager(keystore, configuration.get("password", "")));
    }
    SZPOP.server().start(null);
    Thread.currentThread().join();
  }
}
