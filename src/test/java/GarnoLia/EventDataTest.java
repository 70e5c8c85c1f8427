/*
 * Feeds registry keys straight into EventData.onRegistryKeyReceived and checks the fields each key
 * sets. It also calls the setters, the day and time-range checks, and round-trips tasks through
 * the device with save and get. The expected values are the times, intervals, masks and channel
 * numbers the parsers must produce. Two tests need a logged-in panel; the rest run without a
 * connection.
 */
package GarnoLia;

import GarnoLia.Event.EventData;

import JniorProtocol.Registry.Registry;

import java.util.Calendar;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules EventData and EventProperties apply to a task's stored keys.
 */
public class EventDataTest extends GuiTestCase
{
    /**
     * A Registry built with null; it is used here only to make the key objects that receive passes
     * in.
     */
    private final Registry keys = new Registry(null);

    /**
     * Delivers one key under the task's path as if the device had sent it.
     */
    private void receive(EventData task, String key, String value)
    {
        task.onRegistryKeyReceived(null, keys.getRegKey("Schedule/Events/T/" + key, value));
    }

    @Test
    public void parsesEachStoredKey()
    {
        EventData task = new EventData(new TaskManagerPanel(), "T");
        receive(task, "Enabled", "true");
        receive(task, "DaysOfWeek", "65");
        receive(task, "Time", "07:30:00");
        receive(task, "EndTime", "1:00:00 pm");
        // The outer quotes around the stored action are removed when it is read.
        receive(task, "Action", "\"toggle -mask rout 1;; email -profile Alerts\"");
        receive(task, "Recurring", "true");
        receive(task, "Interval", "5 minutes");
        receive(task, "Type", "Event");
        receive(task, "EventBasedType", "AnalogUp:2500:54");
        receive(task, "Misc", "1500");
        receive(task, "LogicalExpression", "din1");
        assertTrue(task.enabled && task.recurring && task.eventBased);
        assertFalse(task.timeBased || task.logical);
        // 65 = 1 + 64, the Sunday and Saturday bits.
        assertEquals(65, task.getDaysMask());
        // 07:30:00 is 7.5 h × 3,600,000 = 27,000,000 ms. Below, 1:00:00 pm is 13 h, which is
        // 46,800,000 ms.
        assertEquals(27000000, task.startTimeMillis);
        assertEquals(46800000, task.endTimeMillis);
        assertEquals("toggle -mask rout 1;; email -profile Alerts", task.action);
        // 5 minutes × 60,000 = 300,000 ms.
        assertEquals(300000, task.interval);
        assertEquals(EventData.ANALOGUP, task.type);
        assertEquals(2500, task.value);
        // The stored form is type:value:channel, so AnalogUp:2500:54 gives value 2500 and channel
        // 54, which counts as DIN.
        assertEquals(54, task.eventChannel);
        assertEquals(EventData.EVENT_DIN, task.eventIo);
        assertEquals(1500, task.misc);
        assertEquals("din1", task._logicalExpression);

        // Both 200 and "many" are rejected and leave the mask at 65.
        receive(task, "DaysOfWeek", "200");
        receive(task, "DaysOfWeek", "many");
        assertEquals(65, task.getDaysMask());
        receive(task, "EventBasedType", "Transition:7:3");
        assertEquals(EventData.TRANSITION, task.type);
        assertEquals(EventData.EITHER, task.value);
        assertEquals(EventData.EVENT_ROUT, task.eventIo);
        // An empty type name falls back to NONE.
        receive(task, "EventBasedType", ":0:0");
        assertEquals(EventData.NONE, task.type);
    }

    @Test
    public void eachEventKindRoundTripsThroughTheDevice() throws Exception
    {
        device.setAnonymousLevel(256);
        javax.swing.JFrame frame = startMain("127.0.0.1");
        TaskManagerPanel panel = (TaskManagerPanel) tabs(frame).getComponentAt(0);
        waitForTasks(panel);
        int[][] kinds = { { EventData.TRANSITION, EventData.FALLING }, { EventData.COUNTER, 12 },
                { EventData.USAGE, 5400000 }, { EventData.ANALOGUP, 2500 }, { EventData.ANALOGDOWN, 750 } };
        for (int[] kind : kinds)
        {
            // Saved under a name with a space but read back as RoundTrip, the key path the device
            // holds.
            EventData task = new EventData(panel, "Round Trip");
            task.eventBased = true;
            task.type = kind[0];
            task.value = kind[1];
            task.eventChannel = 21;
            task.misc = 300;
            task.interval = 90000;
            task.setDaysMask(127);
            task.startTime = "01:02:03";
            task.save();
            EventData read = new EventData(panel, "RoundTrip");
            read.get();
            assertEquals(kind[0], read.type);
            assertEquals(kind[1], read.value);
            assertEquals(21, read.eventChannel);
            assertEquals(300, read.misc);
            assertEquals(90000, read.interval);
            // 01:02:03 is 3723 s, which is 3,723,000 ms.
            assertEquals(3723000, read.startTimeMillis);
            assertTrue(read.eventBased);
            // a task saved as it was read keeps its times
            read.save();
            assertEquals("01:02:03", device.read("Schedule/Events/RoundTrip/Time"));
        }
    }

