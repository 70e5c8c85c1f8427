/*
 * Stand-in for the JNIOR device, written for this project: it is not the device's software. It
 * holds a registry in memory, seeded from registry.txt beside this file, and answers the messages
 * of JniorProtocol.Packet on 127.0.0.1. It also plays the one part of the device's Task
 * application that the program watches: while AppData/Task/$Quit is not "true" it writes the time
 * to AppData/Task/$Watchdog.
 *
 * Start: java -cp target/task-manager.jar JniorDevice.DeviceStandIn [port]
 * A line "key = value" typed on its console writes that key.
 */
package JniorDevice;

import JniorProtocol.Packet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceStandIn
{
    public static final int DEFAULT_PORT = 9200;
    /** How often the Task application's watchdog is written. */
    public static final long WATCHDOG_PACE = 2000;
    public static final String WATCHDOG = "AppData/Task/$Watchdog";
    public static final String QUIT = "AppData/Task/$Quit";

    private final TreeMap<String, String> registry = new TreeMap<String, String>();
    /** User name to { password, login level }. */
    private final Map<String, String[]> users = new HashMap<String, String[]>();
    private volatile int anonymousLevel = -1;
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private ServerSocket server;
    private volatile boolean running = false;

    /** Seeds the registry and the users from registry.txt. */
    public DeviceStandIn() throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                DeviceStandIn.class.getResourceAsStream("registry.txt"), StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null)
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] words = line.split("\\s+");
            if (words[0].equals("user"))
                users.put(words[1], new String[] { words[2], words[3] });
            else if (words[0].equals("anonymous"))
                anonymousLevel = Integer.parseInt(words[1]);
            else
                writeLine(line);
        }
        in.close();
    }

    public static void main(String[] args) throws IOException
    {
        DeviceStandIn device = new DeviceStandIn();
        device.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        // A line "key = value" typed on the console writes the key, as the device's own
        // applications would; the device's threads are daemons, so it runs until it is stopped.
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null)
            device.writeLine(line);
        while (true)
        {
            try
            {
                Thread.sleep(Long.MAX_VALUE);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /** Listens on 127.0.0.1 at the port (0 for any free one) and starts the watchdog. */
    public void start(int port) throws IOException
    {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        running = true;
        log("listening on 127.0.0.1:" + server.getLocalPort());
        daemon(this::acceptLoop, "device accept");
        daemon(this::watchdogLoop, "device watchdog");
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    /** Stops listening and drops every client. */
    public void stop() throws IOException
    {
        running = false;
        server.close();
        for (Client c : clients)
            c.socket.close();
        log("stopped");
    }

    public void setAnonymousLevel(int level)
    {
        anonymousLevel = level;
    }

    public synchronized String read(String key)
    {
        return registry.get(key);
    }

    /** Sets or, for a null value, removes a key and tells its subscribers of a change. */
    public synchronized void write(String key, String value)
    {
        String old = value == null ? registry.remove(key) : registry.put(key, value);
        if (value == null ? old == null : value.equals(old))
            return;
        for (Client c : clients)
        {
            if (c.subscribed.contains(key))
                c.sendValue(key, value);
        }
    }

    /** Writes the key of a line "key = value"; other lines are ignored. */
    public void writeLine(String line)
    {
        int eq = line.indexOf(" = ");
        if (eq > 0)
            write(line.substring(0, eq).trim(), line.substring(eq + 3));
    }

    private static void daemon(Runnable r, String name)
    {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void log(String message)
    {
        System.out.println("device: " + message);
    }

    private void acceptLoop()
    {
        while (running)
        {
            try
            {
                Client c = new Client(server.accept());
                clients.add(c);
                daemon(c::serve, "device client");
            }
            catch (IOException e)
            {
                // the server socket closed
            }
        }
    }

    private void watchdogLoop()
    {
        while (running)
        {
            if (!"true".equals(read(QUIT)))
                write(WATCHDOG, Long.toString(System.currentTimeMillis()));
            try
            {
                Thread.sleep(WATCHDOG_PACE);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    private static String prefix(String folder)
    {
        return folder.endsWith("/") ? folder : folder + "/";
    }

    /** The names directly in the folder; sub-folders end in '/'. */
    private String[] list(String folder)
    {
        Set<String> names = new LinkedHashSet<String>();
        int start = prefix(folder).length();
        for (String key : keysUnder(folder))
        {
            String rest = key.substring(start);
            int slash = rest.indexOf('/');
            names.add(slash < 0 ? rest : rest.substring(0, slash + 1));
        }
        return names.toArray(new String[0]);
    }

    private synchronized List<String> keysUnder(String folder)
    {
        List<String> keys = new ArrayList<String>();
        String prefix = prefix(folder);
        for (String key : registry.tailMap(prefix).keySet())
        {
            if (!key.startsWith(prefix))
                break;
            keys.add(key);
        }
        return keys;
    }

    /** One connected program. */
    private class Client
    {
        final Socket socket;
        final DataOutputStream out;
        final Set<String> subscribed = ConcurrentHashMap.newKeySet();
        String user = null;

        Client(Socket socket) throws IOException
        {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            log("client " + socket.getRemoteSocketAddress() + " connected");
        }

        void serve()
        {
            try
            {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true)
                    answer(Packet.read(in));
            }
            catch (IOException e)
            {
                // the client left
            }
            clients.remove(this);
            log("client " + socket.getRemoteSocketAddress() + " disconnected");
        }

        synchronized void send(Packet p)
        {
            try
            {
                p.write(out);
            }
            catch (IOException e)
            {
                // the reader sees the loss
            }
        }

        void sendValue(String key, String value)
        {
            send(new Packet(0, "VALUE", key, value == null ? "0" : "1", value == null ? "" : value));
        }

        private void answer(Packet p)
        {
            String[] a = p.args;
            if (p.command.equals("LOGIN"))
            {
                int level = -1;
                String[] known = users.get(a[0]);
                if (a[0].isEmpty() && a[1].isEmpty())
                    level = anonymousLevel;
                else if (known != null && known[0].equals(a[1]))
                    level = Integer.parseInt(known[1]);
                if (level < 0)
                {
                    log("login of '" + a[0] + "' refused");
                    send(new Packet(p.id, "REFUSED"));
                    return;
                }
                user = a[0].isEmpty() ? "anonymous" : a[0];
                log("login of " + user + ", level " + level);
                send(new Packet(p.id, "OK", Integer.toString(level)));
            }
            else if (p.command.equals("ANONYMOUS"))
            {
                send(new Packet(p.id, "OK", Integer.toString(anonymousLevel)));
            }
            else if (p.command.equals("LIST"))
            {
                log("list " + a[0]);
                send(new Packet(p.id, "OK", list(a[0])));
            }
            else if (p.command.equals("SUBSCRIBE"))
            {
                for (String key : a)
                {
                    subscribed.add(key);
                    sendValue(key, read(key));
                }
                send(new Packet(p.id, "OK"));
            }
            else if (user == null)
            {
                log(p.command + " refused before a login");
                send(new Packet(p.id, "NOTLOGGEDIN"));
            }
            else if (p.command.equals("WRITE"))
            {
                for (int i = 0; i + 1 < a.length; i += 2)
                {
                    log("write " + a[i] + " = " + a[i + 1]);
                    write(a[i], a[i + 1]);
                }
                send(new Packet(p.id, "OK"));
            }
            else if (p.command.equals("REMOVE"))
            {
                log("remove " + a[0]);
                for (String key : keysUnder(a[0]))
                    write(key, null);
                send(new Packet(p.id, "OK"));
            }
            else
            {
                send(new Packet(p.id, "UNKNOWN"));
            }
        }
    }
}
