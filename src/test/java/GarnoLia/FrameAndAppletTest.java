/*
 * Runs the frame through startMain and the applet through init, start and destroy in a host frame.
 * The tab menu is opened by a synthetic right-button release on the tab strip. The tests then
 * check each panel's closed flag after Close Tab, Escape and closing the window. The applet test
 * saves a counter change and checks the stored key.
 */
package GarnoLia;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The frame's tabs, Escape and prompt, and the applet in a host.
 */
public class FrameAndAppletTest extends GuiTestCase
{
    @Test
    public void cancelAtTheHostPromptLeavesAnEmptyFrame()
    {
        JFrame frame = startMain(null);
        pause(500);
        // A null host cancels the host prompt, so there is no tab and no connection attempt.
        assertEquals(0, tabs(frame).getTabCount());
        assertFalse(output().contains("Attempting to connect."));
    }

    private void tabMenu(JTabbedPane tabs, String item)
    {
        // A right-button release at (20, 10) on the strip opens the tab popup menu.
        onEdt(() -> tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 20, 10, 1, false, MouseEvent.BUTTON3)));
        click(waitForComponent("the tab menu", JPopupMenu.class, m -> m.isShowing()), item);
    }

    private TaskManagerPanel newTab(JTabbedPane tabs, String host)
    {
        tabMenu(tabs, "New Tab");
        input("IP Address", host);
        login("jnior", "jnior");
        // A new tab is added last.
        TaskManagerPanel panel = (TaskManagerPanel) tabs.getComponentAt(tabs.getTabCount() - 1);
        waitForTasks(panel);
        return panel;
    }

    @Test
    public void tabMenuOpensAndClosesTabs()
    {
        TaskManagerPanel first = loggedIn();
        JTabbedPane tabs = (JTabbedPane) first.getParent();
        TaskManagerPanel second = newTab(tabs, "localhost");
        assertEquals(2, tabs.getTabCount());
        assertEquals("localhost", tabs.getTitleAt(1));

        // Neither a second entry of the same host nor a cancelled prompt adds a third tab.
        tabMenu(tabs, "New Tab");
        input("IP Address", "localhost");
        tabMenu(tabs, "New Tab");
        answer("IP Address", "Cancel");
        assertEquals(2, tabs.getTabCount());

        onEdt(() -> tabs.setSelectedIndex(1));
        // Close Tab closes only the selected tab's panel.
        tabMenu(tabs, "Close Tab");
        waitFor("the tab to close", () -> tabs.getTabCount() == 1);
        assertTrue(second.closed);
        assertFalse(first.closed);

        // closing the window disconnects every tab
        TaskManagerPanel third = newTab(tabs, "localhost");
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(tabs);
        onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertTrue(first.closed && third.closed);
    }

    @Test
    public void escapeCancelsTheNewestPanel()
    {
        TaskManagerPanel first = loggedIn();
        JTabbedPane tabs = (JTabbedPane) first.getParent();
        TaskManagerPanel second = newTab(tabs, "localhost");
        onEdt(() -> {
            KeyEvent escape = new KeyEvent(tabs, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ESCAPE, (char) 27);
            // The listeners are called directly, so the key does not depend on focus.
            for (KeyListener l : tabs.getKeyListeners())
                l.keyPressed(escape);
        });
        assertEquals(1, tabs.getTabCount());
        assertSame(first, tabs.getComponentAt(0));
        // Escape removes the newest panel, marks it as cancelled by the client and closed, and
        // hides its blur; the first panel stays open.
        assertTrue(second.m_clientCancel && second.closed);
        assertFalse(second.m_blur.isVisible());
        assertFalse(first.closed);
    }

    @Test
    public void appletConnectsToItsDocumentBase() throws Exception
    {
        TaskManagerApplet applet = new TaskManagerApplet();
        // The document base's host is the one the applet connects to.
        URL base = new URL("http://127.0.0.1:8765/");
        applet.setStub(new AppletStub()
        {
            public boolean isActive()
            {
                return true;
            }

            public URL getDocumentBase()
            {
                return base;
            }

            public URL getCodeBase()
            {
                return base;
            }

            public String getParameter(String name)
            {
                return null;
            }

            public AppletContext getAppletContext()
            {
                return null;
            }

            public void appletResize(int width, int height)
            {
            }
        });
        onEdt(() -> {
            JFrame host = new JFrame("applet host");
            host.add(applet);
            host.setSize(700, 600);
            host.setVisible(true);
            // IcedTea-Web calls init on the event thread
            applet.init();
        });
        // start is called outside the event thread, after init has run on it.
        applet.start();
        login("jnior", "jnior");
        TaskManagerPanel panel = get(applet, "panelScheduler");
        waitForTasks(panel);
        select(panel, "DoorCounter");
        onEdt(() -> ((JTextField) get(editor(panel), "txtCounterValue")).setText("4"));
        click(panel, "Save Changes");
        // The counter value 4 on channel 3 is stored as Counter:4:3.
        waitFor("the save", () -> "Counter:4:3".equals(device.read("Schedule/Events/DoorCounter/EventBasedType")));
        // destroy closes the applet's panel.
        onEdt(() -> applet.destroy());
        assertTrue(panel.closed);
    }
}
