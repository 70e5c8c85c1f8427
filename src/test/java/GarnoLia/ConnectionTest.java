/*
 * Starts the program through startMain against the device at 127.0.0.1. Each test follows the
 * console output and the panel's status labels through connecting, logging in, reconnecting and
 * loading the tasks. The failure tests cover a refused connection, a wrong password, a
 * non-administrator, a cancelled login and a save before login; they check that the panel stays
 * blurred and that nothing is written. The last test checks that closing the window ends the
 * session and leaves no non-daemon session threads.
 */
package GarnoLia;

import GarnoLia.Event.EventData;

import JniorDevice.DeviceStandIn;
import JniorProtocol.Exceptions.NotLoggedInException;
import JniorProtocol.Exceptions.NotYetConnectedException;

import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Connecting, logging in and what the panel loads after the login, as TaskManagerPanel.main
 * starts them.
 */
public class ConnectionTest extends GuiTestCase
{
    @Test
    public void connectsAndShowsProgress()
    {
        JFrame frame = startMain("127.0.0.1");
        TaskManagerPanel panel = (TaskManagerPanel) tabs(frame).getComponentAt(0);
        login("jnior", "jnior");
        waitForTasks(panel);
        String out = output();
        // The connect attempt must be reported before the success message.
        assertTrue(out.indexOf("Attempting to connect.") < out.indexOf("Connection Successfully Made"));
        // 256 is the level the wrong-password test waits for as the administrator's.
        assertTrue(out.contains("Login Success.  Login Level is 256"));
    }

    @Test
    public void refusedConnectionCountsDownItsRetries() throws Exception
    {
        // With the device stopped, every failed attempt counts down from 9. Waiting for 8 proves
        // that a second attempt was made.
        device.stop();
        JFrame frame = startMain("127.0.0.1");
        TaskManagerPanel panel = (TaskManagerPanel) tabs(frame).getComponentAt(0);
        waitFor("a second failure", () -> output().contains("Connection Failed.  8 retries remaining"));
        assertTrue(output().contains("Connection Failed.  9 retries remaining"));
        // The blur stays over the panel while it is not connected.
        assertTrue(panel.m_blur.isVisible());
        assertTrue(panel.m_details.lblStatus.getText().startsWith("Connection Failed."));
    }

    @Test
    public void lostConnectionReconnects() throws Exception
    {
        device.setAnonymousLevel(256);
        JFrame frame = startMain("127.0.0.1");
        TaskManagerPanel panel = (TaskManagerPanel) tabs(frame).getComponentAt(0);
        waitForTasks(panel);
        // The port is kept so the new device can start where the panel will reconnect.
        int port = device.getPort();
        device.stop();
        waitFor("the loss", () -> output().contains("Connection Lost.  Reconnecting."));
        assertTrue(panel.m_blur.isVisible());
        device = new DeviceStandIn();
        device.setAnonymousLevel(256);
        device.start(port);
        // Splitting on "Login Success" gives 3 parts only after a second login, the one made by
        // the reconnect.
        waitFor("the reconnection", () -> output().split("Login Success").length == 3);
        waitForTasks(panel);
    }

    @Test
    public void anonymousLoginNeedsNoDialog()
    {
        // With anonymous level 256 the program logs in without showing the login dialog.
        device.setAnonymousLevel(256);
        JFrame frame = startMain("127.0.0.1");
        waitForTasks((TaskManagerPanel) tabs(frame).getComponentAt(0));
        assertTrue(output().contains("Anonymous level is 256."));
    }

    @Test
    public void wrongPasswordAndUserLevelAskAgain()
    {
        JFrame frame = startMain("127.0.0.1");
        TaskManagerPanel panel = (TaskManagerPanel) tabs(frame).getComponentAt(0);
        login("jnior", "wrong");
        waitFor("the failure", () -> output().contains("Login Failed."));
        login("guest", "guest");
        // A guest login is refused with a message, and the login dialog is shown again.
        answer("Must be Administrator", "OK");
        // a cancel at the prompt that follows leaves the non-administrator without the tasks
        click(waitForComponent("the login dialog", JniorProtocol.Helpers.Dialogs.LoginDialog.class, d -> true), "Cancel");
        waitFor("the link", () -> "Click here to Login".equals(panel.m_details.lblSubStatus.getText()));
        // The status must still read as cancelled after the pause, so no later update has
        // overwritten it.
        pause(1000);
        assertEquals("Login Canceled by User", panel.m_details.lblStatus.getText());
        assertTrue(panel.m_blur.isVisible());
        // The panel stays blurred and loads no tasks.
        assertEquals(0, taskList(panel).getModel().getSize());
        // Clicking the link opens the login dialog again.
        clickLabel(panel.m_details.lblSubStatus);
        login("jnior", "jnior");
        waitFor("the administrator", () -> output().contains("Login Level is 256"));
        waitForTasks(panel);
    }

