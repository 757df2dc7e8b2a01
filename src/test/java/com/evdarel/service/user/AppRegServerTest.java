/*
 * Robolectric tests of AppRegServer: one limits requests to once a day through a stored day under
 * the key spkey_onedayrequest_appsigncode, and the other checks that a reply with code 500 sets
 * the close flag and a normal reply clears it, waiting on the stub server between calls.
 */
package com.evdarel.service.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melnetor.selfie.AppContext;
import com.seltezo.selfie.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppRegServerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void asksAtMostOnceADay() {
        AppRegServer server = new AppRegServer(context);
        // The first call is allowed and records the day, so a second call that day is refused.
        assertTrue(server.canRequestThisTime());
        assertFalse(server.canRequestThisTime());
        // Storing an earlier day under the key the check reads makes the next call allowed again.
        AppContext.getInstance().putString("spkey_onedayrequest_appsigncode", "2000-01-01");
        assertTrue(server.canRequestThisTime());
    }

    @Test
    public void aReplyWithCode500StoresTheCloseFlagAndANormalReplyClearsIt() throws Exception {
        StubServer stub = TestServer.start();
        // A reply with c set to 500 is what turns closeApp on.
        stub.replies.put("/getConfig/photo.editor.beauty.cam", "{\"c\":500,\"d\":\"\",\"m\":\"closed\"}");
        final AppRegServer server = new AppRegServer(context);
        server.getAppSign();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.closeApp();
            }
        });
        // With the custom reply removed the stub answers with its default, which clears the flag.
        stub.replies.clear();
        server.getAppSign();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.closeApp();
            }
        });
        // One request per getAppSign call, both to the same path.
        assertEquals(2, stub.requests.size());
        assertEquals("/getConfig/photo.editor.beauty.cam", stub.requests.get(1).path);
    }
}
