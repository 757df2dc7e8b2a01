/*
 * Sends one click report for an event to the server. addClick puts the event id into a single
 * request parameter and passes it, with a fixed host and path, to the inherited request call. It
 * returns that call's raw response text unchanged, and EventClickThread parses it.
 */
package com.seltezo.event.eventlist;

import android.content.Context;

import com.melnetor.util.LogUtil;
import com.evdarel.service.RequestParam;
import com.evdarel.service.server.BaseServer;

import java.util.LinkedList;

public class EventClickRequest extends BaseServer {
    private EventListPrefs eventStore;
    private String host = "api.events.example";

    public EventClickRequest(Context context) {
        super(context);
        eventStore = new EventListPrefs(context);
    }

    @Override
    public String getCachedData() {
        // No cache is kept for click reports, so there is never cached data to return.
        return null;
    }

    public String addClick(int activityId) {
        LogUtil.log(this.tag, "GetConfigServer requestJson <-----");
        LinkedList<RequestParam> params = new LinkedList<>();
        String uri = "/activityApi/addClick";

        params.add(new RequestParam("activityId",activityId));
        String json = request(host, uri, params);
        LogUtil.log(this.tag, "GetConfigServer requestJson ----->");
        return json;
    }
}
