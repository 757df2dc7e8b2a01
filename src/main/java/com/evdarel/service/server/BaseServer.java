package com.evdarel.service.server;

import android.content.Context;
import android.util.Log;

import com.evdarel.service.RequestParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;

/**
 * Base of the clients that GET a JSON reply from a server. Calls block: run them off the main
 * thread.
 */
public abstract class BaseServer {
    protected String tag = getClass().getSimpleName();
    protected Context context;

    public BaseServer(Context context) {
        this.context = context;
    }

    /**
     * The stored reply, or null when there is none.
     */
    public abstract String getCachedData();

    public String getData() {
        return getCachedData();
    }

    /**
     * GETs https://host/path?params; the reply body, or null on an error or a status other than 200.
     */
    protected String request(String host, String path, LinkedList<RequestParam> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder("https://").append(host).append(path);
            for (int i = 0; i < params.size(); i++) {
                url.append(i == 0 ? '?' : '&').append(params.get(i).name).append('=')
                        .append(URLEncoder.encode(params.get(i).value, "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(tag, "request " + path + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
