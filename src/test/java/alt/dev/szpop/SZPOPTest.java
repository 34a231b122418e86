/*
 * Starts the whole program through SZPOPMain in a daemon thread against a temporary mail root,
 * then speaks POP3 as a client over plain sockets, and once over TLS after STLS. Setup writes one
 * user folder holding a signature file and four message files, then generates a keystore with
 * keytool. System properties point the server's SZConfiguration lookups at these files and at a
 * free port. Each test opens its own connections.
 */
package alt.dev.szpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Talks POP3 to the server that SZPOPMain starts, over loopback, on a mailbox of four messages of
 * which fetch.limit keeps the newest three. The file names do not sort in time order: A is the
 * oldest, then B, C and D.
 */
public class SZPOPTest
{
  /**
   * Traced through SZUUID.TimeComparator: A has time_low 0xFFFFFFFF with zero time_mid and time_hi
   * (the version nibble is masked), so its time is 2^32 - 1. B has time_mid 1, giving 2^32. C has
   * time_hi 1, giving 2^48, and D is 2^48 + 1. In name order they sort C, B, D, A.
   */
  private static final String A = "ffffffff000010008000000000000000";
  private static final String B = "00000000000110008000000000000000";
  private static final String C = "00000000000010018000000000000000";
  private static final String D = "00000001000010018000000000000000";
  /**
   * Each message takes its own file name as subject, so a retrieved message shows which file it
   * came from, and the ".dotted" line exercises dot-stuffing.
   */
  private static final String Message = "From: bob@example.org\nSubject: %s\n\nfirst\n.dotted\nlast\n";

  private static int port;
  private static File keystore;

  @BeforeClass
  public static void start() throws Exception
  {
    File root = Files.createTempDirectory("szpop").toFile();
    File alice = new File(root, "alice");
    String[] names = new String[] {A, B, C, D};

    alice.mkdir();
    // SZIdentity.hasValidSignature compares the SHA-256 hex of the PASS argument with this text,
    // and its trim removes the trailing newline.
    Files.write(new File(alice, "signature").toPath(),
      "2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b\n".getBytes(StandardCharsets.UTF_8));
    for (int ii = 0; ii < names.length; ii++)
    {
      Files.write(new File(alice, names[ii]).toPath(), String.format(Message, names[ii]).getBytes(StandardCharsets.UTF_8));
    }
    keystore = new File(root, "keystore.p12");
    // keytool from the running JDK makes a self-signed RSA key pair under alias pop, with
    // CN=localhost, valid for one day. SZPOPMain loads it through the keystore properties, and the
    // STLS test trusts its certificate.
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
      "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit", "-alias", "pop",
      "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1").inheritIO().start();
    assertEquals(0, keytool.waitFor());

    try (ServerSocket socket = new ServerSocket(0))
    {
      port = socket.getLocalPort();
    }
    System.setProperty("alt.dev.szpop.SZPOP.port", String.valueOf(port));
    // With a limit of 3, the session keeps three of the four messages.
    System.setProperty("alt.dev.szpop.SZPOPSession.fetch.limit", "3");
    // SZIdentity reads Root in a static initializer, so this must be set before that class is
    // first loaded, which happens only once main runs.
    System.setProperty("alt.dev.szmail.SZIdentity.root", root.getPath());
    System.setProperty("alt.dev.szfoundation.SZKeyManager.keystore", keystore.getPath());
    System.setProperty("alt.dev.szfoundation.SZKeyManager.password", "changeit");

    Thread main = new Thread(() ->
    {
      try
      {
        SZPOPMain.main(new String[0]);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    });
    // SZPOPMain.main joins its own thread forever, so the thread is made a daemon to let the JVM
    // exit when the tests end.
    main.setDaemon(true);
    main.start();
    // Waits up to 100 tries of 100 ms, 10 s in all, until the server accepts; if it never does,
    // start returns anyway and the first connect in a test fails.
    for (int ii = 0; ii < 100; ii++)
    {
      try
      {
        new Socket("localhost", port).close();
        return;
      }
      catch (Exception ex)
      {
        Thread.sleep(100);
      }
    }
  }

