/*
 * Drives ActionDialog the way a user would, with every Swing call on the event thread. open builds
 * a non-modal dialog over an unconnected TaskManagerPanel, and press, type and choose set its
 * controls by field name. ok presses OK and returns the action string the dialog built. builds
 * checks that string, then loadsBack checks that loadAction on a fresh dialog turns it back into
 * controls that rebuild it unchanged. The later tests open the dialog from a logged-in panel's
 * action editor, where the result lands in the task's action list, its joined text and the device
 * registry.
 */
package GarnoLia;

import GarnoLia.Event.ActionDialog;

import java.awt.Color;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The action editor: ActionDialog opened from EventProperties, the strings it builds and reads
 * back, its checks, and its own main.
 */
public class ActionDialogTest extends GuiTestCase
{
    /**
     * The dialog under test. open, editorDialog and the main test reassign it, so helpers that
     * must keep acting on one dialog copy it into a local first.
     */
    private ActionDialog dialog;

    /** Opens the dialog on its own, not modal, as EventProperties builds it. */
    private ActionDialog open()
    {
        TaskManagerPanel panel = new TaskManagerPanel();
        // Gives cmbEmail the Alerts profile at index 1, which the email case chooses.
        panel.model_profile.addElement("Alerts");
        onEdt(() -> {
            JFrame frame = new JFrame();
            // The owner frame is shown first so the dialog has a visible parent.
            frame.setVisible(true);
            dialog = new ActionDialog(frame, false, panel);
            dialog.setVisible(true);
        });
        return dialog;
    }

    /**
     * Clicks each named button in the order given, one event-thread task per click. Order matters
     * where one choice enables another, as rbReset comes before its options and rbDin before the
     * DIN channels.
     */
    private void press(String... buttons)
    {
        for (String b : buttons)
            onEdt(() -> ((AbstractButton) get(dialog, b)).doClick());
    }

    private void type(String field, String value)
    {
        onEdt(() -> ((JTextComponent) get(dialog, field)).setText(value));
    }

    private void choose(String combo, int index)
    {
        onEdt(() -> ((JComboBox) get(dialog, combo)).setSelectedIndex(index));
    }

    /** Presses OK and returns the action the dialog built. */
    private String ok()
    {
        // Copied so the close wait and the status check act on this dialog even if the field is
        // reassigned later.
        ActionDialog d = dialog;
        click(d, "OK");
        waitFor("the dialog to close", () -> !d.isShowing());
        // OK closes with RET_OK only after every check passes; a refused OK leaves RET_CANCEL, as
        // refused checks.
        assertEquals(ActionDialog.RET_OK, d.getReturnStatus());
        return d.getAction();
    }

    /** Checks that loadAction reads the action back into controls that build it again. */
    private void loadsBack(String action)
    {
        // A fresh dialog is used so that no control left over from the first dialog can help
        // rebuild the string.
        open();
        onEdt(() -> dialog.loadAction(action));
        assertEquals(action, ok());
    }

    private void builds(String expected)
    {
        assertEquals(expected, ok());
        // Round trip: the same string must come back from a dialog filled only by loadAction.
        loadsBack(expected);
    }

    @Test
    public void eachTypeBuildsItsStringAndLoadsItBack()
    {
        open();
        // Channels 1 and 3 set mask bits 0 and 2, so the mask is 1 + 4 = 5.
        press("rbToggle", "chkChannel1", "chkChannel3");
        builds("toggle -mask rout 5");
        open();
        // Channel 9 is bit 8, so the mask is 1 << 8 = 256.
        press("rbClose", "chkChannel9");
        builds("close -mask rout 256");
        open();
        press("rbPulseLo", "chkChannel2");
        type("txtPulseTime", "250");
        builds("pulselo -time 250 -mask rout 2");
        open();
        press("rbAnalog");
        choose("combDeviceSelect", 1);
        choose("combLocationSelect", 1);
        choose("combIOSelect", 1);
        // The value is kept in thousandths, 2.5 × 1000 = 2500. Device index 1 gives mA, and
        // location and I/O index 1 together give channel 5.
        type("txtValue", "2.5");
        builds("analog -dev mA -chan 5 -val 2500");
        open();
        // Reset takes its options, then an I/O kind. Under DIN, channels 1 and 2 give mask 1 + 2 =
        // 3.
        press("rbReset", "chkCounters", "rbDin", "chkUsageMeters", "chkChannel1", "chkChannel2");
        // Under DIN, channel 9 cannot be picked.
        assertFalse(((AbstractButton) get(dialog, "chkChannel9")).isEnabled());
        builds("reset -opts counters;usage -mask din 3");
        open();
        press("rbEmail");
        choose("cmbEmail", 1);
        builds("email -profile Alerts");
        open();
        press("rbLog");
        type("txtFileName", "tank.log");
        type("txtFileMaxSize", "10");
        type("txtFormat", "%timestamp%,%din1%");
        builds("log -file tank.log -max 10 -format %timestamp%,%din1%");
        open();
        // Channel 16 is bit 15, so the mask is 1 << 15 = 32768. The delay is written after the
        // mask.
        press("rbOpen", "chkChannel16", "delayChk");
        type("txtDelay", "5");
        builds("open -mask rout 32768 -delay 5");
        // a plain channel number is that one channel
        open();
        // Without -mask, "rout 3" is read as the single channel 3, so it rebuilds as mask 1 << 2 =
        // 4.
        onEdt(() -> dialog.loadAction("toggle rout 3"));
        assertEquals("toggle -mask rout 4", ok());
    }

