/*
 * Swing form that shows one task (EventData) for editing and writes the edits back into it, then
 * saves the task away from the event thread. displayScheduleData fills every control from a task,
 * and only at its end does controlSnapshot record each editable control's value in controlHash.
 * From then on every control listener calls compare, which walks the component tree again. It
 * tells the EventDataFormListener onChange when any value differs from the snapshot, or
 * onUndoChanges when none does. saveEventData copies the controls into the same EventData and
 * starts its save on a new thread, while the action list in modelActions is mirrored as one ';;
 * '-joined string in the hidden txtAction field that both change detection and saving read.
 */
package GarnoLia.Event;

import JniorProtocol.Exceptions.CommandTimeoutException;
import JniorProtocol.Exceptions.NotLoggedInException;
import JniorProtocol.Exceptions.NotYetConnectedException;

import GarnoLia.TaskManagerPanel;
import GarnoLia.TimePicker;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Implements ListDataListener and ActionListener so that list content changes and time picker
 * changes reach compare by the same path as every other control's handler.
 */
public class EventProperties extends JPanel implements  ListDataListener, ActionListener {
    //transients
    private static final boolean DEBUG = false; 
    /**
     * Owning panel; saveEventData uses its m_details status text and m_blur overlay, and both
     * action dialogs receive it.
     */
    private TaskManagerPanel main = null;
    /**
     * Task currently shown. It stays null until displayScheduleData receives one, and
     * saveEventData does nothing while it is null. The background save compares against it by
     * identity to tell whether the saved task is still on screen.
     */
    private EventData eventData  = null;
    /**
     * One entry per action, in run order. addAction installs this same model on lvwActions, and
     * setActionText joins its entries into txtAction.
     */
    private DefaultComboBoxModel modelActions = new DefaultComboBoxModel();
    /**
     * Records whether the All box was last turned on. chkAllItemStateChanged and
     * daysOfWeekItmStateChanged both read it, so the item events they cause in each other end
     * instead of looping or unchecking days.
     */
    private boolean allDays = false;
    /**
     * Single receiver of change notices; while it is null, compare still runs but nobody is told
     * the result.
     */
    private EventDataFormListener listener;
    /**
     * Snapshot keyed by component instance. Null means no snapshot, and isChange then reports no
     * change; displayScheduleData relies on this so that its own control updates do not count as
     * edits.
     */
    private Hashtable controlHash = null;
    
    /**
     * Transition direction codes stored in EventData.value when type is TRANSITION.
     * displayScheduleData treats any value other than RISING or FALLING as EITHER.
     */
    public static final int RISING = 1;
    public static final int FALLING = 2;
    public static final int EITHER = 3;
    
    /** Creates new form EventProperties */
    public EventProperties(TaskManagerPanel main) {
        this.main = main;
        
        // Builds every control first, because the listener registrations below use fields that
        // this call assigns.
        initComponents();
        
        // The model registered here is the list's model at construction; its contentsChanged
        // events rerun compare through this class.
        lvwActions.getModel().addListDataListener(this);
        
        // Time picker changes arrive in actionPerformed, which runs compare.
        timePickerStart.addTimeChangeListener(this);
        timePickerEnd.addTimeChangeListener(this);
    }
    
    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setChangeListener(EventDataFormListener listener) { 
        this.listener = listener; 
    }
    
    /**
     * Starts a fresh map so that values recorded for a previously shown task cannot linger, then
     * records the whole tree below container.
     */
    private void controlSnapshot(Container container) {
        controlHash = new Hashtable();
        // txtAction only carries the joined action string and is kept hidden. Its text is still
        // read by getControlValue, so adding, removing, editing or moving an action shows up as a
        // changed value in the snapshot comparison.
        txtAction.setVisible(false);
        traverseControls(container);
    }
    
    /**
     * Depth-first walk over every child. Each child is recursed into as a Container, since Swing
     * components are Containers; a leaf has no children, so the loop simply ends there.
     */
    private void traverseControls(Container container) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component tempControl = container.getComponent(i);
            
            // Only the control types getControlValue knows yield a value; panels, labels, buttons
            // and scroll parts give null and are walked through without being stored.
            Object controlValue = getControlValue(tempControl);
            if (controlValue != null) 
                controlHash.put(tempControl, controlValue);
            
