/*
 * Stand-in for the JniorProtocol client library, written for this project from its callers.
 */
package JniorProtocol.Helpers.Effects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * A glass pane that shades the component under it, shows a DetailView in its middle and takes all
 * mouse input while it is visible.
 */
public class BlurPane extends JComponent
{
    private static final Color SHADE = new Color(128, 128, 128, 140);

    private final Component owner;

    public BlurPane(Component owner, DetailView details)
    {
        this.owner = owner;
        setLayout(new GridBagLayout());
        add(details);
        MouseAdapter swallow = new MouseAdapter() { };
        addMouseListener(swallow);
        addMouseMotionListener(swallow);
        addMouseWheelListener(swallow);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        g.setColor(SHADE);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        owner.repaint();
    }
}