    /** Presses OK, expects the message and a dialog that stays open. */
    private void refused(String message)
    {
        // answer dismisses the message box showing that text. The dialog must stay up and keep
        // RET_CANCEL.
        click(dialog, "OK");
        answer(message, "OK");
        assertTrue(dialog.isShowing());
        assertEquals(ActionDialog.RET_CANCEL, dialog.getReturnStatus());
    }

    @Test
    public void eachCheckKeepsTheDialogOpen()
    {
        open();
        // The checks run in a fixed order, so each step below removes only the cause of the
        // refusal before it: category, then action, pulse time and delay.
        refused("Please select a main catagory for the action");
        press("rbAction", "chkChannel1");
        refused("Please select an action to preform");
        press("rbPulseHi");
        refused("Please enter a value for the Pulse Duration");
        type("txtPulseTime", "100");
        press("delayChk");
        refused("Please enter a valid delay time");
        type("txtDelay", "0");
        refused("Please enter a valid delay time (>= 1 second)");
        type("txtDelay", "soon");
        // A delay that is not a number is refused with a message that contains the typed text.
        refused("soon");
        open();
        // A new dialog, so no I/O kind has been chosen for the reset yet.
        press("rbReset");
        refused("Neither DIN or ROUT are selected");
        press("rbLog");
        refused("Please enter a file name for the log");
        type("txtFileName", "a.log");
        refused("Please enter a file format");
        // With both log fields filled, a space in the file name is refused. The format check that
        // follows also rejects spaces and semicolons.
        type("txtFileName", "a b.log");
        type("txtFormat", "a");
        refused("Spaces are not permitted in the file name.");
        type("txtFileName", "a.log");
        type("txtFormat", "a b");
        refused("Spaces and semicolons are not permitted");
        type("txtFormat", "a;b");
        refused("Spaces and semicolons are not permitted");
        press("rbEmail");
        // Index -1 clears the selection, so no profile is chosen.
        choose("cmbEmail", -1);
        refused("Please select a valid email profile");
        press("rbAnalog");
        type("txtValue", "high");
        refused("Please enter a valid analog value to set.");

        // Cancel and the window's close button must both end with RET_CANCEL and no action.
        ActionDialog d = dialog;
        click(d, "Cancel");
        waitFor("the dialog to close", () -> !d.isShowing());
        assertEquals(ActionDialog.RET_CANCEL, d.getReturnStatus());
        assertNull(d.getAction());
        open();
        press("rbToggle", "chkChannel1");
        ActionDialog closed = dialog;
        // A window-closing event must act like Cancel even though an action was set up.
        onEdt(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
        assertEquals(ActionDialog.RET_CANCEL, closed.getReturnStatus());
        assertNull(closed.getAction());
    }

    private JList actions(TaskManagerPanel panel)
    {
        // The editor's list of the selected task's actions, one string per action.
        return get(editor(panel), "lvwActions");
    }

    private String joined(TaskManagerPanel panel)
    {
        // The task's actions joined with ";; ", the text the editor shows and saves.
        return ((JTextComponent) get(editor(panel), "txtAction")).getText();
    }

    private ActionDialog editorDialog(TaskManagerPanel panel, String button)
    {
        click(editor(panel), button);
        // The editor creates the dialog, so it is found among the open windows and becomes the
        // field the helpers use.
        dialog = waitForComponent("the action dialog", ActionDialog.class, d -> true);
        return dialog;
    }

    @Test
    public void addActionAppendsToTheTask()
    {
        TaskManagerPanel panel = loggedIn();
        select(panel, "DoorCounter");
        editorDialog(panel, "Add Action");
        press("rbEmail");
        onEdt(() -> ((JComboBox) get(dialog, "cmbEmail")).setSelectedItem("Reports"));
        ok();
        waitFor("the new action", () -> actions(panel).getModel().getSize() == 2);
        // The task's earlier action and the new one, joined with ";; ".
        String text = "pulsehi -time 500 -mask rout 2;; email -profile Reports";
        assertEquals(text, joined(panel));
        JLabel size = get(editor(panel), "txtActionsSize");
        // The counter shows the joined length against 255 and stays black while the text is short.
        assertEquals(text.length() + " / 255", size.getText());
        assertEquals(Color.BLACK, size.getForeground());
        // An added action is an unsaved change, so Save Changes is enabled.
        assertTrue(((AbstractButton) get(panel, "btnSaveChanges")).isEnabled());

        String name = "a-long-log-file-name-that-fills-the-action-text-of-this-task.log";
        editorDialog(panel, "Add Action");
        press("rbLog");
        // The doubled name turns the count orange. One more long action after it turns the count
        // red.
        type("txtFileName", name + name);
        type("txtFormat", "%timestamp%");
        ok();
        waitFor("an orange count", () -> Color.ORANGE.equals(size.getForeground()));
        editorDialog(panel, "Add Action");
        press("rbLog");
        type("txtFileName", name);
        type("txtFormat", "%timestamp%");
        ok();
        waitFor("a red count", () -> Color.RED.equals(size.getForeground()));

        editorDialog(panel, "Add Action");
        press("rbToggle", "chkChannel1");
        ActionDialog d = dialog;
        click(d, "Cancel");
        waitFor("the dialog to close", () -> !d.isShowing());
        // Cancel adds nothing: the original action plus the three added ones make 4.
        assertEquals(4, actions(panel).getModel().getSize());
    }

    @Test
    public void editActionReplacesItInPlace()
    {
        TaskManagerPanel panel = loggedIn();
        select(panel, "MorningLights");
        // Edit and Remove with no action selected only show a message.
        click(editor(panel), "Edit Action");
        answer("You must select an action to edit", "OK");
        click(editor(panel), "Remove Action");
        answer("You must select an action to remove", "OK");

        onEdt(() -> actions(panel).setSelectedIndex(0));
        editorDialog(panel, "Edit Action");
        // Edit loads the selected action's type and channels into the dialog.
        assertTrue(((AbstractButton) get(dialog, "rbClose")).isSelected());
        assertTrue(((AbstractButton) get(dialog, "chkChannel1")).isSelected());
        // Adding channel 2 to channel 1 makes mask 1 + 2 = 3.
        press("chkChannel2");
        ok();
        // The edited action replaces the old one at the same index; the email action after it is
        // unchanged.
        waitFor("the edit", () -> "close -mask rout 3;; email -profile Alerts".equals(joined(panel)));

        onEdt(() -> actions(panel).setSelectedIndex(1));
        editorDialog(panel, "Edit Action");
        assertEquals("Alerts", ((JComboBox) get(dialog, "cmbEmail")).getSelectedItem());
        onEdt(() -> ((JComboBox) get(dialog, "cmbEmail")).setSelectedItem("Reports"));
        ok();
        waitFor("the edit", () -> "close -mask rout 3;; email -profile Reports".equals(joined(panel)));
    }

    @Test
    public void removeAndMoveChangeTheSavedOrder()
    {
        TaskManagerPanel panel = loggedIn();
        select(panel, "MorningLights");
        onEdt(() -> actions(panel).setSelectedIndex(0));
        click(editor(panel), "Move Down");
        waitFor("the move down", () -> "email -profile Alerts;; close -mask rout 1".equals(joined(panel)));
        // The selection follows the moved action to index 1.
        assertEquals(1, actions(panel).getSelectedIndex());
        click(editor(panel), "Move Up");
        waitFor("the move up", () -> "close -mask rout 1;; email -profile Alerts".equals(joined(panel)));
        click(editor(panel), "Move Down");
        waitFor("the move down", () -> "email -profile Alerts;; close -mask rout 1".equals(joined(panel)));
        click(panel, "Save Changes");
        // Save writes the joined actions as one quoted string under the task's Action key.
        waitFor("the saved order", () -> "\"email -profile Alerts;; close -mask rout 1\"".equals(device.read("Schedule/Events/MorningLights/Action")));
        waitFor("the save", () -> !panel.m_blur.isVisible());
        // Selecting another task and then this one again reloads it, which shows that the saved
        // order is the one stored.
        select(panel, "AlarmLogic");
        select(panel, "MorningLights");
        assertEquals("email -profile Alerts", actions(panel).getModel().getElementAt(0));

        onEdt(() -> actions(panel).setSelectedIndex(0));
        click(editor(panel), "Remove Action");
        // Remove asks for confirmation before it deletes the action.
        answer("delete the selected action", "OK");
        waitFor("the removal", () -> "close -mask rout 1".equals(joined(panel)));
        assertEquals(1, actions(panel).getModel().getSize());
    }

    @Test
    public void mainOpensTheDialogOnItsOwn()
    {
        ActionDialog.main(new String[0]);
        dialog = waitForComponent("the action dialog", ActionDialog.class, d -> true);
        press("rbEmail");
        // With no profile chosen, main's dialog builds the email action with the profile
        // <default>.
        assertEquals("email -profile <default>", ok());
    }
}
