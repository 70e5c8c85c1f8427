package GarnoLia.Event;

import JniorProtocol.Exceptions.CommandTimeoutException;
import JniorProtocol.Exceptions.NotLoggedInException;
import JniorProtocol.Exceptions.NotYetConnectedException;
import JniorProtocol.Helpers.Masks.DaysMask;
import JniorProtocol.Listeners.RegistryListener;
import JniorProtocol.Registry.Registry;
import JniorProtocol.Registry.RegistryKey;
import JniorProtocol.Registry.RegistryRequest;

import GarnoLia.TaskManagerPanel;

import java.util.Calendar;
import java.util.EventObject;
import java.util.StringTokenizer;

public class EventData implements RegistryListener
{

  private static final boolean DEBUG = false;

  public static final int EITHER = 3;


  public static final int EVENT_DIN = 1;


  public static final int EVENT_ROUT = 2;


  public static final int FALLING = 2;


  public static final int NONE = 0;


  public static final int RISING = 1;

  public static final int TRANSITION  =1;
  public static final int COUNTER     =2;
  public static final int USAGE       =3;
  public static final int ANALOGUP    =4;
  public static final int ANALOGDOWN  =5;

  public boolean enabled = false;

  public boolean recurring = false;
  
  public boolean eventBased = false;

  public boolean timeBased = false;
  
  public boolean logical = false;
  public String _logicalExpression = "";

  /** Records whether or not the data has been loaded from the iJNR. */
  public boolean loaded = false;

  public String action;


  private DaysMask daysOfWeek;

  public String endTime;

  public long endTimeMillis;

  public int eventChannel;

  
  /** Event input/output channel . */
  public int eventIo;

  public int index;

  public long interval;
  
  /** Event data listener. */
  private EventDataListener listener;
  
  private TaskManagerPanel main;
  
  public String name;


  public String startTime;

  public long startTimeMillis;
  

  
  /**
   * The type, one of:
   * <ul>
   *  <li>NONE</li>
   *  <li>TRANSITION</li>
   *  <li>COUNTER</li>
   *  <li>USAGE</li>
   *  <li>ANALOGUP</li>
   *  <li>ANALOGDOWN</li>
   * </ul>
   */
  public int type;
  
  /** The setpoint or count for the event. */
  public int value;
  public int misc;


  public Object saveLock = new Object();

  /** Set by get() when its subscription could not be sent or was not answered. */
  private volatile boolean getFailed = false;

  /**
   * Constructs a new EventData instance.
   *
   * @param main
   * @param eventName - the event name. If there are any spaces, these will
   * be removed.
   */
  public EventData(TaskManagerPanel main, String eventName)
  {
    this.main = main;
    // The spaceless name is what forms the registry paths used by get() and save().
    this.name = eventName.replaceAll(" ", "");
  }

  public void setListener(EventDataListener l)
  {
    this.listener = l;
  }

  public void setDaysMask(int val)
  {
    daysOfWeek = new DaysMask(val);
  }

  public int getDaysMask()
  {
    // Returns 0 when no mask has been set or loaded.
    if (daysOfWeek==null) return 0;
    else return daysOfWeek.getDaysMask();
  }

