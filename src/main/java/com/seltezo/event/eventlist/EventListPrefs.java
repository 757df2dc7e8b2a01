/*
 * Wraps one private SharedPreferences file for the event list. It holds the last fetched list
 * JSON, a marker that the list has new entries, and the day of the last successful fetch as
 * yyyy-MM-dd text. Writes use apply, which updates memory at once and saves to disk in the
 * background. A missing string key reads as an empty string, and a missing int reads as 0.
 */
package com.seltezo.event.eventlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventListPrefs {
    private SharedPreferences prefs;
    private final String logTag = "EventListSp";
    private final String prefsName = "EventRedPoint";
    public final String keyEvent = "event";
    public final String valueNew = "new";
    public final String keyEventGson = "eventGson";
    public final String keyDate = "date";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public EventListPrefs(Context context){
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String content){
        this.prefs.edit().putString(key, content).apply();
    }
    public String getString(String key){
        return this.prefs.getString(key,"");
    }
    public void putInt(String key, int value){
        Log.v(logTag, "key:" + key + "  value:" + value);
        this.prefs.edit().putInt(key,value).apply();
    }
    public int getInt(String key){
        Log.v(logTag, "key:" + key + "  value:" + this.prefs.getInt(key,0));
        return this.prefs.getInt(key,0);
    }
    /**
     * Returns NEW! instead of an empty string when the key was never written, so a caller can tell
     * an unseen key from a stored value.
     */
    public String getStringOrNew(String key){ //use for detecting if the event is new.
        return this.prefs.getString(key,"NEW!");
    }

    public String getDate(){
        return this.prefs.getString(keyDate, "");
    }

    public void updateDate(){
        putString(keyDate, dateFormat.format(new Date()));
    }

    /**
     * True only when the stored day equals today's local date. With no stored day, the empty
     * default never matches, so the list is fetched again.
     */
    public boolean isToday(){
        return dateFormat.format(new Date()).equals(getDate());
    }
}