    @Test
    public void cancelledLoginOffersALink()
    {
        JFrame frame = startMain("127.0.0.1");
        TaskManagerPanel panel = (TaskManagerPanel) tabs(frame).getComponentAt(0);
        click(waitForComponent("the login dialog", JniorProtocol.Helpers.Dialogs.LoginDialog.class, d -> true), "Cancel");
        waitFor("the link", () -> "Click here to Login".equals(panel.m_details.lblSubStatus.getText()));
        assertEquals("Login Canceled by User", panel.m_details.lblStatus.getText());
        clickLabel(panel.m_details.lblSubStatus);
        login("jnior", "jnior");
        waitForTasks(panel);
    }

    @Test
    public void writeBeforeLoginIsRefused() throws Exception
    {
        JFrame frame = startMain("127.0.0.1");
        TaskManagerPanel panel = (TaskManagerPanel) tabs(frame).getComponentAt(0);
        click(waitForComponent("the login dialog", JniorProtocol.Helpers.Dialogs.LoginDialog.class, d -> true), "Cancel");
        EventData task = new EventData(panel, "Sneaky");
        task.setDaysMask(1);
        try
        {
            // save must throw NotLoggedInException, and the next line checks that no key was
            // written.
            task.save();
            fail("saved without a login");
        }
        catch (NotLoggedInException expected)
        {
        }
        assertNull(device.read("Schedule/Events/Sneaky/Name"));
    }

    @Test
    public void loadsTasksActiveVersionAndProfiles()
    {
        TaskManagerPanel panel = loggedIn();
        // All four of the device's tasks are listed, with AlarmLogic first.
        assertEquals(4, taskList(panel).getModel().getSize());
        assertEquals("AlarmLogic", taskList(panel).getModel().getElementAt(0));
        JLabel active = get(panel, "txtActiveEvents");
        // The label shows the value of Schedule/$Active and follows later writes to that key.
        waitFor("today's tasks", () -> "MorningLights DoorCounter".equals(active.getText()));
        device.write("Schedule/$Active", "TankLevel");
        waitFor("today's tasks to follow", () -> "TankLevel".equals(active.getText()));
        JLabel version = get(panel, "lblVersion");
        // The label joins the device's version with AssemblyInfo's web version.
        assertEquals("vers. jnior 4.1 : web 1.0.0", version.getText());
        DefaultComboBoxModel profiles = panel.model_profile;
        // Three entries, with Alerts and Reports after the first one.
        assertEquals(3, profiles.getSize());
        assertEquals("Alerts", profiles.getElementAt(1));
        assertEquals("Reports", profiles.getElementAt(2));
    }

    @Test
    public void appletDebugShowsPackets()
    {
        loggedIn();
        // Writing this key turns on the printing of received packets.
        device.write("Device/AppletDebug", "true");
        // the switch takes effect once the session's event thread has handled it
        waitFor("packets on the console", () -> output().contains("JNIOR <<<"));
        device.write("Schedule/$Active", "Shown");
        // The expected printed form of the packet for the $Active write.
        waitFor("a shown packet", () -> output().contains("JNIOR <<< #0 VALUE [Schedule/$Active, 1, Shown]"));
        device.write("Device/AppletDebug", "false");
        waitFor("the switch", () -> output().contains("JNIOR <<< #0 VALUE [Device/AppletDebug, 1, false]"));
        // The pause gives the off switch time to take effect before Hidden is written.
        pause(300);
        device.write("Schedule/$Active", "Hidden");
        pause(500);
        // Once printing is off, the later write must not appear on the console.
        assertFalse(output().contains("Hidden"));
    }

    @Test
    public void closingTheWindowDisconnects() throws Exception
    {
        TaskManagerPanel panel = loggedIn();
        JFrame frame = (JFrame) javax.swing.SwingUtilities.getWindowAncestor(panel);
        onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        // The closed flag is set and the frame disposed by the time the close event has been
        // handled.
        assertTrue(panel.closed);
        assertFalse(frame.isDisplayable());
        try
        {
            // After the close, a registry call must throw NotYetConnectedException.
            panel.m_session.getRegistryInstance().listRegistry("Email", true);
            fail("still connected");
        }
        catch (NotYetConnectedException expected)
        {
        }
        // the library's threads must not keep the program alive once its windows are gone
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertTrue(t.getName(), !t.getName().startsWith("JniorSession") || t.isDaemon());
    }
}
