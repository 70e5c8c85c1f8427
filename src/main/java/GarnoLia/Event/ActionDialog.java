/*
 * Edits one event action, held as a single space-separated command string such as "pulsehi -time
 * 500 -mask rout 4 -delay 5", through a Swing dialog. loadAction reads the keyword at the start of
 * the string to pick one of five categories. It clicks that category's radio button so the item
 * handler shows the right card, then walks the flag tokens into the matching fields. The radio and
 * checkbox handlers keep controls consistent with each other, and the sixteen channel boxes are
 * folded into a bitmask held in the hidden txtChannelNumber field. OK runs saveAction, which
 * validates the fields and rebuilds the string into newAction; doClose then records the return
 * status and disposes the dialog, so loadAction belongs before showing it and getAction after it
 * closes.
 */
package GarnoLia.Event;

import GarnoLia.TaskManagerPanel;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * This dialog is used to display the different actions that can be done with an
 * event. The way this works requires two things: one is to load the action into
 * the dialog through the loadAction method and then retrieve the edited action
 * through getAction.
 */
public class ActionDialog extends javax.swing.JDialog {
    
    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;   
    
    /**
     * Starts as RET_CANCEL and changes only in doClose, so closing the window or pressing Cancel
     * leaves it there, and only an OK that passes saveAction yields RET_OK.
     */
    private int returnStatus = RET_CANCEL;    
    /**
     * Panel whose model_profile supplies the email profile list; it is read only in the
     * constructor.
     */
    private TaskManagerPanel main = null;    
    /**
     * Action string built by the last successful saveAction; stays null until OK passes
     * validation, and a failed OK leaves the previous value untouched.
     */
    private String newAction;
    
    /**
     * Builds the widgets first, because the help text, combo model and hidden fields set below all
     * refer to components that initComponents creates. main.model_profile is read here, so main
     * must not be null.
     */
    public ActionDialog(java.awt.Frame parent, boolean modal, TaskManagerPanel main) {
        super(parent, modal);
        initComponents();

        this.main = main;
        // Help shown under the log format box, listing the placeholders a format may contain; it
        // is display text only, and nothing in this class reads it back.
        txtLogHelp.setText("%timestamp% - Time stamp.\r\n"
                + "%milliseconds% - Milliseconds since 1/1/1970 GMT.\r\n"
                + "Below, x represents an integer in the range 1 - 8.\r\n"
                + "%dinx% - Digital input state of x.\r\n"
                + "%routx% - Relay output state of x. Note that x can also be in the range 9 - 16.\r\n"
                + "%cinx% - Counter value of x.\r\n"
                + "%uinx% - Input usage meter time of x.\r\n"
                + "%uoutx% - Output usage meter time of x.\r\n"
                + "%extidx% - Analog value for device d channel x.\r\n"
                + "Where i is either i (in) or o (out), and d is one of a (4-20mA), "
                + "r (RTD), t (Temp.), or v (10V).\r\n"
                + "Anything else between %s is assumed to be a registry key.\r\n"
                + "Anything not inbetween % is static text that will appear as is.");

        // The combo shares the panel's profile model instead of copying it, and a ComboBoxModel
        // stores the selected item itself. Choosing a profile here therefore also changes the
        // selection seen by every other view of that model, until doClose swaps the model out.
        cmbEmail.setModel(main.model_profile);

        // The mask checkbox and raw channel field stay hidden. Users pick channels through the
        // sixteen boxes, whose listener writes the bitmask into the hidden field and ticks the
        // hidden mask box, and getChannelString reads both.
        chkMask.setVisible(false);
        txtChannelNumber.setVisible(false);
    }

    /** Centers this window on it's parent. */
    public void centerParent() {
        // The parent must already be showing, because getLocationOnScreen throws
        // IllegalComponentStateException for a component that is not on screen. getSize gives the
        // real dialog size only after pack, which initComponents already calls.
        Container cp = getParent();
        Point cpl = cp.getLocationOnScreen();
        Dimension cpd = cp.getSize();
        Dimension d = getSize();
        int x = 0;
        int y = 0;
        
        // Each axis is centred only when the parent is larger on it; otherwise the dialog aligns
        // with the parent's edge. Example: a parent 800 by 600 at (100, 50) and a dialog 400 by
        // 300 give x = 200 + 100 = 300 and y = 150 + 50 = 200.
        if (cpd.width > d.width) {
            x = ((cpd.width - d.width) / 2) + cpl.x;
        } else {
            x = cpl.x;
        }
        
        if (cpd.height > d.height) {
            y = ((cpd.height - d.height) / 2) + cpl.y;
        } else {
            y = cpl.y;
        }
        
        setLocation(x, y);
        requestFocus();
    }
    
    /** @return the return status of this dialog. */
    public int getReturnStatus() {
        return returnStatus;
    }
    
    /** @return the action based on the entered variables */
    public String getAction() {
        // Returns null if OK never succeeded, so check getReturnStatus for RET_OK first.
        return newAction;
    }
    
