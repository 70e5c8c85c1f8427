package GarnoLia;

import JniorProtocol.Exceptions.CommandTimeoutException;
import JniorProtocol.Exceptions.NotLoggedInException;
import JniorProtocol.Exceptions.NotYetConnectedException;
import JniorProtocol.Helpers.Dialogs.LoginDialog;
import JniorProtocol.Listeners.RegistryListener;
import JniorProtocol.Properties.LoginProperties;
import JniorProtocol.Registry.Registry;
import JniorProtocol.Registry.RegistryKey;
import JniorProtocol.Registry.RegistryRequest;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Status panel that watches an application's watchdog registry key and shows
 * the user whether the application is still running.
 * 
 */
public class RunningStatus extends javax.swing.JPanel implements RegistryListener
{   
    public static final String START_APP = "START the Application";
    public static final String STOP_APP = "STOP the Application";

    /**
     * Should we attempt to enabled shutdown from within the editor?
     */
    private final static boolean STATUS_CONTROL_ENABLED = true;
    
    private JniorProtocolWrapper wrapper;
    
    private String appName;
    
    private javax.swing.Timer watchdogTimer = null;
    private long watchdogMillis = 0;
    private long lastWatchdogTime = 0;
    private long lastWatchdogMillis = 0;
    /** Written by the timer and read by the stop thread, so each sees the other's value. */
    private volatile String appControl = START_APP;

    /**
     * Creates the status panel for the given application.
     */
    public RunningStatus(JniorProtocolWrapper w, String name)
    {
        super();

        initComponents();
        
        lblStatus.setBackground(Color.RED);
        wrapper = w;
        appName = name;
    }
    
    /**
     * Begin the watchdog monitoring with the given parameters.
     */
    public void monitorWatchdog()
    {
        try
        {
            Registry registry = wrapper.m_session.getRegistryInstance();
            RegistryRequest request = new RegistryRequest();

            // Both keys default to "0" if absent. Only $Watchdog updates the status; $Quit is
            // subscribed here but only written by the stop action.
            request.addKey(registry.getRegKey("AppData/" + this.appName + "/$Watchdog", "0"));
            request.addKey(registry.getRegKey("AppData/" + this.appName + "/$Quit", "0"));
            request.addRegistryListener(this);

            registry.subscribeRegistry(request);
        } catch(CommandTimeoutException e)
        {
            e.printStackTrace();
        } catch(NotYetConnectedException e)
        {
            e.printStackTrace();
        }
        
        // The timer is created once and reused, so calling this again restarts the same timer
        // rather than stacking new ones.
        if(null == watchdogTimer)
        {
            watchdogTimer = new javax.swing.Timer(1500, new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    try
                    {
                        // Shows stopped if no watchdog change was seen for 120000 ms (2 minutes)
                        // or no watchdog value has ever been accepted.
                        if ( System.currentTimeMillis() - lastWatchdogTime > 120000 || lastWatchdogMillis == 0 )
                        {
                            appControl = START_APP;
                            lblStatus.setBackground(Color.RED);
                        } else
                        {
                            appControl = STOP_APP;
                            
                            // Blink while the application is alive
                            if (lblStatus.getBackground() == Color.GREEN)
                            {
                                lblStatus.setBackground(Color.WHITE);
                            } else
                            {
                                lblStatus.setBackground(Color.GREEN);
                            }
                        }
                        
                        // A new watchdog value only refreshes the alive time if an earlier value
                        // existed, so the first value received does not alone count as a
                        // heartbeat.
                        if(watchdogMillis != lastWatchdogMillis)
                        {
                            if(lastWatchdogMillis != 0)
                            {
                                lastWatchdogTime = System.currentTimeMillis();
                            }
                            
                            lastWatchdogMillis = watchdogMillis;
                        }
                    } catch (java.lang.NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        
        watchdogTimer.start();
       
        
        
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        lblStatus = new javax.swing.JLabel();
        
        setLayout(new java.awt.BorderLayout());
        
        setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        setMinimumSize(new java.awt.Dimension(75, 20));
        setPreferredSize(new java.awt.Dimension(75, 20));
        lblStatus.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblStatus.setText("status");
        lblStatus.setOpaque(true);
        lblStatus.setPreferredSize(new java.awt.Dimension(30, 20));
        lblStatus.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                lblStatusMouseReleased(evt);
            }
        });
        
        add(lblStatus, java.awt.BorderLayout.CENTER);
        
    }//GEN-END:initComponents

    private void lblStatusMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblStatusMouseReleased
        // The popup opens on the release of the right mouse button or of the platform popup
        // trigger; X11 reports the trigger on the press, not on the release.
        if (!evt.isPopupTrigger() && !SwingUtilities.isRightMouseButton(evt))
        {
            return;
        }
        
        JPopupMenu popup = new JPopupMenu();
        
