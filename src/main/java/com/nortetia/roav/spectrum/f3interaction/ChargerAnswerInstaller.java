/*
 * Keeps a charger link alive by answering its heartbeat packets. On each connect it opens one
 * communicator to send and one to receive under the same service UUID, and hooks a receiver onto
 * the receiving one. An incoming packet whose first byte is 0x41 is answered with a fixed
 * four-byte reply, at most once every two seconds measured from sendTime. The receiver is dropped
 * on disconnect and on uninstall, and install() must run first to register for connection events.
 */
package com.nortetia.roav.spectrum.f3interaction;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.bluetooth.ble.BLEStateListener;
import com.nortetia.roav.bluetooth.util.BTLog;
import com.nortetia.roav.bluetooth.util.BytesReceiver;
import com.nortetia.roav.spectrum.f3component.InteractionInstaller;

public class ChargerAnswerInstaller implements InteractionInstaller {
    private static final String TAGS = "ChargerAnswerInstaller";
    Context mContext;
    private BLEConnManager bleConnManager;
    private BLECommunicator requestCommunication;
    private BLECommunicator mBLEReceiverCommunicator;
    private AnswerByteReceiver answerReceiver;
    private final Handler handler;
    private long sendTime ;
    /**
     * The reply repeats the 0x41 lead byte followed by three zero bytes.
     */
    private byte heartBeatAnswer[] = {0X41, 0x00, 0x00, 0x00};
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so this must be created on
     * a thread that has one.
     */
    public ChargerAnswerInstaller(Context context) {
        mContext = context;
        handler = new Handler();
    }

    @Override
    public void install() {
        bleConnManager= BLEConnManager.getInstance();
        if (bleConnManager != null) {
            bleConnManager.registerBLEStateListener(stateListener);
        }
    }

    @Override
    public void uninstall() {
        if (mBLEReceiverCommunicator != null){
            mBLEReceiverCommunicator.drop(answerReceiver);
        }
        if (bleConnManager != null) {
            bleConnManager.unRegisterBLEStateListener(stateListener);
        }
    }

    /**
     * Runs on every connect and creates a fresh receiver each time; the previous one is only
     * removed by the drop in onDisconnected or uninstall.
     */
    private void buildCommunicator() {
        requestCommunication = bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023", "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
        mBLEReceiverCommunicator = bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023", "8ac32d3f-5cb9-4d44-bec2-ee689169f626");
        answerReceiver = new AnswerByteReceiver();
        mBLEReceiverCommunicator.receiveBytes(answerReceiver);
    }
    class AnswerByteReceiver extends BytesReceiver {

        @Override
        public void onReceive(byte[] data) {
            if (data[0] == 0x41) {
                // 心跳包 维持通讯
                BTLog.i(TAGS, "onCharger hear beat receive");
                // Throttle example: with sendTime set at connect time t, a heartbeat at t+1 s gets
                // no reply, one at t+2.1 s is answered and moves sendTime there.
                if (System.currentTimeMillis() - sendTime >= 2 * 1000 ){
                    sendTime = System.currentTimeMillis();
                    // The reply is sent on the handler's thread, not on the thread that delivered
                    // the packet.
                    handler.post(new Runnable(){
                        public void run(){
                            requestCommunication.sendBytes(heartBeatAnswer);
                        }
                    });
                }
            }
        }
    }

    BLEStateListener stateListener = new BLEStateListener() {
        @Override
        public void onServiceConnected() {
            // Builds communicators only when a device is already connected as the service binds.
            if (bleConnManager.isConnected())
                buildCommunicator();
        }

        @Override
        public void onConnecting(BluetoothDevice device) {

        }

        @Override
        public void onConnected(BluetoothDevice device) {
            // Resetting sendTime here delays the first reply until two seconds after connecting.
            sendTime = System.currentTimeMillis();
            buildCommunicator();
        }

        @Override
        public void onDisconnecting(BluetoothDevice device) {

        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            if (mBLEReceiverCommunicator != null){
                mBLEReceiverCommunicator.drop( answerReceiver );
            }
        }
    };
}
