/*
 * Keeps a BLE link alive by checking it on a one-second tick and reporting the link lost when
 * replies stop. startHeartBeat looks up a send communicator and a receive communicator from the
 * heartbeat command in the connection config. It registers a receiver that zeroes the miss counter
 * on any incoming bytes, and schedules a task that moves each tick onto the main thread. Every
 * fifth tick sends the heartbeat command; when the counter reaches the limit, the manager is told
 * of the disconnect and stopHeartBeat shuts the executor and unregisters the receiver.
 */
package com.nortetia.roav.bluetooth.ble;

import android.os.Handler;
import android.os.Looper;

import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.IBLEConnManager;
import com.nortetia.roav.bluetooth.util.BTLog;
import com.nortetia.roav.bluetooth.util.BytesReceiver;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class HeartBeatEngine {

    private final IBLEConnManager bleConnManager;
    private final Handler mMainThreadHandler;
    private ScheduledExecutorService scheduledExecutorService;
    private BLECommunicator heatBeatCommunicator;
    private BLECommunicator sendCommunicator;
    private BytesReceiver hearBeatBytesReceiver;
    /**
     * Tick number since start; the command goes out only when it is a multiple of 5, so on ticks
     * 0, 5, 10 and so on.
     */
    private int hearBeatTime;
    /**
     * Ticks since bytes were last received; zeroed by the receiver, raised by each tick and
     * compared with TIME_OUT_COUNT.
     */
    private int count;
    private static final long HEAT_BEAT_DELAY = 1000;
    private static final long HEAT_BEAT_INTERVAL = 1000;
    private Runnable heartBeatTask;
    private final BLECommandConfig heartBeatCommand;

    private static final int TIME_OUT_COUNT = 6;

    {
        // Runs for every constructor, so the heartbeat command is read once here and a later
        // config change is not seen by this object.
        bleConnManager = BLEConnManager.getInstance();
        BLEConnConfig connConfig = bleConnManager.getConnConfig();
        heartBeatCommand = connConfig.getHearBeatCommand();
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 开始心跳
     */
    void startHeartBeat() {
        BTLog.i("startHeartBeat");
        // A restart shuts down any previous executor first so two schedules never tick at once.
        if (scheduledExecutorService != null) {
            stopHeartBeat();
        }

        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        if (heatBeatCommunicator != null && hearBeatBytesReceiver != null) {
            heatBeatCommunicator.drop(hearBeatBytesReceiver);
        }

        sendCommunicator = bleConnManager.getCommunicator(heartBeatCommand.getSendService(), heartBeatCommand.getSendCharacter());
        heatBeatCommunicator = bleConnManager.getCommunicator(heartBeatCommand.getReceiveService(), heartBeatCommand.getReceiveCharacter());
        // If either characteristic is missing, no receiver is registered and nothing is scheduled,
        // though the new executor stays created.
        if (sendCommunicator == null || heatBeatCommunicator == null) {
            return;
        }

        hearBeatBytesReceiver = new BytesReceiver() {
            @Override
            public void onReceive(byte[] data) {
                BTLog.i("heatBeat receive");
                count = 0;
            }
        };

        hearBeatTime = 0;
        heatBeatCommunicator.receiveBytes(hearBeatBytesReceiver);
        count = 0;

        heartBeatTask = new Runnable() {
            @Override
            public void run() {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        doHeartBeat();
                    }
                });
            }

            private void doHeartBeat() {
                BTLog.i("hearBeatTime:" + hearBeatTime + "count" + count);
                // Trace with no replies: count goes from 0 to 6 over the first six ticks, and the
                // seventh tick, about 7 s after start, reports the disconnect.
                if (count >= TIME_OUT_COUNT) {
                    bleConnManager.onDetectDisConnected();
                    stopHeartBeat();
                } else {
                    if (hearBeatTime % 5 == 0) {
                        sendCommunicator.sendBytes(heartBeatCommand.getSendCommand());
                        BTLog.i("send heart Bytes ");
                    }
                    hearBeatTime++;
                    count++;
                }
            }
        };
        scheduledExecutorService.scheduleAtFixedRate(heartBeatTask, HEAT_BEAT_DELAY, HEAT_BEAT_INTERVAL, TimeUnit.MILLISECONDS);
    }

    void stopHeartBeat() {
        BTLog.i("stopHeartBeat");
        if (scheduledExecutorService != null) {
            try {
                scheduledExecutorService.shutdownNow();
            } catch (Exception exp) {
                BTLog.i("stopHeartBeat " + exp);
            }
        }
        if (heatBeatCommunicator != null && hearBeatBytesReceiver != null) {
            heatBeatCommunicator.drop(hearBeatBytesReceiver);
            // Cleared so a later start or stop does not drop the same receiver again.
            hearBeatBytesReceiver = null;
        }
    }

    void runOnUIThread(Runnable action) {
        // Runs the action inline when already on the main thread, otherwise queues it on the main
        // looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            action.run();
        } else {
            mMainThreadHandler.post(action);
        }
    }
}
