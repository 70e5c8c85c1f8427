/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Helpers.Effects;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A box with a status line and a sub-status line, shown on a BlurPane.
 */
public class DetailView extends JPanel
{
    public JLabel lblStatus = new JLabel(" ", SwingConstants.CENTER);
    public JLabel lblSubStatus = new JLabel(" ", SwingConstants.CENTER);

    public DetailView()
    {
        super(new GridLayout(2, 1, 0, 6));
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(12, 24, 12, 24)));
        lblStatus.setFont(lblStatus.getFont().deriveFont(Font.BOLD, 14f));
        lblSubStatus.setForeground(Color.BLUE);
        lblSubStatus.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        add(lblStatus);
        add(lblSubStatus);
    }

    /** Shows the text on the status line and empties the sub-status line. */
    public void setStatusText(String text)
    {
        lblStatus.setText(text);
        lblSubStatus.setText(" ");
    }

    public void setSubStatusText(String text)
    {
        lblSubStatus.setText(text);
    }
}
