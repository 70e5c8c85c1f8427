package GarnoLia.Event;

/**
 * Told when an EventData changes.
 */
public interface EventDataListener
{
    /**
     * Takes no argument, so a listener must already hold the EventData it watches.
     */
    void dataChanged();
}