  /**
   * One side of a POP3 connection; line() fails on a line that does not end in CRLF.
   */
  private static final class Client
  {
    private final InputStream _in;
    private final OutputStream _out;

    Client(Socket socket) throws Exception
    {
      // The 10 s timeout makes a missing reply fail with SocketTimeoutException instead of
      // hanging.
      socket.setSoTimeout(10000);
      _in = socket.getInputStream();
      _out = socket.getOutputStream();
    }

    String line() throws Exception
    {
      StringBuffer buffer = new StringBuffer();
      int b;

      // Each byte is taken as one char, which suits the ASCII replies; the LF itself is not
      // stored.
      while ('\n' != (b = _in.read()))
      {
        assertTrue("end of stream in: " + buffer, -1 != b);
        buffer.append((char)b);
      }
      assertTrue("no CR before LF: " + buffer, buffer.toString().endsWith("\r"));
      return buffer.substring(0, buffer.length() - 1);
    }

    String send(String command) throws Exception
    {
      // Commands go out in US-ASCII ending in CRLF, as POP3 needs.
      _out.write((command + "\r\n").getBytes(StandardCharsets.US_ASCII));
      _out.flush();
      return line();
    }

    /**
     * The lines that follow, up to and with the lone ".".
     */
    List lines() throws Exception
    {
      // A do-while keeps the "." terminator in the list, so tests compare it too.
      List lines = new ArrayList();
      String line;

      do
      {
        line = line();
        lines.add(line);
      }
      while (!".".equals(line));
      return lines;
    }
  }

  private static Client connect() throws Exception
  {
    Client client = new Client(new Socket("localhost", port));

    assertEquals("+OK Hi", client.line());
    return client;
  }

  private static Client login() throws Exception
  {
    Client client = connect();

    // USER answers "+OK " with empty text even for a user with no folder; only PASS checks.
    assertEquals("+OK ", client.send("USER alice"));
    assertEquals("+OK Welcome", client.send("PASS secret"));
    return client;
  }

  @Test
  public void greeting() throws Exception
  {
    connect();
  }

  @Test
  public void capaListsTheCommandsButNotUnknown() throws Exception
  {
    Client client = connect();

    assertEquals("+OK Capability list follows", client.send("CAPA"));
    List lines = client.lines();
    // Fourteen lines, together with containsAll of fourteen distinct strings, mean exactly these
    // thirteen names plus the terminator, in any order and nothing else.
    assertEquals(14, lines.size());
    assertTrue(lines.containsAll(Arrays.asList("CAPA", "STLS", "USER", "PASS", "STAT", "LIST", "UIDL", "RSET", "DELE",
      "NOOP", "RETR", "TOP", "QUIT", ".")));
  }

  @Test
  public void passChecksThePasswordAndGuardsTheTransaction() throws Exception
  {
    Client client = connect();

    // STAT fails before USER and again between USER and PASS, a wrong password fails, and a second
    // PASS after login fails.
    assertEquals("-ERR ", client.send("STAT"));
    assertEquals("+OK ", client.send("USER alice"));
    assertEquals("-ERR ", client.send("STAT"));
    assertEquals("-ERR Authentication failed.", client.send("PASS wrong"));
    assertEquals("+OK Welcome", client.send("PASS secret"));
    assertEquals("-ERR ", client.send("PASS secret"));

    client = connect();
    // A user with no folder fails only at PASS, since hasValidSignature returns false when the
    // signature file cannot be read.
    assertEquals("+OK ", client.send("USER nobody"));
    assertEquals("-ERR Authentication failed.", client.send("PASS secret"));
  }

  @Test
  public void stat() throws Exception
  {
    // Three messages, because fetch.limit dropped A.
    assertEquals("+OK 3 12000", login().send("STAT"));
  }

  @Test
  public void list() throws Exception
  {
    Client client = login();

    // The listing reports 4000 for each message, 12000 for three, while LIST 2 reports the real
    // length of C's text.
    assertEquals("+OK 3 12000", client.send("LIST"));
    assertEquals(Arrays.asList("1 4000", "2 4000", "3 4000", "."), client.lines());
    assertEquals("+OK 2 " + String.format(Message, C).length(), client.send("LIST 2"));
    // A number past the three kept messages is rejected.
    assertEquals("-ERR Message (4) does not exist.", client.send("LIST 4"));
  }

