package GarnoLia;

import java.awt.EventQueue;

import javax.swing.JApplet;

/**
 * A class that wraps the Task Scheduler for use as a Java Applet
 * 
 */
public class TaskManagerApplet extends JApplet
{
    private TaskManagerPanel panelScheduler;
    
    /**
     * This code is executed once on load, builds the user interface on the event dispatch thread.
     */
    @Override
    public void init()
    {
        System.out.println("APPLET INITED");
        
        try
        {
            // Builds the panel synchronously on the event dispatch thread, so panelScheduler
            // exists before start() runs. If this fails, start() throws NullPointerException.
            // A host such as IcedTea-Web calls init on that thread already, where invokeAndWait
            // is not allowed.
            if (EventQueue.isDispatchThread())
            {
                initComponents();
            }
            else EventQueue.invokeAndWait(new Runnable()
            {
               public void run()
               {
                   initComponents();
               }
            });
            
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * This code is executed whenever the applet is started.  The host of the document
     * containing the applet is the Jnior that is connected to.
     */
    @Override
    public void start()
    {
        System.out.println("APPLET STARTED");
        
        long timeStarted = System.currentTimeMillis();
        
        // Connects to the host that served the page; port 0 is passed through unchanged to
        // setConnection.
        String remoteName = getDocumentBase().getHost();
        int port = 0;
        
        // The codeBase applet parameter, when given, overrides the applet's real code base.
        String codeBase = getParameter("codeBase");
        if ( codeBase == null )
        {
            codeBase = getCodeBase().toString();
        }
        
        panelScheduler.setConnection(remoteName, port);
        panelScheduler.setCodebase(codeBase);
        panelScheduler.startConnection();
    }

    /**
     * When the program leaves the web page, or whenever the web page goes out of view.
     */
    @Override
    public void stop()
    {
        System.out.println("APPLET STOPED");
    }

    /**
     * When the program exits this is called to release resources
     */
    @Override
    public void destroy()
    {
        System.out.println("APPLET DESTROYED");
        
        // Assumes init succeeded; panelScheduler is null otherwise.
        panelScheduler.close();
    }
    
    /**
     * This method is called from within the init() method to
     * initialize the form.
     */
    private void initComponents()
    {
        panelScheduler = new TaskManagerPanel();
        
        getContentPane().add(panelScheduler, java.awt.BorderLayout.CENTER);
    }
    
}