            traverseControls( (Container) tempControl);
        }
    }
    
    /**
     * Maps a control to a comparable value: text for fields, a Boolean for check boxes and radio
     * buttons, the spinner model value, the selected index for combos and the picker's time in
     * milliseconds. A JList yields its model object itself, which stays the same instance, so list
     * contents are compared through the txtAction text instead. Anything else gives null.
     */
    private Object getControlValue(Component component) {
        if (component instanceof JTextField) { return ((JTextField)component).getText(); }
        if (component instanceof JCheckBox) { return ((JCheckBox)component).isSelected(); }
        if (component instanceof JRadioButton) {
            return ((JRadioButton)component).isSelected(); 
        }
        if (component instanceof JSpinner) { return ((JSpinner)component).getModel().getValue(); }
        if (component instanceof JList) { return ((JList)component).getModel(); }
        // Index, not item: after the device combo rebuilds the I/O list, the same index names a
        // different entry yet compares equal; the device combo's own index change is what marks
        // such an edit.
        if (component instanceof JComboBox) { return ((JComboBox)component).getSelectedIndex(); }
        if (component instanceof TimePicker) {  return ((TimePicker)component).getTimeMillis(); }
        
        if (component instanceof JPanel) { }
        if (component instanceof JButton) { }
        if (component instanceof JScrollPane) { }
        if (component instanceof JViewport) { }
        if (component instanceof JLabel) { }
         
        // Null tells both callers to skip storing or comparing this component but still descend
        // into it.
        return null;
    }
    
    /**
     * Called after every edit. The result is recomputed from the whole form each time, so putting
     * a control back to its snapshot value fires onUndoChanges again and the listener sees the
     * form as unchanged.
     */
    private void compare() {
        if (isChange(this))
            fireChangeEvent();
        else
            fireUndoChangesEvent();
    }
    
    /**
     * Each notice carries this form as its source.
     */
    private void fireChangeEvent() {
        if (listener != null) 
            listener.onChange(new EventObject(this));
    }
    
    /**
     * Also sent by displayScheduleData and saveEventData to reset the listener's unsaved state.
     */
    private void fireUndoChangesEvent() {
        if (listener != null) 
            listener.onUndoChanges(new EventObject(this));
    }
    
    /**
     * Walks the tree in the same order as traverseControls and stops at the first control whose
     * current value does not equal the stored one. For example, a task name changed from 'Pump' to
     * 'Pumps' returns true at txtName without visiting the rest of the form.
     */
    private boolean isChange(Container container) {
        // No snapshot yet: every control counts as unchanged.
        if (controlHash == null)
            return false;
        
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component tempControl = container.getComponent(i);
            
            Object controlValue = getControlValue(tempControl);
            if (controlValue != null) { 
                // Lookup is by component identity, so the snapshot only matches these exact
                // control instances.
                Object prevControlValue = controlHash.get(tempControl);
                if (!prevControlValue.equals(controlValue)) {
                    return true;
                } 
            }
            
            if (isChange( (Container) tempControl)) { return true; }
        }
         
        return false;
    }
    
    /**
     * Reloads the current task into the controls, replacing any unsaved edits on screen.
     */
    public void displayScheduleData() {
        displayScheduleData(eventData);
    }
    
    /**
     * Loads every control from sData and then snapshots the result. Order matters: controlHash is
     * cleared first, so the item and caret events fired by each setter report no change, and the
     * snapshot is taken only after the last setter, so it holds the loaded values. A null task
     * leaves the controls as they were.
     */
    public void displayScheduleData(EventData sData) {
        
        controlHash = null;
        // Stored even when null, so a later saveEventData then does nothing.
        eventData = sData;
        if (eventData == null) { return; }
        
        // The listener learns the form shows no edits before any control is touched.
        fireUndoChangesEvent();
        
        txtName.setText(sData.name);
        chkEnabled.setSelected(sData.enabled);
        // The interval milliseconds are wrapped in a Date here only to read the local zone offset,
        // which getTimezoneOffset gives in minutes.
        Date schDate = new Date(sData.interval);
        // Adding the offset converted to milliseconds shifts the stored time for display. For
        // example, in a zone five hours behind UTC the offset is 300 minutes, so 300 * 60 * 1000 =
        // 18,000,000 ms are added.
        timePickerStart.setTime(sData.startTimeMillis + schDate.getTimezoneOffset() * 60L * 1000);
        timePickerEnd.setTime(sData.endTimeMillis + schDate.getTimezoneOffset() * 60L * 1000);
        
        // Bit 0 is Sunday up to bit 6 Saturday, the same layout saveEventData builds; for example
        // a mask of 0x3E (2 + 4 + 8 + 0x10 + 0x20) checks Monday to Friday.
        int iDays = sData.getDaysMask();
        chkSun.setSelected((iDays & 1) != 0);
        chkMon.setSelected((iDays & 2) != 0);
        chkTue.setSelected((iDays & 4) != 0);
        chkWed.setSelected((iDays & 8) != 0);
        chkThu.setSelected((iDays & 0x10) != 0);
        chkFri.setSelected((iDays & 0x20) != 0);
        chkSat.setSelected((iDays & 0x40) != 0);
        
        int device = 0;
        int location = 0;
        // eventChannel is 1-based; a value of zero or below is clamped to the first point of the
        // first device.
        int io = sData.eventChannel - 1;
        if (io < 0) io = 0;
        
        // Each device index owns a block of eight channels, and from index 2 up the block holds
        // two locations of four. For example, channel 21 gives io 20, device 2, location 1 because
        // 20 % 8 = 4 is above 3, and io 0; saveEventData rebuilds 16 + 1 + 4 = 21.
        device = io / 8;
        if (device > 1) 
            location = (io % 8) > 3 ? 1:0;
        // For the first two devices location stays 0, so io is the position 0 to 7 within the
        // block.
        io = (io % 8) - location * 4;
        
        combDeviceSelect.setSelectedIndex(device);
        // Called directly because setSelectedIndex fires no item event when that index is already
        // selected. The I/O and location lists must match the device before their indices are set
        // below.
        combDeviceSelectItemStateChanged(null);
        combLocationSelect.setSelectedIndex(location);
        // The index has to exist in the list just built, because setSelectedIndex rejects an index
        // past its end; a single-entry temperature device accepts only io 0.
        combIOSelect.setSelectedIndex(io);
        
        // Every value field is cleared, so only the one that matches the task's type holds a value
        // after the switch below.
        txtCounterValue.setText("");
        txtUsageValue.setText("");
        txtActivateValue.setText("");
        txtDeactivateValue.setText("");
        txtLogicalExpression.setText("");
        
        // Event-based tasks always allow an end time.
        if (sData.eventBased) {
            timePickerEnd.setEnabled(true);
            rbEventBased.setSelected(true);
            // Unknown type codes leave the sub-type selection unchanged.
            switch (sData.type) {
                case EventData.TRANSITION:
                    rbTransition.setSelected(true);
                    if (sData.value == RISING) {
                        rbRising.setSelected(true);
                    } else if (sData.value == FALLING) {
                        rbFalling.setSelected(true);
                    } else {
                        rbEither.setSelected(true);
                    }
                    break;
                case EventData.COUNTER:
                    rbCounter.setSelected(true);
                    txtCounterValue.setText(Integer.toString(sData.value));
                    break;
                case EventData.USAGE:
                    rbUsage.setSelected(true);
                    // Value holds milliseconds. For example 5,400,000 / 1000 / 60 / 60 = 1.5
                    // hours, shown with at most two decimals in the default locale's number
                    // format.
                    double usgMeter = (double) sData.value / 1000 / 60 / 60; //convert to hours
                    NumberFormat format = NumberFormat.getInstance();
                    format.setMaximumFractionDigits(2);
                    txtUsageValue.setText(format.format(usgMeter));
                    break;
                case EventData.ANALOGUP:
                    // Rising and falling analog triggers share one panel; only the onRising box
                    // tells them apart.
                    onRising.setSelected(true);
                    // Value and misc hold thousandths, so for example 2500 shows as a 2.5 trigger
                    // and 500 as a 0.5 reset, with at most three decimals.
                    double activate = (double) sData.value / 1000;
                    double deactivate = (double) sData.misc / 1000;
                    NumberFormat triggerformat = NumberFormat.getInstance();
                    triggerformat.setMaximumFractionDigits(3);
                    txtActivateValue.setText(triggerformat.format(activate));
                    txtDeactivateValue.setText(triggerformat.format(deactivate));
                    break;
                // Same scaling as ANALOGUP, with the rising box cleared.
                case EventData.ANALOGDOWN:
                    onRising.setSelected(false);
                    double analog = (double) sData.value / 1000;
                    double reset = (double) sData.misc / 1000;
                    NumberFormat falling = NumberFormat.getInstance();
                    falling.setMaximumFractionDigits(3);
                    txtActivateValue.setText(falling.format(analog));
                    txtDeactivateValue.setText(falling.format(reset));
                    break;
                default:
                    break;
            }
        } else {
            // Logical tasks restore only their expression here; the end picker and interval fields
            // keep whatever state their handlers last gave them.
            if (sData.logical) {
                rbLogical.setSelected(true);
                txtLogicalExpression.setText(sData._logicalExpression);
            } else {
                rbTimeBased.setSelected(true);
                // A time-based task that does not recur has no end time to edit.
                timePickerEnd.setEnabled(sData.recurring);
            }
        }
        
        // Set for every kind of task; when the state changes, its item handler also enables or
        // disables the interval fields.
        chkRecurring.setSelected(sData.recurring);
        
        // Adding the zone offset makes the local getHours, getMinutes and getSeconds read the
        // interval's own hours, minutes and seconds; for example 5,400,000 ms shows as 1, 30 and
        // 0.
        schDate.setTime(schDate.getTime() + schDate.getTimezoneOffset() * 60L * 1000L);
        txtIntervalHours.setText(String.valueOf(schDate.getHours()));
        txtIntervalMinutes.setText(String.valueOf(schDate.getMinutes()));
        txtIntervalSeconds.setText(String.valueOf(schDate.getSeconds()));
        
        txtAction.setText(sData.action);
        // The counter compares length with 255, turning orange above 200 and red above 255; for
        // example 230 characters shows '230 / 255' in orange.
        txtActionsSize.setText(txtAction.getText().length() + " / 255");
        
        if (txtAction.getText().length() > 255)
            txtActionsSize.setForeground(Color.RED);
        else if (txtAction.getText().length() > 200)
            txtActionsSize.setForeground(Color.ORANGE);
        else
            txtActionsSize.setForeground(Color.BLACK);
        
        // Cleared before splitting so that no action of a previously shown task remains in the
        // list.
        modelActions.removeAllElements();
        
        if (sData.action != null && !sData.action.equals("")) {
            // Actions are separated by ';; ', the same separator setActionText writes; a null or
            // empty string yields no entries.
            String actions[] = sData.action.split(";; ");  
            
            for (int i = 0; i < actions.length; i++) {
                addAction(actions[i]);
            }
        } 
        
        // Snapshot taken last so it records the loaded values, and the final notice leaves the
        // listener in the unchanged state.
        controlSnapshot(this);
        fireUndoChangesEvent();
    }
    
    /**
     * Appends to the end and reinstalls the same model on the list, so the list shows the new
     * entry.
     */
    private void addAction(String action) {
        modelActions.addElement(action);
        lvwActions.setModel(modelActions);
    }
    
    /**
     * Rebuilds txtAction from modelActions, skipping blank entries and joining the rest with ';;
     * '; for example the entries 'a', ' ', 'b' give 'a;; b'. The counter label and its colour
     * update after each appended entry, with the same thresholds as displayScheduleData.
     */
    private void setActionText() {
        txtAction.setText("");
        for (int i = 0; i < modelActions.getSize(); i++) {
            String action = modelActions.getElementAt(i).toString();
            
            if (action.trim().equals("")) { continue; }
            
            if (!txtAction.getText().equals("")) {
                txtAction.setText(txtAction.getText() + ";; ");
            }
            
            txtAction.setText(txtAction.getText() + action);
            txtActionsSize.setText(txtAction.getText().length() + " / 255");
        
            if (txtAction.getText().length() > 255)
                txtActionsSize.setForeground(Color.RED);
            else if (txtAction.getText().length() > 200)
                txtActionsSize.setForeground(Color.ORANGE);
            else
                txtActionsSize.setForeground(Color.BLACK);
        }
        
        // Index 0 is the listener added to txtAction in initComponents, which runs compare, so the
        // rebuilt text is checked against the snapshot; setText alone sends no action event.
        txtAction.getActionListeners()[0].actionPerformed(new ActionEvent(this, 0, "Action added"));
    }
    
    /**
     * Copies the controls into eventData and starts the save on a background thread. Input checks
     * throw plain Exceptions whose messages the outer catch shows in a dialog. Fields are written
     * before later checks run, so a failed check leaves the earlier fields already changed on
     * eventData, but no save thread is started.
     */
    public void saveEventData() {
        if (eventData == null) { return; }
        
        try { 
            
            eventData.enabled = chkEnabled.isSelected();
            eventData.startTime = timePickerStart.getTime();
            eventData.endTime = timePickerEnd.getTime();
            // Adds up the same bits displayScheduleData reads: Sun 1, Mon 2, Tue 4, Wed 8, Thu
            // 0x10, Fri 0x20, Sat 0x40; all seven days give 0x7F.
            int iDays = 0;
            if (chkSun.isSelected()) { iDays += 1; }
            if (chkMon.isSelected()) { iDays += 2; }
            if (chkTue.isSelected()) { iDays += 4; }
            if (chkWed.isSelected()) { iDays += 8; }
            if (chkThu.isSelected()) { iDays += 0x10; }
            if (chkFri.isSelected()) { iDays += 0x20; }
            if (chkSat.isSelected()) { iDays += 0x40; }
            eventData.setDaysMask(iDays);
            
            // Each of the three branches sets exactly one of the kind flags timeBased, eventBased
            // and logical to true.
            if (rbTimeBased.isSelected()) {
                eventData.timeBased = true;
                eventData.eventBased = false;
                eventData.logical = false;
                eventData.recurring = chkRecurring.isSelected();
                
                // Stays 0 when any of the three fields fails to parse, because the sum is then
                // never assigned.
                int intervalSeconds = 0;
                try {
                    // For example, 1, 30 and 0 give 3600 + 1800 + 0 = 5400 seconds, stored below
                    // as 5,400,000 ms.
                    intervalSeconds = Integer.parseInt(txtIntervalHours.getText()) * 3600 +
                                 Integer.parseInt(txtIntervalMinutes.getText()) * 60 +
                                 Integer.parseInt(txtIntervalSeconds.getText());
                    
                    // Only a recurring task must repeat at least every 5 seconds; a task that runs
                    // once may keep an interval of 0.
                    if (intervalSeconds < 5 && chkRecurring.isSelected()) {
                        throw new Exception("Interval cannot be less than 5 seconds");
                    }
                } catch (NumberFormatException e) {
                    // A recurring task needs a number in each of the three fields.
                    if (chkRecurring.isSelected())
                        throw new Exception("Please enter a valid interval");
                }
                
                // The long literal makes the multiply run in long, so large second counts cannot
                // overflow int milliseconds.
                eventData.interval = intervalSeconds * 1000L;
            } else if (rbEventBased.isSelected()) {
                // Each sub-type branch below sets type and value, and misc too for analog; the
                // channel is written after the branches for every event-based sub-type.
                eventData.eventBased = rbEventBased.isSelected();
                eventData.timeBased = false;
                eventData.logical = false;
                
                if (rbTransition.isSelected()) {
                    eventData.type = EventData.TRANSITION;
                    if (rbRising.isSelected()) { eventData.value = RISING; }
                    else if (rbFalling.isSelected()) { eventData.value = FALLING; }
                    else { eventData.value = EITHER; }
                }
                else if (rbCounter.isSelected()) {
                    // Only emptiness is checked here; non-numeric text makes parseInt throw
                    // NumberFormatException, whose message the outer catch also shows.
                    if (txtCounterValue.getText().equals(""))
                        throw new Exception("Please Enter a valid Counter value");
                    
                    eventData.type = EventData.COUNTER;
                    eventData.value = Integer.parseInt (txtCounterValue.getText());
                }
                else if (rbUsage.isSelected()) {
                    if (txtUsageValue.getText().equals(""))
                        throw new Exception("Please enter a valid Usage Meter value");
                    
                    eventData.type = EventData.USAGE;
                    // Non-numeric text makes parseDouble throw, which ends in the same dialog.
                    double hrs = Double.parseDouble(txtUsageValue.getText());
                    // Hours are converted to milliseconds and rounded to int. For example, 1.5
                    // becomes 5,400,000.
                    double msUsgMeter = hrs * 60 * 60 * 1000; //convert to milliseconds
                    eventData.value = (int)Math.round(msUsgMeter);
                }
                else if (rbAnalog.isSelected()) {
                    if (txtActivateValue.getText().equals(""))
                        throw new Exception("Please enter a valid analog trigger value. Scaling is based on main applet.");
                    
                    if (txtDeactivateValue.getText().equals(""))
                        throw new Exception("Please enter a valid analog reset value. Scaling is based on main applet.");
                    
                    // The onRising box alone decides whether the analog trigger is saved as
                    // ANALOGUP or ANALOGDOWN.
                    if (onRising.isSelected()) {
                        eventData.type = EventData.ANALOGUP;
                    }
                    else { 
                        eventData.type = EventData.ANALOGDOWN;
                    }
                    double activate = Double.parseDouble (txtActivateValue.getText());
                    double reset = Double.parseDouble (txtDeactivateValue.getText());
                    //Convert to normalized value, rounded to the nearest thousandth
                    eventData.value = (int)Math.round(activate * 1000);
                    eventData.misc = (int)Math.round(reset * 1000);
                }
                
                // Inverse of the decoding in displayScheduleData: eight channels per device, a
                // 1-based point, and from device index 2 up four more per location. For example,
                // device 1 with I/O index 3 gives 8 + 4 = 12.
                int channel = (combDeviceSelect.getSelectedIndex() * 8) + (combIOSelect.getSelectedIndex() + 1);
                if (combDeviceSelect.getSelectedIndex() > 1)
                    channel += combLocationSelect.getSelectedIndex() * 4;
                
                // Written only for event-based tasks; the other kinds keep their stored channel.
                eventData.eventChannel = channel;
            } else if (rbLogical.isSelected()) {
                eventData.eventBased = false;
                eventData.timeBased = false;
                eventData.logical = true;
                // Stored as typed; the expression is not parsed here.
                eventData._logicalExpression = txtLogicalExpression.getText();
            }
            
            // Kept without quotes, as a task read from the device holds it; save() adds them.
            eventData.action = txtAction.getText();
            
            //Tell listener to undo changes saved
            fireUndoChangesEvent();
            
            // Status text and overlay are set on the event thread before the save thread starts.
            main.m_details.setStatusText("Saving Data");
            // The blur overlay stays visible until the background save returns or fails.
            main.m_blur.setVisible(true);
            // The task is taken now: switching tasks may load another into eventData before the
            // thread runs.
            final EventData saved = eventData;
            // The save runs off the event thread, so the window keeps repainting while it waits.
            new Thread( new Runnable() { 
                public void run() { 
                    Exception failure = null;
                    // Only the three protocol exceptions are caught; each is printed and kept as
                    // the failure to report.
                    try { saved.save(); }
                    catch (NotYetConnectedException e) { e.printStackTrace(); failure = e; } 
                    catch (CommandTimeoutException ex) { ex.printStackTrace(); failure = ex; } 
                    catch (NotLoggedInException e) { e.printStackTrace(); failure = e; }
                    finally {
                        // Copied into a final variable so the inner Runnable can read it.
                        final Exception failed = failure;
                        // The overlay is hidden, and a failed save reported, on the event thread.
                        // The edits of a task still shown count as unsaved again.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                main.m_blur.setVisible(false);
                                if (failed == null) { return; }
                                JOptionPane.showMessageDialog(EventProperties.this, "The task " + saved.name + " was not saved: " + failed.getMessage());
                                // Compared by identity: if another task was loaded in the
                                // meantime, that task's snapshot and change state are left alone.
                                if (saved == eventData) { compare(); }
                            }
                        });
                    }
                } 
            }).start();
        } catch (Exception e) {
            // Shows the message of any check or parse failure; in that case no save is started.
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }
        
    /**
     * Builds the whole form as a GridBagLayout of rows for name, times, days, task kind, a card
     * panel with the kind's settings, and the action list. Each control's listener forwards to one
     * handler method below, and most of those handlers end in compare.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroupReset = new javax.swing.ButtonGroup();
        buttonGroupEventType = new javax.swing.ButtonGroup();
        buttonGroupEventBasedType = new javax.swing.ButtonGroup();
        buttonGroupTransitionType = new javax.swing.ButtonGroup();
        buttonGroupEventIO = new javax.swing.ButtonGroup();
        jPanel9 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        txtName = new javax.swing.JTextField();
        chkEnabled = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        timePickerStart = new GarnoLia.TimePicker();
        jLabel8 = new javax.swing.JLabel();
        timePickerEnd = new GarnoLia.TimePicker();
        jPanel11 = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        chkSun = new javax.swing.JCheckBox();
        chkMon = new javax.swing.JCheckBox();
        chkTue = new javax.swing.JCheckBox();
        chkWed = new javax.swing.JCheckBox();
        chkThu = new javax.swing.JCheckBox();
        chkFri = new javax.swing.JCheckBox();
        chkSat = new javax.swing.JCheckBox();
        chkAll = new javax.swing.JCheckBox();
        jPanel19 = new javax.swing.JPanel();
        jLabel17 = new javax.swing.JLabel();
        rbTimeBased = new javax.swing.JRadioButton();
        rbEventBased = new javax.swing.JRadioButton();
        rbLogical = new javax.swing.JRadioButton();
        cardEventType = new javax.swing.JPanel();
        panelTimeBased = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        chkRecurring = new javax.swing.JCheckBox();
        panelInterval = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        txtIntervalHours = new javax.swing.JTextField();
        txtIntervalMinutes = new javax.swing.JTextField();
        txtIntervalSeconds = new javax.swing.JTextField();
        panelEventBased = new javax.swing.JPanel();
        jPanel20 = new javax.swing.JPanel();
        rbTransition = new javax.swing.JRadioButton();
        rbCounter = new javax.swing.JRadioButton();
        rbUsage = new javax.swing.JRadioButton();
        rbAnalog = new javax.swing.JRadioButton();
        cardEventBased = new javax.swing.JPanel();
        panelTransition = new javax.swing.JPanel();
        rbRising = new javax.swing.JRadioButton();
        rbFalling = new javax.swing.JRadioButton();
        rbEither = new javax.swing.JRadioButton();
        panelCounter = new javax.swing.JPanel();
        jLabel20 = new javax.swing.JLabel();
        txtCounterValue = new javax.swing.JTextField();
        panelUsageMeter = new javax.swing.JPanel();
        jLabel22 = new javax.swing.JLabel();
        txtUsageValue = new javax.swing.JTextField();
        jLabel19 = new javax.swing.JLabel();
        panelAnalog = new javax.swing.JPanel();
        onRising = new javax.swing.JCheckBox();
        jLabel10 = new javax.swing.JLabel();
        txtActivateValue = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        txtDeactivateValue = new javax.swing.JTextField();
        combDeviceSelect = new javax.swing.JComboBox();
        combIOSelect = new javax.swing.JComboBox();
        jLabel13 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        jLabel15 = new javax.swing.JLabel();
        combLocationSelect = new javax.swing.JComboBox();
        panelLogical = new javax.swing.JPanel();
        jTextArea1 = new javax.swing.JTextArea();
        jPanel3 = new javax.swing.JPanel();
        jLabel12 = new javax.swing.JLabel();
        txtLogicalExpression = new javax.swing.JTextField();
        jPanel12 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        lvwActions = new javax.swing.JList();
        jPanel14 = new javax.swing.JPanel();
        buttonMoveUp = new javax.swing.JButton();
        buttonMoveDown = new javax.swing.JButton();
        jPanel13 = new javax.swing.JPanel();
        buttonAddAction = new javax.swing.JButton();
        buttonRemoveAction = new javax.swing.JButton();
        buttonEditAction = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        txtActionsSize = new javax.swing.JLabel();
        txtAction = new javax.swing.JTextField();

        setLayout(new java.awt.GridBagLayout());

        jPanel9.setLayout(new javax.swing.BoxLayout(jPanel9, javax.swing.BoxLayout.LINE_AXIS));

        jLabel7.setText("Task Name");
        jPanel9.add(jLabel7);

        txtName.setMinimumSize(new java.awt.Dimension(150, 19));
        txtName.setPreferredSize(new java.awt.Dimension(150, 21));
        txtName.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                txtNameCaretUpdate(evt);
            }
        });

        jPanel9.add(txtName);

        chkEnabled.setText("Enabled");
        chkEnabled.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chkEnabledItemStateChanged(evt);
            }
        });

        jPanel9.add(chkEnabled);

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // gridwidth 0 is GridBagConstraints.REMAINDER, so the row fills the rest of its line; the
        // later constraints use the same value the same way.
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(jPanel9, gridBagConstraints1);

        jLabel1.setText("Start Time");
        jPanel2.add(jLabel1);

        jPanel2.add(timePickerStart);

        jLabel8.setText("End Time");
        jPanel2.add(jLabel8);

        // Disabled at start to match the default state, which is a time-based task that does not
        // recur.
        timePickerEnd.setEnabled(false);
        jPanel2.add(timePickerEnd);

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.gridwidth = 0;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints2.weightx = 2.0;
        add(jPanel2, gridBagConstraints2);

        jLabel9.setText("Days of the week");
        jPanel11.add(jLabel9);

        chkSun.setText("Sun");
        chkSun.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                daysOfWeekItmStateChanged(evt);
            }
        });

        jPanel11.add(chkSun);

        chkMon.setText("Mon");
        chkMon.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                daysOfWeekItmStateChanged(evt);
            }
        });

        jPanel11.add(chkMon);

        chkTue.setText("Tue");
        chkTue.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                daysOfWeekItmStateChanged(evt);
            }
        });

        jPanel11.add(chkTue);

        chkWed.setText("Wed");
        chkWed.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                daysOfWeekItmStateChanged(evt);
            }
        });

        jPanel11.add(chkWed);

        chkThu.setText("Thu");
        chkThu.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                daysOfWeekItmStateChanged(evt);
            }
        });

        jPanel11.add(chkThu);

        chkFri.setText("Fri");
        chkFri.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                daysOfWeekItmStateChanged(evt);
            }
        });

        jPanel11.add(chkFri);

        chkSat.setText("Sat");
        chkSat.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                daysOfWeekItmStateChanged(evt);
            }
        });

        jPanel11.add(chkSat);

        chkAll.setText("All");
        chkAll.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {                        
                chkAllItemStateChanged(evt);
            }
        });

        jPanel11.add(chkAll);

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.gridwidth = 0;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(jPanel11, gridBagConstraints3);

        jLabel17.setText("Type of Task : ");
        jPanel19.add(jLabel17);

        buttonGroupEventType.add(rbTimeBased);
        // Time-based is the default kind, matching TimeBased, the first card added and so the one
        // CardLayout shows first.
        rbTimeBased.setSelected(true);
        rbTimeBased.setText("Time Based");
        rbTimeBased.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                eventTypeItemStateChanged(evt);
            }
        });

        jPanel19.add(rbTimeBased);

        buttonGroupEventType.add(rbEventBased);
        rbEventBased.setText("Event Based");
        rbEventBased.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                eventTypeItemStateChanged(evt);
            }
        });

        jPanel19.add(rbEventBased);

        buttonGroupEventType.add(rbLogical);
        rbLogical.setText("Logical");
        rbLogical.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                eventTypeItemStateChanged(evt);
            }
        });

        jPanel19.add(rbLogical);

        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.gridwidth = 0;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(jPanel19, gridBagConstraints4);

        // The card names added below, TimeBased, EventBased and Logical, are the keys
        // eventTypeItemStateChanged passes to show.
        cardEventType.setLayout(new java.awt.CardLayout());

        chkRecurring.setText("Recurring");
        chkRecurring.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        chkRecurring.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chkRecurringItemStateChanged(evt);
            }
        });

        jPanel4.add(chkRecurring);

        jLabel2.setText("Interval");
        panelInterval.add(jLabel2);

        jPanel1.setLayout(new java.awt.GridLayout(2, 0));

        jLabel4.setText("  Hours");
        jPanel1.add(jLabel4);

        jLabel5.setText("  Minutes");
        jPanel1.add(jLabel5);

        jLabel6.setText("  Seconds");
        jPanel1.add(jLabel6);

        // The interval fields start disabled and afterwards follow chkRecurring.
        txtIntervalHours.setEnabled(false);
        txtIntervalHours.setPreferredSize(new java.awt.Dimension(35, 21));
        txtIntervalHours.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                intervalCaretUpdate(evt);
            }
        });

        jPanel1.add(txtIntervalHours);

        txtIntervalMinutes.setEnabled(false);
        txtIntervalMinutes.setPreferredSize(new java.awt.Dimension(35, 21));
        txtIntervalMinutes.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                intervalCaretUpdate(evt);
            }
        });

        jPanel1.add(txtIntervalMinutes);

        txtIntervalSeconds.setEnabled(false);
        txtIntervalSeconds.setPreferredSize(new java.awt.Dimension(35, 21));
        txtIntervalSeconds.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                intervalCaretUpdate(evt);
            }
        });

        jPanel1.add(txtIntervalSeconds);

        panelInterval.add(jPanel1);

        jPanel4.add(panelInterval);

        panelTimeBased.add(jPanel4);

        cardEventType.add(panelTimeBased, "TimeBased");

        panelEventBased.setLayout(new java.awt.GridBagLayout());

        jPanel20.setLayout(new javax.swing.BoxLayout(jPanel20, javax.swing.BoxLayout.LINE_AXIS));

        buttonGroupEventBasedType.add(rbTransition);
        // Transition starts selected, matching the first card of cardEventBased and the sub-types
        // that device index 0 allows.
        rbTransition.setSelected(true);
        rbTransition.setText("Transition");
        rbTransition.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbTransitionItemStateChanged(evt);
            }
        });

        jPanel20.add(rbTransition);

        buttonGroupEventBasedType.add(rbCounter);
        rbCounter.setText("Counter");
        rbCounter.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbCounterItemStateChanged(evt);
            }
        });

        jPanel20.add(rbCounter);

        buttonGroupEventBasedType.add(rbUsage);
        rbUsage.setText("Usage Meter");
        rbUsage.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbUsageItemStateChanged(evt);
            }
        });

        jPanel20.add(rbUsage);

        buttonGroupEventBasedType.add(rbAnalog);
        rbAnalog.setText("Analog");
        // Analog starts disabled because the default device index 0 offers no analog trigger.
        rbAnalog.setEnabled(false);
        rbAnalog.setPreferredSize(new java.awt.Dimension(87, 23));
        rbAnalog.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbAnalogItemStateChanged(evt);
            }
        });

        jPanel20.add(rbAnalog);

        java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 2;
        gridBagConstraints15.gridwidth = 0;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints15.insets = new java.awt.Insets(10, 20, 0, 0);
        panelEventBased.add(jPanel20, gridBagConstraints15);

        // The Transition, Counter, Usage and Analog cards are shown by the sub-type radio
        // handlers.
        cardEventBased.setLayout(new java.awt.CardLayout());

        panelTransition.setLayout(new javax.swing.BoxLayout(panelTransition, javax.swing.BoxLayout.LINE_AXIS));

        buttonGroupTransitionType.add(rbRising);
        rbRising.setText("Low to High");
        rbRising.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbRisingItemStateChanged(evt);
            }
        });

        panelTransition.add(rbRising);

        buttonGroupTransitionType.add(rbFalling);
        rbFalling.setText("High to Low");
        rbFalling.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbFallingItemStateChanged(evt);
            }
        });

        panelTransition.add(rbFalling);

        buttonGroupTransitionType.add(rbEither);
        // Either is the default transition direction, saved as EITHER.
        rbEither.setSelected(true);
        rbEither.setText("Either");
        rbEither.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbEitherItemStateChanged(evt);
            }
        });

        panelTransition.add(rbEither);

        cardEventBased.add(panelTransition, "Transition");

        panelCounter.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel20.setText("Counter Value");
        panelCounter.add(jLabel20);

        txtCounterValue.setMinimumSize(new java.awt.Dimension(60, 19));
        txtCounterValue.setPreferredSize(new java.awt.Dimension(60, 19));
        txtCounterValue.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                txtCounterValueCaretUpdate(evt);
            }
        });

        panelCounter.add(txtCounterValue);

        cardEventBased.add(panelCounter, "Counter");

        panelUsageMeter.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel22.setText("Usage Meter Value");
        panelUsageMeter.add(jLabel22);

        txtUsageValue.setMinimumSize(new java.awt.Dimension(60, 19));
        txtUsageValue.setPreferredSize(new java.awt.Dimension(60, 19));
        txtUsageValue.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                txtUsageValueCaretUpdate(evt);
            }
        });

        panelUsageMeter.add(txtUsageValue);

        jLabel19.setText("hrs");
        panelUsageMeter.add(jLabel19);

        cardEventBased.add(panelUsageMeter, "Usage");

        panelAnalog.setLayout(new java.awt.GridBagLayout());

        onRising.setText("On Rising:");
        onRising.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        onRising.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        onRising.setMargin(new java.awt.Insets(0, 0, 0, 0));
        onRising.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onRisingItemStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.insets = new java.awt.Insets(0, 5, 0, 0);
        panelAnalog.add(onRising, gridBagConstraints5);

        jLabel10.setText("Trigger Value:");
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.insets = new java.awt.Insets(0, 10, 0, 0);
        panelAnalog.add(jLabel10, gridBagConstraints6);

        txtActivateValue.setMinimumSize(new java.awt.Dimension(40, 20));
        txtActivateValue.setPreferredSize(new java.awt.Dimension(40, 19));
        txtActivateValue.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                txtActivateValueCaretUpdate(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.insets = new java.awt.Insets(0, 5, 0, 0);
        panelAnalog.add(txtActivateValue, gridBagConstraints7);

        jLabel11.setText("Reset Value:");
        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.insets = new java.awt.Insets(0, 10, 0, 0);
        panelAnalog.add(jLabel11, gridBagConstraints8);

        txtDeactivateValue.setMinimumSize(new java.awt.Dimension(40, 20));
        txtDeactivateValue.setPreferredSize(new java.awt.Dimension(40, 19));
        txtDeactivateValue.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                txtDeactivateValueCaretUpdate(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.insets = new java.awt.Insets(0, 5, 0, 0);
        panelAnalog.add(txtDeactivateValue, gridBagConstraints9);

        cardEventBased.add(panelAnalog, "Analog");

        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.gridwidth = 0;
        gridBagConstraints10.ipadx = 7;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.insets = new java.awt.Insets(10, 20, 0, 0);
        panelEventBased.add(cardEventBased, gridBagConstraints10);

        // The entry order fixes the indices used in combDeviceSelectItemStateChanged and in the
        // channel arithmetic. Reordering entries changes which device a stored channel number
        // decodes to.
        combDeviceSelect.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "JR310 Digital In", "JR310 Relay Out", "Ext. Temp. Probe (8 bit)", "Ext. Temp. Probe (12 bit)", "Ext. 4 Relay Out", "Ext. RTD Temp. Module", "Ext. 10V Analog Module (Input)", "Ext. 10V Analog Module (Output)", "Ext. 4-20mA Analog Module (Input)", "Ext. 4-20mA Analog Module (Output)" }));
        combDeviceSelect.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                combDeviceSelectItemStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 0;
        gridBagConstraints11.gridwidth = 0;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints11.insets = new java.awt.Insets(0, 5, 10, 0);
        panelEventBased.add(combDeviceSelect, gridBagConstraints11);

        // Initial entries are the same as those built for device index 0.
        combIOSelect.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Digital In 1", "Digital In 2", "Digital In 3", "Digital In 4", "Digital In 5", "Digital In 6", "Digital In 7", "Digital In 8" }));
        combIOSelect.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                combIOSelectItemStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 1;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints12.insets = new java.awt.Insets(0, 5, 0, 0);
        panelEventBased.add(combIOSelect, gridBagConstraints12);

        jLabel13.setText("Device:");
        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints13.insets = new java.awt.Insets(0, 20, 10, 0);
        panelEventBased.add(jLabel13, gridBagConstraints13);

        jLabel14.setText("I/O:");
        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 1;
        gridBagConstraints14.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints14.insets = new java.awt.Insets(0, 20, 0, 0);
        panelEventBased.add(jLabel14, gridBagConstraints14);

        jLabel15.setText("Location:");
        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 1;
        gridBagConstraints16.gridwidth = 2;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints16.insets = new java.awt.Insets(0, 180, 0, 0);
        panelEventBased.add(jLabel15, gridBagConstraints16);

        // The single initial location matches what device indices 0 and 1 build.
        combLocationSelect.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Built in" }));
        combLocationSelect.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                combLocationSelectItemStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridx = 3;
        gridBagConstraints17.gridy = 1;
        gridBagConstraints17.gridwidth = 0;
        gridBagConstraints17.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints17.insets = new java.awt.Insets(0, 5, 0, 0);
        panelEventBased.add(combLocationSelect, gridBagConstraints17);

        cardEventType.add(panelEventBased, "EventBased");

        panelLogical.setLayout(new java.awt.BorderLayout());

        jTextArea1.setColumns(20);
        jTextArea1.setEditable(false);
        jTextArea1.setFont(new java.awt.Font("Arial", 0, 12));
        jTextArea1.setRows(5);
        jTextArea1.setText("Enter your Logical Expression above that when satisfied will execute the Actions below.\nYou can use inputs and outputs (dinX, routX where X is the input or output number), \nlogical functions AND, OR, NOT, XOR and parentheses ( ).\n   \nExample Logical Expression      (din1 AND NOT din2) OR rout3");
        jTextArea1.setOpaque(false);
        panelLogical.add(jTextArea1, java.awt.BorderLayout.CENTER);

        jLabel12.setText("Logical Expression");
        jPanel3.add(jLabel12);

        txtLogicalExpression.setPreferredSize(new java.awt.Dimension(200, 20));
        txtLogicalExpression.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                txtLogicalExpressionCaretUpdate(evt);
            }
        });
        // Both the caret and the key listener run compare.
        txtLogicalExpression.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                txtLogicalExpressionKeyTyped(evt);
            }
        });

        jPanel3.add(txtLogicalExpression);

        panelLogical.add(jPanel3, java.awt.BorderLayout.NORTH);

        cardEventType.add(panelLogical, "Logical");

        java.awt.GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
        gridBagConstraints18.gridx = 0;
        gridBagConstraints18.gridy = 4;
        gridBagConstraints18.gridwidth = 0;
        gridBagConstraints18.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(cardEventType, gridBagConstraints18);

        jPanel12.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel12.setMinimumSize(new java.awt.Dimension(505, 167));
        jPanel12.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setPreferredSize(new java.awt.Dimension(250, 100));
        jScrollPane1.setViewportView(lvwActions);

        jPanel12.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // Six rows: the empty jPanel13 sits between the move buttons and the add, remove and edit
        // buttons as a spacer.
        jPanel14.setLayout(new java.awt.GridLayout(6, 0));

        buttonMoveUp.setBackground(new java.awt.Color(200, 200, 200));
        buttonMoveUp.setText("Move Up");
        buttonMoveUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonMoveUpActionPerformed(evt);
            }
        });

        jPanel14.add(buttonMoveUp);

        buttonMoveDown.setBackground(new java.awt.Color(200, 200, 200));
        buttonMoveDown.setText("Move Down");
        buttonMoveDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonMoveDownActionPerformed(evt);
            }
        });

        jPanel14.add(buttonMoveDown);

        jPanel14.add(jPanel13);

        buttonAddAction.setBackground(new java.awt.Color(200, 200, 200));
        buttonAddAction.setText("Add Action");
        buttonAddAction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAddActionActionPerformed(evt);
            }
        });

        jPanel14.add(buttonAddAction);

        buttonRemoveAction.setBackground(new java.awt.Color(200, 200, 200));
        buttonRemoveAction.setText("Remove Action");
        buttonRemoveAction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoveActionActionPerformed(evt);
            }
        });

        jPanel14.add(buttonRemoveAction);

        buttonEditAction.setBackground(new java.awt.Color(200, 200, 200));
        buttonEditAction.setText("Edit Action");
        buttonEditAction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonEditActionActionPerformed(evt);
            }
        });

        jPanel14.add(buttonEditAction);

        jPanel12.add(jPanel14, java.awt.BorderLayout.EAST);

        jPanel6.setLayout(new java.awt.GridBagLayout());

        jLabel3.setText("Actions");
        jLabel3.setMinimumSize(new java.awt.Dimension(60, 14));
        java.awt.GridBagConstraints gridBagConstraints19 = new java.awt.GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 0;
        gridBagConstraints19.ipadx = 17;
        gridBagConstraints19.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jPanel6.add(jLabel3, gridBagConstraints19);

        txtActionsSize.setText("/255");
        java.awt.GridBagConstraints gridBagConstraints20 = new java.awt.GridBagConstraints();
        gridBagConstraints20.gridx = 1;
        gridBagConstraints20.gridy = 0;
        gridBagConstraints20.gridwidth = 2;
        gridBagConstraints20.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints20.insets = new java.awt.Insets(0, 315, 0, 106);
        jPanel6.add(txtActionsSize, gridBagConstraints20);

        // Placeholder text; displayScheduleData replaces it, and controlSnapshot hides the field.
        txtAction.setText("jTextField1");
        txtAction.setMinimumSize(new java.awt.Dimension(64, 19));
        // The only action listener on txtAction, the one setActionText invokes by index 0.
        txtAction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtActionActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints21 = new java.awt.GridBagConstraints();
        gridBagConstraints21.gridx = 1;
        gridBagConstraints21.gridy = 0;
        gridBagConstraints21.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints21.insets = new java.awt.Insets(0, 250, 0, 0);
        jPanel6.add(txtAction, gridBagConstraints21);

        jPanel12.add(jPanel6, java.awt.BorderLayout.NORTH);

        java.awt.GridBagConstraints gridBagConstraints22 = new java.awt.GridBagConstraints();
        gridBagConstraints22.gridx = 0;
        gridBagConstraints22.gridy = 5;
        gridBagConstraints22.gridwidth = 0;
        // gridheight 0, REMAINDER, together with fill BOTH lets the action panel take the
        // remaining rows and space.
        gridBagConstraints22.gridheight = 0;
        gridBagConstraints22.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints22.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(jPanel12, gridBagConstraints22);

    }//GEN-END:initComponents

    private void txtDeactivateValueCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_txtDeactivateValueCaretUpdate
        compare();
    }//GEN-LAST:event_txtDeactivateValueCaretUpdate

    private void combLocationSelectItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_combLocationSelectItemStateChanged
        compare();
    }//GEN-LAST:event_combLocationSelectItemStateChanged

    private void combIOSelectItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_combIOSelectItemStateChanged
        compare();
    }//GEN-LAST:event_combIOSelectItemStateChanged

    private void txtActivateValueCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_txtActivateValueCaretUpdate
        compare();
    }//GEN-LAST:event_txtActivateValueCaretUpdate

    private void onRisingItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_onRisingItemStateChanged
        compare();
    }//GEN-LAST:event_onRisingItemStateChanged

    private void rbEitherItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbEitherItemStateChanged
        compare();
    }//GEN-LAST:event_rbEitherItemStateChanged

    private void rbFallingItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbFallingItemStateChanged
        compare();
    }//GEN-LAST:event_rbFallingItemStateChanged

    private void rbRisingItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbRisingItemStateChanged
        compare();
    }//GEN-LAST:event_rbRisingItemStateChanged

    /**
     * Rebuilds the I/O and location choices for the selected device and limits the trigger
     * sub-types to those it supports. Indices 0 and 1 give eight points, 2 and 3 one temperature
     * entry, 4 four relays, 5, 6 and 8 four analog inputs, and any other index two analog outputs.
     * evt is never read, which lets displayScheduleData call this with null.
     */
    private void combDeviceSelectItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_combDeviceSelectItemStateChanged
        
        // Removing and adding items fires item events that run compare on half-built lists; the
        // compare at the end runs on the finished form.
        combIOSelect.removeAllItems();
        
        String none[] = { "None" };
        
        int device = combDeviceSelect.getSelectedIndex();
        
        String ioNames[] = null;
        if (device == 0) {
            ioNames = new String[] { "Digital In 1", "Digital In 2", "Digital In 3", "Digital In 4", "Digital In 5", "Digital In 6", "Digital In 7", "Digital In 8" };
        } else if (device == 1) {
            ioNames = new String[] { "Relay Out 1", "Relay Out 2", "Relay Out 3", "Relay Out 4", "Relay Out 5", "Relay Out 6", "Relay Out 7", "Relay Out 8" };
        } else if (device == 2 || device == 3) {
            ioNames = new String[] { "Temperature" };
        } else if (device == 4) {
            ioNames = new String[] { "Relay A", "Relay B", "Relay C", "Relay D" };
        } else if (device == 5 || device == 6 || device == 8) {
            ioNames = new String[] { "Analog In 1", "Analog  In 2", "Analog  In 3", "Analog  In 4" };
        } else {
            ioNames = new String[] { "Analog Out 1", "Analog Out 2" };
        }
        
        for (int i = 0; i < ioNames.length; i++) {
            combIOSelect.addItem(ioNames[i]);
        }
        
        combLocationSelect.removeAllItems();
        
        if (device == 0 || device == 1) { //if the device is the jr310 digital I/O then this is set to 'built in'
            combLocationSelect.addItem("Built in"); 
        }else { //otherwise an expansion module was selected
            combLocationSelect.addItem("External 1"); //and selection of location is required
            combLocationSelect.addItem("External 2");
        }
        
        //these normally apply to digital inputs and outputs only
        if (device == 0 || device == 1 || device == 4) {
            // Transition stays available for the first two devices and the four-relay module;
            // usage only for the first two, and counter only for index 0.
            rbTransition.setEnabled(true);
            if (device == 0 || device == 1)
                rbUsage.setEnabled(true);
            else  {
                rbUsage.setEnabled(false);
                // A selected button that is being disabled is moved to Transition, so a sub-type
                // the device cannot use is not left selected and later saved.
                if (rbUsage.isSelected()) { rbTransition.setSelected(true); }
            }
            
            if (device == 0)
                rbCounter.setEnabled(true);
            else {
                rbCounter.setEnabled(false);
                if (rbCounter.isSelected()) { rbTransition.setSelected(true); }
            }
            
            rbAnalog.setEnabled(false);
            
            if (rbAnalog.isSelected()) {
                rbTransition.setSelected(true);
            }
        } else { //otherwise it's a temperature or analog module
            // Temperature and analog devices offer only the analog trigger, and it is selected at
            // once so that its card and saved type follow.
            rbTransition.setEnabled(false);
            rbUsage.setEnabled(false);
            rbCounter.setEnabled(false);
            rbAnalog.setEnabled(true);
            rbAnalog.setSelected(true);
        }
        
        // Runs last, so the comparison sees the final lists and sub-type.
        compare();
    }//GEN-LAST:event_combDeviceSelectItemStateChanged

    /**
     * Each sub-type handler shows its card only when its button becomes selected; the deselect
     * event of the previous button just reruns compare.
     */
    private void rbAnalogItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbAnalogItemStateChanged
        if (rbAnalog.isSelected()) { 
            CardLayout layout = (CardLayout)cardEventBased.getLayout(); 
            layout.show(cardEventBased, "Analog"); 
        }
        
        compare();
    }//GEN-LAST:event_rbAnalogItemStateChanged

    private void rbEither1transitionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbEither1transitionActionPerformed
    }//GEN-LAST:event_rbEither1transitionActionPerformed

    private void rbFalling1transitionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbFalling1transitionActionPerformed
    }//GEN-LAST:event_rbFalling1transitionActionPerformed

    private void rbRising1transitionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbRising1transitionActionPerformed
    }//GEN-LAST:event_rbRising1transitionActionPerformed

    /**
     * Moves the selected action one place down and reselects it; the last entry cannot move
     * further.
     */
    private void buttonMoveDownActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonMoveDownActionPerformed
                
        int iPosition = lvwActions.getSelectedIndex();
        Object temp = modelActions.getElementAt(iPosition);
        
        // Requires a selection that is not the last entry and a non-null element.
        if (iPosition >= 0 && iPosition != modelActions.getSize() - 1 && temp != null) {
            
            // The removal at the entry's own index and the insert at the next index together
            // shift the entry down by one.
            modelActions.removeElementAt(iPosition);
            
            modelActions.insertElementAt(temp, ++iPosition);
            
            //notify parent
            setActionText();
            
            // The selection follows the moved entry, so repeated clicks keep moving it down.
            lvwActions.setSelectedIndex(iPosition);
        }
    }//GEN-LAST:event_buttonMoveDownActionPerformed

    /**
     * Moves the selected action one place up and reselects it; the entry at index 0 cannot move.
     */
    private void buttonMoveUpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonMoveUpActionPerformed
                
        Object temp = null;
        // temp is read from the list selection only when the model reports a selected item;
        // otherwise temp stays null and nothing moves.
        if (modelActions.getSelectedItem() != null)
            temp = lvwActions.getSelectedValue();
        
        int iPosition = lvwActions.getSelectedIndex();
        
        if (iPosition > 0 && temp != null) {
            
            modelActions.removeElementAt(iPosition);
            
            // The pre-decrement gives the target slot; for example an entry at index 2 is
            // reinserted at 1.
            modelActions.insertElementAt(temp, --iPosition);

            //notify parent
            setActionText();
            
            if (temp != null) {
                lvwActions.setSelectedIndex(iPosition);
            }
        }
    }//GEN-LAST:event_buttonMoveUpActionPerformed

    /**
     * Turning All on checks all seven days, and turning it off clears them. Setting the day boxes
     * fires daysOfWeekItmStateChanged, which can set chkAll again. allDays breaks the loop, since
     * the echoed event finds chkAll already equal to allDays and returns.
     */
    private void chkAllItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chkAllItemStateChanged
        // Returns when the event only echoes a state already recorded. This happens when the day
        // handler clears All after one day is unchecked, so the remaining days stay checked.
        if (chkAll.isSelected() == allDays) { return; }
        
        // Records the cleared state before the day boxes change, so the day handler sees allDays
        // false while the days are unchecked one by one.
        if (!chkAll.isSelected()) { allDays = chkAll.isSelected(); }
        chkSun.setSelected(chkAll.isSelected());
        chkMon.setSelected(chkAll.isSelected());
        chkTue.setSelected(chkAll.isSelected());
        chkWed.setSelected(chkAll.isSelected());
        chkThu.setSelected(chkAll.isSelected());
        chkFri.setSelected(chkAll.isSelected());
        chkSat.setSelected(chkAll.isSelected());
        // Recorded again after the loop for the checked case, where checking the last day box
        // already set it through the day handler.
        allDays = chkAll.isSelected();
        
        compare();
    }//GEN-LAST:event_chkAllItemStateChanged

    private void txtUsageValueCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_txtUsageValueCaretUpdate
        compare();
    }//GEN-LAST:event_txtUsageValueCaretUpdate

    private void txtCounterValueCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_txtCounterValueCaretUpdate
        compare();
    }//GEN-LAST:event_txtCounterValueCaretUpdate

    private void rbUsageItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbUsageItemStateChanged
        if (rbUsage.isSelected()) { 
            CardLayout layout = (CardLayout)cardEventBased.getLayout(); 
            layout.show(cardEventBased, "Usage"); 
        }
        
        compare();
    }//GEN-LAST:event_rbUsageItemStateChanged

    private void rbCounterItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbCounterItemStateChanged
        if (rbCounter.isSelected()) { 
            CardLayout layout = (CardLayout)cardEventBased.getLayout(); 
            layout.show(cardEventBased, "Counter");
        }
       
        compare();
    }//GEN-LAST:event_rbCounterItemStateChanged

    /**
     * The Transition card also holds Rising, Falling and Either, whose own handlers run compare.
     */
    private void rbTransitionItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbTransitionItemStateChanged
        if (rbTransition.isSelected()) { 
            CardLayout layout = (CardLayout)cardEventBased.getLayout(); 
            layout.show(cardEventBased, "Transition");
        }
               
        compare();
    }//GEN-LAST:event_rbTransitionItemStateChanged

    /**
     * Reached through the direct call at the end of setActionText.
     */
    private void txtActionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtActionActionPerformed
        compare();
    }//GEN-LAST:event_txtActionActionPerformed

    /**
     * Replaces the selected action with the dialog result when the dialog returns RET_OK.
     * Cancelling leaves the list unchanged.
     */
    private void buttonEditActionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonEditActionActionPerformed
        
        // getSelectedValue gives the first selected entry, so only that one is edited when several
        // are selected.
        Object temp = lvwActions.getSelectedValue();
        
        if (temp == null) {
            JOptionPane.showMessageDialog(this, "You must select an action to edit", "Please select an action", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        String tempAction = temp.toString();
        
        // The return status is read right after setVisible returns, so the dialog has to be modal
        // for the result to be ready here.
        ActionDialog actionDlg = new ActionDialog((Frame)SwingUtilities.getRoot(this), true, main);
        actionDlg.loadAction(tempAction);
        actionDlg.centerParent();
        actionDlg.setVisible(true);
        
        if (actionDlg.getReturnStatus() == ActionDialog.RET_OK) {
            
            // The removal and the insert at the same index replace the entry in place.
            int iPosition = lvwActions.getSelectedIndex();
            
            modelActions.removeElementAt(iPosition);
            
            modelActions.insertElementAt(actionDlg.getAction(), iPosition);
            
            //notify parent
            setActionText();
            
            lvwActions.setSelectedIndex(iPosition);
            
        } 
    }//GEN-LAST:event_buttonEditActionActionPerformed

    /**
     * Asks for confirmation, then removes every selected action and rebuilds txtAction.
     */
    private void buttonRemoveActionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonRemoveActionActionPerformed
        
        Object temp = lvwActions.getSelectedValue();
        
        if (temp == null) {
            JOptionPane.showMessageDialog(this, "You must select an action to remove", "Please select an action", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (JOptionPane.showConfirmDialog(this, "Are you usure you want to delete the selected action(s)?", "Confirm Delete", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        
        int indices[] = lvwActions.getSelectedIndices();
        // Removing from the highest index down keeps the lower indices valid; with 1 and 3
        // selected, 3 goes first, then 1.
        for (int i = indices.length - 1; i >= 0; i--) {
            modelActions.removeElementAt(indices[i]);
        }
        
        // After a single removal the entry before it is selected; removing index 3 selects 2.
        if (indices.length == 1)
            lvwActions.setSelectedIndex(--indices[0]);
        
        //notify parent
        setActionText();
    }//GEN-LAST:event_buttonRemoveActionActionPerformed

    /**
     * Opens the action dialog with no action loaded, and rebuilds txtAction only when the dialog
     * returns RET_OK.
     */
    private void buttonAddActionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonAddActionActionPerformed
        
        ActionDialog actionDlg = new ActionDialog((Frame)SwingUtilities.getRoot(this), true, main);
        actionDlg.centerParent();
        actionDlg.setVisible(true);
        
        // The new action is appended at the end.
        if (actionDlg.getReturnStatus() == ActionDialog.RET_OK) {
            addAction(actionDlg.getAction());
            setActionText();
        }
    }//GEN-LAST:event_buttonAddActionActionPerformed

    /**
     * Each caret move in any of the three interval fields reruns compare.
     */
    private void intervalCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_intervalCaretUpdate
        compare();
    }//GEN-LAST:event_intervalCaretUpdate

    /**
     * Recurrence controls whether the interval fields can be edited and, for a time-based task
     * only, whether the end time can be edited.
     */
    private void chkRecurringItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chkRecurringItemStateChanged
        // The interval fields are editable only while the task recurs.
        txtIntervalHours.setEnabled(chkRecurring.isSelected());
        txtIntervalMinutes.setEnabled(chkRecurring.isSelected());
        txtIntervalSeconds.setEnabled(chkRecurring.isSelected());
        
        compare();
        
        if (rbTimeBased.isSelected())
            timePickerEnd.setEnabled(chkRecurring.isSelected());
    }//GEN-LAST:event_chkRecurringItemStateChanged

    /**
     * Shows the card for the selected kind and decides whether the end time is editable: always
     * for event-based and logical tasks, and for time-based ones only when they recur. A change in
     * the group sends events for both the old and the new button. The end-time rule reads the
     * current selections, so both events give the same result.
     */
    private void eventTypeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_eventTypeItemStateChanged
        
        CardLayout layout = (CardLayout)cardEventType.getLayout();
        
        // The card names are those added in initComponents.
        if (evt.getSource() == rbTimeBased)
            layout.show(cardEventType, "TimeBased");
        else if (evt.getItem() == rbEventBased)
            layout.show(cardEventType, "EventBased");
        else if (evt.getItem() == rbLogical)
            layout.show(cardEventType, "Logical");
        
        if (rbTimeBased.isSelected() && chkRecurring.isSelected())
            timePickerEnd.setEnabled(true);
        else if (rbEventBased.isSelected())
            timePickerEnd.setEnabled(true);
        else if (rbLogical.isSelected())
            timePickerEnd.setEnabled(true);
        else
            timePickerEnd.setEnabled(false);
        
        compare();
    }//GEN-LAST:event_eventTypeItemStateChanged

    /**
     * Builds one bit per day only to test whether all seven are checked. The bit order differs
     * from the saved mask, but 127 means all seven either way.
     */
    private void daysOfWeekItmStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_daysOfWeekItmStateChanged
        
        int dayVal = 0;
        if (chkSun.isSelected()) dayVal |= 64;
        if (chkMon.isSelected()) dayVal |= 32;
        if (chkTue.isSelected()) dayVal |= 16;
        if (chkWed.isSelected()) dayVal |= 8;
        if (chkThu.isSelected()) dayVal |= 4;
        if (chkFri.isSelected()) dayVal |= 2;
        if (chkSat.isSelected()) dayVal |= 1;
            
        // All seven checked turns All on. Unchecking one day while All is on clears allDays and
        // then chkAll; chkAllItemStateChanged then returns early because chkAll already equals
        // allDays, so the other days stay checked.
        if (dayVal == 127) {
            allDays = true;
            chkAll.setSelected(true);
        } else if (allDays && chkAll.isSelected()) {
            allDays = false;
            chkAll.setSelected(false);
        }
        
        compare();
    }//GEN-LAST:event_daysOfWeekItmStateChanged

    private void chkEnabledItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chkEnabledItemStateChanged
        compare();
    }//GEN-LAST:event_chkEnabledItemStateChanged

    /**
     * Each caret move in the name field reruns compare, so typing text and deleting it again
     * returns the form to unchanged.
     */
    private void txtNameCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_txtNameCaretUpdate
        compare();
    }//GEN-LAST:event_txtNameCaretUpdate

    /**
     * Typing fires both key and caret events, so compare can run twice per keystroke with the same
     * result.
     */
    private void txtLogicalExpressionKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtLogicalExpressionKeyTyped
        compare();
    }//GEN-LAST:event_txtLogicalExpressionKeyTyped

    private void txtLogicalExpressionCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_txtLogicalExpressionCaretUpdate
        compare();
    }//GEN-LAST:event_txtLogicalExpressionCaretUpdate

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel cardEventBased;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JButton buttonAddAction;
    /**
     * Shows the joined action length as 'n / 255', coloured by the thresholds in
     * displayScheduleData and setActionText.
     */
    private javax.swing.JLabel txtActionsSize;
    private javax.swing.JCheckBox chkFri;
    private javax.swing.JCheckBox chkTue;
    private javax.swing.JCheckBox chkAll;
    private javax.swing.JCheckBox chkSat;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JCheckBox chkSun;
    private javax.swing.JCheckBox chkThu;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JRadioButton rbEither;
    private javax.swing.JRadioButton rbCounter;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField txtLogicalExpression;
    private javax.swing.JTextField txtActivateValue;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JPanel panelLogical;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel panelAnalog;
    private javax.swing.JCheckBox onRising;
    private javax.swing.ButtonGroup buttonGroupTransitionType;
    private javax.swing.JRadioButton rbEventBased;
    private javax.swing.JRadioButton rbRising;
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JRadioButton rbUsage;
    private javax.swing.JPanel jPanel20;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JTextField txtUsageValue;
    private javax.swing.JPanel panelCounter;
    private javax.swing.JTextField txtDeactivateValue;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JPanel panelUsageMeter;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JPanel panelEventBased;
    private javax.swing.JLabel jLabel4;
    private javax.swing.ButtonGroup buttonGroupReset;
    private javax.swing.JTextField txtIntervalHours;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JButton buttonMoveDown;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JButton buttonEditAction;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JTextField txtCounterValue;
    private javax.swing.JComboBox combIOSelect;
    private javax.swing.JRadioButton rbAnalog;
    private javax.swing.JButton buttonMoveUp;
    private javax.swing.JComboBox combLocationSelect;
    private javax.swing.ButtonGroup buttonGroupEventBasedType;
    private javax.swing.JTextField txtIntervalMinutes;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JCheckBox chkEnabled;
    private javax.swing.ButtonGroup buttonGroupEventIO;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JPanel panelTimeBased;
    private GarnoLia.TimePicker timePickerEnd;
    private javax.swing.JList lvwActions;
    private GarnoLia.TimePicker timePickerStart;
    private javax.swing.ButtonGroup buttonGroupEventType;
    private javax.swing.JTextField txtIntervalSeconds;
    private javax.swing.JComboBox combDeviceSelect;
    private javax.swing.JRadioButton rbFalling;
    private javax.swing.JCheckBox chkMon;
    private javax.swing.JPanel jPanel19;
    private javax.swing.JTextField txtName;
    private javax.swing.JPanel panelTransition;
    /**
     * Hidden holder of the ';; '-joined action string; saveEventData stores its text as the task's
     * action.
     */
    private javax.swing.JTextField txtAction;
    private javax.swing.JCheckBox chkRecurring;
    private javax.swing.JRadioButton rbLogical;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JCheckBox chkWed;
    private javax.swing.JRadioButton rbTransition;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JButton buttonRemoveAction;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel22;
    private javax.swing.JRadioButton rbTimeBased;
    private javax.swing.JPanel cardEventType;
    private javax.swing.JPanel panelInterval;
    // End of variables declaration//GEN-END:variables

    public void intervalAdded(ListDataEvent e) {
    }

    public void intervalRemoved(ListDataEvent e) {
    }

    /**
     * Content changes in the model registered in the constructor rerun compare; additions and
     * removals reported to this listener are ignored.
     */
    public void contentsChanged(ListDataEvent e) {
        compare();
    }
    
    /**
     * Changes from either time picker, registered in the constructor, rerun compare.
     */
    public void actionPerformed(ActionEvent e) {
        compare();
    }
}
