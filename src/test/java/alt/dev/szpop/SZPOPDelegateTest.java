/*
 * Checks that the delegate passed to start decides each connection by the client's address, and
 * that stop releases the port. Methods run in name order, so a_ uses the running server before b_
 * stops it.
 */
package alt.dev.szpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A server of its own, started with a delegate that refuses 127.0.0.2; the last test stops it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SZPOPDelegateTest
{
  private static int port;

  @BeforeClass
  public static void start() throws Exception
  {
    try (ServerSocket socket = new ServerSocket(0))
    {
      port = socket.getLocalPort();
    }
    // The server's port comes from this property, named as SZConfiguration builds names, so it is
    // set before start.
    System.setProperty("alt.dev.szpop.SZPOP.port", String.valueOf(port));
    SZPOP.server().start((server, address) -> !"127.0.0.2".equals(address.getHostAddress()));
  }

  private static Socket connect(String from) throws Exception
  {
    // Binding the local end to a chosen loopback address lets one machine act as two clients, and
    // the 5 s timeout fails a hung read instead of blocking.
    Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName(from), 0);

    socket.setSoTimeout(5000);
    return socket;
  }

  @Test
  public void a_refusedConnectionIsClosed() throws Exception
  {
    assertEquals(-1, connect("127.0.0.2").getInputStream().read());
    BufferedReader reader = new BufferedReader(new InputStreamReader(connect("127.0.0.1").getInputStream()));
    assertEquals("+OK Hi", reader.readLine());
  }

  /**
   * The accept that run is blocked in may still take one connection while close() wakes it.
   */
  @Test
  public void b_stopClosesThePort() throws Exception
  {
    SZPOP.server().stop();
    // Tries for about 2 s, 20 rounds of 100 ms; a refused connect means the port is closed and the
    // test passes.
    for (int ii = 0; ii < 20; ii++)
    {
      try
      {
        connect("127.0.0.1").close();
        Thread.sleep(100);
      }
      catch (ConnectException ex)
      {
        return;
      }
    }
    fail("the port is still open after stop()");
  }
}
