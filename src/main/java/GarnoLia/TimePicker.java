package GarnoLia;

import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * A Java Bean the combines 3 spinners together, one for each of hours, minutes, and seconds
 * with some cross column requirements for proper operation.
 * 
 */
public class TimePicker extends JPanel
{

    private final static boolean DEBUG    = false;

    /**
     * A listener that will be called when the time changes, can be set by calling
     * the addTimeChangeListener method.
     */
    public ActionListener       timeListener;

    private final static int    MAX_HOUR  = 24;
    private final static int    MAX_MINUTE = 60;
    
    // Variables declaration - do not modify
    private javax.swing.JLabel  jLabel1;
    private javax.swing.JLabel  jLabel2;
    private javax.swing.JLabel  jLabel3;
    private javax.swing.JSpinner spinHours;
    private javax.swing.JSpinner spinMinutes;
    private javax.swing.JSpinner spinSeconds;

    public TimePicker()
    {
        super();
        this.initComponents();
    }

    /*
     ** *** *** ************************************************************
     * PUBLIC FUNCTIONS
     ** *** *** ************************************************************
     */

    /**
     * Used to set the time displayed in the control
     * 
     * @param time a time in milliseconds used to initialize the control
     */
    public void setTime(long time)
    {
        Date d = new Date(time);

        // Uses the local time zone; only the time of day is kept and the date is dropped.
        int currentHour = d.getHours();
        
        this.spinHours.getModel().setValue(
                new Integer(currentHour));
        this.spinMinutes.getModel().setValue(
                new Integer(d.getMinutes()));
        this.spinSeconds.getModel().setValue(
                new Integer(d.getSeconds()));
    }

    /**
     * Get the currently displayed time represented as a time in milliseconds.
     * 
     * @return a time in milliseconds
     */
    public long getTimeMillis()
    {
        int currentHour = 0;
        int currentMinute = 0;
        int currentSecond = 0;
        
        // Goes back through the formatted text rather than the spinner models, so the result
        // follows getTime's "HH:MM:SS" layout.
        String currentTime = getTime();
        
        StringTokenizer tok = new StringTokenizer(currentTime);

        while (tok.hasMoreTokens())
        {
            String token = tok.nextToken();

            // Only tokens with a colon after the first character are parsed; parts are read in
            // hour, minute, second order.
            if (token.indexOf(":") > 0)
            {
                StringTokenizer tok2 = new StringTokenizer(token, ":");
                
                int tokenNum = 0;
                while ( tok2.hasMoreTokens() )
                {
                    String token2 = tok2.nextToken();
                    
                    switch ( tokenNum )
                    {
                        case 0:
                            currentHour = Integer.parseInt(token2);
                            break;
                            
                        case 1:
                            currentMinute = Integer.parseInt(token2);
                            break;
                            
                        case 2:
                            currentSecond = Integer.parseInt(token2);
                            break;
                    }
                    
                    tokenNum += 1;
                }
            }
        }
        
        // For example, 01:02:03 gives 3600000 + 120000 + 3000 = 3723000 ms. The largest value,
        // 23:59:59, fits in an int.
        return ( currentHour * 3600000 + currentMinute * 60000 + currentSecond * 1000 );
        
    }
    
    /**
     * Get the currently displayed time represented as human readable time.
     * 
     * @return a time in hours : minutes : seconds format.
     */
    public String getTime()
    {
        NumberFormat tf = NumberFormat.getInstance();
        // Pads to two digits so 5 shows as "05". Grouping separators do not matter, since values
        // never exceed 60.
        tf.setMinimumIntegerDigits(2);
        
        String currentTime = tf.format(this.spinHours.getValue()) + ":" + tf.format(this.spinMinutes.getValue())
                + ":" + tf.format(this.spinSeconds.getValue());
        
        return currentTime;
    }

    public void addTimeChangeListener(java.awt.event.ActionListener listener)
    {
        // Keeps only one listener; each call replaces the previous one.
        timeListener = listener;
    }