  public void get()
  {
    /*
     * Request the currently stored values for this event.
     */
    main.m_details.setSubStatusText("Retrieving " + name);
    final Registry registry = main.m_session.getRegistryInstance();
    final RegistryRequest request = new RegistryRequest();
    getFailed = false;

    // The subscription runs on its own thread while this thread polls the request below.
    new Thread(new Runnable() {
      public void run()
      {
        request.addKey(registry.getRegKey("Schedule/Events/" + name + "/DaysOfWeek"));
        request.addKey(registry.getRegKey("Schedule/Events/" + name + "/Time"));
        request.addKey(registry.getRegKey("Schedule/Events/" + name + "/EndTime"));
        request.addKey(registry.getRegKey("Schedule/Events/" + name + "/Action"));
        request.addKey(registry.getRegKey("Schedule/Events/" + name + "/Recurring"));
        request.addKey(registry.getRegKey("Schedule/Events/" + name + "/Interval"));
        request.addKey(registry.getRegKey("Schedule/Events/" + name + "/Enabled"));
        request.addKey(registry.getRegKey("Schedule/Events/" + name + "/Type"));
        request.addKey(registry.getRegKey("Schedule/Events/" + name + "/EventBasedType"));
        request.addKey(registry.getRegKey("Schedule/Events/" + name + "/Misc"));
        request.addKey(registry.getRegKey("Schedule/Events/" + name + "/LogicalExpression"));
        request.addRegistryListener(EventData.this);

        try
        {
          registry.subscribeRegistry(request, true);
        }
        catch (CommandTimeoutException e1)
        {
          e1.printStackTrace();
          getFailed = true;
        }
        catch (NotYetConnectedException e1)
        {
          e1.printStackTrace();
          getFailed = true;
        }
      }
    }).start();

    // wait until every requested key has arrived, or the subscription has failed
    while (request.getPercentReceived() < 100 && !getFailed)
    {
      try
      {
        Thread.sleep(50);
      }
      catch (InterruptedException e)
      {
      }
    }

    // Only a task whose every key arrived counts as loaded.
    setLoaded(request.getPercentReceived() >= 100);
    if (!loaded) return;

    /*
     * If we get this far then we have retrieved the data.
     */
    // days of week is checked first
    boolean bCurrent = true;
    // bCurrent is computed but never stored or returned, so get() only has the effect of loading
    // the fields.
    Calendar now = Calendar.getInstance();
    // check if the currently stored days of week contains today's day of week
    bCurrent &= this.isValidDay(now.get(Calendar.DAY_OF_WEEK));

    // continue if on a day which will run the event
    if(bCurrent)
    {
      // check the start and end times to see if we are in range.
      bCurrent &= this.isInTimeRange(System.currentTimeMillis());
    }
  }

  /**
   * Calculate the timezone offset, accounting for if we're in daylight savings
   * time.
   *
   * @return the timezone offset.
   */
  synchronized public long getTimezoneOffset()
  {
    // The sign is flipped so that subtracting this offset from a UTC time gives local wall-clock
    // time, as getStartOfDay does.
    Calendar c = Calendar.getInstance();
    return -( c.get( Calendar.ZONE_OFFSET ) +
              c.get( Calendar.DST_OFFSET ) );
  }

  /**
   * Determines the start of day, in UTC time (milliseconds since midnight
   * time 01/01/1970), for a given moment in time.
   *
   * @param t the moment in time.
   *
   * @return the moment in time associated with the start of the day, in UTC
   * time.
   */
  synchronized public long getStartOfDay( long t )
  {
    //Subtract the local time elapsed since midnight of the given time.
    return t - ( ( t - getTimezoneOffset() ) % 86400000L );
  }

  public boolean isInTimeRange(long timeMillis)
  {
    boolean validTime = false;

    // This is the equivalent to a time since midnight clock for the current day
    long startOfDay = getStartOfDay( timeMillis );
    long time = timeMillis - startOfDay  ;

    // Both bounds are milliseconds since local midnight, as produced by getTimeFromString.
    if( startTimeMillis <= endTimeMillis )
    {
      // start and end times are both equal means always on
      validTime = ( startTimeMillis == endTimeMillis ) ||
                  ( time >= startTimeMillis ) &&
                  ( time <= endTimeMillis );
    }
    else if (endTimeMillis < startTimeMillis)
    {
      // works across midnight
      validTime = time <= endTimeMillis
                  || time >= startTimeMillis;
    }

    return validTime;
  }

  /**
   * Checks to see if we are running on the current day of the week.
   *
   * @param dayOfWeek - the day of the week to check, where Sunday = 1,
   * Monday = 2, etc.
   *
   * @return <code>true</code> if the day of week is a valid event day,
   * <code>false</code> if not.
   */
  public boolean isValidDay(int dayOfWeek)
  {
    boolean bValidDay = false;

    if( daysOfWeek == null )
    {
      /*
       * No days mask has been loaded, so no day is valid.
       */
      bValidDay = false;
    }
    else
    {
      // Shift the day mask one bit to the left based upon the day of the
      // week and bitwise & it with the current day mask.
      int day = ( daysOfWeek.getDaysMask() & ( 1 << ( dayOfWeek - 1 ) ) );
      bValidDay = ( day != 0 );
    }

    return bValidDay;
  }