    /**
     * The timeout makes the test fail if get, with no session, waits forever instead of returning
     * unloaded.
     */
    @Test(timeout = 10000)
    public void readingWithoutAConnectionEnds()
    {
        EventData task = new EventData(new TaskManagerPanel(), "T");
        task.get();
        assertFalse(task.isLoaded());
    }

    @Test
    public void intervalUnits()
    {
        EventData task = new EventData(new TaskManagerPanel(), "T");
        // Hours, minutes and seconds are each turned into milliseconds: 2 × 3,600,000 = 7,200,000.
        // A bare number counts as seconds, and an empty string gives 0.
        task.setInterval("2 hours");
        assertEquals(7200000, task.interval);
        task.setInterval("5 minutes");
        assertEquals(300000, task.interval);
        task.setInterval("90 seconds");
        assertEquals(90000, task.interval);
        task.setInterval("7");
        assertEquals(7000, task.interval);
        task.setInterval("");
        assertEquals(0, task.interval);
    }

    @Test
    public void timeStrings()
    {
        EventData task = new EventData(new TaskManagerPanel(), "T");
        task.setTime("1:30:15 pm");
        // 13 h 30 m 15 s is 48,615 s, which is 48,615,000 ms.
        assertEquals(48615000, task.startTimeMillis);
        task.setTime("07:05:00");
        assertEquals(25500000, task.startTimeMillis);
        task.setEndTime("23:59:59");
        assertEquals(86399000, task.endTimeMillis);
        // 12 pm stays hour 12, giving 44,100 s. 12 am becomes hour 0, giving 900 s.
        task.setTime("12:15:00 pm");
        assertEquals(44100000, task.startTimeMillis);
        task.setTime("12:15:00 am");
        assertEquals(900000, task.startTimeMillis);
    }

    private long today(int hour)
    {
        // Millis for the given whole hour of today in the default time zone, so the range check is
        // made against the local clock.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void timeRangeWorksAcrossMidnight()
    {
        EventData task = new EventData(new TaskManagerPanel(), "T");
        // 22:00 to 06:00 wraps past midnight: 23:00 and 03:00 are inside, and noon is outside.
        task.setTime("22:00:00");
        task.setEndTime("06:00:00");
        assertTrue(task.isInTimeRange(today(23)));
        assertTrue(task.isInTimeRange(today(3)));
        assertFalse(task.isInTimeRange(today(12)));
        task.setTime("08:00:00");
        task.setEndTime("17:00:00");
        assertTrue(task.isInTimeRange(today(12)));
        assertFalse(task.isInTimeRange(today(20)));
        // When start equals end, the range covers the whole day.
        task.setEndTime("08:00:00");
        assertTrue(task.isInTimeRange(today(20)));
    }

    @Test
    public void eachDayMatchesItsOwnBit()
    {
        EventData task = new EventData(new TaskManagerPanel(), "T");
        // A new task has no day bits set.
        assertFalse(task.isValidDay(Calendar.MONDAY));
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++)
        {
            // Calendar.SUNDAY is 1, so day d uses bit d - 1: Sunday is 1 and Saturday is 64.
            task.setDaysMask(1 << (day - 1));
            for (int other = Calendar.SUNDAY; other <= Calendar.SATURDAY; other++)
                assertEquals(day == other, task.isValidDay(other));
        }
    }

    @Test
    public void channelSplitSurvivesTheEditor()
    {
        device.setAnonymousLevel(256);
        javax.swing.JFrame frame = startMain("127.0.0.1");
        TaskManagerPanel panel = (TaskManagerPanel) tabs(frame).getComponentAt(0);
        waitForTasks(panel);
        // digital in 3, relay out 3, temperature on external 2, relay D, analog in 2 on external 2,
        // analog out 2
        int[] channels = { 3, 11, 21, 36, 54, 74 };
        for (int channel : channels)
        {
            EventData task = new EventData(panel, "Chan");
            task.eventBased = true;
            // Channel 36 uses TRANSITION as a relay; the other channels above 16 use ANALOGUP.
            task.type = channel > 16 && channel != 36 ? EventData.ANALOGUP : EventData.TRANSITION;
            task.value = 1000;
            task.misc = 500;
            task.eventChannel = channel;
            task.setDaysMask(1);
            // The editor shows the task and saves it again, so the channel must survive being
            // split into controls and joined back.
            onEdt(() -> editor(panel).displayScheduleData(task));
            onEdt(() -> editor(panel).saveEventData());
            waitFor("channel " + channel, () -> String.valueOf(device.read("Schedule/Events/Chan/EventBasedType")).endsWith(":" + channel));
            // Waiting until the save is finished keeps it from overlapping the next channel's
            // save.
            waitFor("the save", () -> !panel.m_blur.isVisible());
        }
    }
}
