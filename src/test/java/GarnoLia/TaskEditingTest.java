/*
 * Tests task editing in TaskManagerPanel and its EventProperties editor against the registry tasks
 * TankLevel, DoorCounter, MorningLights and AlarmLogic. Each test logs in as an administrator,
 * then changes the editor's private fields on the event thread, clicks the panel's buttons and
 * answers its dialogs. Results are checked two ways: in the device's registry under
 * Schedule/Events, and by selecting another task and back so the editor reloads from the device. A
 * save is waited on by polling the registry key it should write, then waiting for the panel's
 * overlay to hide.
 */
package GarnoLia;

import GarnoLia.Event.EventData;
import GarnoLia.Event.EventProperties;

import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Viewing, editing, saving, adding, removing and refreshing tasks with the buttons of
 * TaskManagerPanel and the fields of EventProperties.
 */
public class TaskEditingTest extends GuiTestCase
{
    private TaskManagerPanel panel;

    private EventProperties ed()
    {
        return editor(panel);
    }

    /**
     * Reads the selected state of a check box or radio button field of the editor.
     */
    private boolean on(String button)
    {
        return ((AbstractButton) get(ed(), button)).isSelected();
    }

    private String text(String field)
    {
        return ((JTextField) get(ed(), field)).getText();
    }

    private int index(String combo)
    {
        return ((JComboBox) get(ed(), combo)).getSelectedIndex();
    }

    private String time(String picker)
    {
        return ((TimePicker) get(ed(), picker)).getTime();
    }

    /**
     * setText on the event thread; the test expects a text change alone to enable Save Changes.
     */
    private void type(String field, String value)
    {
        onEdt(() -> ((JTextField) get(ed(), field)).setText(value));
    }

    /**
     * doClick on the event thread returns after the click's listeners have run; none of the
     * presses here opens a modal dialog.
     */
    private void press(String button)
    {
        onEdt(() -> ((AbstractButton) get(ed(), button)).doClick());
    }

    private JButton saveButton()
    {
        return get(panel, "btnSaveChanges");
    }

    /**
     * The key is relative to Schedule/Events/, e.g. "DoorCounter/EventBasedType"; after the value
     * lands, the overlay must hide before the next step.
     */
    private void saveAndWait(String key, String value)
    {
        click(panel, "Save Changes");
        waitFor(key + " = " + value, () -> value.equals(device.read("Schedule/Events/" + key)));
        waitFor("the save", () -> !panel.m_blur.isVisible());
    }

    private boolean endTimeEditable()
    {
        // The end time counts as editable when the end picker's hours spinner is enabled.
        return ((JSpinner) get(get(ed(), "timePickerEnd"), "spinHours")).isEnabled();
    }

    /** Shows the task again, read anew from the device. */
    private void reselect(String task, String other)
    {
        // Moving away and back makes the editor read the task anew from the device instead of
        // showing what was typed.
        select(panel, other);
        select(panel, task);
    }

    @Test
    public void selectingShowsEachKindOfTask()
    {
        panel = loggedIn();
        select(panel, "TankLevel");
        assertFalse(on("chkEnabled"));
        assertEquals("20:00:00", time("timePickerStart"));
        assertEquals("06:00:00", time("timePickerEnd"));
        assertTrue(on("chkSun") && on("chkSat") && !on("chkMon"));
        assertTrue(on("rbEventBased") && on("rbAnalog") && on("onRising"));
        // Combo indices are positions in each combo's list, not values stored on the device.
        assertEquals(6, index("combDeviceSelect"));
        assertEquals(1, index("combLocationSelect"));
        assertEquals(1, index("combIOSelect"));
        assertEquals("2.5", text("txtActivateValue"));
        assertEquals("1.5", text("txtDeactivateValue"));
        assertTrue(on("chkRecurring"));
        assertEquals("0", text("txtIntervalHours"));
        assertEquals("1", text("txtIntervalMinutes"));
        assertEquals("30", text("txtIntervalSeconds"));
        String action = "log -file tank.log -format %timestamp%,%extiv2% -delay 5";
        assertEquals(action, ((JList) get(ed(), "lvwActions")).getModel().getElementAt(0));
        // The size label counts characters of the actions: this action is 56 long, so it reads "56
        // / 255".
        assertEquals(action.length() + " / 255", ((javax.swing.JLabel) get(ed(), "txtActionsSize")).getText());

        select(panel, "DoorCounter");
        assertTrue(on("rbCounter") && on("chkAll"));
        assertEquals("5", text("txtCounterValue"));
        assertEquals(0, index("combDeviceSelect"));
        assertEquals(2, index("combIOSelect"));
        // an event-based task's end time is editable whether or not it recurs
        assertTrue(endTimeEditable());

        select(panel, "MorningLights");
        assertTrue(on("rbTimeBased") && on("chkMon") && on("chkFri") && !on("chkSat"));
        // a time-based task that does not recur has no end time
        assertFalse(endTimeEditable());
        assertEquals("07:00:00", time("timePickerStart"));
        assertEquals(2, ((JList) get(ed(), "lvwActions")).getModel().getSize());

        select(panel, "AlarmLogic");
        assertTrue(on("rbLogical"));
        assertEquals("din1&!din2", text("txtLogicalExpression"));
    }