    /**
     * This method takes in the action and then parses through the action loading the data into the 
     * dialog boxes and everything for the user to see the values.
     *
     * @param act the input string
     */
    public void loadAction(String act) {
        // Two copies are kept. act is lower-cased for the keyword and substring tests, while input
        // keeps the original case, so file names, profile names, formats and the mA device tag are
        // read back as written. The string needs at least three characters, since the prefix is
        // cut with substring(0, 3).
        String input = act;
        act = act.toLowerCase();
        // Only the first three letters pick the category: res, ana, log and ema tell reset,
        // analog, log and email apart.
        String prefix = act.substring(0, 3);
        System.out.println(prefix);
        
        // Clear the channel mask and hide the mask controls.
        int mask = 0;
        chkMask.setVisible(false);
        txtChannelNumber.setVisible(false);
        
        // Determine if states and channels are selected
        chkMask.setSelected(act.indexOf("mask") >= 0);
        // These are set before the category click below, because rbAction's handler then forces
        // ROUT and disables DIN for a Digital Control action. DIN is re-enabled here so a
        // non-digital action can show it.
        rbDin.setSelected(act.indexOf("din") >= 0);
        rbDin.setEnabled(true);
        rbRout.setSelected(act.indexOf("rout") >= 0);
        
        // Determine the action.
        if (prefix.compareTo("res") == 0) {
            // doClick selects the button through its group as a user click would, so the item
            // handlers of both the deselected and the selected buttons run, and the category's
            // card is left showing. Any other prefix, such as tog, ope, clo or pul from a control
            // verb, falls to Digital Control.
            rbReset.doClick();
        } else if (prefix.compareTo("ana") == 0) {
            rbAnalog.doClick();
        } else if (prefix.compareTo("log") == 0) {
            rbLog.doClick();
        } else if (prefix.compareTo("ema") == 0) {
            rbEmail.doClick();
        } else {
            rbAction.doClick(); // Default action is an action.
        }
        
        // Determine if an action is toggle, close, open, etc... Only a Digital Control action
        // names one: each of these buttons selects that type, so a log file or email profile
        // named "open" must not reach them.
        if (rbAction.isSelected()) {
            // Selecting a control button fires its item listener, which selects Digital Control
            // again and, for the pulse buttons, enables the pulse time box.
            rbToggle.setSelected(act.indexOf("toggle") >= 0);
            rbOpen.setSelected(act.indexOf("open") >= 0);
            rbClose.setSelected(act.indexOf("close") >= 0);
            rbPulseHi.setSelected(act.indexOf("pulsehi") >= 0);
            rbPulseLo.setSelected(act.indexOf("pulselo") >= 0);
        }

        // Variables.
        txtPulseTime.setText("");
        // Fields are blanked before parsing, so a flag absent from the string shows as empty
        // instead of keeping a value the dialog set earlier.
        txtFileName.setText("");
        txtChannelNumber.setText("");
        chkStates.setSelected(false);
        chkCounters.setSelected(false);
        chkUsageMeters.setSelected(false);
        
        // Parse at most 50 tokens.
        int k = 50;
        // Splits the original-case string on single spaces; k stops the loop after 50 tokens, so
        // anything past the fiftieth token is ignored.
        StringTokenizer st = new StringTokenizer(input, " ");
        String formatOpts = null;
        
        // Loop through the parameters.
        while (st.hasMoreTokens() && k-- > 0) {
            // Only the flag name is lower-cased for comparison. Each flag's value is taken raw by
            // the next nextToken call, which consumes it, so the loop never treats a value as a
            // flag. A flag that ends the string has no value, and nextToken then throws
            // NoSuchElementException.
            String token = st.nextToken().trim().toLowerCase();
            
            if (token.equals("-time")) {
                txtPulseTime.setText(st.nextToken());
            } else if (token.equals("-file")) {
                txtFileName.setText(st.nextToken());
            } else if (token.equals("-profile")) {
                // For a non-editable combo, setSelectedItem leaves the current selection unchanged
                // when the name is not in the profile model.
                cmbEmail.setSelectedItem(st.nextToken());
            } else if (token.equals("-max")) {
                txtFileMaxSize.setText(st.nextToken());
            } else if (token.equals("-opts")) {
                // The options arrive as one token, such as states;counters;usage as saveAction
                // writes them, and each box is ticked when its word occurs anywhere in it.
                String opts = st.nextToken();
                chkStates.setSelected(opts.indexOf("states") >= 0);
                chkCounters.setSelected(opts.indexOf("counters") >= 0);
                chkUsageMeters.setSelected(opts.indexOf("usage") >= 0);
            } else if (token.equals("-format")) {
                // The format is one token because saveAction rejects spaces; keeping it in
                // formatOpts lets the fallback branch below extend it.
                formatOpts = st.nextToken();
                txtFormat.setText(formatOpts);
            } else if (token.equals("-dev")) {
                // A case-sensitive test on the raw token, matching the V or mA that saveAction
                // writes: mA picks index 1, the 4-20mA module, and anything else picks index 0.
                if (st.nextToken().indexOf("mA") >= 0) {
                    combDeviceSelect.setSelectedIndex(1);
                } else {
                    combDeviceSelect.setSelectedIndex(0);
                }
            } else if (token.equals("-chan")) {
                // Undoes saveAction's channel encoding, where 4 is added for the second location.
                // Example: 5 selects External 2 and then 5 - 4 = 1, Analog Out 2; 1 stays on
                // External 1 with Analog Out 2. A number above 5 leaves an index of 2 or more,
                // which setSelectedIndex rejects with IllegalArgumentException, since each combo
                // holds two items.
                int chan = Integer.parseInt(st.nextToken());
                
                if (chan >= 4) {
                    combLocationSelect.setSelectedIndex(1);
                    chan = chan - 4;
                } else {
                    combLocationSelect.setSelectedIndex(0);
                }
                
                combIOSelect.setSelectedIndex(chan);
            } else if (token.equals("-val")) {
                // The stored value is in thousandths, so 2500 becomes 2.5 and 1001 becomes 1.001;
                // a token that is not an integer throws NumberFormatException out of loadAction.
                double value = Long.parseLong(st.nextToken()) / 1000.0;
                txtValue.setText(Double.toString(value));
            } else if (token.equals("-delay")) {
                // The presence of the delay flag alone ticks the delay box; its value is shown as
                // written.
                delayChk.setSelected(true);
                txtDelay.setText(st.nextToken());
            } else if (token.equals("din") || token.equals("rout")) {
                // The number after din or rout is a bitmask when the string contains mask, and a
                // single channel number otherwise; it is converted after the loop, once the whole
                // string has been scanned.
                mask = Integer.parseInt(st.nextToken());
                txtChannelNumber.setText(String.valueOf(mask));
            } else // If the value is unknown, then we assume that it is actually part
            // of the format string.
            {
                // Tokens that match no flag are dropped until -format has been seen. After that,
                // each one is appended to the format with no separator and in lower case, so
                // control verbs and a -mask that come before -format never reach it.
                if (formatOpts != null) {
                    formatOpts = formatOpts + token;
                    txtFormat.setText(formatOpts);
                }
            }
        }
        
        // A plain channel number, written without -mask, becomes the mask of that one channel,
        // so channel 3 ticks channel 3 alone.
        if (act.indexOf("mask") < 0 && mask > 0) {
            mask = 1 << (mask - 1);
        }
        
        // Bit n-1 of mask maps to channel n. Example: mask 5 (binary 101) ticks channels 1 and 3.
        // Each setSelected here fires channelSelected, which rewrites txtChannelNumber from the
        // boxes and turns chkMask on.
        chkChannel1.setSelected((mask & (1)) != 0);
        chkChannel2.setSelected((mask & (1 << 1)) != 0);
        chkChannel3.setSelected((mask & (1 << 2)) != 0);
        chkChannel4.setSelected((mask & (1 << 3)) != 0);
        chkChannel5.setSelected((mask & (1 << 4)) != 0);
        chkChannel6.setSelected((mask & (1 << 5)) != 0);
        chkChannel7.setSelected((mask & (1 << 6)) != 0);
        chkChannel8.setSelected((mask & (1 << 7)) != 0);
        chkChannel9.setSelected((mask & (1 << 8)) != 0);
        chkChannel10.setSelected((mask & (1 << 9)) != 0);
        chkChannel11.setSelected((mask & (1 << 10)) != 0);
        chkChannel12.setSelected((mask & (1 << 11)) != 0);
        chkChannel13.setSelected((mask & (1 << 12)) != 0);
        chkChannel14.setSelected((mask & (1 << 13)) != 0);
        chkChannel15.setSelected((mask & (1 << 14)) != 0);
        chkChannel16.setSelected((mask & (1 << 15)) != 0);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    //GEN-BEGIN:initComponents
    private void initComponents() {
        // Creates every widget and wires its listener. Two CardLayout panels do the switching:
        // pnlActionProperties holds the ActionReset, Logger, Email and Analog cards, and
        // cardLevel2, inside the ActionReset card, holds the Action and Reset sub-cards. The item
        // handlers show these cards by name, so renaming a card means renaming it in those show
        // calls too. Three ButtonGroups make the category, control and I/O radios mutually
        // exclusive.
        buttonGroupAction = new javax.swing.ButtonGroup();
        buttonGroupMain = new javax.swing.ButtonGroup();
        buttonGroupIO = new javax.swing.ButtonGroup();
        pnlContent = new javax.swing.JPanel();
        pnlActionType = new javax.swing.JPanel();
        pnlSelectTypeTitle = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        pnlTypes = new javax.swing.JPanel();
        rbAction = new javax.swing.JRadioButton();
        rbAnalog = new javax.swing.JRadioButton();
        rbReset = new javax.swing.JRadioButton();
        rbEmail = new javax.swing.JRadioButton();
        rbLog = new javax.swing.JRadioButton();
        pnlActionProperties = new javax.swing.JPanel();
        pnlIo = new javax.swing.JPanel();
        pnlIoNorth = new javax.swing.JPanel();
        cardLevel2 = new javax.swing.JPanel();
        panelAction = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        rbToggle = new javax.swing.JRadioButton();
        rbClose = new javax.swing.JRadioButton();
        rbOpen = new javax.swing.JRadioButton();
        jPanel3 = new javax.swing.JPanel();
        rbPulseLo = new javax.swing.JRadioButton();
        rbPulseHi = new javax.swing.JRadioButton();
        jPanel16 = new javax.swing.JPanel();
        jLabel12 = new javax.swing.JLabel();
        txtPulseTime = new javax.swing.JTextField();
        panelReset = new javax.swing.JPanel();
        chkStates = new javax.swing.JCheckBox();
        chkCounters = new javax.swing.JCheckBox();
        chkUsageMeters = new javax.swing.JCheckBox();
        chkAlarmStates = new javax.swing.JCheckBox();
        chkLatches = new javax.swing.JCheckBox();
        panelIOselect = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jPanel15 = new javax.swing.JPanel();
        chkMask = new javax.swing.JCheckBox();
        rbDin = new javax.swing.JRadioButton();
        rbRout = new javax.swing.JRadioButton();
        txtChannelNumber = new javax.swing.JTextField();
        jPanel27 = new javax.swing.JPanel();
        chkChannel1 = new javax.swing.JCheckBox();
        chkChannel2 = new javax.swing.JCheckBox();
        chkChannel3 = new javax.swing.JCheckBox();
        chkChannel4 = new javax.swing.JCheckBox();
        chkChannel5 = new javax.swing.JCheckBox();
        chkChannel6 = new javax.swing.JCheckBox();
        chkChannel7 = new javax.swing.JCheckBox();
        chkChannel8 = new javax.swing.JCheckBox();
        chkChannel9 = new javax.swing.JCheckBox();
        chkChannel10 = new javax.swing.JCheckBox();
        chkChannel11 = new javax.swing.JCheckBox();
        chkChannel12 = new javax.swing.JCheckBox();
        chkChannel13 = new javax.swing.JCheckBox();
        chkChannel14 = new javax.swing.JCheckBox();
        chkChannel15 = new javax.swing.JCheckBox();
        chkChannel16 = new javax.swing.JCheckBox();
        pnlLog = new javax.swing.JPanel();
        jPanel17 = new javax.swing.JPanel();
        jPanel31 = new javax.swing.JPanel();
        jLabel10 = new javax.swing.JLabel();
        txtFileName = new javax.swing.JTextField();
        jPanel32 = new javax.swing.JPanel();
        jLabel15 = new javax.swing.JLabel();
        txtFileMaxSize = new javax.swing.JTextField();
        jPanel33 = new javax.swing.JPanel();
        jLabel16 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        txtFormat = new javax.swing.JTextArea();
        txtLogHelp = new javax.swing.JTextArea();
        panelEmail = new javax.swing.JPanel();
        jPanel38 = new javax.swing.JPanel();
        jLabel21 = new javax.swing.JLabel();
        cmbEmail = new javax.swing.JComboBox();
        pnlAnalog = new javax.swing.JPanel();
        jLabel13 = new javax.swing.JLabel();
        combDeviceSelect = new javax.swing.JComboBox();
        jLabel14 = new javax.swing.JLabel();
        combIOSelect = new javax.swing.JComboBox();
        jLabel17 = new javax.swing.JLabel();
        combLocationSelect = new javax.swing.JComboBox();
        jLabel4 = new javax.swing.JLabel();
        txtValue = new javax.swing.JTextField();
        jPanel5 = new javax.swing.JPanel();
        delayChk = new javax.swing.JCheckBox();
        jLabel18 = new javax.swing.JLabel();
        txtDelay = new javax.swing.JTextField();
        pnlButtons = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window through its frame counts as Cancel: the return status stays
        // RET_CANCEL and the dialog is disposed.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Three rows are stacked top to bottom: the bordered category and properties panel, the
        // delay row, and the OK and Cancel buttons.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        pnlContent.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        pnlContent.setLayout(new java.awt.BorderLayout());

        pnlActionType.setLayout(new javax.swing.BoxLayout(pnlActionType, javax.swing.BoxLayout.Y_AXIS));

        pnlSelectTypeTitle.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel1.setText("Select the Type of Action");
        pnlSelectTypeTitle.add(jLabel1);

        pnlActionType.add(pnlSelectTypeTitle);

        pnlTypes.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));
        pnlTypes.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // Inside a ButtonGroup, selecting one radio first deselects the previous one, and each
        // change fires that button's item listener. The category handlers show their cards without
        // checking whether their button was selected or deselected; because the deselection fires
        // first, the newly selected button's card is the one left showing.
        buttonGroupMain.add(rbAction);
        rbAction.setText("Digital Control");
        rbAction.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbActionItemStateChanged(evt);
            }
        });
        rbAction.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbActionActionPerformed(evt);
            }
        });

        pnlTypes.add(rbAction);

        buttonGroupMain.add(rbAnalog);
        rbAnalog.setText("Analog Control");
        rbAnalog.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rbAnalog.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rbAnalog.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbAnalogItemStateChanged(evt);
            }
        });

        pnlTypes.add(rbAnalog);

        buttonGroupMain.add(rbReset);
        rbReset.setText("Reset");
        rbReset.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbResetItemStateChanged(evt);
            }
        });

        pnlTypes.add(rbReset);

        buttonGroupMain.add(rbEmail);
        rbEmail.setText("Email");
        rbEmail.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbEmailItemStateChanged(evt);
            }
        });

        pnlTypes.add(rbEmail);

        buttonGroupMain.add(rbLog);
        rbLog.setText("Log");
        rbLog.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbLogItemStateChanged(evt);
            }
        });

        pnlTypes.add(rbLog);

        pnlActionType.add(pnlTypes);

        pnlContent.add(pnlActionType, java.awt.BorderLayout.NORTH);

        pnlActionProperties.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 0, 0, 0));
        // Cards are added to this panel under the names ActionReset, for Digital Control and
        // Reset, and Logger, Email and Analog.
        pnlActionProperties.setLayout(new java.awt.CardLayout());

        pnlIo.setLayout(new java.awt.BorderLayout());

        pnlIoNorth.setLayout(new javax.swing.BoxLayout(pnlIoNorth, javax.swing.BoxLayout.Y_AXIS));

        // A nested card panel that swaps the control-type buttons for the reset option boxes,
        // while the I/O channel selector below it stays in place for both.
        cardLevel2.setLayout(new java.awt.CardLayout());

        panelAction.setLayout(new javax.swing.BoxLayout(panelAction, javax.swing.BoxLayout.Y_AXIS));

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel2.setText("Select the Type of Control");
        jPanel2.add(jLabel2);

        panelAction.add(jPanel2);

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // The five control buttons share one group, so only one control verb can be selected, and
        // saveAction emits the text of the selected one.
        buttonGroupAction.add(rbToggle);
        rbToggle.setText("Toggle");
        rbToggle.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbToggleItemStateChanged(evt);
            }
        });

        jPanel1.add(rbToggle);

        buttonGroupAction.add(rbClose);
        rbClose.setText("Close");
        rbClose.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbCloseItemStateChanged(evt);
            }
        });

        jPanel1.add(rbClose);

        buttonGroupAction.add(rbOpen);
        rbOpen.setText("Open");
        rbOpen.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                // Open's handler has the same effect as Toggle's and Close's: any change to it
                // selects Digital Control.
                actionSelected(evt);
            }
        });

        jPanel1.add(rbOpen);

        panelAction.add(jPanel1);

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        buttonGroupAction.add(rbPulseLo);
        rbPulseLo.setText("Pulse Lo");
        rbPulseLo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                // Both pulse buttons share one handler, which also ties the pulse time box's
                // enabled state to the button that fired.
                pulseSelected(evt);
            }
        });

        jPanel3.add(rbPulseLo);

        buttonGroupAction.add(rbPulseHi);
        rbPulseHi.setText("Pulse Hi");
        rbPulseHi.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                pulseSelected(evt);
            }
        });

        jPanel3.add(rbPulseHi);

        jPanel16.setPreferredSize(new java.awt.Dimension(250, 30));
        jPanel16.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel12.setText("Pulse Time (ms)");
        jPanel16.add(jLabel12);

        // Pulse time starts disabled and is enabled only while a pulse button is selected.
        txtPulseTime.setEnabled(false);
        txtPulseTime.setMinimumSize(new java.awt.Dimension(50, 19));
        txtPulseTime.setPreferredSize(new java.awt.Dimension(50, 19));
        jPanel16.add(txtPulseTime);

        jPanel3.add(jPanel16);

        panelAction.add(jPanel3);

        cardLevel2.add(panelAction, "Action");

        panelReset.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));
        panelReset.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        chkStates.setText("States");
        chkStates.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chkStatesItemStateChanged(evt);
            }
        });

        panelReset.add(chkStates);

        chkCounters.setText("Counters");
        chkCounters.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chkCountersItemStateChanged(evt);
            }
        });

        panelReset.add(chkCounters);

        chkUsageMeters.setText("Usage Meters");
        chkUsageMeters.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chkUsageMetersItemStateChanged(evt);
            }
        });

        panelReset.add(chkUsageMeters);

        chkAlarmStates.setText("Alarm States");
        // Alarm States and Latches are created disabled, and nothing in this class enables or
        // selects them, so the alarms and latches options in saveAction stay unticked.
        chkAlarmStates.setEnabled(false);
        panelReset.add(chkAlarmStates);

        chkLatches.setText("Latches");
        chkLatches.setEnabled(false);
        panelReset.add(chkLatches);

        cardLevel2.add(panelReset, "Reset");

        pnlIoNorth.add(cardLevel2);

        panelIOselect.setLayout(new javax.swing.BoxLayout(panelIOselect, javax.swing.BoxLayout.Y_AXIS));

        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel3.setText("Select the I/O");
        jPanel4.add(jLabel3);

        panelIOselect.add(jPanel4);

        jPanel15.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));
        jPanel15.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        chkMask.setText("Mask");
        jPanel15.add(chkMask);

        buttonGroupIO.add(rbDin);
        rbDin.setText("DIN");
        // DIN starts disabled; rbActionItemStateChanged, loadAction and enableRbDin change that
        // later, and enableRbDin allows it only for a Reset.
        rbDin.setEnabled(false);
        jPanel15.add(rbDin);

        buttonGroupIO.add(rbRout);
        rbRout.setText("ROUT");
        rbRout.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbRoutItemStateChanged(evt);
            }
        });
        rbRout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbRoutActionPerformed(evt);
            }
        });

        jPanel15.add(rbRout);

        txtChannelNumber.setMinimumSize(new java.awt.Dimension(50, 21));
        txtChannelNumber.setPreferredSize(new java.awt.Dimension(50, 21));
        jPanel15.add(txtChannelNumber);

        panelIOselect.add(jPanel15);

        jPanel27.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));
        // Zero rows and eight columns give two rows of eight boxes: channels 1 to 8 above, 9 to 16
        // below.
        jPanel27.setLayout(new java.awt.GridLayout(0, 8));

        chkChannel1.setText("1");
        chkChannel1.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                // Every channel box uses the same handler. It recomputes the whole mask from all
                // sixteen boxes rather than applying the one change, so any order of setSelected
                // calls ends with a consistent value.
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel1);

        chkChannel2.setText("2");
        chkChannel2.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel2);

        chkChannel3.setText("3");
        chkChannel3.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel3);

        chkChannel4.setText("4");
        chkChannel4.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel4);

        chkChannel5.setText("5");
        chkChannel5.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel5);

        chkChannel6.setText("6");
        chkChannel6.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel6);

        chkChannel7.setText("7");
        chkChannel7.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel7);

        chkChannel8.setText("8");
        chkChannel8.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel8);

        chkChannel9.setText("9");
        chkChannel9.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel9);

        chkChannel10.setText("10");
        chkChannel10.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel10);

        chkChannel11.setText("11");
        chkChannel11.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel11);

        chkChannel12.setText("12");
        chkChannel12.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel12);

        chkChannel13.setText("13");
        chkChannel13.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel13);

        chkChannel14.setText("14");
        chkChannel14.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel14);

        chkChannel15.setText("15");
        chkChannel15.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel15);

        chkChannel16.setText("16");
        chkChannel16.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                channelSelected(evt);
            }
        });

        jPanel27.add(chkChannel16);

        panelIOselect.add(jPanel27);

        pnlIoNorth.add(panelIOselect);

        pnlIo.add(pnlIoNorth, java.awt.BorderLayout.NORTH);

        pnlActionProperties.add(pnlIo, "ActionReset");

        pnlLog.setLayout(new javax.swing.BoxLayout(pnlLog, javax.swing.BoxLayout.Y_AXIS));

        jPanel17.setLayout(new javax.swing.BoxLayout(jPanel17, javax.swing.BoxLayout.LINE_AXIS));

        jLabel10.setText("Log File Name");
        jPanel31.add(jLabel10);

        // File name and max size start disabled and are enabled by rbLogItemStateChanged while Log
        // is selected.
        txtFileName.setEnabled(false);
        txtFileName.setMinimumSize(new java.awt.Dimension(150, 19));
        txtFileName.setPreferredSize(new java.awt.Dimension(150, 21));
        jPanel31.add(txtFileName);

        jPanel17.add(jPanel31);

        jLabel15.setText("Log File Max Size (KB)   ");
        jPanel32.add(jLabel15);

        txtFileMaxSize.setEnabled(false);
        txtFileMaxSize.setMinimumSize(new java.awt.Dimension(100, 19));
        txtFileMaxSize.setPreferredSize(new java.awt.Dimension(100, 21));
        jPanel32.add(txtFileMaxSize);

        jPanel17.add(jPanel32);

        pnlLog.add(jPanel17);

        jPanel33.setLayout(new java.awt.BorderLayout());

        // The format has to be one comma-separated token because the action string is split on
        // spaces when it is loaded.
        jLabel16.setText("  Format (place a comma between fields, no spaces)");
        jPanel33.add(jLabel16, java.awt.BorderLayout.NORTH);

        txtFormat.setLineWrap(true);
        txtFormat.setPreferredSize(new java.awt.Dimension(0, 50));
        jScrollPane2.setViewportView(txtFormat);

        jPanel33.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        txtLogHelp.setEditable(false);
        txtLogHelp.setLineWrap(true);
        txtLogHelp.setMinimumSize(new java.awt.Dimension(300, 22));
        txtLogHelp.setOpaque(false);
        txtLogHelp.setPreferredSize(new java.awt.Dimension(400, 200));
        // The help text sits below the format box and is read-only.
        jPanel33.add(txtLogHelp, java.awt.BorderLayout.PAGE_END);

        pnlLog.add(jPanel33);

        pnlActionProperties.add(pnlLog, "Logger");

        panelEmail.setLayout(new java.awt.BorderLayout());

        jLabel21.setText("Email Profile");
        jPanel38.add(jLabel21);

        cmbEmail.setPreferredSize(new java.awt.Dimension(110, 22));
        jPanel38.add(cmbEmail);

        panelEmail.add(jPanel38, java.awt.BorderLayout.NORTH);

        pnlActionProperties.add(panelEmail, "Email");

        pnlAnalog.setLayout(new java.awt.GridBagLayout());

        jLabel13.setText("Device:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        pnlAnalog.add(jLabel13, gridBagConstraints);

        // saveAction writes index 0 as V and index 1 as mA, and loadAction maps them back, so keep
        // this order if items are added.
        combDeviceSelect.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Ext. 10V Analog Module", "Ext. 4-20mA Analog Module" }));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.ipadx = 4;
        gridBagConstraints1.ipady = 4;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 10, 0);
        pnlAnalog.add(combDeviceSelect, gridBagConstraints1);

        jLabel14.setText("I/O:");
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;
        pnlAnalog.add(jLabel14, gridBagConstraints2);

        // The I/O index is added to the location offset, 0 or 4, to form the -chan number.
        combIOSelect.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Analog Out 1", "Analog Out 2" }));
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.ipadx = 4;
        gridBagConstraints3.ipady = 4;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 5, 0, 0);
        pnlAnalog.add(combIOSelect, gridBagConstraints3);

        jLabel17.setText("Location:");
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 3;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints4.insets = new java.awt.Insets(0, 10, 0, 0);
        pnlAnalog.add(jLabel17, gridBagConstraints4);

        combLocationSelect.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "External 1", "External 2" }));
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 4;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.gridwidth = 5;
        gridBagConstraints5.ipadx = 4;
        gridBagConstraints5.ipady = 4;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new java.awt.Insets(0, 5, 0, 0);
        pnlAnalog.add(combLocationSelect, gridBagConstraints5);

        jLabel4.setText("Value:");
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 4;
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.EAST;
        // The 250-pixel bottom inset on the last row pads the analog card and pushes its fields to
        // the top.
        gridBagConstraints6.insets = new java.awt.Insets(10, 0, 250, 0);
        pnlAnalog.add(jLabel4, gridBagConstraints6);

        txtValue.setColumns(10);
        txtValue.setMinimumSize(new java.awt.Dimension(50, 19));
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.gridwidth = 2;
        gridBagConstraints7.ipadx = 41;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints7.insets = new java.awt.Insets(10, 5, 250, 0);
        pnlAnalog.add(txtValue, gridBagConstraints7);

        pnlActionProperties.add(pnlAnalog, "Analog");

        pnlContent.add(pnlActionProperties, java.awt.BorderLayout.CENTER);

        getContentPane().add(pnlContent);

        delayChk.setText("Delayed Execution");
        delayChk.setActionCommand("delayChk");
        delayChk.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        delayChk.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jPanel5.add(delayChk);

        jLabel18.setText("Delay Time (sec): ");
        jPanel5.add(jLabel18);

        // The delay row sits outside the card panel, so it applies to every category.
        txtDelay.setMinimumSize(new java.awt.Dimension(50, 20));
        txtDelay.setPreferredSize(new java.awt.Dimension(50, 20));
        jPanel5.add(txtDelay);

        getContentPane().add(jPanel5);

        pnlButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        pnlButtons.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        pnlButtons.add(cancelButton);

        getContentPane().add(pnlButtons);

        // pack sizes the dialog to its preferred layout, which centerParent relies on when it
        // reads getSize.
        pack();
    }//GEN-END:initComponents
    
    /**
     * Shows the Analog card on both selection and deselection. The inner card is set back to
     * Action, so the control verbs are what shows the next time the ActionReset card appears.
     */
    private void rbAnalogItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbAnalogItemStateChanged
        ((CardLayout) cardLevel2.getLayout()).show(cardLevel2, "Action");
        ((CardLayout) pnlActionProperties.getLayout()).show(pnlActionProperties, "Analog");
    }

    /**
     * Picking a control verb implies the Digital Control category, so any change to this button
     * selects it, which in turn shows that category's card.
     */
    private void rbToggleItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbToggleItemStateChanged
        rbAction.setSelected(true);
    }

    private void rbCloseItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbCloseItemStateChanged
        rbAction.setSelected(true);
    }

    /**
     * DIN is offered only for a Reset; every other category loses it.
     */
    private void enableRbDin()
    {
        rbDin.setEnabled(rbReset.isSelected());
    }

    /**
     * ROUT is unavailable while Counters is ticked. Channels 9 to 16 are usable only for a
     * non-reset action on ROUT, without counters or usage meters; in every other case they are
     * disabled and cleared. Example: with Reset selected, channels 9 to 16 go grey and unticked
     * whatever ROUT shows.
     */
    private void enableRbRout()
    {
        rbRout.setEnabled(!chkCounters.isSelected());

        boolean enabled = !rbReset.isSelected() && !chkCounters.isSelected() && !chkUsageMeters.isSelected() && rbRout.isSelected();

        chkChannel9.setEnabled(enabled);
        chkChannel10.setEnabled(enabled);
        chkChannel11.setEnabled(enabled);
        chkChannel12.setEnabled(enabled);
        chkChannel13.setEnabled(enabled);
        chkChannel14.setEnabled(enabled);
        chkChannel15.setEnabled(enabled);
        chkChannel16.setEnabled(enabled);

        // Clearing these boxes fires channelSelected, which recomputes the mask, so a mask of
        // 65535 drops to 255 once channels 9 to 16 are cleared.
        if(!enabled)
        {
            chkChannel9.setSelected(false);
            chkChannel10.setSelected(false);
            chkChannel11.setSelected(false);
            chkChannel12.setSelected(false);
            chkChannel13.setSelected(false);
            chkChannel14.setSelected(false);
            chkChannel15.setSelected(false);
            chkChannel16.setSelected(false);
        }
    }

    /**
     * Each of the three reset option boxes reruns both the DIN and the ROUT rules, since any of
     * them can change what is allowed.
     */
    private void chkUsageMetersItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chkUsageMetersItemStateChanged
        enableRbDin();
        enableRbRout();
    }//GEN-LAST:event_chkUsageMetersItemStateChanged

    private void chkCountersItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chkCountersItemStateChanged
        enableRbDin();
        enableRbRout();
    }//GEN-LAST:event_chkCountersItemStateChanged

    private void chkStatesItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chkStatesItemStateChanged
        enableRbDin();
        enableRbRout();
    }//GEN-LAST:event_chkStatesItemStateChanged

    private void rbRoutActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_rbRoutActionPerformed
    }//GEN-LAST:event_rbRoutActionPerformed
    
    /**
     * This method builds the action from the dialog box parameters and stores it,
     * showing a message and returning false if the input is invalid.
     */
    private boolean saveAction() {
        // Builds the channel part and the command part separately and joins them after the
        // category branch, so the channel follows the verb and its options. Validation errors are
        // thrown as Exceptions whose messages the catch below shows, and newAction is assigned
        // only at the end.
        String chan = new String();
        String action = new String();
        
        try {
            // Having no category selected is the first check, so an empty dialog never reaches any
            // field parsing.
            if (buttonGroupMain.getSelection() == null) {
                throw new Exception("Please select a main catagory for the action");
            } else if (rbAction.isSelected()) {
                // getChannelString throws on a bad I/O selection, and that exception skips the
                // rest of the branch and goes straight to the message box.
                chan = chan + getChannelString();
                
                if (buttonGroupAction.getSelection() == null) {
                    throw new Exception("Please select an action to preform");
                } else {
                    Enumeration<AbstractButton> en = buttonGroupAction.getElements();
                    
                    while (en.hasMoreElements()) {
                        AbstractButton ab = en.nextElement();
                        
                        if (ab.isSelected() && ab != rbAction) {
                            // The button's label becomes the verb, lower-cased with spaces
                            // removed: Pulse Hi gives pulsehi, the same word loadAction searches
                            // for.
                            action += ab.getText().toLowerCase().replaceAll(" ", "") + " ";
                        }
                    }
                    
                    try {
                        if (rbPulseHi.isSelected() || rbPulseLo.isSelected()) {
                            // The pulse time must parse as an int; an empty or non-numeric field
                            // is caught and replaced with a clearer message. Example: 500 appends
                            // -time 500 followed by a space.
                            action += "-time " + Integer.parseInt(txtPulseTime.getText()) + " ";
                        }
                    } catch (Exception e) {
                        throw new Exception("Please enter a value for the Pulse Duration");
                    }
                }
            } else if (rbReset.isSelected()) {
                chan = chan + getChannelString();
                
                // The options are joined with semicolons into one token. Example: Counters and
                // Usage Meters give reset -opts counters;usage; before the trim below.
                action += "reset -opts ";
                
                // States counts only while its box is enabled, and rbResetItemStateChanged
                // disables that box whenever Reset is selected.
                if (chkStates.isSelected() && chkStates.isEnabled()) {
                    action += "states;";
                }
                
                if (chkCounters.isSelected()) {
                    action += "counters;";
                }
                
                if (chkUsageMeters.isSelected()) {
                    action += "usage;";
                }
                
                if (chkAlarmStates.isSelected()) {
                    action += "alarms;";
                }
                
                if (chkLatches.isSelected()) {
                    action += "latches;";
                }
                
                // Replaces the trailing semicolon with a space so the channel string can follow:
                // counters;usage; becomes counters;usage plus a space. With no option ticked, the
                // string ends in -opts and a space and is left as it is.
                if (action.charAt(action.length() - 1) == ';') {
                    action = action.substring(0, action.length() - 1) + " ";
                }
            } else if (rbLog.isSelected()) {
                // A name and a format are required; the max size may be empty, in which case no
                // -max flag is written.
                if (txtFileName.getText().equals("")) {
                    throw new Exception("Please enter a file name for the log");
                } else if (txtFormat.getText().equals("")) {
                    throw new Exception("Please enter a file format");
                }
                
                // loadAction splits the saved string on spaces, so a space would cut the name.
                if (txtFileName.getText().indexOf(' ') >= 0) {
                    throw new Exception("Spaces are not permitted in the file name.");
                }
                
                action += "log -file ";
                action += txtFileName.getText();
                
                if (!txtFileMaxSize.getText().equals("")) {
                    action += " -max ";
                    action += txtFileMaxSize.getText();
                }

                // Semicolons and spaces are both refused in the format, so it goes out as a single
                // token.
                if (txtFormat.getText().indexOf(';') >= 0) {
                    throw new Exception("Spaces and semicolons are not permitted in the "
                            + "file format.");
                }

                if (txtFormat.getText().indexOf(' ') >= 0) {
                    throw new Exception("Spaces and semicolons are not permitted in the "
                            + "file format.");
                }
                
                action += " -format ";
                action += txtFormat.getText();
                
                if (action.charAt(action.length() - 1) == ';') {
                    action = action.substring(0, action.length() - 1) + " ";
                }
            } else if (rbEmail.isSelected()) {
                // Index -1 means no profile is selected; otherwise the profile name is appended by
                // concatenating the selected item.
                if (cmbEmail.getSelectedIndex() < 0) {
                    throw new Exception("Please select a valid email profile");
                }
                
                action += "email -profile ";
                action += cmbEmail.getSelectedItem();
            } else if (rbAnalog.isSelected()) {
                try {
                    // Parsed here only to validate; the value is parsed again below for the
                    // thousandths conversion.
                    Double.parseDouble(txtValue.getText());
                } catch (NumberFormatException nfe) {
                    throw new Exception("Please enter a valid analog value to set.");
                }
                
                action += "analog -dev ";
                
                // The device is written as V for index 0 and as mA otherwise, the tag that
                // loadAction's -dev branch tests for.
                if (combDeviceSelect.getSelectedIndex() == 0) {
                    action += "V";
                } else {
                    action += "mA";
                }

                action += " -chan ";

                // The channel number folds the location into the I/O index: External 2 adds 4, so
                // Analog Out 2 on External 2 is written as 5, and Analog Out 1 on External 1 as 0.
                int analogChannel = combIOSelect.getSelectedIndex();

                if (combLocationSelect.getSelectedIndex() == 1) {
                    analogChannel += 4;
                }

                action += Integer.toString(analogChannel);

                // The value is stored in thousandths, rounded to the nearest one. Example: 2.5
                // gives 2500, and 1.001 gives 1001.
                double value = Double.parseDouble(txtValue.getText()) * 1000.0;

                action += " -val " + Long.toString(Math.round(value));
            }
            
            // The channel string is empty for Log, Email and Analog, so only Digital Control and
            // Reset carry it. Example: toggle plus a space, joined with -mask rout 5, gives toggle
            // -mask rout 5.
            action = action + chan;

            if (delayChk.isSelected()) {
                if (txtDelay.getText().equals("")) {
                    throw new Exception("Please enter a valid delay time");
                }

                // A non-numeric delay makes parseInt throw NumberFormatException, which the outer
                // catch shows with the parser's own message; zero and negative values get the
                // explicit message.
                if (Integer.parseInt(txtDelay.getText()) < 1) {
                    throw new Exception("Please enter a valid delay time (>= 1 second)");
                }
                                
                // The delay goes last, after the channel, so a full string reads like toggle -mask
                // rout 5 -delay 10.
                action += " -delay " + txtDelay.getText();
            }

            // Reached only when every check has passed; any exception above leaves newAction as it
            // was.
            newAction = action;

            return true;
        } catch (Exception e) {
            // Shows the error and returns false, so okButtonActionPerformed keeps the dialog open
            // for correction.
            JOptionPane.showMessageDialog(this, e.getMessage());
            
            return false;
        }
    }
    
    /**
     * Counters is disabled whenever ROUT is selected under Reset or Log, and enabled otherwise;
     * this runs on both selection and deselection of ROUT.
     */
    private void rbRoutItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbRoutItemStateChanged
        // If rbRout is selected for a reset or log, then the counters cannot be selected.
        if ((rbReset.isSelected() || rbLog.isSelected()) && rbRout.isSelected()) {
            chkCounters.setEnabled(false);
        } else {
            chkCounters.setEnabled(true);
        }
    }//GEN-LAST:event_rbRoutItemStateChanged
    
    /**
     * Adds a power of two for each ticked box, with channel n adding 2 to the power n - 1.
     * Example: channels 1, 3 and 9 give 1 + 4 + 256 = 261. It runs on every check and uncheck,
     * including the programmatic ones from loadAction and enableRbRout, which keeps the hidden
     * field in step with the boxes.
     */
    private void channelSelected(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_channelSelected
        int val = 0;
        
        if (chkChannel1.isSelected()) {
            val++;
        }
        if (chkChannel2.isSelected()) {
            val += 2;
        }
        if (chkChannel3.isSelected()) {
            val += 4;
        }
        if (chkChannel4.isSelected()) {
            val += 8;
        }
        if (chkChannel5.isSelected()) {
            val += 16;
        }
        if (chkChannel6.isSelected()) {
            val += 32;
        }
        if (chkChannel7.isSelected()) {
            val += 64;
        }
        if (chkChannel8.isSelected()) {
            val += 128;
        }
        if (chkChannel9.isSelected()) {
            val += 256;
        }
        if (chkChannel10.isSelected()) {
            val += 512;
        }
        if (chkChannel11.isSelected()) {
            val += 1024;
        }
        if (chkChannel12.isSelected()) {
            val += 2048;
        }
        if (chkChannel13.isSelected()) {
            val += 4096;
        }
        if (chkChannel14.isSelected()) {
            val += 8192;
        }
        if (chkChannel15.isSelected()) {
            val += 16384;
        }
        if (chkChannel16.isSelected()) {
            val += 32768;
        }
                
        txtChannelNumber.setText(String.valueOf(val));
        
        // The field now holds a bitmask rather than a channel number, so the mask flag is turned
        // on, which makes getChannelString write -mask and accept values above 8.
        chkMask.setSelected(true);
    }//GEN-LAST:event_channelSelected
    
    private void actionSelected(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_actionSelected
        rbAction.setSelected(true);
    }//GEN-LAST:event_actionSelected
    
    /**
     * Switching from Pulse Lo to Pulse Hi first deselects Lo, which disables the time box, and
     * then selects Hi, which enables it again, so the box ends up enabled.
     */
    private void pulseSelected(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_pulseSelected
        rbAction.setSelected(true);
        txtPulseTime.setEnabled(((JRadioButton) evt.getSource()).isSelected());
    }//GEN-LAST:event_pulseSelected
    
    /**
     * Shows the reset option boxes inside the ActionReset card. Like the other category handlers,
     * it also runs on deselection, after which the next category's handler shows its own card.
     */
    private void rbResetItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbResetItemStateChanged
        ((CardLayout) cardLevel2.getLayout()).show(cardLevel2, "Reset");
        ((CardLayout) pnlActionProperties.getLayout()).show(pnlActionProperties, "ActionReset");
        // States is greyed out while Reset is selected and enabled again once another category is
        // chosen.
        chkStates.setEnabled(!rbReset.isSelected());
        
        if (rbReset.isSelected() && rbRout.isSelected()) {
            chkCounters.setEnabled(false);
        } else {
            chkCounters.setEnabled(true);
        }
        
    }//GEN-LAST:event_rbResetItemStateChanged
    
    /**
     * On selection this shows the control verbs, disables DIN and selects ROUT, which fires ROUT's
     * own handler, before the ROUT and channel 9 to 16 rules are applied. On deselection DIN
     * becomes enabled again, and Counters is cleared in both cases, so switching to Reset starts
     * with it unticked.
     */
    private void rbActionItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbActionItemStateChanged
        ((CardLayout) cardLevel2.getLayout()).show(cardLevel2, "Action");
        ((CardLayout) pnlActionProperties.getLayout()).show(pnlActionProperties, "ActionReset");
        rbDin.setEnabled(!rbAction.isSelected());
        rbRout.setSelected(rbAction.isSelected());
        chkCounters.setSelected(false);
        enableRbRout();
    }//GEN-LAST:event_rbActionItemStateChanged
    
    /**
     * Shows the Email card and leaves the inner card on Action.
     */
    private void rbEmailItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbEmailItemStateChanged
        ((CardLayout) cardLevel2.getLayout()).show(cardLevel2, "Action");
        ((CardLayout) pnlActionProperties.getLayout()).show(pnlActionProperties, "Email");
    }//GEN-LAST:event_rbEmailItemStateChanged
    
    /**
     * Log's file fields follow its selection: enabled while Log is selected, and disabled again
     * when another category is picked.
     */
    private void rbLogItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbLogItemStateChanged
        ((CardLayout) pnlActionProperties.getLayout()).show(pnlActionProperties, "Logger");
        txtFileName.setEnabled(rbLog.isSelected());
        txtFileMaxSize.setEnabled(rbLog.isSelected());
        
        if (rbLog.isSelected() && rbRout.isSelected()) {
            chkCounters.setEnabled(false);
        } else {
            chkCounters.setEnabled(true);
        }
        
    }//GEN-LAST:event_rbLogItemStateChanged
    
    /**
     * Builds the channel part of the action (optional mask flag, DIN or ROUT and
     * the channel number), throwing an exception if the selection is invalid.
     */
    private String getChannelString() throws Exception {
        // Produces an optional -mask, then din or rout, then the field's number, for example -mask
        // rout 261. Only the I/O selection and the number are checked here; the caller joins the
        // result to the verb.
        String str = new String();
        
        if (buttonGroupIO.getSelection() == null) {
            throw new Exception("Neither DIN or ROUT are selected");
        }
        
        // The field must be a number from 0 to 65535, sixteen bits for sixteen channels.
        // Non-numeric text makes parseInt throw NumberFormatException, and its message is what the
        // user then sees.
        if (txtChannelNumber.getText().equals("") || Integer.parseInt(txtChannelNumber.getText()) < 0 || Integer.parseInt(txtChannelNumber.getText()) > 65535) {
            throw new Exception("Invalid channel number");
        }
        
        // Without the mask flag the number names a single channel, so it may not exceed 8; with
        // the flag, any 16-bit mask passes.
        if (!chkMask.isSelected() && Integer.parseInt(txtChannelNumber.getText()) > 8) {
            throw new Exception("Mask is not selected and the channel number exceeds the channels on the JNIOR");
        }
        
        if (chkMask.isSelected()) {
            str += "-mask ";
        }
        
        // The null check above guarantees one of the two is selected, so anything other than DIN
        // is ROUT.
        if (rbDin.isSelected()) {
            str += "din ";
        } else {
            str += "rout ";
        }
        
        str += txtChannelNumber.getText();

        return str;
    }
    
    /**
     * Closes only when saveAction succeeds; on failure its message box has already been shown and
     * the dialog stays open.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        if (saveAction()) {
            doClose(RET_OK);
        }
    }//GEN-LAST:event_okButtonActionPerformed
    
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Cancel leaves newAction as the last successful save left it, or null if there was none.
        doClose(RET_CANCEL);
    }//GEN-LAST:event_cancelButtonActionPerformed
    
    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        doClose(RET_CANCEL);
    }//GEN-LAST:event_closeDialog
    
private void rbActionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbActionActionPerformed
}//GEN-LAST:event_rbActionActionPerformed
    
    /**
     * Hiding the dialog releases a caller blocked in setVisible(true) on a modal dialog. The
     * status is set first, so that caller reads the right value from getReturnStatus.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        // The email combo leaves the panel's shared profile model, which would otherwise keep
        // this closed dialog as one of its listeners.
        cmbEmail.setModel(new javax.swing.DefaultComboBoxModel());
        // dispose frees the native window resources; the Java fields, including newAction and
        // returnStatus, can still be read afterwards.
        dispose();
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone launcher: builds the dialog on the event dispatch thread, as Swing requires,
        // with a new frame and a new TaskManagerPanel supplying the profile model.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                ActionDialog dialog = new ActionDialog(new javax.swing.JFrame(), true, new TaskManagerPanel());
                dialog.setVisible(true);
            }
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupAction;
    /**
     * Holds DIN and ROUT; a null selection makes getChannelString refuse the action.
     */
    private javax.swing.ButtonGroup buttonGroupIO;
    /**
     * Holds the five category radios; a null getSelection is how saveAction detects that no
     * category was chosen.
     */
    private javax.swing.ButtonGroup buttonGroupMain;
    private javax.swing.JButton cancelButton;
    /**
     * Inner card panel that switches between the control verbs and the reset options above the
     * shared channel selector.
     */
    private javax.swing.JPanel cardLevel2;
    private javax.swing.JCheckBox chkAlarmStates;
    /**
     * Channel boxes 1 to 16 map to bits 0 to 15 of the mask, both in channelSelected and in
     * loadAction.
     */
    private javax.swing.JCheckBox chkChannel1;
    private javax.swing.JCheckBox chkChannel10;
    private javax.swing.JCheckBox chkChannel11;
    private javax.swing.JCheckBox chkChannel12;
    private javax.swing.JCheckBox chkChannel13;
    private javax.swing.JCheckBox chkChannel14;
    private javax.swing.JCheckBox chkChannel15;
    private javax.swing.JCheckBox chkChannel16;
    private javax.swing.JCheckBox chkChannel2;
    private javax.swing.JCheckBox chkChannel3;
    private javax.swing.JCheckBox chkChannel4;
    private javax.swing.JCheckBox chkChannel5;
    private javax.swing.JCheckBox chkChannel6;
    private javax.swing.JCheckBox chkChannel7;
    private javax.swing.JCheckBox chkChannel8;
    private javax.swing.JCheckBox chkChannel9;
    private javax.swing.JCheckBox chkCounters;
    private javax.swing.JCheckBox chkLatches;
    /**
     * Hidden; ticked by channelSelected and by loadAction when the string contains mask, and read
     * by getChannelString.
     */
    private javax.swing.JCheckBox chkMask;
    private javax.swing.JCheckBox chkStates;
    private javax.swing.JCheckBox chkUsageMeters;
    /**
     * Profile combo that shares the panel's model until doClose replaces it with an empty one.
     */
    private javax.swing.JComboBox cmbEmail;
    private javax.swing.JComboBox combDeviceSelect;
    private javax.swing.JComboBox combIOSelect;
    private javax.swing.JComboBox combLocationSelect;
    private javax.swing.JCheckBox delayChk;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel21;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel27;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel31;
    private javax.swing.JPanel jPanel32;
    private javax.swing.JPanel jPanel33;
    private javax.swing.JPanel jPanel38;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel panelAction;
    private javax.swing.JPanel panelEmail;
    private javax.swing.JPanel panelIOselect;
    private javax.swing.JPanel panelReset;
    private javax.swing.JPanel pnlActionProperties;
    private javax.swing.JPanel pnlActionType;
    private javax.swing.JPanel pnlAnalog;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JPanel pnlContent;
    private javax.swing.JPanel pnlIo;
    private javax.swing.JPanel pnlIoNorth;
    private javax.swing.JPanel pnlLog;
    private javax.swing.JPanel pnlSelectTypeTitle;
    private javax.swing.JPanel pnlTypes;
    private javax.swing.JRadioButton rbAction;
    private javax.swing.JRadioButton rbAnalog;
    private javax.swing.JRadioButton rbClose;
    private javax.swing.JRadioButton rbDin;
    private javax.swing.JRadioButton rbEmail;
    private javax.swing.JRadioButton rbLog;
    private javax.swing.JRadioButton rbOpen;
    private javax.swing.JRadioButton rbPulseHi;
    private javax.swing.JRadioButton rbPulseLo;
    private javax.swing.JRadioButton rbReset;
    private javax.swing.JRadioButton rbRout;
    private javax.swing.JRadioButton rbToggle;
    /**
     * Hidden; holds the mask or single channel number that getChannelString writes after din or
     * rout.
     */
    private javax.swing.JTextField txtChannelNumber;
    private javax.swing.JTextField txtDelay;
    private javax.swing.JTextField txtFileMaxSize;
    private javax.swing.JTextField txtFileName;
    private javax.swing.JTextArea txtFormat;
    private javax.swing.JTextArea txtLogHelp;
    private javax.swing.JTextField txtPulseTime;
    /**
     * Analog value in display units; saveAction stores it multiplied by 1000 and rounded.
     */
    private javax.swing.JTextField txtValue;
    // End of variables declaration//GEN-END:variables
}
