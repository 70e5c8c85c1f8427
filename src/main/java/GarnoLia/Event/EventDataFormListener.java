package GarnoLia.Event;

import java.util.EventObject;

/**
 * Told by EventProperties whether the form holds unsaved edits.
 */
public interface EventDataFormListener
{
    /** A control differs from the values that were loaded. */
    void onChange(EventObject source);

    /** Every control matches the values that were loaded again. */
    void onUndoChanges(EventObject source);
}
