/*
 * Runs LoaderExecutor against the local app server for three downloads in turn. The first is a
 * fresh five-part download of a firmware body whose length does not divide evenly. The second
 * resumes from part records already placed in DownloadDB. The third asks for a URL the server does
 * not serve. Events records the order of callbacks and folds repeated progress into one entry, so
 * each expected order is compared as a string. Downloads finish asynchronously, so each one is
 * awaited with Waiting.until until either a path or an error arrives.
 */
package com.nortetia.roav.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nortetia.roav.Waiting;
import com.nortetia.roav.downloader.batch.BatchInfo;
import com.nortetia.roav.downloader.error.DownloadException;
import com.nortetia.roav.downloader.storage.DownloadDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import standin.server.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoaderExecutorTest {

    /** Records the events the way DownloadService listens to them. */
    static class Events extends LoaderCallback {
        /**
         * Callback names in arrival order. A run of progress calls counts once.
         */
        final List<String> names = new ArrayList<>();
        boolean acceptRanges;
        long length;
        String path;
        DownloadException error;

        @Override public void onStarted(String url) { names.add("started"); }
        @Override public void onConnecting(String url) { names.add("connecting"); }
        @Override public void onConnected(String url, long time, long length, boolean isAcceptRanges) {
            names.add("connected");
            this.length = length;
            acceptRanges = isAcceptRanges;
        }
        @Override public void onDownloading(String url, long finished, long length, int percent) {
            // This reads the last recorded name, so it relies on onStarted having added an entry
            // first. Skipping repeats keeps the sequence the same however many progress ticks
            // arrive.
            if (!names.get(names.size() - 1).equals("downloading")) {
                names.add("downloading");
            }
        }
        @Override public void onCompleted(String url, String path) { names.add("completed"); this.path = path; }
        @Override public void onFailed(String url, DownloadException e) { names.add("failed"); error = e; }
    }

    @Test
    public void downloadsInRangedPartsResumesKeptPartsAndReportsFailures() throws Exception {
        AppServer.start();
        // 300 * 1024 + 7 = 307207 bytes, which leaves a remainder of 2 when split into 5 parts.
        // The last part therefore differs in size from the others.
        byte[] firmware = new byte[300 * 1024 + 7];
        // Fixed seeds make the body, and so every byte comparison, the same on each run.
        new Random(3).nextBytes(firmware);
        String url = AppServer.get().addFirmware("T1", "1.0.2", firmware);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ota");
        dir.mkdirs();
        LoaderExecutor executor = LoaderExecutor.getInstance();
        // init with the application must come before the first download on the singleton.
        executor.init(RuntimeEnvironment.getApplication());

        final Events events = new Events();
        executor.download(new LoaderInfo.Builder().url(url).dir(dir.getPath()).name("fw.bin").splitter(5).build(), events);
        Waiting.until("download end", () -> events.path != null || events.error != null);

        assertEquals("[started, connecting, connected, downloading, completed]", events.names.toString());
        // The ranged parts require the server to report range support on connect.
        assertTrue(events.acceptRanges);
        assertEquals(firmware.length, events.length);
        assertArrayEquals(firmware, Files.readAllBytes(new File(events.path).toPath()));

        // a download paused earlier goes on from the parts DownloadDB keeps: done parts are not fetched again
        byte[] part = new byte[40000];
        new Random(4).nextBytes(part);
        String partUrl = AppServer.get().addFirmware("T1", "1.0.3", part);
        File file = new File(dir, "resumed.bin");
        // The target file is created in advance, filled with zeros and as long as the body. Any
        // byte the executor does not fetch therefore stays 0.
        Files.write(file.toPath(), new byte[part.length]);
        DownloadDB db = new DownloadDB(RuntimeEnvironment.getApplication());
        // The record key is the URL's hashCode as a decimal string. The executor must look its
        // parts up under this key for the records below to be found.
        String key = String.valueOf(partUrl.hashCode());
        // Part 0 spans 0 to 20000 with all 20000 bytes done. Part 1 spans 20000 to 40000 with 5000
        // done. Only bytes 25000 to 40000 are left to fetch.
        db.insert(new BatchInfo(key, 0, partUrl, 0, 20000, 20000));
        db.insert(new BatchInfo(key, 1, partUrl, 20000, 40000, 5000));
        final Events resumed = new Events();
        // splitter(2) matches the two stored part records.
        executor.download(new LoaderInfo.Builder().url(partUrl).dir(dir.getPath()).name("resumed.bin").splitter(2).build(), resumed);
        Waiting.until("resumed download end", () -> resumed.path != null || resumed.error != null);

        byte[] got = Files.readAllBytes(file.toPath());
        // The first 25000 bytes are still zero, so the 20000 + 5000 bytes marked done were not
        // fetched again.
        assertArrayEquals(new byte[25000], Arrays.copyOf(got, 25000));
        assertArrayEquals(Arrays.copyOfRange(part, 25000, 40000), Arrays.copyOfRange(got, 25000, 40000));
        // Once the download completes, its part records are removed from DownloadDB.
        assertTrue(db.getBatchInfoList(key).isEmpty());

        final Events missing = new Events();
        // The failure comes after connecting and before any connected event, so no length or range
        // flag is recorded.
        executor.download(new LoaderInfo.Builder().url(url + ".missing").dir(dir.getPath()).name("x.bin").splitter(5).build(), missing);
        Waiting.until("failure", () -> missing.error != null);
        assertEquals("[started, connecting, failed]", missing.names.toString());
        // The test expects this exact error code from the executor for a URL the server does not
        // have.
        assertEquals(2048, missing.error.getErrorCode());
    }
}
