/*
 * Robolectric tests of ProgressReporter downloads and of CompositeProgressListener, with Recorder
 * keeping every callback a download makes. A package is parsed with Gson and registered so that
 * startDownload can find it by its resource path. Tests cover an already present package, a
 * download cancelled before it starts, a package streamed without a length from a local
 * HttpServer, and the composite listener that scales progress when ads are enabled. Asynchronous
 * downloads are waited on with TestServer.await before asserting.
 */
package com.evdarel.advanceditor.shop.mvp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;
import com.google.gson.Gson;
import com.seltezo.selfie.TestServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProgressReporterTest {

    /** Records what a download tells it. */
    static class Recorder extends ProgressListener {
        /**
         * Every onProgress value in the order it arrived.
         */
        final List<Integer> progress = new ArrayList<>();
        int prepared, completed;
        String error;
        /**
         * volatile because the test sets it while isCancelled may be read from another thread.
         */
        volatile boolean cancelled;

        @Override
        public void onPrepare() {
            prepared++;
        }

        @Override
        public void onProgress(int value) {
            progress.add(value);
        }

        @Override
        public void onComplete() {
            completed++;
        }

        @Override
        public void onError(String errorMessage) {
            error = errorMessage;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * Gson parses the test's loose JSON with unquoted names and single quotes; registering is what
     * lets startDownload map the package's path back to it.
     */
    private static ShopResourcePackageV2 register(String json) {
        ShopResourcePackageV2 p = new Gson().fromJson(json, ShopResourcePackageV2.class);
        ProgressReporter.register(p);
        return p;
    }

    @Test
    public void anAlreadyDownloadedPackageReportsProgressTo100WithoutDownloading() throws Exception {
        final StubServer server = TestServer.start();
        ShopResourcePackageV2 p = register("{category: 12, eventname: 'font_round', packageurl: 'http://store.vendor.example/store/ncrnau/store/package?name=font_round'}");
        // A folder holding thumb.png is taken as an already downloaded package.
        File folder = new File(ResourcePaths.getResourcePath(p));
        folder.mkdirs();
        new File(folder, "thumb.png").createNewFile();

        final Recorder recorder = new Recorder();
        new ProgressReporter(RuntimeEnvironment.getApplication()).startDownload(folder.getPath(), false, recorder);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.completed == 1;
            }
        });
        // Progress runs as 100 reports ending at 100, with no request reaching the stub server.
        assertEquals(100, recorder.progress.size());
        assertEquals(100, (int) recorder.progress.get(99));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aCancelledDownloadStopsLeavesNothingAndReportsNoEnd() throws Exception {
        TestServer.start();
        ShopResourcePackageV2 p = register("{category: 18, eventname: 'bg_beach', packageurl: 'http://store.vendor.example/store/ncrnau/store/package?name=bg_beach'}");
        final File folder = new File(ResourcePaths.getResourcePath(p));
        final Recorder recorder = new Recorder();
        // Cancelled before the download starts.
        recorder.cancelled = true;
        new ProgressReporter(RuntimeEnvironment.getApplication()).startDownload(folder.getPath(), false, recorder);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for two onPrepare calls and for the package folder to be gone.
                return recorder.prepared == 2 && !folder.exists();
            }
        });
        // The pause and the looper idle let any late callbacks arrive, so the checks for no
        // completion and no error mean something.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, recorder.completed);
        assertEquals(null, recorder.error);
        // No partial zip is left next to the folder.
        assertFalse(new File(folder.getPath() + ".zip").exists());

        Recorder unknown = new Recorder();
        new ProgressReporter(RuntimeEnvironment.getApplication()).startDownload("/nowhere", false, unknown);
        // A path no package was registered for fails at once, before any wait.
        assertEquals("unknown resource /nowhere", unknown.error);
    }

    @Test
    public void aPackageSentWithoutItsLengthReportsNoProgressBeyond0To100() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("font_plain/thumb.png"));
        // An entry under the package name is unpacked so thumb.png lands in the resource folder,
        // as checked below.
        zip.write(new byte[20000]);
        zip.close();
        final byte[] body = bytes.toByteArray();
        // a server that streams the package (chunked), so no content length is known
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/package", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of 0 makes HttpServer send the body chunked.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            ShopResourcePackageV2 p = register("{category: 12, eventname: 'font_plain', packageurl: 'http://127.0.0.1:"
                    + server.getAddress().getPort() + "/package'}");
            final Recorder recorder = new Recorder();
            new ProgressReporter(RuntimeEnvironment.getApplication()).startDownload(ResourcePaths.getResourcePath(p), false, recorder);
            TestServer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return recorder.completed == 1;
                }
            });
            assertTrue(new File(ResourcePaths.getResourcePath(p), "thumb.png").isFile());
            // Without a known length every reported value must still stay within 0 to 100.
            for (int value : recorder.progress) {
                assertTrue("progress " + value, value >= 0 && value <= 100);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withAdsTheDownloadFills75AndTheRestRunsTo2Seconds() {
        Recorder recorder = new Recorder();
        CompositeProgressListener composite = new CompositeProgressListener(null, recorder);
        composite.onProgress(40);
        composite.onComplete();
        // Without ads progress passes through unchanged and completion is reported at once.
        assertEquals("[40]", recorder.progress.toString());
        assertEquals(1, recorder.completed);

        recorder = new Recorder();
        composite = new CompositeProgressListener(null, recorder);
        composite.setAdEnabled(true);
        composite.setStartTime(System.currentTimeMillis());
        composite.onProgress(40);
        composite.onProgress(100);
        composite.onComplete();
        // With ads the download fills 75 percent: 40 becomes 30 (40 × 0.75) and 100 becomes 75,
        // and onComplete reports 75 again instead of completing.
        assertEquals("[30, 75, 75]", recorder.progress.subList(0, 3).toString());
        assertEquals(0, recorder.completed);
        // After 2100 ms of main-looper time the rest has run from 75 up to 100 and completion
        // reached the recorder once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        assertEquals(1, recorder.completed);

        recorder.cancelled = true;
        // The composite reports the wrapped recorder's cancel flag.
        assertTrue(composite.isCancelled());
        // One onPrepare reached the recorder during the ad run, though the test never called it
        // itself.
        assertEquals(1, recorder.prepared);
        // Progress after completion does not change the last value of 100.
        composite.onProgress(50);
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
    }
}