    @Test
    public void editingEnablesSaveAndCancelRestores()
    {
        panel = loggedIn();
        select(panel, "DoorCounter");
        JButton cancel = get(panel, "btnCancelChanges");
        // With nothing changed, both Save Changes and Cancel Changes start disabled.
        assertFalse(saveButton().isEnabled() || cancel.isEnabled());
        press("chkEnabled");
        assertTrue(saveButton().isEnabled() && cancel.isEnabled());
        press("chkEnabled");
        // Toggling back to the stored value disables both again, so the test expects their state
        // to follow a comparison with the loaded values rather than the fact that something was
        // edited.
        assertFalse(saveButton().isEnabled() || cancel.isEnabled());
        type("txtCounterValue", "8");
        assertTrue(saveButton().isEnabled());
        click(panel, "Cancel Changes");
        // Cancel Changes refills the editor, so the stored "5" comes back.
        waitFor("the stored value", () -> "5".equals(text("txtCounterValue")));
        assertFalse(saveButton().isEnabled());
    }

    @Test
    public void savingWritesEachKindAndShowsItAgain()
    {
        panel = loggedIn();
        select(panel, "DoorCounter");
        type("txtCounterValue", "9");
        // The typed counter 9 appears in the saved EventBasedType; the save also sets
        // $ReloadSchedule to "true".
        saveAndWait("DoorCounter/EventBasedType", "Counter:9:3");
        assertEquals("true", device.read("Schedule/$ReloadSchedule"));
        // The action is stored with surrounding double quotes.
        assertEquals("\"pulsehi -time 500 -mask rout 2\"", device.read("Schedule/Events/DoorCounter/Action"));
        // actions shown again by Cancel Changes after a save are saved as they were
        type("txtCounterValue", "10");
        click(panel, "Cancel Changes");
        waitFor("the saved value", () -> "9".equals(text("txtCounterValue")));
        press("rbTransition");
        press("rbFalling");
        // Falling transition is saved as "Transition:2:3" while the action stays as it was.
        saveAndWait("DoorCounter/EventBasedType", "Transition:2:3");
        assertEquals("\"pulsehi -time 500 -mask rout 2\"", device.read("Schedule/Events/DoorCounter/Action"));
        reselect("DoorCounter", "AlarmLogic");
        assertTrue(on("rbTransition") && on("rbFalling"));
        press("rbUsage");
        type("txtUsageValue", "1.5");
        // A usage value of 1.5 is saved as 5400000, that is 1.5 × 3,600,000.
        saveAndWait("DoorCounter/EventBasedType", "Usage:5400000:3");
        reselect("DoorCounter", "AlarmLogic");
        assertTrue(on("rbUsage"));
        assertEquals("1.5", text("txtUsageValue"));

        select(panel, "TankLevel");
        type("txtActivateValue", "3.25");
        press("onRising");
        // Pressing onRising clears it, giving AnalogDn; 3.25 is saved as 3250, i.e. × 1000.
        saveAndWait("TankLevel/EventBasedType", "AnalogDn:3250:54");
        // The loaded interval of 0 h 1 m 30 s is saved as "90 seconds".
        assertEquals("90 seconds", device.read("Schedule/Events/TankLevel/Interval"));
        reselect("TankLevel", "AlarmLogic");
        assertFalse(on("onRising"));
        assertEquals("3.25", text("txtActivateValue"));

        select(panel, "MorningLights");
        onEdt(() -> ((JSpinner) get(get(ed(), "timePickerStart"), "spinHours")).setValue(8));
        press("chkRecurring");
        type("txtIntervalMinutes", "2");
        // Setting minutes to 2 with hours and seconds at 0 gives "120 seconds".
        saveAndWait("MorningLights/Interval", "120 seconds");
        assertEquals("08:00:00", device.read("Schedule/Events/MorningLights/Time"));
        assertEquals("Time", device.read("Schedule/Events/MorningLights/Type"));
        reselect("MorningLights", "AlarmLogic");
        assertTrue(on("chkRecurring"));
        assertEquals("2", text("txtIntervalMinutes"));
        assertEquals("08:00:00", time("timePickerStart"));

        select(panel, "AlarmLogic");
        type("txtLogicalExpression", "din3");
        saveAndWait("AlarmLogic/LogicalExpression", "din3");
        assertEquals("Logical", device.read("Schedule/Events/AlarmLogic/Type"));
        reselect("AlarmLogic", "TankLevel");
        assertEquals("din3", text("txtLogicalExpression"));
    }