        Object source = evt.getSource();
        
        JMenuItem stopItem;
        
        if (STATUS_CONTROL_ENABLED)
        {
            stopItem = new JMenuItem(STOP_APP);
            stopItem.setEnabled(appControl.equals(STOP_APP));
        
            stopItem.addActionListener(new ActionListener() 
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Only an explicit No cancels; closing the dialog still proceeds with the
                    // stop.
                    if ( JOptionPane.showConfirmDialog(wrapper, "Are you sure you want to stop the " + 
                            appName + " application?","Stop " + appName, JOptionPane.YES_NO_OPTION) ==
                            JOptionPane.NO_OPTION ) 
                    {
                        return;
                    }
                    
                    wrapper.m_details.setStatusText("Stopping " + appName);
                    wrapper.m_blur.setVisible(true);

                    Thread stopThread = new Thread(new Runnable() {

                        @Override
                        public void run()
                        {
                            Exception failure = null;
                            try
                            {
                                Registry registry = wrapper.m_session.getRegistryInstance();
                                registry.writeRegistry("AppData/" + appName + "/$Quit", "true");
                            } catch(CommandTimeoutException ex)
                            {
                                ex.printStackTrace();
                                failure = ex;
                            } catch(NotYetConnectedException ex)
                            {
                                ex.printStackTrace();
                                failure = ex;
                            } catch(NotLoggedInException ex)
                            {
                                ex.printStackTrace();
                                failure = ex;
                            }
                            
                            // Wait until the watchdog reports the application as stopped; after a
                            // failed request there is no stop to wait for
                            while(failure == null && !appControl.equals(START_APP))
                            {
                                try
                                {
                                    Thread.sleep(50);
                                } catch(InterruptedException ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                            
                            final Exception failed = failure;
                            // The overlay is hidden, and a failed request reported, on the event
                            // thread.
                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run()
                                {
                                    wrapper.m_blur.setVisible(false);
                                    if (failed != null)
                                    {
                                        JOptionPane.showMessageDialog(wrapper, "The " + appName + " application was not stopped: " + failed.getMessage());
                                    }
                                }
                            });
                            
                        }
                        
                    });

                    stopThread.start();
                }
            });

            popup.add(stopItem);

        }
        
        popup.show(evt.getComponent(), evt.getX(), evt.getY());
    }//GEN-LAST:event_lblStatusMouseReleased

/**
 * Prompts the user for their user name and password using a modal dialog.
 * 
 * @return the entered login properties, or null if the login was not confirmed
 */
private LoginProperties promptForLogin()
{
    LoginProperties loginProperties = null;

    try
    {
        LoginDialog loginDialog = null;
        Window parent = SwingUtilities.getWindowAncestor(this);

        // A parent that is not a Frame is cast to Dialog; any other case (for example, no window
        // ancestor) fails and is caught below, returning null.
        if(parent instanceof Frame)
            loginDialog = new LoginDialog((Frame)parent, true);
        else
            loginDialog = new LoginDialog((Dialog)parent, true);
        loginDialog.centerParent();

        loginDialog.setVisible(true);

        // Any result other than a confirmed login leaves loginProperties null.
        if(loginDialog.getResult() != LoginDialog.RESULT_OK)
        {
            //Do Nothing
        } else
        {
            loginProperties = new LoginProperties(loginDialog.getUsername(), loginDialog.getPassword());
        }

    } catch(Exception e)
    {
        e.printStackTrace();
    }
    
    return loginProperties;
}

public void onRegistryKeyReceived(EventObject event, RegistryKey regKey)
    {
        /*
         * Subscribe to two registry keys.  We'll get them in whatever order that they come in so 
         * we have to check the name in order to determine which is the watchdog.
         */
        if ( regKey.getKey().indexOf("/$Watchdog") < 0 ) return;
        
        // An empty value is skipped; a non-numeric value throws NumberFormatException out of this
        // listener.
        if ( regKey.getValue().equals("") ) return;
        
        watchdogMillis = Long.parseLong(regKey.getValue());
        
        // The watchdog value is read as a timestamp in ms; it counts as fresh only if it is at
        // most 120000 ms old by the local clock, so clock skew between device and client matters.
        if ( System.currentTimeMillis() - watchdogMillis <= 120000 )
        {
            if ( appControl.equals(START_APP) )
            {
                appControl = STOP_APP;
                // Seeding both fields with the key's own timestamp lets the timer treat the app as
                // alive right away and only refresh on later changes.
                lastWatchdogTime = lastWatchdogMillis = watchdogMillis;
                lblStatus.setBackground(Color.GREEN);
            }
        }
              
    }

    public void onRegistryListReceived(EventObject event, String key, String [] values)
    {
    }

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel lblStatus;
    // End of variables declaration//GEN-END:variables
    
}