    /**
     * Should we allow the caller to directly input values into the spinners.
     * 
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        this.spinHours.setEnabled(enabled);
        this.spinMinutes.setEnabled(enabled);
        this.spinSeconds.setEnabled(enabled);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        spinHours = new javax.swing.JSpinner();
        jLabel1 = new javax.swing.JLabel();
        spinMinutes = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        spinSeconds = new javax.swing.JSpinner();
        jLabel3 = new javax.swing.JLabel();
        
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.X_AXIS));
        
        spinHours.setEditor(new javax.swing.JSpinner.NumberEditor(spinHours, "00"));
        
        // Bounds run from -1 to MAX_HOUR so a spin can step one past either end; timeChanged then
        // wraps -1 to 23 and 24 to 0.
        spinHours.setModel(new javax.swing.SpinnerNumberModel(0, -1, MAX_HOUR, 1));
        spinHours.setMinimumSize(new java.awt.Dimension(40, 20));
        spinHours.setPreferredSize(new java.awt.Dimension(40, 20));
        spinHours.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                timeChanged(evt);
            }
        });
        spinHours.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent evt) {
                TimePicker.this.keyTyped(evt);
            }
        });
        
        add(spinHours);
        
        jLabel1.setText(" :");
        add(jLabel1);
        
        spinMinutes.setModel(new javax.swing.SpinnerNumberModel(0, -1, MAX_MINUTE, 1));
        spinMinutes.setMinimumSize(new java.awt.Dimension(40, 20));
        spinMinutes.setPreferredSize(new java.awt.Dimension(40, 20));
        spinMinutes.setEditor(new javax.swing.JSpinner.NumberEditor(spinMinutes,
                "00"));
        spinMinutes.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                timeChanged(evt);
            }
        });
        spinMinutes.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent evt) {
                TimePicker.this.keyTyped(evt);
            }
        });
        
        add(spinMinutes);
        
        jLabel2.setText(" :");
        add(jLabel2);
        
        // Like minutes, the range -1..60 leaves room for timeChanged to wrap.
        spinSeconds.setModel(new javax.swing.SpinnerNumberModel(0, -1, MAX_MINUTE, 1));
        spinSeconds.setMinimumSize(new java.awt.Dimension(40, 20));
        spinSeconds.setPreferredSize(new java.awt.Dimension(40, 20));
        spinSeconds.setEditor(new javax.swing.JSpinner.NumberEditor(spinSeconds,
                "00"));
        spinSeconds.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                timeChanged(evt);
            }
        });
        spinSeconds.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent evt) {
                TimePicker.this.keyTyped(evt);
            }
        });
        
        add(spinSeconds);
        
        jLabel3.setText("  ");
        add(jLabel3);
        
    }//GEN-END:initComponents

    /**********************************************************************************
     ** NUMERIC FIELD VALIDATION AND BOUNDS CHECKING
     **********************************************************************************/

    /**
     * Validates Hours : Minutes : Seconds input.
     * 
     * @param evt
     */
    private void keyTyped(java.awt.event.KeyEvent evt)//GEN-FIRST:event_keyTyped
    {
        JSpinner currentSpinner = (JSpinner) evt.getSource();

        if (DEBUG)
            System.out.println("KEY PRESSED: " + evt.getKeyChar());

        // Only a digit is checked below; any other key, such as a letter or backspace, passes.
        if (!Character.isDigit(evt.getKeyChar()))
            return;

        /* Don't allow the user to enter numbers larger than 59 */
        if (Integer.parseInt(currentSpinner.getValue().toString()
                + evt.getKeyChar()) > 59)
            evt.consume();
        else if (Integer.parseInt(currentSpinner.getValue().toString()
                + evt.getKeyChar()) < 0)
            evt.consume();
    }//GEN-LAST:event_keyTyped

    /**
     * Wraps the spinner values around when they run past their bounds
     * 
     * @param evt
     */
    private void timeChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_timeChanged
    {
        JSpinner currentSpinner = (JSpinner) evt.getSource();

        if (DEBUG)
            System.out.println("DATE CHANGE: " + currentSpinner.getValue());

        if (currentSpinner.equals(spinHours))
        {
            /* Don't allow the user to enter numbers less than zero */
            if (Integer.parseInt(currentSpinner.getValue().toString()) < 0)
            {
                // Setting the value inside the change handler fires timeChanged again, once with
                // the wrapped value, and that pass makes no further change.
                currentSpinner.getModel().setValue(new Integer(MAX_HOUR-1));
                if (DEBUG)
                    System.out.println("*********** TOO SMALL ***********");
            }
            
            if ( Integer.parseInt(currentSpinner.getValue().toString()) == MAX_HOUR )
                currentSpinner.getModel().setValue(new Integer(0));
        }
        else
        {
            /* Don't allow the user to enter numbers less than zero */
            if (Integer.parseInt(currentSpinner.getValue().toString()) == -1)
            {
                currentSpinner.getModel().setValue(new Integer(MAX_MINUTE-1));
                if (DEBUG)
                    System.out.println("*********** TOO SMALL ***********");
            }
            
            if ( Integer.parseInt(currentSpinner.getValue().toString()) == MAX_MINUTE )
                currentSpinner.getModel().setValue(new Integer(0));
        }

        if (DEBUG)
        {
            long time = this.getTimeMillis();
            
            System.out.println("TIME CHANGE: " + this.getTime() + " = " + time);
        }
        
        // The listener is told after every change, including the extra change event raised by a
        // wrap, so it can be called twice for one step.
        if ( this.timeListener != null )
            this.timeListener.actionPerformed(new java.awt.event.ActionEvent(this, 0, this.getTime()));
    }//GEN-LAST:event_timeChanged

}
