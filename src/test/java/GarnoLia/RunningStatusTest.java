/*
 * Tests the status box of RunningStatus, whose background follows the device's watchdog key, and
 * the right-click menu that stops the Task application by writing AppData/Task/$Quit. Each test
 * logs in anonymously, reads the panel's private runningStatus and its label, then polls the
 * label's colour. ageWatchdog backdates the private lastWatchdogTime so the stale state is reached
 * without waiting out the real age limit.
 */
package GarnoLia;

import JniorDevice.DeviceStandIn;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The status box that watches the Task application's watchdog, and its stop menu.
 */
public class RunningStatusTest extends GuiTestCase
{
    private TaskManagerPanel panel;
    private RunningStatus status;
    private JLabel box;

    private void connect()
    {
        // Anonymous level 256 is set before the program starts, so these tests never have to
        // answer the login dialog.
        device.setAnonymousLevel(256);
        panel = (TaskManagerPanel) tabs(startMain("127.0.0.1")).getComponentAt(0);
        waitForTasks(panel);
        status = get(panel, "runningStatus");
        box = get(status, "lblStatus");
    }

    private void waitForColor(Color color)
    {
        // Color.equals compares red, green, blue and alpha, so only the exact Color constant
        // matches.
        waitFor("the status box to turn " + color, () -> color.equals(box.getBackground()));
    }

    /** Makes the last watchdog change look 121 seconds old. */
    private void ageWatchdog()
    {
        set(status, "lastWatchdogTime", System.currentTimeMillis() - 121000);
    }

    private JMenuItem rightClick()
    {
        // A right-button release at (5, 5), dispatched on the event thread through the label's own
        // listeners.
        onEdt(() -> box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3)));
        JPopupMenu menu = waitForComponent("the menu", JPopupMenu.class, m -> m.isShowing());
        // The first menu item is the one that stops or starts the application.
        return (JMenuItem) menu.getComponent(0);
    }

    @Test
    public void blinksGreenWhileTheApplicationRuns()
    {
        connect();
        // The watchdog is rewritten every WATCHDOG_PACE (2000 ms); the test expects green, then
        // white, then green again as the box blinks.
        waitForColor(Color.GREEN);
        waitForColor(Color.WHITE);
        waitForColor(Color.GREEN);
        assertEquals(RunningStatus.STOP_APP, get(status, "appControl"));
    }

    @Test
    public void stopMenuAsksThenStopsTheApplication()
    {
        connect();
        waitForColor(Color.GREEN);
        JMenuItem stop = rightClick();
        assertEquals(RunningStatus.STOP_APP, stop.getText());
        assertTrue(stop.isEnabled());
        // invokeLater because the item opens a modal confirmation that the test thread must
        // answer.
        javax.swing.SwingUtilities.invokeLater(() -> stop.doClick());
        answer("Are you sure you want to stop the Task application?", "No");
        // Answering No leaves the quit key at "false" and shows no overlay.
        assertEquals("false", device.read(DeviceStandIn.QUIT));
        assertFalse(panel.m_blur.isVisible());

        JMenuItem again = rightClick();
        javax.swing.SwingUtilities.invokeLater(() -> again.doClick());
        answer("Are you sure you want to stop the Task application?", "Yes");
        // Once the quit key is "true" the device's watchdog loop stops writing new times.
        waitFor("the quit", () -> "true".equals(device.read(DeviceStandIn.QUIT)));
        assertTrue(panel.m_blur.isVisible());
        assertEquals("Stopping Task", panel.m_details.lblStatus.getText());
        // With no fresh writes, backdating the last change by 121 seconds makes the watchdog stale
        // and the box turns red.
        ageWatchdog();
        waitForColor(Color.RED);
        waitFor("the overlay to go", () -> !panel.m_blur.isVisible());
        // After the application has stopped the menu item is disabled.
        assertFalse(rightClick().isEnabled());
    }

    @Test
    public void aStopTheDeviceDoesNotAnswerIsReported()
    {
        connect();
        waitForColor(Color.GREEN);
        JMenuItem stop = rightClick();
        javax.swing.SwingUtilities.invokeLater(() -> stop.doClick());
        // Holding the device's monitor blocks its synchronized write, so the program's WRITE of
        // the quit key cannot be answered until both dialogs are handled, and the program reports
        // that the stop failed.
        synchronized (device)
        {
            answer("Are you sure you want to stop the Task application?", "Yes");
            answer("The Task application was not stopped", "OK");
        }
        assertFalse(panel.m_blur.isVisible());
    }

    @Test
    public void watchdogRules()
    {
        // Quit is set first so the watchdog loop stops writing; the 100 ms pause lets any write
        // already under way finish before the watchdog key is removed.
        device.write(DeviceStandIn.QUIT, "true");
        pause(100);
        device.write(DeviceStandIn.WATCHDOG, null);
        connect();
        // 3200 ms is longer than one watchdog period; with no watchdog key the box stays red.
        pause(3200);
        assertEquals(Color.RED, box.getBackground());
        // A watchdog time 200 seconds old is also shown as red.
        device.write(DeviceStandIn.WATCHDOG, Long.toString(System.currentTimeMillis() - 200000));
        pause(3200);
        assertEquals(Color.RED, box.getBackground());
        // A current time turns the box green even though quit is still "true", since only the
        // key's value is watched.
        device.write(DeviceStandIn.WATCHDOG, Long.toString(System.currentTimeMillis()));
        waitForColor(Color.GREEN);
        ageWatchdog();
        waitForColor(Color.RED);
        assertEquals(RunningStatus.START_APP, get(status, "appControl"));
    }
}