  @Test
  public void fetchLimitKeepsTheNewest() throws Exception
  {
    Client client = login();

    assertEquals("+OK unique-id listing follows", client.send("UIDL"));
    // The kept B, C and D are numbered oldest first, not in file-name order C, B, D, and A, the
    // oldest, is gone.
    assertEquals(Arrays.asList("1 " + B, "2 " + C, "3 " + D, "."), client.lines());
  }

  @Test
  public void uidlOfOneMessageAgreesWithTheListing() throws Exception
  {
    Client client = login();

    assertEquals("+OK unique-id listing follows", client.send("UIDL"));
    String second = (String)client.lines().get(1);
    assertEquals("+OK " + second, client.send("UIDL 2"));
    // A non-numeric argument gets the usage reply instead of a lookup.
    assertEquals("-ERR Usage: UIDL [message number]", client.send("UIDL x"));
  }

  @Test
  public void retrDoublesTheLeadingDot() throws Exception
  {
    Client client = login();

    assertEquals("+OK Message follows", client.send("RETR 2"));
    // Message 2 is C, and "..dotted" is the doubled leading dot that a client strips. The expected
    // lines end with an empty line before the terminator.
    assertEquals(Arrays.asList("From: bob@example.org", "Subject: " + C, "", "first", "..dotted", "last", "", "."),
      client.lines());
  }

  @Test
  public void topSendsTheHeaderLines() throws Exception
  {
    Client client = login();

    assertEquals("+OK Message follows", client.send("TOP 2 0"));
    // TOP with zero body lines gives the header, the blank line after it and the terminator.
    assertEquals(Arrays.asList("From: bob@example.org", "Subject: " + C, "", "."), client.lines());
  }

  @Test
  public void deleRsetNoop() throws Exception
  {
    Client client = login();

    // DELE is refused, RSET answers with an error and NOOP succeeds.
    assertEquals("-ERR Unauthorized", client.send("DELE 1"));
    assertEquals("-ERR ", client.send("RSET"));
    assertEquals("+OK ", client.send("NOOP"));
  }

  @Test
  public void unknownCommand() throws Exception
  {
    assertEquals("-ERR ?", connect().send("FOO"));
  }

  @Test
  public void quitEndsTheConnection() throws Exception
  {
    Socket socket = new Socket("localhost", port);
    Client client = new Client(socket);

    client.line();
    assertEquals("+OK Bye", client.send("QUIT"));
    // End of stream shows that the server closed the connection after Bye.
    assertEquals(-1, socket.getInputStream().read());
  }

  @Test
  public void stlsUpgradesTheSessionToTls() throws Exception
  {
    Socket socket = new Socket("localhost", port);
    Client client = new Client(socket);

    client.line();
    // STLS is accepted before login, and after this reply the same socket carries the TLS
    // handshake.
    assertEquals("+OK ", client.send("STLS"));

    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream stream = new FileInputStream(keystore))
    {
      store.load(stream, "changeit".toCharArray());
    }
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init(store);
    SSLContext context = SSLContext.getInstance("TLS");
    // The client trusts only the generated keystore's certificates and presents no key of its own.
    context.init(null, trust.getTrustManagers(), null);
    // With autoClose true, TLS is layered over the existing plain socket, and closing it closes
    // both.
    SSLSocket tls = (SSLSocket)context.getSocketFactory().createSocket(socket, "localhost", port, true);
    tls.startHandshake();

    client = new Client(tls);
    // The session continues over TLS still awaiting login, so USER and PASS work as on a plain
    // connection.
    assertEquals("+OK ", client.send("USER alice"));
    assertEquals("+OK Welcome", client.send("PASS secret"));
    assertEquals("+OK 3 12000", client.send("STAT"));

    client = connect();
    assertEquals("+OK ", client.send("USER alice"));
    // Once USER has been given, STLS is refused.
    assertEquals("-ERR ", client.send("STLS"));
  }
}
