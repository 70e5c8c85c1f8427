/*
 * Builds a Swing panel that connects to a device through a JniorSession, logs in, and lets the
 * user list, add, edit, remove and save scheduled tasks kept under the registry folder
 * Schedule/Events. Connection and login callbacks drive the flow. A successful connection
 * subscribes to a debug key and then either logs in with an empty user name and password or opens
 * a login dialog. A successful administrator login subscribes to the active-task and version keys,
 * then loads the task list and the email profiles. Selecting a list entry loads that task on a
 * worker thread and hands it to the EventProperties editor on the event thread; the editor's
 * change callbacks switch the save and cancel buttons, which later act as the "edits pending"
 * flag. A main method hosts one panel per host in the tabs of a frame.
 */
package GarnoLia;

import JniorProtocol.Exceptions.CommandTimeoutException;
import JniorProtocol.Exceptions.NotLoggedInException;
import JniorProtocol.Exceptions.NotYetConnectedException;
import JniorProtocol.Helpers.Boolean2;
import JniorProtocol.Helpers.Debug.Debug;
import JniorProtocol.Helpers.Dialogs.LoginDialog;
import JniorProtocol.Helpers.Effects.BlurPane;
import JniorProtocol.JniorSession;
import JniorProtocol.Listeners.ConnectionListener;
import JniorProtocol.Listeners.LoginListener;
import JniorProtocol.Listeners.RegistryListener;
import JniorProtocol.Properties.ConnectionProperties;
import JniorProtocol.Properties.LoginProperties;
import JniorProtocol.Registry.Registry;
import JniorProtocol.Registry.RegistryKey;
import JniorProtocol.Registry.RegistryRequest;

import GarnoLia.Event.EventData;
import GarnoLia.Event.EventDataFormListener;
import GarnoLia.Event.EventProperties;
import GarnoLia.General.AssemblyInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Date;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the editor's change listener, through onChange and onUndoChanges, and as the registry
 * listener for the two keys subscribed after login.
 */
public class TaskManagerPanel extends JniorProtocolWrapper implements EventDataFormListener, RegistryListener {

    /**
     * Passed to RunningStatus as the name it reports under.
     */
    private static final String APP_NAME = "Task";
    private static final String TITLE = "Task Manager";
    /**
     * Read once when the class loads and shown after the device's own version in lblVersion.
     */
    private static final String VERSION = AssemblyInfo.getVersion();
    private static final Color INTEG_RED = new Color(216, 30, 5);
    /**
     * Chooses where connection messages go: the main status line when false, the sub-status line
     * when true. A successful connection resets it to false.
     */
    private boolean m_rebooting = false;
    // Things that are on the Screen.
    Hashtable eventsHash = new Hashtable();
    /**
     * Backs lvwEvents. loadSchedule rebuilds it from the registry, and addEvent appends to it.
     */
    DefaultComboBoxModel modelEventNames = new DefaultComboBoxModel();
    EventProperties eventProperties;
    // Drop Down list values for dropdown boxes.
    public DefaultComboBoxModel model_profile = new DefaultComboBoxModel(new Object[]{"<default>"});
    private Connection m_connection = new Connection();
    private Login m_login = new Login();
    /**
     * loadSchedule sets it to false just before testing it, so that method clears the model on
     * every call.
     */
    private boolean listClear = false;
    /** The list entry whose task the editor holds. */
    private Object prevSelected;
    /** Set while the selection is put back on prevSelected, which loads nothing. */
    private boolean restoringSelection = false;
    /**
     * Status widget added to pnlStatus. Its watchdog monitoring starts on each successful
     * connection.
     */
    private RunningStatus runningStatus = null;
    /**
     * Set by close so that a later connection-lost callback leaves the screen alone.
     */
    public boolean closed = false;
    /**
     * When true, a lost connection removes this panel from its parent instead of reporting the
     * loss.
     */
    public boolean m_clientCancel = false;
    /**
     * Held while registry folders are listed and the list or profiles are rebuilt, so loadSchedule
     * and loadEmailProfiles never interleave their requests.
     */
    private Object listRegistryLock = new Object();
    private JButton btnCancelChanges;
    private JButton btnSaveChanges;
    private JButton buttonAddEvent;
    private JButton buttonRefreshList;
    private JButton buttonRemoveEvent;
    private JLabel jLabel1;
    private JLabel jLabel13;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel21;
    private JPanel jPanel25;
    private JPanel jPanel28;
    private JPanel jPanel3;
    private JPanel jPanel34;
    private JPanel jPanel39;
    private JPanel jPanel5;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JScrollPane jScrollPane3;
    public JLabel lblStatus;
    private JLabel lblVersion;
    private JList lvwEvents;
    private JPanel panelSelectEvent;
    private JPanel pnlStatus;
    private JLabel txtActiveEvents;
    private JLabel txtTitle;