    /** Saves, expects the message, and checks that nothing was written. */
    private void refused(String message)
    {
        click(panel, "Save Changes");
        answer(message, "OK");
        // No save has happened in this test's fresh device, so a null $ReloadSchedule shows
        // nothing was written.
        assertNull(device.read("Schedule/$ReloadSchedule"));
        // Cancel Changes restores the stored task, so each check starts from the saved values.
        click(panel, "Cancel Changes");
        waitFor("the stored values", () -> !saveButton().isEnabled());
    }

    @Test
    public void eachCheckOfSaveShowsItsMessageAndWritesNothing()
    {
        panel = loggedIn();
        select(panel, "DoorCounter");
        type("txtCounterValue", "");
        refused("Please Enter a valid Counter value");
        // After the Cancel in refused, Usage is chosen afresh before its value is emptied.
        press("rbUsage");
        type("txtUsageValue", "");
        refused("Please enter a valid Usage Meter value");

        select(panel, "TankLevel");
        type("txtActivateValue", "");
        refused("Please enter a valid analog trigger value");
        // The activate value was restored by the last Cancel, so only the reset value is empty
        // here.
        type("txtDeactivateValue", "");
        refused("Please enter a valid analog reset value");

        select(panel, "MorningLights");
        press("chkRecurring");
        type("txtIntervalSeconds", "4");
        // 4 seconds is below the 5 second floor; the device's Recurring key stays "false".
        refused("Interval cannot be less than 5 seconds");
        assertEquals("false", device.read("Schedule/Events/MorningLights/Recurring"));
        reselect("MorningLights", "AlarmLogic");
        press("chkRecurring");
        type("txtIntervalSeconds", "x");
        // A non-numeric interval gets its own message, distinct from the too-short one.
        refused("Please enter a valid interval");
    }

    @Test
    public void switchingWithUnsavedEditsAsks()
    {
        panel = loggedIn();
        select(panel, "DoorCounter");
        type("txtCounterValue", "6");
        onEdt(() -> taskList(panel).setSelectedValue("MorningLights", true));
        // Yes saves the task being left before the new one loads.
        answer("Would you like to save the changes", "Yes");
        waitForEditor(panel, "MorningLights");
        waitFor("the saved counter", () -> "Counter:6:3".equals(device.read("Schedule/Events/DoorCounter/EventBasedType")));

        press("chkEnabled");
        onEdt(() -> taskList(panel).setSelectedValue("AlarmLogic", true));
        answer("Would you like to save the changes", "No");
        waitForEditor(panel, "AlarmLogic");
        // No drops the edit; MorningLights stays enabled on the device.
        assertEquals("true", device.read("Schedule/Events/MorningLights/Enabled"));

        type("txtLogicalExpression", "din2");
        onEdt(() -> taskList(panel).setSelectedValue("TankLevel", true));
        answer("Would you like to save the changes", "Cancel");
        // The pause gives a wrong switch time to happen; Cancel keeps AlarmLogic, its unsaved edit
        // and its list selection.
        pause(300);
        assertEquals("AlarmLogic", text("txtName"));
        assertEquals("din2", text("txtLogicalExpression"));
        assertTrue(saveButton().isEnabled());
        assertEquals("AlarmLogic", taskList(panel).getSelectedValue());
    }