  public void save()
    throws CommandTimeoutException, NotYetConnectedException, NotLoggedInException
  {
    // Shares the lock with onRegistryKeyReceived so incoming keys cannot change fields partway
    // through building a save request.
    synchronized (saveLock)
    {
      final Registry registryInstance = main.m_session
          .getRegistryInstance();
      RegistryRequest request = new RegistryRequest();

      request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/Name", name));
      // Throws NullPointerException if no days mask has been set or loaded.
      request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/DaysOfWeek", Integer.toString(daysOfWeek.getDaysMask())));
      request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/Time", startTime));
      request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/EndTime", endTime));
      // The stored action string is wrapped in double quotes, which a read strips again.
      request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/Action", "\"" + action + "\""));
      request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/Recurring", Boolean.toString(recurring)));
      // Held in milliseconds, as setInterval stores it, and written in seconds.
      request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/Interval", Long.toString(interval / 1000) + " seconds"));
      request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/Enabled", Boolean.toString(enabled)));
      if( timeBased )
      {
        request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/Type", "Time"));
      }
      else if (eventBased)
      {
        request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/Type", "Event"));
      }
      else if (logical )
      {
        request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/Type", "Logical"));
        request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/LogicalExpression", _logicalExpression ));
      }
      // An unrecognised type leaves the kind empty, so the value is written as ":value:channel".
      String ioType = "";
      switch( type )
      {
        case TRANSITION:
          ioType = "Transition";
        break;
  
        case COUNTER:
          ioType = "Counter";
          break;
  
        case USAGE:
          ioType = "Usage";
          break;

        case ANALOGUP:
          ioType = "AnalogUp";
          break;
  
        case ANALOGDOWN:
          ioType = "AnalogDn";
          break;
      }
      ioType += ":" + value + ":" + eventChannel;
  
      request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/EventBasedType", ioType));
      request.addKey(registryInstance.getRegKey("Schedule/Events/"+ name + "/Misc", Integer.toString(misc)));
      // Written in the same request so the schedule is reloaded together with the new event
      // values.
      request.addKey(registryInstance.getRegKey("Schedule/$ReloadSchedule", "true"));
  
