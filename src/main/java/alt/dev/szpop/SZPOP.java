/*
 * Runs a single POP3 listener: start opens a server socket on the configured port and runs this
 * object on a daemon thread. That thread's loop accepts connections, lets an optional delegate
 * refuse them by address, and hands each remaining one to an SZPOPSession on its own daemon
 * thread. The delegate and socket are set in start before the thread begins, and run reads them
 * once. Closing the socket in stop makes a blocked accept throw, so run stops, logs the exception
 * and rethrows it as a RuntimeException.
 */
package alt.dev.szpop;

import alt.dev.szfoundation.SZConfiguration;
import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZRegistry;
import alt.dev.szfoundation.SZSystem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;

public final class SZPOP implements Runnable 
{
  public static interface Delegate
  {
    public boolean accept(SZPOP server, InetAddress address);
  }
  
  /**
   * Read from configuration when the class loads, defaulting to 10110; 0 disables the server in
   * start.
   */
  private static final int Port = SZConfiguration.get(SZPOP.class).get("port", 10110);
  private static final SZPOP _server = new SZPOP();
  
  private Delegate _delegate = null;
  private ServerSocket _socket = null;

  private SZPOP()
  {
    super();
  }

  public static SZPOP server()
  {
    return _server;
  }

  private Delegate delegate()
  {
    return _delegate;
  }

  private void setDelegate(Delegate delegate)
  {
    _delegate = delegate;
  }

  private ServerSocket socket()
  {
    return _socket;
  }

  /**
   * Does nothing while a socket is open, so repeated calls keep the first delegate. If the
   * ServerSocket cannot be opened, the exception propagates and the thread is never started.
   */
  public synchronized void start(Delegate delegate) throws IOException 
  {
    if (null == _socket)
    {
      if (Port != 0)
      {
        String name = getClass().getName() + ":" + Port;
        Thread thread = new Thread(SZSystem.group(), this, name);

        setDelegate(delegate);
        _socket = new ServerSocket(Port);
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();

        SZRegistry.register(this);

        SZLog.info(name);
      }
      else
      {
        SZLog.info("POP disabled.");
      }
    }
  }

  public synchronized void stop()
  {
    if (null != _socket)
    {
      try
      {
        _socket.close();
      }
      catch (Exception ex)
      {
        SZLog.warning(ex);
      }
      _socket = null;
    }
  }

  protected void finalize() throws Throwable 
  {
    stop();
    super.finalize();
  }

  public String registryID() 
  {
    return "pop";
  }

  public URI registryURI() 
  {
    try 
    {
      // Returns null if the local address or the URI cannot be built.
      String host = InetAddress.getLocalHost().getHostAddress();
      return new URI("pop3", null, host, Port, null, null, null);
    } 
    catch (Exception ex) 
    {
      SZLog.warning(ex);
      return null;
    }
  }

  public int registryStatus() 
  {
    return 1;
  }
  
  public int registryAccess() 
  {
    return 1;
  }

  public void run()
  {
    try
    {
      Delegate delegate = delegate();
      ServerSocket socket = socket();
      int count = 0;

      // The exit flag is checked only between connections; a blocked accept returns only on a new
      // connection or when the socket is closed.
      while (!SZSystem.shouldExit())
      {
        Socket clientSocket = socket.accept();
        InetAddress address = clientSocket.getInetAddress();
        
        SZLog.debug(clientSocket);
        SZLog.debug(address);
        
        if (null != delegate)
        {
          // A refused connection is closed and skipped without starting a session.
          if (!delegate.accept(this, address))
          {
            clientSocket.close();
            continue;
          }
        }
        SZPOPSession session = new SZPOPSession(this, clientSocket);
        String name = session.getClass().getName() + ":" + Port + ":" + count;
        Thread thread = new Thread(SZSystem.group(), session, name);
        
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();

        count += 1;
      }
    }
    catch (Throwable ex)
    {
      stop();
      SZLog.warning(ex);
      throw new RuntimeException("SZPOP.run: " + ex);
    }
    stop();
  }
}