    /** Creates new form TaskManagerPanel
     */
    public TaskManagerPanel() {
        // The layout must be built before the editor card and the status widget are added to
        // containers it creates.
        initComponents();
        this.txtTitle.setForeground(INTEG_RED);
        this.txtActiveEvents.setForeground(INTEG_RED);

        // The editor receives this panel, and it reports edits back through onChange and
        // onUndoChanges.
        this.eventProperties = new EventProperties(this);
        this.eventProperties.setChangeListener(this);
        // The editor becomes the "EditEvent" card beside the "SelectTask" card built in
        // initComponents. The SelectTask card stays in front until a task is picked.
        this.panelSelectEvent.add(this.eventProperties, "EditEvent");
        this.eventProperties.setVisible(false);
        ((CardLayout) this.panelSelectEvent.getLayout()).show(this.panelSelectEvent, "SelectTask");

        // Added without constraints to the GridBagLayout that initComponents gives pnlStatus,
        // after lblStatus and lblVersion.
        this.runningStatus = new RunningStatus(this, APP_NAME);
        this.pnlStatus.add(this.runningStatus);
    }

    /**
     * Opens a modal login dialog. An accepted dialog sends the login, and the result comes back
     * through m_login. A cancelled dialog turns the sub-status label into a link that calls this
     * method again. Any exception is printed and ends the attempt.
     */
    private void promptForLogin() {
        this.m_details.setStatusText("Prompting for Login");

        try {
            // The dialog needs a Frame or Dialog owner, so the window holding this panel is used.
            // Any owner that is not a Frame takes the Dialog branch.
            final Window wnd = SwingUtilities.getWindowAncestor(this);
            LoginDialog login = null;

            if (wnd instanceof Frame) {
                login = new LoginDialog((Frame) wnd, true);
            } else {
                login = new LoginDialog((Dialog) wnd, true);
            }

            login.centerParent();
            login.setVisible(true);

            // Any result other than the dialog's accept value counts as a cancel.
            if (login.getResult() == LoginDialog.RESULT_OK) {
                LoginProperties loginProps = new LoginProperties(login.getUsername(), login.getPassword());
                try {
                    // The outcome arrives later in Login.onLoginSuccess or onLoginFailed, not as a
                    // return value.
                    m_session.login(loginProps, this.m_login);
                } catch (NotYetConnectedException e) {
                    e.printStackTrace();
                }
            } else {
                this.m_details.setStatusText("Login Canceled by User");
                this.m_details.setSubStatusText("Click here to Login");

                // Strips every mouse listener first, so repeated cancels leave exactly one click
                // handler and one click opens one dialog.
                while (this.m_details.lblSubStatus.getMouseListeners().length > 0) {
                    this.m_details.lblSubStatus.removeMouseListener(this.m_details.lblSubStatus.getMouseListeners()[0]);
                }

                this.m_details.lblSubStatus.addMouseListener(new MouseAdapter() {

                    public void mouseClicked(MouseEvent e) {
                        promptForLogin();
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the host and port in the session and registers m_connection for its connection
     * callbacks. main calls this before startConnection.
     */
    public void setConnection(String host, int port) {
        // Create the connection properties for our jnior client to use
        ConnectionProperties connProps = new ConnectionProperties(host, port);

        // Set this connection properties in the jnior session
        m_session.setConnectionProperties(connProps);

        // add a connection listener
        m_session.addConnectionListener(m_connection);

    }

    public void setCodebase(String host) {
        m_session.setCodebase(host);

    }

    /**
     * Covers the panel with a blur glass pane showing the status details, then connects on a new
     * thread. SwingUtilities.getRootPane returns null for a panel that is not yet in a window, so
     * the panel must be added first, as main does with addTab before calling this.
     */
    public void startConnection() {
        this.m_details.setStatusText("Connecting...");

        final JRootPane pane = SwingUtilities.getRootPane(this);
        this.m_blur = new BlurPane(this, m_details);
        pane.setGlassPane(m_blur);

        this.m_blur.setVisible(true);

        // connect in a seperate thread;
        Thread t = new Thread(new Runnable() {

            public void run() {
                m_session.setDisplayPackets(false);
                m_session.connect();

            }
        });

        t.start();
    }

    /**
     * Marks the panel closed before disconnecting, so the connection-lost callback that follows is
     * ignored. An IOException from disconnect is only printed.
     */
    public void close() {
        try {
            closed = true;
            Debug.log("Window Closed, Disconnecting.");
            System.out.println(new Date().toString() + " - Window Closed, Disconnecting.\n");
            m_session.disconnect();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the Email registry folder and adds each sub-folder name as a profile. Entries ending
     * in '/' count as sub-folders and lose that slash, so "Alerts/" becomes "Alerts", while plain
     * keys are skipped. If listing throws, the error is printed and no profiles are added.
     */
    public void loadEmailProfiles() {
        Registry reg = m_session.getRegistryInstance();


        String[] profiles = null;

        try {
            synchronized (this.listRegistryLock) {
                profiles = reg.listRegistry("Email", true);

                for (int i = 0; i < profiles.length; i++) {
                    if (profiles[i].charAt(profiles[i].length() - 1) == '/') {
                        addProfile(profiles[i].substring(0, profiles[i].length() - 1));
                    }
                }
            }
        } catch (NotYetConnectedException e) {
            e.printStackTrace();
        } catch (CommandTimeoutException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the task list from the sub-entries of Schedule/Events, recreating an EventData for
     * each entry, then tries to reselect the entry that was selected before. If listing fails,
     * events stays null, so the list is left empty and the model is not set again.
     */
    private void loadSchedule() {
        System.out.println("Requesting Events");
        String[] events = null;

        synchronized (this.listRegistryLock) {

            try {
                // The error cases below only print and leave events null. The clearing step still
                // runs.
                events = m_session.getRegistryInstance().listRegistry("Schedule/Events", true);

            } catch (NotYetConnectedException e) {
                e.printStackTrace();
            } catch (CommandTimeoutException e) {
                e.printStackTrace();
            }

            this.listClear = false;
            Object sel = null;
            // sel is read only while the model has a selected item. DefaultComboBoxModel sets one
            // when its first element is added, so an empty model skips this.
            if (this.modelEventNames.getSelectedItem() != null) {
                sel = this.lvwEvents.getSelectedValue();
            }

            if (!this.listClear) {
                this.modelEventNames.removeAllElements();
                listClear = true;

            }

            if (events != null) {
                for (int i = 0; i < events.length; i++) {

                    // Every slash is removed, not only the trailing one: "Backup/" becomes
                    // "Backup", and "a/b/" would become "ab".
                    addEvent(events[i].replaceAll("/", ""));

                }

                this.lvwEvents.setModel(this.modelEventNames);

            }

            if (sel != null) {
                // Reselecting by value fires lvwEventsValueChanged, which reloads that task. If
                // the name is gone after the refresh, nothing is selected.
                this.lvwEvents.setSelectedValue(sel, true);
            }
        }
    }

    /**
     * Returns the cached EventData for the name, or a new one when the name is not cached, after
     * calling get on it. Only the selection handler calls this, from a worker thread.
     */
    private EventData loadEventData(String name) {
        EventData event = (EventData) this.eventsHash.get(name);
        if (event == null) {
            event = new EventData(this, name);

        }
        event.get();
        return event;
    }

    /**
     * Does nothing for a name missing from eventsHash. Otherwise it deletes the registry folder
     * Schedule/Events/<name>, and removes the hash entry only if that call did not throw. It does
     * not touch the list model; the caller does that.
     */
    private void removeEvent(String name) {

        EventData event = (EventData) this.eventsHash.get(name);
        if (event == null) {
            return;
        }
        try {
            m_session.getRegistryInstance().removeFolder("Schedule/Events/" + event.name);
            this.eventsHash.remove(event.name);
        } catch (CommandTimeoutException e) {
            e.printStackTrace();
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        } catch (NotYetConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the name to the cache and the list only, with no registry write. A repeated name
     * replaces the EventData in eventsHash, while the list model gains a second entry with that
     * name.
     */
    private void addEvent(String name) {
        System.out.println("Add Event " + name);
        EventData event = new EventData(this, name);
        this.eventsHash.put(name, event);
        this.modelEventNames.addElement(name);

    }

    /**
     * Linear scan comparing toString values, so a name is appended only when no existing entry
     * matches it exactly. The scan keeps going after a match.
     */
    private void addProfile(String profile) {
        // Check if the Profile exists in the combobox.. add it if it does not exist.
        boolean exists = false;

        for (int i = 0; i < this.model_profile.getSize(); i++) {

            if (this.model_profile.getElementAt(i).toString().equals(profile)) {
                exists = true;

            }
        }

        if (!exists) {
            this.model_profile.addElement(profile);

        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        jPanel39 = new JPanel();
        panelSelectEvent = new JPanel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jPanel10 = new JPanel();
        jPanel28 = new JPanel();
        txtTitle = new JLabel();
        jPanel21 = new JPanel();
        jPanel25 = new JPanel();
        jLabel13 = new JLabel();
        txtActiveEvents = new JLabel();
        jPanel5 = new JPanel();
        jPanel7 = new JPanel();
        buttonAddEvent = new JButton();
        buttonRemoveEvent = new JButton();
        buttonRefreshList = new JButton();
        jPanel8 = new JPanel();
        btnSaveChanges = new JButton();
        btnCancelChanges = new JButton();
        jPanel3 = new JPanel();
        jPanel34 = new JPanel();
        jScrollPane3 = new JScrollPane();
        lvwEvents = new JList();
        pnlStatus = new JPanel();
        lblStatus = new JLabel();
        lblVersion = new JLabel();

        //======== this ========
        setBorder(BorderFactory.createLineBorder(new Color(102, 102, 102)));
        setLayout(new BorderLayout());

        //======== jPanel39 ========
        {
            jPanel39.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            jPanel39.setLayout(new BorderLayout());

            //======== panelSelectEvent ========
            {
                // Cards are switched by name. "SelectTask" is added below, and "EditEvent" is
                // added by the constructor.
                panelSelectEvent.setLayout(new CardLayout());

                //======== jPanel1 ========
                {
                    jPanel1.setLayout(new BorderLayout());

                    //---- jLabel1 ----
                    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
                    // Text of the "SelectTask" card, shown whenever no task is being edited.
                    jLabel1.setText("Please Select a Task");
                    jPanel1.add(jLabel1, BorderLayout.CENTER);
                }
                panelSelectEvent.add(jPanel1, "SelectTask");
            }
            jPanel39.add(panelSelectEvent, BorderLayout.CENTER);

            //======== jPanel10 ========
            {
                jPanel10.setLayout(new BorderLayout());

                //======== jPanel28 ========
                {
                    jPanel28.setLayout(new BorderLayout());

                    //---- txtTitle ----
                    txtTitle.setFont(new Font("MS Sans Serif", Font.PLAIN, 18));
                    txtTitle.setForeground(INTEG_RED);
                    txtTitle.setHorizontalAlignment(SwingConstants.CENTER);
                    txtTitle.setText("Task Manager");
                    jPanel28.add(txtTitle, BorderLayout.CENTER);

                    //======== jPanel21 ========
                    {
                        jPanel21.setBorder(BorderFactory.createEmptyBorder(10, 3, 0, 3));
                        jPanel21.setLayout(new BoxLayout(jPanel21, BoxLayout.Y_AXIS));

                        //======== jPanel25 ========
                        {
                            jPanel25.setLayout(new BorderLayout());

                            //---- jLabel13 ----
                            jLabel13.setText("Todays Tasks: ");
                            jPanel25.add(jLabel13, BorderLayout.WEST);
                            // Filled by onRegistryKeyReceived from the Schedule/$Active key.
                            jPanel25.add(txtActiveEvents, BorderLayout.CENTER);
                        }
                        jPanel21.add(jPanel25);
                    }
                    jPanel28.add(jPanel21, BorderLayout.SOUTH);
                }
                jPanel10.add(jPanel28, BorderLayout.CENTER);
            }
            jPanel39.add(jPanel10, BorderLayout.NORTH);

            //======== jPanel5 ========
            {
                jPanel5.setLayout(new BorderLayout());

                //======== jPanel7 ========
                {

                    //---- buttonAddEvent ----
                    buttonAddEvent.setBackground(new Color(200, 200, 200));
                    buttonAddEvent.setText("Add Task");
                    buttonAddEvent.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            buttonAddEventActionPerformed(e);
                        }
                    });
                    jPanel7.add(buttonAddEvent);

                    //---- buttonRemoveEvent ----
                    buttonRemoveEvent.setBackground(new Color(200, 200, 200));
                    buttonRemoveEvent.setText("Remove Task");
                    // Enabled by the selection handler only while a list entry is selected.
                    buttonRemoveEvent.setEnabled(false);
                    buttonRemoveEvent.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            buttonRemoveEventActionPerformed(e);
                        }
                    });
                    jPanel7.add(buttonRemoveEvent);

                    //---- buttonRefreshList ----
                    buttonRefreshList.setBackground(new Color(200, 200, 200));
                    buttonRefreshList.setText("Refresh Task List");
                    buttonRefreshList.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            buttonRefreshListActionPerformed(e);
                        }
                    });
                    jPanel7.add(buttonRefreshList);
                }
                jPanel5.add(jPanel7, BorderLayout.WEST);

                //======== jPanel8 ========
                {

                    //---- btnSaveChanges ----
                    btnSaveChanges.setBackground(new Color(200, 200, 200));
                    btnSaveChanges.setText("Save Changes");
                    // Save and cancel stay disabled until the editor reports an edit through
                    // onChange. Their enabled state is also the "edits pending" test in the
                    // selection handler.
                    btnSaveChanges.setEnabled(false);
                    btnSaveChanges.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            btnSaveChangesActionPerformed(e);
                        }
                    });
                    jPanel8.add(btnSaveChanges);

                    //---- btnCancelChanges ----
                    btnCancelChanges.setBackground(new Color(200, 200, 200));
                    btnCancelChanges.setText("Cancel Changes");
                    btnCancelChanges.setEnabled(false);
                    btnCancelChanges.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            btnCancelChangesActionPerformed(e);
                        }
                    });
                    jPanel8.add(btnCancelChanges);
                }
                jPanel5.add(jPanel8, BorderLayout.EAST);
            }
            jPanel39.add(jPanel5, BorderLayout.SOUTH);

