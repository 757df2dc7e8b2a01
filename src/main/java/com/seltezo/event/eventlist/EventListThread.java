/*
 * Loads the event list at most once per calendar day and caches it. If the stored fetch day is
 * today, start skips the network and calls onListReady at once. Otherwise run fetches the list and
 * checks for status SUCCESS, then sets the new-events marker when the list differs from the cached
 * copy. It stores the list and today's date before calling onListReady, and any null reply, other
 * status or exception ends in onListFailed. Subclasses supply both callbacks: run calls them on
 * the worker thread, while the cached path calls onListReady on the thread that called start.
 */
package com.seltezo.event.eventlist;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventListThread extends Thread{
    private Context context;

    private final String tag = "GetEventListThread";
    private EventListRequest request;
    private EventListPrefs prefs;

    public EventListThread(Context context){
        this.context = context;
        request = new EventListRequest(this.context);
        prefs = new EventListPrefs(this.context);
        setName(tag);
    }

    @Override
    public void run(){

        try{
            String data = request.getData();
            if(data == null){
                onListFailed();
                return;
            }
            Log.v(tag, "" + data);
            JSONObject json = new JSONObject(data);
            if(!json.getString("status").equals("SUCCESS")){
                onListFailed();
                return;
            }
            String activities = json.getString("data");
            if(isDataChanged(activities)){
                updateNewStatus();
            }
            prefs.putString(prefs.keyEventGson,json.getString("data"));
            prefs.updateDate();
            onListReady();

        }catch(Exception e){
            e.printStackTrace();
            onListFailed();
        }
    }

    /**
     * Decides whether the fetched list counts as changed. With no cached list it is changed, and a
     * new list shorter than the cached one counts as unchanged. Otherwise titles are compared
     * position by position over the cached length. With 3 cached and 4 new items, only the first 3
     * titles are checked, so an appended item on its own gives false. Malformed JSON also gives
     * false.
     */
    private boolean isDataChanged(String json){
        String oldEvents = prefs.getString(prefs.keyEventGson);
        if(oldEvents.equals("")){
            return true;
        }

        try {
            JSONArray newJarray = new JSONArray(json);
            JSONArray oldJarray = new JSONArray(oldEvents);
            if(newJarray.length() < oldJarray.length()){
                return false;
            }

            java.lang.reflect.Type list_type = new TypeToken<List<EventItem>>(){}.getType();
            Gson gson = new Gson();
            List<EventItem> newEvents =  gson.fromJson(newJarray.toString(),list_type);
            List<EventItem> oldEventsList =  gson.fromJson(oldJarray.toString(),list_type);

            for(int i = 0;i < newEvents.size() && i < oldEventsList.size();i++){
                if(!newEvents.get(i).getActTitle().equals(oldEventsList.get(i).getActTitle())){
                    return true;
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        return false;
    }

    public abstract void onListReady();

    public abstract void onListFailed();

    public void updateNewStatus(){
        Log.v(tag, "updateNewStatus");
        prefs.putString(prefs.keyEvent,prefs.valueNew);
    }

    @Override
    public synchronized void start(){
        if(prefs.isToday()){
            Log.v(tag,"EventList isReady");
            onListReady();
            return;
        }
        super.start();
    }
}
