package com.actions.ibluz.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the Actions iBluz SDK's BluzManager (no registry serves the SDK): the data channel
 * to one device over a connected stream pair (the RFCOMM socket). It writes the library's command
 * lines and the custom data on a writer thread, reads the device's lines on a reader thread and
 * hands them on on the main thread, and polls the device so that a link that has gone is noticed.
 * The lines are those written down at the top of the device stand-in (standin.fm.FmTransmitter).
 */
public class BluzManager {

    /** What the owner of the channel hears: each line the device sends, and the loss of the link. */
    public interface OnLinkListener {
        void onLine(String line);

        void onLinkLost();
    }

    private static final String CUSTOM = "CUSTOM ";
    private static final String PING = "PING";
    private static final String PONG = "PONG";

    private final InputStream in;
    private final OutputStream out;
    private final OnLinkListener linkListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinkedBlockingQueue<String> outgoing = new LinkedBlockingQueue<>();
    private Thread reader;
    private Thread writer;
    private volatile boolean released;
    private BluzManagerData.OnCustomDataListener customDataListener;
    private int pollTimeout = 2000;
    private int pollMaxTimes = 2;
    private int unansweredPolls;

    public BluzManager(InputStream in, OutputStream out, OnLinkListener linkListener) {
        this.in = in;
        this.out = out;
        this.linkListener = linkListener;
    }

    public void start() {
        reader = new Thread(this::readLoop, "bluz-reader");
        writer = new Thread(this::writeLoop, "bluz-writer");
        reader.setDaemon(true);
        writer.setDaemon(true);
        reader.start();
        writer.start();
        mainHandler.postDelayed(poll, pollTimeout);
    }

    public void sendCommand(String line) {
        if (!released) {
            outgoing.offer(line);
        }
    }

    public void sendCustomData(byte[] data) {
        StringBuilder hex = new StringBuilder(CUSTOM);
        for (byte b : data) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        sendCommand(hex.toString());
    }

    public void setOnCustomDataListener(BluzManagerData.OnCustomDataListener listener) {
        customDataListener = listener;
    }

    /** Polls every pollTimeout ms; maxTimes polls in a row without an answer mean the link is gone. */
    public void setPollTimeoutAndMaxTimes(int pollTimeout, int maxTimes) {
        this.pollTimeout = pollTimeout;
        this.pollMaxTimes = maxTimes;
        unansweredPolls = 0;
        mainHandler.removeCallbacks(poll);
        if (!released) {
            mainHandler.postDelayed(poll, pollTimeout);
        }
    }

    public void release() {
        released = true;
        mainHandler.removeCallbacks(poll);
        if (reader != null) {
            reader.interrupt();
            writer.interrupt();
        }
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (unansweredPolls >= pollMaxTimes) {
                lost();
                return;
            }
            unansweredPolls++;
            sendCommand(PING);
            mainHandler.postDelayed(this, pollTimeout);
        }
    };

    private void readLoop() {
        try {
            BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while (!released && (line = lines.readLine()) != null) {
                final String received = line;
                mainHandler.post(() -> dispatch(received));
            }
        } catch (IOException e) {
            // the link is gone, or release() interrupted the read
        }
        mainHandler.post(this::lost);
    }

    private void writeLoop() {
        try {
            while (!released) {
                String line = outgoing.take();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (InterruptedException | IOException e) {
            mainHandler.post(this::lost);
        }
    }

    private void dispatch(String line) {
        if (released) {
            return;
        }
        unansweredPolls = 0;
        if (line.startsWith(CUSTOM)) {
            if (customDataListener != null) {
                String hex = line.substring(CUSTOM.length());
                byte[] data = new byte[hex.length() / 2];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                customDataListener.onReady(data);
            }
        } else if (!PONG.equals(line)) {
            linkListener.onLine(line);
        }
    }

    private void lost() {
        if (!released) {
            release();
            linkListener.onLinkLost();
        }
    }
}
