/*
 * Runs each GUI test against a fresh DeviceStandIn and drives the program's Swing windows from the
 * test thread. startDevice tees System.out into the console buffer, starts the device on a free
 * loopback port and publishes that port as a system property before any test launches the program.
 * Tests then start the program with startMain or loggedIn, poll with waitFor until a window,
 * dialog or state appears, and act on components on the event thread through onEdt, click and
 * answer. Private fields and methods are reached by reflection through get, set and call.
 * closeEverything undoes startDevice: it closes panels, disposes windows, stops the device and
 * restores System.out.
 */
package GarnoLia;

import GarnoLia.Event.EventProperties;

import JniorDevice.DeviceStandIn;
import JniorProtocol.Helpers.Dialogs.LoginDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;

import static org.junit.Assert.fail;

/**
 * Starts a device stand-in on a free port for each test, and drives the program's windows the
 * way a user does: prompts are answered and buttons clicked on the event thread.
 */
public abstract class GuiTestCase
{
    /** A test that hangs on a dialog fails instead of stopping the build. */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    /**
     * A new device is made in startDevice for every test, so registry writes from one test never
     * carry into the next.
     */
    protected DeviceStandIn device;
    /** What the program printed during the test. */
    protected final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * The stream in place before the test; the tee writes through it so output still reaches the
     * console, and closeEverything puts it back.
     */
    private PrintStream realOut;

    @Before
    public void startDevice() throws Exception
    {
        realOut = System.out;
        // Each byte goes to the real stream and to console; program threads and the test thread
        // may print at once, so console is written under the same lock that output() reads it
        // with.
        System.setOut(new PrintStream(new OutputStream()
        {
            public void write(int b)
            {
                realOut.write(b);
                synchronized (console)
                {
                    console.write(b);
                }
            }
        }, true));
        device = new DeviceStandIn();
        // Port 0 lets the system pick any free port, so a device already on DEFAULT_PORT does not
        // clash with the test.
        device.start(0);
        // Set before the test body runs, so the program started later in the test sees the
        // device's actual port.
        System.setProperty("JniorProtocol.port", Integer.toString(device.getPort()));
    }

    @After
    public void closeEverything() throws Exception
    {
        // Runs on the event thread because Swing components are touched; each window's panels are
        // closed before the window itself is disposed.
        onEdt(() -> {
            for (Window w : Window.getWindows())
            {
                for (TaskManagerPanel p : findAll(w, TaskManagerPanel.class))
                    p.close();
                w.dispose();
            }
        });
        // Stopped after the windows are gone; System.out is restored last, so the device's
        // "stopped" line still lands in console.
        device.stop();
        System.setOut(realOut);
    }

    protected String output()
    {
        // Same lock as the tee's writes; the result is every byte printed since startDevice,
        // decoded with the platform's default charset.
        synchronized (console)
        {
            return console.toString();
        }
    }

    // ---- waiting and the event thread ----