      registryInstance.writeRegistry(request, true);
    }
  }

  public void setTime(String time)
  {
    this.startTime = time;
    this.startTimeMillis = getTimeFromString(time);
  }

  /**
   * Sets the data as loaded and calls any change listeners.
   *
   * @param loaded - whether or not the data has been loaded from iJNR
   */
  public void setLoaded(boolean loaded)
  {
    this.loaded = loaded;
    fireChange();
  }

  /**
   * Determines whether or not the data has been properly loaded.
   *
   * @return <code>true</code> if the data has been properly loaded,
   * <code>false</code> if not.
   */
  public boolean isLoaded()
  {
    return this.loaded;
  }

  private long getTimeFromString(String time)
  {
    int hours = 0, minutes = 0, seconds = 0;

    StringTokenizer t1 = new StringTokenizer(time);

    while(t1.hasMoreTokens())
    {
      String v = t1.nextToken();
      // Only a token with a colon after its first character is split into h:m:s. Extra fields past
      // the third are ignored, and a non-numeric field throws NumberFormatException to the caller.
      if(v.indexOf(":") > 0)
      {
        StringTokenizer t2 = new StringTokenizer(v, ":");
        int i = 0;
        while(t2.hasMoreTokens())
        {
          String x = t2.nextToken();
          switch(i)
          {
            case 0:
              hours = Integer.parseInt(x);
              break;
            case 1:
              minutes = Integer.parseInt(x);
              break;
            case 2:
              seconds = Integer.parseInt(x);
              break;
          }
          i++;
        }
      }
      else
      {
        // "pm" adds 12 to hours 1 to 11, so 12:xx pm stays noon; "am" turns 12:xx am into
        // hour 0.
        if(v.toLowerCase().indexOf("pm") >= 0 && hours < 12) hours += 12;
        else if(v.toLowerCase().indexOf("am") >= 0 && hours == 12) hours = 0;
      }
    }

    // Example: "1:30:15 pm" gives 13*3600000 + 30*60000 + 15*1000 = 48615000.
    return (hours * 3600000) + (minutes * 60000) + (seconds * 1000);
  }


  public void setAction(String a)
  {
    this.action = a;
  }

  public void setEndTime(String time)
  {
    this.endTime = time;
    this.endTimeMillis = getTimeFromString(time);
  }

  public void setRecurring(boolean bRecurring)
  {
    this.recurring = bRecurring;
  }

  /**
   * @param bEnabled the enabled to set
   */
  public void setEnabled( boolean bEnabled )
  {
    this.enabled = bEnabled;
  }

  public void setInterval(String text)
  {
    if (text.equals(""))
    {
      this.interval = 0;
      return;
    }

    // Takes the leading number of text such as "5 minutes". A blank or non-numeric first word
    // throws NumberFormatException.
    int value = Integer.parseInt(text.split(" ")[0]);
    this.interval = value;
    // The unit is chosen by substring: "hour" means hours, "min" means minutes, and anything else,
    // including no unit, means seconds. Example: "2 hours" gives 7200000 ms.
    if(text.lastIndexOf("hour")>= 0)
    {
      this.interval *= 3600 * 1000;
    }
    else if(text.lastIndexOf("min")>= 0)
    {
      this.interval *= 60 * 1000;
    }
    else
    {
      this.interval *= 1000;
    }
  }

  public void fireChange()
  {
    if (listener != null)
      listener.dataChanged();
  }

  public void onRegistryKeyReceived(EventObject e, RegistryKey key)
  {
    synchronized (saveLock)
    {
      if (key.getKey().endsWith("Enabled"))
      {
        enabled = Boolean.parseBoolean(key.getValue());
      }
      else if (key.getKey().endsWith("DaysOfWeek"))
      {
        int value = 0;
        try
        {
          value = Integer.parseInt(key.getValue());
          // Non-numeric text is skipped silently. A value that DaysMask rejects is logged, and in
          // both cases the previous mask is kept.
          daysOfWeek = new DaysMask(value);
        }
        catch (NumberFormatException e2)
        {
        }
        catch (IllegalArgumentException iae)
        {
          iae.printStackTrace();
        }
      }
      else if (key.getKey().endsWith("EndTime"))
      {
        this.setEndTime(key.getValue());
      }
      else if (key.getKey().endsWith("Time"))
      {
        this.setTime(key.getValue());
      }
      else if (key.getKey().endsWith("Action"))
      {
        // Quotes are stripped from the stored action before it is kept.
        this.setAction(key.getValue().replaceAll("\"", ""));
      }
      else if (key.getKey().endsWith("Recurring"))
      {
        this.setRecurring(Boolean.parseBoolean(key.getValue()));
      }
      else if (key.getKey().endsWith("Interval"))
      {
        this.setInterval(key.getValue());
      }
      else if (key.getKey().endsWith("EventBasedType"))
      {

        try
        {
          // The value is expected as "<kind>:<value>:<channel>", the form save() writes; the text
          // between the first and last colon is parsed. With no colon, or only one, substring or
          // parseInt throws and the catch below leaves every field unchanged.
          int value = Integer.parseInt(key.getValue().substring(key.getValue().indexOf(':')+1, key.getValue().lastIndexOf(':')));
          // The kind stands at the start of the value, as save() writes it.
          if(key.getValue().startsWith("Transition"))
          {
            type = TRANSITION;
            // anything other than rising or falling is treated as either
            if (value == RISING) this.value = RISING;
            else if (value == FALLING) this.value = FALLING;
            else this.value = EITHER;
          }
          else if(key.getValue().startsWith("Counter"))
          {
            type = COUNTER;
            this.value = value;
          }
          else if(key.getValue().startsWith("Usage"))
          {
            type = USAGE;
            this.value = value;
          }
          else if(key.getValue().startsWith("AnalogUp"))
          {
            type = ANALOGUP;
            this.value = value;
          }
          else if(key.getValue().startsWith("AnalogDn"))
          {
            type = ANALOGDOWN;
            this.value = value;
          }
          else
            type = NONE;

          eventChannel = Integer.parseInt(key.getValue().substring(key.getValue().lastIndexOf(':')+1));
          
          // Channels above 8 are marked EVENT_DIN and channels 1 to 8 EVENT_ROUT.
          if(eventChannel>8)
          {
            eventIo = EVENT_DIN;
          }
          else
          {
            eventIo = EVENT_ROUT;
          }          
        }
        catch(Exception e3)
        {
        }
      }
      else if (key.getKey().endsWith("Type"))
      {
        eventBased = key.getValue().equals("Event");
        timeBased = key.getValue().equals("Time");
        logical = key.getValue().equals("Logical");
      }
      else if (key.getKey().endsWith("Misc"))
      {
        try
        {
          misc = Integer.parseInt( key.getValue() );
        }
        catch( NumberFormatException ignore )
        {}
      }
      else if (key.getKey().endsWith("LogicalExpression"))
      {
        _logicalExpression = key.getValue();
      }
      else
      {
        System.out.println("Unhandled registry key = " + key);
      }

    }
  }

  public void onRegistryListReceived(EventObject e, String key, String[] list)
  {}
}
