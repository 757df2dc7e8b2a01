package com.evdarel.service.callback;

/**
 * Hears a message of the app's services, as a key and a value.
 */
public interface ServiceCallback {

    void onServiceMessage(String key, String value);
}
