/*
 * Shows the event list as cards. onCreate sets up the recycler view and starts an EventListThread.
 * Whether that thread reports the list ready or failed, showEvents reads the list that
 * EventListPrefs holds as JSON and fills the adapter. So a failed refresh still shows any list
 * stored earlier instead of an empty screen.
 */
package com.seltezo.event;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.seltezo.event.eventlist.EventItem;
import com.seltezo.event.eventlist.EventListPrefs;
import com.seltezo.event.eventlist.EventListThread;

import java.util.List;

/**
 * The event list: the stored list of the day, else the one the server gives, as cards.
 */
public class EventActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private EventRecyViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        recyclerView = (RecyclerView) findViewById(R.id.event_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EventRecyViewAdapter(this);
        // showEvents does its work through runOnUiThread, so these callbacks may call it from
        // whatever thread they run on.
        new EventListThread(getApplicationContext()) {
            @Override
            public void onListReady() {
                showEvents();
            }

            @Override
            public void onListFailed() {
                showEvents();
            }
        }.start();
    }

    /**
     * Shows the stored list, if there is one; the adapter is set only once it holds a list.
     */
    private void showEvents() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventListPrefs prefs = new EventListPrefs(getApplicationContext());
                List<EventItem> events = new Gson().fromJson(prefs.getString(prefs.keyEventGson),
                        new TypeToken<List<EventItem>>() {}.getType());
                // Gson returns null for a null string, so when nothing is stored, or once the
                // screen is closing, the recycler view is left without an adapter.
                if (events == null || isFinishing()) {
                    return;
                }
                adapter.setEvents(events);
                recyclerView.setAdapter(adapter);
            }
        });
    }
}
