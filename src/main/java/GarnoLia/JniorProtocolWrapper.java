package GarnoLia;

import JniorProtocol.Helpers.Effects.BlurPane;
import JniorProtocol.Helpers.Effects.DetailView;
import JniorProtocol.JniorSession;

import javax.swing.JPanel;

/**
 * Holds a JniorSession together with the blur pane and detail view used to
 * show its progress.
 */
public class JniorProtocolWrapper extends JPanel
{    
    public JniorSession m_session = new JniorSession();
    /**
     * Starts out null; it must be assigned before the stop action in RunningStatus makes it
     * visible.
     */
    public BlurPane m_blur;
    public DetailView m_details = new DetailView();
}
