/*
 * A Robolectric test that serves a truncated zip from a local HttpServer and checks how
 * DownloadManager handles the cut-off transfer. It waits until the callback's onFailure has stored
 * a message, then checks that no file is left at the target path and that the manager's waiting
 * count has grown by one.
 */
package com.cydelor.common.network.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.seltezo.selfie.TestServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void aDownloadCutOffMidwayLeavesNoFileAndWaitsForTheNetwork() throws Exception {
        // the connection drops after 1000 of the 100000 bytes announced
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 in the address above lets the system choose a free port, which the download URL
        // reads back through getAddress.
        server.createContext("/pack.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The declared length of 100000 against the 1000 bytes written is what makes the
                // transfer end early.
                exchange.sendResponseHeaders(200, 100000);
                exchange.getResponseBody().write(new byte[1000]);
                exchange.getResponseBody().flush();
                exchange.close();
            }
        });
        server.start();
        try {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sticker/pack.zip");
            final String[] failure = new String[1];
            // The count is read before the download starts, so the check below measures only this
            // download's effect.
            int waiting = DownloadManager.getWaitingCount();
            DownloadManager.download("http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip", file.getPath(),
                    new DownloadCallback() {
                        @Override
                        public void onSuccess(String path) {
                        }

                        @Override
                        public void onFailure(String path, int progress, String message) {
                            failure[0] = message;
                        }
                    }, null);
            // The condition becomes true once onFailure has stored a message. onSuccess records
            // nothing, so a completed download would never satisfy it.
            TestServer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return failure[0] != null;
                }
            });
            assertFalse(file.exists());
            assertEquals(waiting + 1, DownloadManager.getWaitingCount());
        } finally {
            // Cancelling everything and stopping the server keep this download's waiting entry and
            // the open port out of later tests.
            DownloadManager.cancelAll();
            server.stop(0);
        }
    }
}
