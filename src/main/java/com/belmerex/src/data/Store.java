/*
 * Keeps process-wide widget state in a lazily created singleton: named bitmaps and fonts, the time
 * being drawn, the battery level, a screen-off flag, and the AlarmManager once an alarm is
 * scheduled. The angle getters read the Calendar, which setDate moves to a given time and which
 * otherwise holds the time the Store was created. getTimeString reads the Date directly.
 */
package com.belmerex.src.data;

import android.app.AlarmManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class Store {
    public static Store instance = null;
    /**
     * Static, so it outlives any one Store; resetCache empties it and swaps in a fresh map.
     */
    private static HashMap<String, Bitmap> cacheBmp = new HashMap<String, Bitmap>();
    public static Boolean off = false;
    private Date date = new Date();
    private Calendar calendar = GregorianCalendar.getInstance();
    public int battery = 0;
    public static int memoryAngle = 0;
    private int newWidgetRows = 4;
    private int newWidgetCols = 4;
    private HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    /**
     * Null means no repeating alarm is recorded; Widget checks it before scheduling and sets it
     * back to null once the last watch is removed.
     */
    public AlarmManager alarmManager = null;

    public Boolean popupInUse = false;

    public static synchronized Store getInstance()
    {
        if(instance==null)
            instance = new Store();
        return instance;
    }
    public void resetCache()
    {
       cacheBmp.clear();
       cacheBmp = new HashMap<String, Bitmap>();
    }

    public void setDate(final Date date)
    {
        this.date = date;
        if(calendar==null)
            calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);
    }

    /**
     * Returns null for a name that was never added.
     */
    public Bitmap getBmp(final String nm)
    {
        Bitmap res = null;
        if(cacheBmp.containsKey(nm))
            res = cacheBmp.get(nm);
        return res;
    }

    public Typeface getFont(final String nm)
    {
        Typeface res = null;
        if(fonts.containsKey(nm))
            res = fonts.get(nm);
        return res;
    }

    public void addFont(final String nm, final Typeface typeface)
    {
        fonts.put(nm,typeface);
    }

    public void addBmp(final String nm, final Bitmap bmp)
    {
        cacheBmp.put(nm, bmp);
    }

    public String getTimeString()
    {
        final SimpleDateFormat tm = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
       return tm.format(date);
    }

    public int getSecondsAngle()
    {
        // Six degrees per second, e.g. 45 s gives 45*60/10 = 270.
        return calendar.get(Calendar.SECOND)*60/10;
    }
    public int getHourAngle()
    {
        // 12-hour dial: 30 degrees per hour, advanced by the elapsed minutes
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        // Noon stays 12, giving 360 plus the minute advance, and midnight gives 0; e.g. 15:30
        // becomes 3 + 30/60 = 3.5, times 30 = 105 degrees.
        if(hours>12)
            hours = hours-12;
        float min = calendar.get(Calendar.MINUTE);
       return Math.round((hours+min/60)*30);

    }
    public int get24HourAngle()
    {
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        // 15 degrees per hour with no minute advance, e.g. 18:45 gives 270.
        return hours*15;

    }

    public int getMinuteAngle()
    {
        // Six degrees per minute, e.g. 20 minutes gives 120.
        return calendar.get(Calendar.MINUTE)*6;
    }

    public int getNewWidgetCols() {
        return newWidgetCols;
    }

    public void setNewWidgetCols(int newWidgetCols) {
        this.newWidgetCols = newWidgetCols;
    }

    public int getNewWidgetRows() {
        return newWidgetRows;
    }

    public void setNewWidgetRows(int newWidgetRows) {
        this.newWidgetRows = newWidgetRows;
    }
}
