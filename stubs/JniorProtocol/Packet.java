/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * One message between a JniorSession and the device: an id (0 for a message the device sends
 * unasked, otherwise the id of the command a reply answers), a command and its arguments.
 */
public class Packet
{
    public final int id;
    public final String command;
    public final String[] args;

    public Packet(int id, String command, String... args)
    {
        this.id = id;
        this.command = command;
        this.args = args;
    }

    public static Packet read(DataInputStream in) throws IOException
    {
        int id = in.readInt();
        String command = in.readUTF();
        String[] args = new String[in.readInt()];
        for (int i = 0; i < args.length; i++)
            args[i] = in.readUTF();
        return new Packet(id, command, args);
    }

    public void write(DataOutputStream out) throws IOException
    {
        out.writeInt(id);
        out.writeUTF(command);
        out.writeInt(args.length);
        for (String arg : args)
            out.writeUTF(arg);
        out.flush();
    }

    @Override
    public String toString()
    {
        return "#" + id + " " + command + " " + Arrays.toString(args);
    }
}