            //======== jPanel3 ========
            {
                jPanel3.setLayout(new BorderLayout());

                //======== jPanel34 ========
                {
                    jPanel34.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createEmptyBorder(5, 5, 5, 5),
                            BorderFactory.createTitledBorder("Tasks")));
                    // Caps the task column's width so the editor card takes the rest of the space.
                    jPanel34.setMaximumSize(new Dimension(178, Integer.MAX_VALUE));
                    jPanel34.setPreferredSize(new Dimension(170, 166));
                    jPanel34.setLayout(new BorderLayout());

                    //======== jScrollPane3 ========
                    {
                        jScrollPane3.setViewportBorder(new LineBorder(new Color(0, 0, 0), 1, true));
                        jScrollPane3.setOpaque(false);
                        jScrollPane3.setPreferredSize(new Dimension(150, 130));

                        //---- lvwEvents ----
                        lvwEvents.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
                        // Single selection means getSelectedValue always names the one task being
                        // loaded.
                        lvwEvents.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        lvwEvents.setMaximumSize(new Dimension(150, 2));
                        lvwEvents.setMinimumSize(new Dimension(150, 2));
                        lvwEvents.addListSelectionListener(new ListSelectionListener() {
                            public void valueChanged(ListSelectionEvent e) {
                                lvwEventsValueChanged(e);
                            }
                        });
                        jScrollPane3.setViewportView(lvwEvents);
                    }
                    jPanel34.add(jScrollPane3, BorderLayout.CENTER);
                }
                jPanel3.add(jPanel34, BorderLayout.CENTER);
            }
            jPanel39.add(jPanel3, BorderLayout.WEST);
        }
        add(jPanel39, BorderLayout.CENTER);

        //======== pnlStatus ========
        {
            pnlStatus.setPreferredSize(new Dimension(107, 22));
            // lblStatus has weightx 1 and fill BOTH, so it takes all spare width. lblVersion keeps
            // its fixed 300-pixel width at the right.
            pnlStatus.setLayout(new GridBagLayout());

            //---- lblStatus ----
            lblStatus.setText(" ");
            lblStatus.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            lblStatus.setMinimumSize(new Dimension(7, 20));
            lblStatus.setPreferredSize(new Dimension(7, 20));
            GridBagConstraints statusConstraints = new GridBagConstraints();
            statusConstraints.fill = GridBagConstraints.BOTH;
            statusConstraints.weightx = 1.0;
            pnlStatus.add(lblStatus, statusConstraints);

            //---- lblVersion ----
            lblVersion.setHorizontalAlignment(SwingConstants.CENTER);
            lblVersion.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            lblVersion.setMinimumSize(new Dimension(300, 18));
            lblVersion.setPreferredSize(new Dimension(300, 20));
            GridBagConstraints versionConstraints = new GridBagConstraints();
            versionConstraints.fill = GridBagConstraints.VERTICAL;
            pnlStatus.add(lblVersion, versionConstraints);
        }
        add(pnlStatus, BorderLayout.SOUTH);
    }//GEN-END:initComponents

    /**
     * Shows the blur, then queues loadSchedule as a later event-thread task that hides the blur
     * when it finishes. The editor is replaced by the SelectTask card right away, before the
     * reload runs.
     */
    private void buttonRefreshListActionPerformed(ActionEvent e) {//GEN-FIRST:event_buttonRefreshListActionPerformed
        this.m_details.setStatusText("Refreshing the Task list");
        this.m_blur.setVisible(true);

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                loadSchedule();
                m_blur.setVisible(false);
            }
        });

        ((CardLayout) this.panelSelectEvent.getLayout()).show(this.panelSelectEvent, "SelectTask");
    }

    /**
     * Asks for confirmation, then on the event thread: shows the SelectTask card, deletes the
     * task's registry folder, drops the name from the list, re-lists tasks from the registry, and
     * writes the reload flag. The name is captured before the dialog so the queued work does not
     * depend on the selection at that point.
     */
    private void buttonRemoveEventActionPerformed(ActionEvent e) {//GEN-FIRST:event_buttonRemoveEventActionPerformed
        final Object selected = this.lvwEvents.getSelectedValue();
        if (selected == null) {
            return;
        }
        final String name = selected.toString();


        // Any answer other than OK, including closing the dialog, leaves everything unchanged.
        int rc = JOptionPane.showConfirmDialog(this, "Are you usure you want to delete the selected event?", "Confirm Delete", JOptionPane.OK_CANCEL_OPTION);

        if (rc == JOptionPane.OK_OPTION) {
            this.m_details.setStatusText("Removing Event");
            this.m_blur.setVisible(true);

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    ((CardLayout) panelSelectEvent.getLayout()).show(panelSelectEvent, "SelectTask");
                    removeEvent(name);

                    modelEventNames.removeElement(name);
                    lvwEvents.setModel(modelEventNames);

                    // Re-reading the list keeps the screen matching the registry even if the
                    // folder removal failed.
                    loadSchedule();
                    taskReloadSchedule();
                    m_blur.setVisible(false);
                }
            });
        }
    }//GEN-LAST:event_buttonRemoveEventActionPerformed

    /**
     * Saving is left entirely to the editor.
     */
    private void btnSaveChangesActionPerformed(ActionEvent e) {//GEN-FIRST:event_btnSaveChangesActionPerformed
        this.eventProperties.saveEventData();
    }//GEN-LAST:event_btnSaveChangesActionPerformed

    /**
     * Writes the string true to Schedule/$ReloadSchedule after a task is removed. Each failure is
     * only printed.
     */
    private void taskReloadSchedule() {
        try {
            this.m_session.getRegistryInstance().writeRegistry("Schedule/$ReloadSchedule", "true");
        } catch (CommandTimeoutException e) {
            e.printStackTrace();
        } catch (NotYetConnectedException e) {
            e.printStackTrace();
        } catch (NotLoggedInException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the editor's no-argument displayScheduleData to redisplay its data.
     */
    private void btnCancelChangesActionPerformed(ActionEvent e) {//GEN-FIRST:event_btnCancelChangesActionPerformed
        this.eventProperties.displayScheduleData();
    }//GEN-LAST:event_btnCancelChangesActionPerformed

    /**
     * Loads the newly selected task off the event thread. It fills the editor only if the task was
     * read and no unsaved edits remain; otherwise it puts the selection back on prevSelected.
     */
    private void lvwEventsValueChanged(ListSelectionEvent e) {//GEN-FIRST:event_lvwEventsValueChanged
        // Skips drag updates, and also the event caused by putting the selection back, so a
        // restore never starts another load.
        if (e.getValueIsAdjusting() || restoringSelection) {
            return;
        }

        final JList list = (JList) e.getSource();
        final Object selected = list.getSelectedValue();
        this.buttonRemoveEvent.setEnabled(selected != null);

        if (selected == null) {
            return;
        }

        final String eventName = selected.toString();
        // An empty name, which the add dialog allows, is never loaded.
        if (eventName.equals("")) {
            return;
        }

        ((CardLayout) this.panelSelectEvent.getLayout()).show(this.panelSelectEvent, "EditEvent");
        this.m_details.setStatusText("Updating...");
        this.m_blur.setVisible(true);

        Thread t = new Thread(new Runnable() {

            public void run() {
                final EventData event = loadEventData(eventName);

                // What follows changes Swing, so it runs on the event thread.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        // A later selection has a load of its own, which shows its task.
                        if (!selected.equals(list.getSelectedValue())) {
                            return;
                        }
                        m_blur.setVisible(false);

                        // A task that could not be read is not shown as if it held the device's
                        // values.
                        if (!event.isLoaded()) {
                            JOptionPane.showMessageDialog(TaskManagerPanel.this, "The task " + eventName + " could not be read.");
                        }
                        else if (btnSaveChanges.isEnabled()) {

                            // The dialog has yes, no and cancel. Closing it returns CLOSED_OPTION,
                            // which matches no case, so it acts like cancel: the edits stay and
                            // the selection goes back.
                            int rc = JOptionPane.showConfirmDialog(TaskManagerPanel.this, "Would you like to save the changes you made before continuing?");

                            switch (rc) {
                                case JOptionPane.YES_OPTION:
                                    eventProperties.saveEventData();

                                    break;
                                case JOptionPane.NO_OPTION:
                                    // Answering no discards the pending state, so the check below
                                    // passes and the new task replaces the edits.
                                    btnSaveChanges.setEnabled(false);
                                    btnCancelChanges.setEnabled(false);

                                    break;
                                case JOptionPane.CANCEL_OPTION:
                                    // Cancel keeps the edits, so the new task is not shown.
                                    break;

                            }
                        }

                        // This is checked again because the YES path saves, and the editor only
                        // takes the new task once it was read and no edits are pending.
                        if (event.isLoaded() && !btnSaveChanges.isEnabled()) {
                            // A selection cleared while the read was running leaves the editor
                            // unchanged.
                            if (list.getSelectedIndex() < 0) {
                                return;
                            }
                            // Remembered so a later refused switch can return the selection to
                            // this entry.
                            prevSelected = selected;
                            eventProperties.displayScheduleData((EventData) eventsHash.get(eventName));
                        } else {
                            // The editor keeps its task, and the selection goes back to it.
                            restoringSelection = true;
                            lvwEvents.setSelectedValue(prevSelected, true);
                            restoringSelection = false;
                        }
                    }
                });
            }
        });

        t.start();

    }//GEN-LAST:event_lvwEventsValueChanged

    /**
     * Adds a task name to the list only; nothing reaches the registry here. Cancelling the dialog
     * returns null and adds nothing. An empty name is still added, but selecting it loads nothing.
     */
    private void buttonAddEventActionPerformed(ActionEvent e) {//GEN-FIRST:event_buttonAddEventActionPerformed
        String eventName = JOptionPane.showInputDialog(null, "Enter a name for the event");

        if (eventName != null) {

            addEvent(eventName);

            this.lvwEvents.setModel(this.modelEventNames);
        }
    }//GEN-LAST:event_buttonAddEventActionPerformed

    /**
     * Runs a frame with one tab per host, each tab holding its own TaskManagerPanel and session.
     * All of the setup runs on the event thread.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                try {
                    final JFrame f = new JFrame("");
                    Container pane = f.getContentPane();
                    final JTabbedPane tabs = new JTabbedPane();
                    pane.add(tabs);

                    final TaskManagerPanel main = new TaskManagerPanel();

                    f.setSize(700, 625);
                    f.setVisible(true);
                    // Key presses on the tabs go to a CancelKeyListener bound to this first panel.
                    CancelKeyListener cl = new CancelKeyListener();
                    cl.main = main;
                    tabs.addKeyListener(cl);

                    f.addWindowListener(new WindowAdapter() {

                        public void windowOpened(WindowEvent e) {
                            // Modify this to the default ip address that you want to
                            // have connect to.

                            String hostName = "10.0.0.246";

                            // Prompt for the hostname
                            String input = JOptionPane.showInputDialog(f, "Host Name", hostName);

                            if (input != null) {
                                hostName = input;

                                // The tab is added before startConnection, because that method
                                // needs the panel's root pane.
                                tabs.addTab(hostName, main);

                                main.setCodebase("http://" + hostName + "/");
                                main.setConnection(hostName, 0);
                                main.startConnection();
                            }

                        }

                        // Closes every tab's panel so each session disconnects, then disposes the
                        // frame.
                        public void windowClosing(WindowEvent e) {
                            super.windowClosing(e);
                            // Every tab's panel disconnects, not only the first one.
                            for (int i = 0; i < tabs.getTabCount(); i++) {
                                ((TaskManagerPanel) tabs.getComponentAt(i)).close();
                            }
                            f.dispose();
                        }
                    });

                    // Right-clicking the tabs opens a menu with "New Tab" and, when any tab
                    // exists, "Close Tab".
                    tabs.addMouseListener(new MouseAdapter() {

                        public void mouseReleased(MouseEvent e) {
                            // X11 reports the popup trigger on the press, so the right button counts too.
                            if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                                JPopupMenu menu = new JPopupMenu();

                                if (tabs.getTabCount() > 0) {
                                    JMenuItem itemClose = new JMenuItem("Close Tab");
                                    itemClose.addActionListener(new ActionListener() {

                                        public void actionPerformed(ActionEvent e) {
                                            ((TaskManagerPanel) tabs.getSelectedComponent()).close();
                                            tabs.remove(tabs.getSelectedIndex());

                                        }
                                    });

                                    menu.add(itemClose);
                                }

                                JMenuItem item = new JMenuItem("New Tab");

                                item.addActionListener(new ActionListener() {

                                    public void actionPerformed(ActionEvent e) {
                                        // A cancelled dialog returns null. No title equals null,
                                        // so the loop falls through to the null test below.
                                        String ip = JOptionPane.showInputDialog(f, "IP Address", "");

                                        // Do not allow double tabs
                                        for (int i = 0; i < tabs.getTabCount(); i++) {
                                            // Titles are compared as exact strings, so a host
                                            // already shown in a tab is not opened twice.
                                            if (tabs.getTitleAt(i).equals(ip)) {
                                                return;

                                            }
                                        }
                                        if (ip != null) {
                                            TaskManagerPanel panel = new TaskManagerPanel();
                                            tabs.addTab(ip, panel);

                                            // Remove all key listeners
                                            KeyListener[] keys = tabs.getKeyListeners();
                                            for (int i = 0; i < keys.length; i++) {
                                                tabs.removeKeyListener(keys[i]);

                                            }
                                            // Attatch cancel key
                                            CancelKeyListener cl = new CancelKeyListener();
                                            cl.main = panel;
                                            tabs.addKeyListener(cl);
                                            panel.setCodebase("http://" + ip + "/");
                                            panel.setConnection(ip, 0);
                                            panel.startConnection();

                                        }
                                    }
                                });

                                menu.add(item);

                                menu.show(e.getComponent(), e.getX(), e.getY());
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * The editor reports an edit, so save and cancel become available. The selection handler reads
     * btnSaveChanges as the sign of unsaved edits.
     */
    public void onChange(EventObject source) {
        this.btnSaveChanges.setEnabled(true);
        this.btnCancelChanges.setEnabled(true);

    }

    /**
     * The editor reports that no edits are pending, so both buttons are disabled.
     */
    public void onUndoChanges(EventObject source) {
        this.btnSaveChanges.setEnabled(false);
        this.btnCancelChanges.setEnabled(false);

    }

    /**
     * Tells the two subscribed keys apart by path. indexOf must be above 0, so the marker has to
     * follow the folder name: "Schedule/$Active" has "/$Active" at index 8, and
     * "AppData/Task/Version" has "/Version" at index 12.
     */
    public void onRegistryKeyReceived(EventObject e, RegistryKey key) {
        if (key.getKey().indexOf("/$Active") > 0) {
            this.txtActiveEvents.setText(key.getValue());

        } else if (key.getKey().indexOf("/Version") > 0) {
            // For example, a device value of 1.2 shows "vers. jnior 1.2 : web " followed by
            // VERSION.
            this.lblVersion.setText("vers. jnior " + key.getValue() + " : web " + VERSION);

        }

    }

    public void onRegistryListReceived(EventObject e, String key, String[] names) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Receives the outcome of each session.login call made by this panel.
     */
    class Login implements LoginListener {

        public void onLoginSent(final EventObject e, LoginProperties props) {
            System.out.println(new Date().toString() + " - Login Sent.\n");
            m_details.setSubStatusText("Login Sent...");
        }

        /**
         * On an administrator login, it writes a registry request, subscribes to the active-task
         * and version keys, and loads the task list and then the email profiles, with the blur
         * shown meanwhile.
         */
        public void onLoginSuccess(EventObject e, LoginProperties props) {
            final String message = "Login Success.  Login Level is " + props.getLoginLevel();
            System.out.println(new Date().toString() + " - " + message);

            m_details.setStatusText(message);
            int loginLevel = props.getLoginLevel();

            // The sign of the level is ignored. Any level below 128 counts as non-administrator,
            // and the user is prompted again. The rest of this method is then left to that prompt.
            if (Math.abs(loginLevel) < 128) {
                JOptionPane.showMessageDialog(TaskManagerPanel.this, "Must be Administrator", "Must be Administrator", JOptionPane.ERROR_MESSAGE);
                promptForLogin();
                return;
            }
            try {

                // Each failure of this write is only printed, and loading goes on.
                m_session.getRegistryInstance().writeRegistry(new RegistryRequest(), false);
            } catch (NotYetConnectedException e1) {
                e1.printStackTrace();
            } catch (NotLoggedInException e2) {
                e2.printStackTrace();
            } catch (CommandTimeoutException e3) {
                e3.printStackTrace();

            }

            // The loading text is shown on the blur pane while the lists are fetched.
            m_details.setStatusText("\nLoading Schedule...");
            m_blur.setVisible(true);

            try {
                Registry reg = m_session.getRegistryInstance();
                RegistryRequest req = new RegistryRequest();
                // Values for both keys, now and on later changes, arrive in onRegistryKeyReceived.
                req.addKey(reg.getRegKey("Schedule/$Active"));
                req.addKey(reg.getRegKey("AppData/Task/Version"));
                req.addRegistryListener(TaskManagerPanel.this);

                reg.subscribeRegistry(req);
            } catch (CommandTimeoutException ex) {
                ex.printStackTrace();
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
            }

            // The schedule is loaded before the email profiles; each call holds
            // listRegistryLock while it runs.
            loadSchedule();
            m_details.setStatusText("\nRetriving Email Profiles...");
            loadEmailProfiles();

            m_blur.setVisible(false);
        }

        /**
         * A failed login opens the login dialog again, with no limit on attempts.
         */
        public void onLoginFailed(EventObject e, LoginProperties props) {
            System.out.println(new Date().toString() + " - Login Failed.\n");
            promptForLogin();
        }
    }

    /**
     * Reports each connection stage on the status lines, and on success starts the login path and
     * watchdog monitoring.
     */
    class Connection implements ConnectionListener {

        /**
         * Ties packet display to the registry key Device/AppletDebug, then, when getDirection
         * returns 0, reads the anonymous level to choose between an empty-credential login and the
         * login dialog.
         */
        public void onConnectionSuccess(final EventObject e, boolean rebooted) {
            final JniorSession session = (JniorSession) e.getSource();
            System.out.println(new Date().toString() + " - Connection Successfully Made.\n");

            m_rebooting = false;


            try {
                Registry reg = session.getRegistryInstance();

                // "false" is passed with the key name. Each value received is parsed with Boolean2
                // and turns the session's packet display on or off.
                RegistryKey key = reg.getRegKey("Device/AppletDebug", "false");
                key.addRegistryListener(new RegistryListener() {

                    public void onRegistryKeyReceived(EventObject e, RegistryKey key) {
                        boolean debug = Boolean2.parseBoolean(key.getValue());
                        session.setDisplayPackets(debug);
                    }

                    public void onRegistryListReceived(EventObject e, String key, String[] names) {
                    }
                });

                reg.subscribeRegistry(key);

            } catch (CommandTimeoutException ex) {
                ex.printStackTrace();
            } catch (NotYetConnectedException ex) {
                ex.printStackTrace();
            }

            // -1 stays when the status read fails or is skipped. A failed read therefore leads to
            // the login dialog.
            int level = -1;
            if (session.getDirection() == 0) {
                m_details.setStatusText("Retrieving Anonymous Status");
                try {
                    level = m_session.getAnonymousStatus();
                } catch (CommandTimeoutException ex) {
                    ex.printStackTrace();
                } catch (NotYetConnectedException ex) {
                    ex.printStackTrace();
                }
                System.out.println(new Date().toString() + " - Anonymous level is " + level + ".\n");
            }

            if (session.getDirection() == 0) {
                try {

                    // Any level of 0 or more leads to a login with an empty user name and
                    // password, whose result goes through m_login.
                    if (level >= 0) {
                        m_session.login(new LoginProperties("", ""), m_login);
                    } else {
                        try {
                            promptForLogin();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                } catch (NotYetConnectedException e1) {
                    e1.printStackTrace();
                }
            }

            // Runs on every successful connection, whichever login path was taken.
            runningStatus.monitorWatchdog();
        }

        public void onConnectionAttempt(final EventObject e, boolean reconnecting) {
            // A retry and a first attempt differ only in the message.
            final String message = reconnecting ? "Retrying Connection" : "Attempting to connect.";
            System.out.println(new Date().toString() + " - " + message);

            if (!m_rebooting) {
                m_details.setStatusText(message);
            } else {
                m_details.setSubStatusText(message);
            }


        }

        public void onConnectionFailed(final EventObject e) {
            JniorSession server = (JniorSession) e.getSource();
            ConnectionProperties props = server.getConnectionProperties();

            // The count comes from the session's connection properties at the time of the failure.
            String message = "Connection Failed.  " + props.getRetriesLeft() + " retries remaining";
            System.out.println(new Date().toString() + " - " + message);

            if (!m_rebooting) {
                m_details.setStatusText(message);
            } else {
                m_details.setSubStatusText(message);
            }
        }

        /**
         * When the client cancelled, remove the form from its parent;
         * otherwise report the lost connection unless the window was closed.
         */
        public void onConnectionLost(EventObject e, boolean reconnecting) {
            if (m_clientCancel) {
                Container container = getParent();

                if (container != null) {
                    container.remove(TaskManagerPanel.this);

                }

                // The blur comes down, because this panel has just been removed and has nothing
                // left to show.
                m_blur.setVisible(false);
                return;
            }

            // A panel closed by the user ignores the disconnect that close itself causes.
            if (closed) {
                return;

            }

            String message = "Connection Lost.  "
                    + (reconnecting ? "Reconnecting." : "");
            System.out.println(new Date().toString() + " - " + message);

            // The blur covers the panel until a later successful login hides it.
            m_blur.setVisible(true);

            if (!m_rebooting) {
                m_details.setStatusText(message);
            } else {
                m_details.setSubStatusText(message);
            }
        }

        /**
         * Only reports the port query, on the line m_rebooting selects.
         */
        public void onQueryForPortAttempt(EventObject e) {
            final String message = "Querying the JNIOR for the correct port";
            System.out.println(new Date().toString() + " - " + message);
            if (!m_rebooting) {
                m_details.setStatusText(message);
            } else {
                m_details.setSubStatusText(message);
            }
        }

        /**
         * Only reports the port that was found.
         */
        public void onQueryForPortSuccess(EventObject e, int port) {
            final String message = "JNIOR Protocol port is port " + port;
            System.out.println(new Date().toString() + " - " + message);
            if (!m_rebooting) {
                m_details.setStatusText(message);
            } else {
                m_details.setSubStatusText(message);
            }


        }
    }
}