    @Test
    public void theLastSelectedTaskIsShown()
    {
        panel = loggedIn();
        // the device is slow to answer for MorningLights
        Hashtable<Object, Object> tasks = get(panel, "eventsHash");
        // Replaces MorningLights' data with one whose load takes 1.5 s longer, so its result
        // arrives after DoorCounter's.
        tasks.put("MorningLights", new EventData(panel, "MorningLights")
        {
            public void get()
            {
                pause(1500);
                super.get();
            }
        });
        onEdt(() -> taskList(panel).setSelectedValue("MorningLights", true));
        select(panel, "DoorCounter");
        // 2000 ms outlasts the 1500 ms delay; the editor must still show DoorCounter, the last
        // selection, not the slow load.
        pause(2000);
        assertEquals("DoorCounter", text("txtName"));
    }

    @Test
    public void aSaveTheDeviceDoesNotAnswerIsReported()
    {
        panel = loggedIn();
        select(panel, "DoorCounter");
        type("txtCounterValue", "7");
        // Holding the device's monitor blocks its write, so the save cannot complete until the
        // failure dialog has been answered.
        synchronized (device)
        {
            click(panel, "Save Changes");
            answer("The task DoorCounter was not saved", "OK");
        }
        assertFalse(panel.m_blur.isVisible());
        // After the failed save the edit is kept, so Save Changes stays enabled.
        assertTrue(saveButton().isEnabled());
    }

    @Test
    public void addTaskCreatesItOnSave()
    {
        panel = loggedIn();
        click(panel, "Add Task");
        input("Enter a name for the event", "Night Watch");
        // Four tasks plus the new one gives 5.
        waitFor("the new task", () -> taskList(panel).getModel().getSize() == 5);
        select(panel, "Night Watch");
        press("chkSun");
        // Checking only Sunday saves DaysOfWeek as "1"; the name is stored without its space.
        saveAndWait("NightWatch/DaysOfWeek", "1");
        assertEquals("NightWatch", device.read("Schedule/Events/NightWatch/Name"));

        click(panel, "Add Task");
        answer("Enter a name for the event", "Cancel");
        // Cancel at the name prompt adds no task.
        assertEquals(5, taskList(panel).getModel().getSize());

        click(panel, "Add Task");
        input("Enter a name for the event", "");
        // An empty name still adds an entry to the list, making 6.
        waitFor("the empty entry", () -> taskList(panel).getModel().getSize() == 6);
        onEdt(() -> taskList(panel).setSelectedValue("", true));
        pause(300);
        assertFalse(panel.m_blur.isVisible());
        // Selecting the empty entry loads nothing: no overlay appears and the editor keeps
        // NightWatch.
        assertEquals("NightWatch", text("txtName"));
    }

    @Test
    public void removeTaskDeletesItsFolder()
    {
        panel = loggedIn();
        select(panel, "DoorCounter");
        click(panel, "Remove Task");
        answer("delete the selected event", "OK");
        // The device's REMOVE deletes every key under the task's folder, so Name and
        // EventBasedType are both gone.
        waitFor("the removal", () -> device.read("Schedule/Events/DoorCounter/Name") == null);
        waitFor("the list", () -> taskList(panel).getModel().getSize() == 3);
        assertNull(device.read("Schedule/Events/DoorCounter/EventBasedType"));
        waitFor("the reload", () -> "true".equals(device.read("Schedule/$ReloadSchedule")));
    }

    @Test
    public void refreshReadsNewTasksAndKeepsTheSelection()
    {
        panel = loggedIn();
        select(panel, "TankLevel");
        // Written straight into the registry, unseen by the program until Refresh Task List.
        device.write("Schedule/Events/Extra/Name", "Extra");
        click(panel, "Refresh Task List");
        waitFor("the new task", () -> taskList(panel).getModel().getSize() == 5);
        // The device lists folders in key order, so among AlarmLogic, DoorCounter, Extra,
        // MorningLights and TankLevel, Extra falls third, index 2.
        assertEquals("Extra", taskList(panel).getModel().getElementAt(2));
        assertEquals("TankLevel", taskList(panel).getSelectedValue());
    }
}
