package com.nortetia.roav.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nortetia.roav.Waiting;
import com.nortetia.roav.downloader.error.DownloadException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.server.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoaderExecutorTest {

    /** Records the events the way DownloadService listens to them. */
    static class Events extends LoaderCallback {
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
            if (!names.get(names.size() - 1).equals("downloading")) {
                names.add("downloading");
            }
        }
        @Override public void onCompleted(String url, String path) { names.add("completed"); this.path = path; }
        @Override public void onFailed(String url, DownloadException e) { names.add("failed"); error = e; }
    }

    @Test
    public void downloadsAFileInRangedPartsAndReportsFailures() throws Exception {
        AppServer.start();
        byte[] firmware = new byte[300 * 1024 + 7];
        new Random(3).nextBytes(firmware);
        String url = AppServer.get().addFirmware("T1", "1.0.2", firmware);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ota");
        dir.mkdirs();
        LoaderExecutor executor = LoaderExecutor.getInstance();
        executor.init(RuntimeEnvironment.getApplication());

        final Events events = new Events();
        executor.download(new LoaderInfo.Builder().url(url).dir(dir.getPath()).name("fw.bin").splitter(5).build(), events);
        Waiting.until("download end", () -> events.path != null || events.error != null);

        assertEquals("[started, connecting, connected, downloading, completed]", events.names.toString());
        assertTrue(events.acceptRanges);
        assertEquals(firmware.length, events.length);
        assertArrayEquals(firmware, Files.readAllBytes(new File(events.path).toPath()));

        final Events missing = new Events();
        executor.download(new LoaderInfo.Builder().url(url + ".missing").dir(dir.getPath()).name("x.bin").splitter(5).build(), missing);
        Waiting.until("failure", () -> missing.error != null);
        assertEquals("[started, connecting, failed]", missing.names.toString());
        assertEquals(2048, missing.error.getErrorCode());
    }
}
