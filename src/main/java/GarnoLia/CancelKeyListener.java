package GarnoLia;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Listens for the escape key
 */
class CancelKeyListener implements KeyListener
{
    public TaskManagerPanel main = null;
    
    @Override
    public void keyTyped(java.awt.event.KeyEvent e)
    {

    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent e)
    {
        System.out.println("main: " + e.getKeyChar());
        // Flags the cancel as user-initiated before closing the panel; main must be set first or
        // this throws.
        if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            main.m_clientCancel = true;
            main.close();
        }
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent e)
    {

    }
    
}
