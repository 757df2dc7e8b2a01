/*
 * Fetches the event list from the server. getData builds the query parameters and sends them
 * through the inherited request call with a fixed host and path. It returns the raw JSON text for
 * EventListThread to parse.
 */
package com.seltezo.event.eventlist;

import android.content.Context;

import com.melnetor.util.DeviceInfo;
import com.melnetor.util.LogUtil;
import com.melnetor.util.VersionUtil;
import com.evdarel.service.RequestParam;
import com.evdarel.service.server.BaseServer;

import java.util.LinkedList;
import java.util.Locale;

public class EventListRequest extends BaseServer {
    private String host = "api.events.example";

    public EventListRequest(Context context) {
        super(context);
    }

    @Override
    public String getCachedData() {
        return null;
    }

    @Override
    public String getData() {
        LogUtil.log(this.tag, "GetConfigServer requestJson <-----");
        LinkedList<RequestParam> params = new LinkedList<>();
        String uri = "/activityApi/listActivityV2";

        // Asks for page 1 with rows set to 20. Language comes from the device locale's language
        // code (for example en), version from the app's version code, and country from DeviceInfo.
        params.add(new RequestParam("page",1));
        params.add(new RequestParam("rows", 20));
        params.add(new RequestParam("language", Locale.getDefault().getLanguage()));
        params.add(new RequestParam("version", VersionUtil.getVersionCode(context)));
        params.add(new RequestParam("actType",0));
        params.add(new RequestParam("country", DeviceInfo.getInstance(context).getCountry()));
        String json = request(host, uri, params);
        LogUtil.log(this.tag, "GetConfigServer requestJson ----->");
        return json;
    }
}
