package com.seltezo.selfie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * For tests that call the stub server: starts it once (if its ports are free), and waits for the
 * app to act on its replies.
 */
public class TestServer {

    /** The running server, with no request kept and no reply set from an earlier test. */
    public static StubServer start() throws Exception {
        StubServer server = StubServer.start();
        server.requests.clear();
        server.replies.clear();
        return server;
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