    protected static void waitFor(String what, BooleanSupplier condition)
    {
        // A 20 second deadline per wait, well inside the 120 second rule timeout, so a stuck wait
        // fails with its own message rather than the rule's.
        long end = System.currentTimeMillis() + 20000;
        // The condition is polled on the calling thread, not the event thread.
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                // On timeout, the message of each option pane in a showing window is appended,
                // e.g. "Timed out waiting for the task list [text of the open dialog]", to tell
                // what the program was asking instead.
                String shown = "";
                for (Window w : Window.getWindows())
                {
                    for (JOptionPane p : findAll(w, JOptionPane.class))
                        shown += w.isShowing() ? " [" + p.getMessage() + "]" : "";
                }
                fail("Timed out waiting for " + what + shown);
            }
            pause(50);
        }
    }

    protected static void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    protected static void onEdt(Runnable r)
    {
        try
        {
            // invokeAndWait blocks until r has run on the event thread, so onEdt must be called
            // from the test thread, never from inside another onEdt.
            SwingUtilities.invokeAndWait(r);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    // ---- components ----

    protected static <T> List<T> findAll(Component c, Class<T> type)
    {
        // Depth first: c itself is checked before its children, and children in getComponents
        // order, so get(0) gives the first match in that order.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c))
            found.add(type.cast(c));
        if (c instanceof Container)
        {
            for (Component child : ((Container) c).getComponents())
                found.addAll(findAll(child, type));
        }
        return found;
    }

    /** Waits for a showing window that holds a component of the type that matches. */
    protected static <T> T waitForComponent(String what, Class<T> type, Predicate<T> matches)
    {
        // A one-slot array because the lambda can only capture effectively final locals but must
        // hand the match back.
        final Object[] found = new Object[1];
        waitFor(what, () -> {
            for (Window w : Window.getWindows())
            {
                // Windows that are hidden, disposed or not yet shown are skipped, so a closed
                // dialog still in Window.getWindows is never matched.
                if (!w.isShowing())
                    continue;
                for (T t : findAll(w, type))
                {
                    if (matches.test(t))
                    {
                        found[0] = t;
                        return true;
                    }
                }
            }
            return false;
        });
        // The first match across windows wins; the wait fails before this line if nothing matched.
        return type.cast(found[0]);
    }

    /** Waits for a message, confirm or input dialog whose message holds the text. */
    protected static JOptionPane waitForMessage(String text)
    {
        // String.valueOf turns a null message into "null" and a component message into its text
        // form, so contains never meets null.
        return waitForComponent("a dialog saying " + text, JOptionPane.class,
                p -> String.valueOf(p.getMessage()).contains(text));
    }

    /** Clicks a button as a user does, without waiting for what it opens. */
    protected static void click(Container c, String text)
    {
        // Only the first button whose text equals the text exactly is clicked.
        for (AbstractButton b : findAll(c, AbstractButton.class))
        {
            if (text.equals(b.getText()))
            {
                // invokeLater, not invokeAndWait: the click may open a modal dialog that holds the
                // event thread, and the test thread must stay free to answer it.
                SwingUtilities.invokeLater(() -> b.doClick());
                return;
            }
        }
        fail("No button " + text);
    }

    /** Answers the dialog that says the text with the button. */
    protected static void answer(String text, String button)
    {
        JOptionPane pane = waitForMessage(text);
        click(pane, button);
        // Waiting for the pane to close keeps the next waitForMessage from finding this same pane
        // again.
        waitFor("the dialog to close", () -> !pane.isShowing());
    }

    /** Types into the input dialog that says the text, then presses OK. */
    protected static void input(String text, String value)
    {
        JOptionPane pane = waitForMessage(text);
        // The first text field in the pane is taken as the input dialog's field.
        onEdt(() -> findAll(pane, JTextField.class).get(0).setText(value));
        click(pane, "OK");
        waitFor("the dialog to close", () -> !pane.isShowing());
    }

    protected static void login(String user, String password)
    {
        LoginDialog dialog = waitForComponent("the login dialog", LoginDialog.class, d -> true);
        onEdt(() -> {
            // A field named "password" gets the password; every other text field in the dialog
            // gets the user name.
            for (JTextField f : findAll(dialog, JTextField.class))
                f.setText("password".equals(f.getName()) ? password : user);
        });
        click(dialog, "OK");
        waitFor("the login dialog to close", () -> !dialog.isShowing());
    }

    protected static void clickLabel(Component label)
    {
        SwingUtilities.invokeLater(() -> {
            // A single click at (1, 1) with no modifiers; each listener is called directly on the
            // event thread instead of the event going through the component's dispatch.
            MouseEvent e = new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false);
            for (MouseListener l : label.getMouseListeners())
                l.mouseClicked(e);
        });
    }

    // ---- the program's private parts ----

    @SuppressWarnings("unchecked")
    protected static <T> T get(Object o, String name)
    {
        try
        {
            // Walks up the superclasses, so fields declared in a parent class are found;
            // NoSuchFieldException is rethrown once Object has been passed and ends up wrapped in
            // a RuntimeException.
            Class<?> c = o.getClass();
            while (true)
            {
                try
                {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(o);
                }
                catch (NoSuchFieldException e)
                {
                    c = c.getSuperclass();
                    if (c == null)
                        throw e;
                }
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    protected static void set(Object o, String name, Object value)
    {
        try
        {
            // Unlike get, only the object's own class is searched, so a field declared in a
            // superclass fails here.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    protected static Object call(Object o, String name)
    {
        try
        {
            // Only a method with no parameters declared in the object's own class can be called.
            Method m = o.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(o);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    // ---- the program as a user starts it ----

    /** Runs TaskManagerPanel.main and answers its "Host Name" prompt. */
    protected static JFrame startMain(String host)
    {
        // main must return while its prompt is open, since the prompt is answered after it on this
        // same thread.
        TaskManagerPanel.main(new String[0]);
        if (host == null)
            answer("Host Name", "Cancel");
        else
            input("Host Name", host);
        // The frame is taken as the window holding the first tabbed pane found.
        return (JFrame) SwingUtilities.getWindowAncestor(waitForComponent("the frame", JTabbedPane.class, t -> true));
    }

    protected static JTabbedPane tabs(JFrame frame)
    {
        return findAll(frame, JTabbedPane.class).get(0);
    }

    /** Starts the program on the device stand-in and logs in as an administrator. */
    protected TaskManagerPanel loggedIn()
    {
        JFrame frame = startMain("127.0.0.1");
        // The login dialog is answered with user and password both "jnior".
        login("jnior", "jnior");
        // The first tab holds the task panel.
        TaskManagerPanel panel = (TaskManagerPanel) tabs(frame).getComponentAt(0);
        waitForTasks(panel);
        return panel;
    }

    protected static void waitForTasks(TaskManagerPanel panel)
    {
        // Ready once the list has at least one task and the m_blur overlay is hidden.
        waitFor("the task list", () -> taskList(panel).getModel().getSize() > 0 && !panel.m_blur.isVisible());
    }

    protected static JList taskList(TaskManagerPanel panel)
    {
        return get(panel, "lvwEvents");
    }

    protected static EventProperties editor(TaskManagerPanel panel)
    {
        return get(panel, "eventProperties");
    }

    /** Selects the task in the list and waits until the editor shows it. */
    protected static void select(TaskManagerPanel panel, String task)
    {
        onEdt(() -> taskList(panel).setSelectedValue(task, true));
        // Spaces are dropped because the editor's name field shows the name without them, e.g.
        // "Night Watch" selected shows "NightWatch".
        waitForEditor(panel, task.replaceAll(" ", ""));
    }

    protected static void waitForEditor(TaskManagerPanel panel, String name)
    {
        // Fetched once; the condition below reads this same field object on each poll.
        JTextField txtName = get(editor(panel), "txtName");
        // the editor is filled off the event thread; its snapshot of the controls comes last
        waitFor("the editor to show " + name, () -> name.equals(txtName.getText()) && !panel.m_blur.isVisible()
                && get(editor(panel), "controlHash") != null);
        // An empty task on the event thread runs only after everything queued before it, so
        // updates the editor queued while it was filled have run by the time this returns.
        onEdt(() -> { });
    }
}
