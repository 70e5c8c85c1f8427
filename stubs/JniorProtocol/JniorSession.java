/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 * It talks over TCP to the device stand-in in stubs/JniorDevice, in the messages of Packet.
 */
package JniorProtocol;

import JniorProtocol.Exceptions.CommandTimeoutException;
import JniorProtocol.Exceptions.NotLoggedInException;
import JniorProtocol.Exceptions.NotYetConnectedException;
import JniorProtocol.Listeners.ConnectionListener;
import JniorProtocol.Listeners.LoginListener;
import JniorProtocol.Properties.ConnectionProperties;
import JniorProtocol.Properties.LoginProperties;
import JniorProtocol.Registry.Registry;
import JniorProtocol.Registry.RegistryKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A connection to one device. Connection and login listeners run on the thread that called
 * connect, login or disconnect, or on a thread of their own after a loss nobody asked for;
 * registry listeners run, one at a time, on the session's event thread. None runs on the thread
 * that reads the socket.
 */
public class JniorSession
{
    /** How long a command waits for its reply. */
    public static final long COMMAND_TIMEOUT = 10000;
    /** The pause between two tries to connect. */
    public static final long RETRY_PAUSE = 3000;
    private static final Packet LOST = new Packet(0, "LOST");

    private ConnectionProperties connectionProperties;
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final Registry registry = new Registry(this);
    private final Map<Integer, BlockingQueue<Packet>> pending = new ConcurrentHashMap<Integer, BlockingQueue<Packet>>();
    private final Map<String, List<RegistryKey>> subscriptions = new ConcurrentHashMap<String, List<RegistryKey>>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> daemon(r, "JniorSession events"));
    private final EventObject event = new EventObject(this);
    private String codebase;
    private volatile boolean displayPackets = false;
    private volatile boolean closing = false;
    private Socket socket;
    private DataOutputStream out;

    private static Thread daemon(Runnable r, String name)
    {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public void setConnectionProperties(ConnectionProperties props)
    {
        this.connectionProperties = props;
    }

    public ConnectionProperties getConnectionProperties()
    {
        return connectionProperties;
    }

    public void addConnectionListener(ConnectionListener listener)
    {
        connectionListeners.add(listener);
    }

    /** The address the program was loaded from. */
    public void setCodebase(String codebase)
    {
        this.codebase = codebase;
    }

    /** Whether every message sent and received is printed on the console. */
    public void setDisplayPackets(boolean display)
    {
        this.displayPackets = display;
    }

    public Registry getRegistryInstance()
    {
        return registry;
    }

    /** @return 0: the connection is one this client opened. */
    public int getDirection()
    {
        return 0;
    }

    /**
     * Connects on the calling thread, trying again after a pause while retries are left.
     */
    public void connect()
    {
        closing = false;
        connectionProperties.resetRetries();
        connectLoop(false);
    }

    private void connectLoop(boolean reconnecting)
    {
        while (!closing)
        {
            for (ConnectionListener l : connectionListeners)
                l.onConnectionAttempt(event, reconnecting);
            try
            {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(connectionProperties.getHost(), connectionProperties.getPort()), 5000);
                if (open(s))
                {
                    for (ConnectionListener l : connectionListeners)
                        l.onConnectionSuccess(event, false);
                }
                return;
            }
            catch (IOException e)
            {
                boolean retry = connectionProperties.useRetry();
                for (ConnectionListener l : connectionListeners)
                    l.onConnectionFailed(event);
                if (!retry)
                    return;
            }
            for (long waited = 0; waited < RETRY_PAUSE && !closing; waited += 100)
                pause(100);
        }
    }

    private static void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /** Takes the new socket and starts its reader, unless disconnect came first. */
    private synchronized boolean open(final Socket s) throws IOException
    {
        if (closing)
        {
            s.close();
            return false;
        }
        final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        socket = s;
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        subscriptions.clear();
        daemon(() -> readLoop(s, in), "JniorSession reader").start();
        return true;
    }

    private void readLoop(Socket s, DataInputStream in)
    {
        try
        {
            while (true)
            {
                final Packet p = Packet.read(in);
                if (displayPackets)
                    System.out.println("JNIOR <<< " + p);
                if (p.id == 0 && p.command.equals("VALUE"))
                {
                    events.execute(() -> deliver(p.args[0], p.args[1].equals("1") ? p.args[2] : null));
                }
                else
                {
                    BlockingQueue<Packet> reply = pending.get(p.id);
                    if (reply != null)
                        reply.offer(p);
                }
            }
        }
        catch (IOException e)
        {
            // the socket closed
        }
        lost(s);
    }

    private void deliver(String name, String value)
    {
        List<RegistryKey> keys = subscriptions.get(name);
        if (keys != null)
        {
            for (RegistryKey key : keys)
                key.receive(event, value);
        }
    }

    /** Ends the waits on the lost socket and, when nobody asked for the loss, reconnects. */
    private void lost(Socket s)
    {
        synchronized (this)
        {
            if (socket != s)
                return;
            socket = null;
            out = null;
        }
        for (BlockingQueue<Packet> reply : pending.values())
            reply.offer(LOST);
        daemon(() -> {
            for (ConnectionListener l : connectionListeners)
                l.onConnectionLost(event, true);
            connectionProperties.resetRetries();
            connectLoop(true);
        }, "JniorSession reconnect").start();
    }

    /** Closes the connection, or stops the tries to connect, and tells the listeners. */
    public void disconnect() throws IOException
    {
        closing = true;
        Socket s;
        synchronized (this)
        {
            s = socket;
            socket = null;
            out = null;
        }
        if (s != null)
            s.close();
        for (ConnectionListener l : connectionListeners)
            l.onConnectionLost(event, false);
    }

    private void send(Packet p) throws NotYetConnectedException
    {
        synchronized (this)
        {
            if (out == null)
                throw new NotYetConnectedException("Not connected to " + (connectionProperties == null ? "a device" : connectionProperties.getHost()));
            try
            {
                p.write(out);
            }
            catch (IOException e)
            {
                throw new NotYetConnectedException(e.getMessage());
            }
        }
        if (displayPackets)
            System.out.println("JNIOR >>> " + p);
    }

    /**
     * Sends a command and waits for its reply.
     */
    public Packet request(String command, String... args)
            throws NotYetConnectedException, CommandTimeoutException
    {
        int id = nextId.getAndIncrement();
        BlockingQueue<Packet> reply = new ArrayBlockingQueue<Packet>(1);
        pending.put(id, reply);
        try
        {
            send(new Packet(id, command, args));
            Packet p = reply.poll(COMMAND_TIMEOUT, TimeUnit.MILLISECONDS);
            if (p == null || p == LOST)
                throw new CommandTimeoutException("No reply to " + command);
            return p;
        }
        catch (InterruptedException e)
        {
            throw new CommandTimeoutException("Interrupted waiting for " + command);
        }
        finally
        {
            pending.remove(id);
        }
    }

    /**
     * Sends a command, and waits for its reply when asked to.
     *
     * @return the reply, or null when not waiting
     */
    private Packet exchange(String command, boolean wait, String... args)
            throws NotYetConnectedException, CommandTimeoutException
    {
        if (wait)
            return request(command, args);
        send(new Packet(nextId.getAndIncrement(), command, args));
        return null;
    }

    /**
     * Sends a command that needs a login, waiting for its reply when asked to.
     */
    public void command(String command, boolean wait, String... args)
            throws NotYetConnectedException, NotLoggedInException, CommandTimeoutException
    {
        Packet p = exchange(command, wait, args);
        if (p != null && p.command.equals("NOTLOGGEDIN"))
            throw new NotLoggedInException(command + " needs a login");
    }

    /**
     * Asks the device for the keys' values and for every later change of them.
     */
    public void subscribe(List<RegistryKey> keys, boolean wait)
            throws NotYetConnectedException, CommandTimeoutException
    {
        List<String> names = new ArrayList<String>();
        for (RegistryKey key : keys)
        {
            subscriptions.computeIfAbsent(key.getKey(), k -> new CopyOnWriteArrayList<RegistryKey>()).add(key);
            names.add(key.getKey());
        }
        exchange("SUBSCRIBE", wait, names.toArray(new String[0]));
    }

    /**
     * @return the login level an anonymous login gets, or -1 when the device allows none
     */
    public int getAnonymousStatus() throws CommandTimeoutException, NotYetConnectedException
    {
        return Integer.parseInt(request("ANONYMOUS").args[0]);
    }

    /**
     * Logs in on the calling thread; empty user and password ask for the anonymous login.
     */
    public void login(LoginProperties props, LoginListener listener) throws NotYetConnectedException
    {
        listener.onLoginSent(event, props);
        Packet p = null;
        try
        {
            p = request("LOGIN", props.getUsername(), props.getPassword());
        }
        catch (CommandTimeoutException e)
        {
            e.printStackTrace();
        }
        if (p != null && p.command.equals("OK"))
        {
            props.setLoginLevel(Integer.parseInt(p.args[0]));
            listener.onLoginSuccess(event, props);
        }
        else
        {
            listener.onLoginFailed(event, props);
        }
    }
}
