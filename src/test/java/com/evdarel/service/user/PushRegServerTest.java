/*
 * A Robolectric test of PushRegServer: two asynchronous calls fetch the country code and the list
 * of blocked countries from the stub server and store both in the country_code preferences file,
 * which the test polls until both keys are there.
 */
package com.evdarel.service.user;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltezo.selfie.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegServerTest {

    @Test
    public void fetchesAndStoresTheCountryCodeAndTheBlackCountryList() throws Exception {
        StubServer stub = TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        PushRegServer server = new PushRegServer(context);
        server.getCountryCode();
        server.getBlackCountrySet();
        // Both values end up in this one preferences file, under separate keys.
        final SharedPreferences prefs = context.getSharedPreferences("country_code", Context.MODE_PRIVATE);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.contains("country_code") && prefs.contains("black_countries");
            }
        });
        // These values come from the stub server's default replies.
        assertEquals("US", prefs.getString("country_code", null));
        assertEquals(new HashSet<String>(Arrays.asList("XA", "XB")), prefs.getStringSet("black_countries", null));
        // One request per call.
        assertEquals(2, stub.requests.size());
    }
}
