package com.actions.ibluz.ota.updater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Actions iBluz SDK's OTAUpdater (no registry serves the SDK). It reads the
 * firmware file part by part, checks each part against the UpdatePartConfig, sends the parts to
 * the device in frames through onSend and moves on when the device's reply comes in through
 * onReceive, reporting progress, errors and completion on the main thread. The firmware file
 * and the frames are written down at the top of the device stand-in (standin.fm.FmTransmitter).
 */
public class OTAUpdater {

    static final byte START = 1;
    static final byte PART = 2;
    static final byte DATA = 3;
    static final byte END = 4;
    static final byte FINISH = 5;
    static final byte REBOOT = 6;
    static final byte RESET = 7;
    static final byte ABORT = 8;

    private static final int STATUS_MISMATCH = 2;
    private static final int CHUNK = 256;
    private static final long TIMEOUT_MS = 10000;

    private final OnSendOtaDataListener sender;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Update update;
    private String target;
    private String version;
    private List<Part> parts;
    private int partIndex;
    private int partOffset;
    private int sent;
    private int total;
    /** The frame whose reply is awaited, 0 when none is. */
    private byte awaiting;

    private static class Part {
        int id;
        String name;
        int crc;
        byte[] data;
    }

    public OTAUpdater(Context context, OnSendOtaDataListener sender) {
        this.sender = sender;
    }

    public void startUpdate(Update update) {
        this.update = update;
        parts = new ArrayList<>();
        try {
            for (String path : update.firmwares) {
                readFirmware(path);
            }
        } catch (IOException | RuntimeException e) {
            fail(OnUpdateListener.ERROR_FILE);
            return;
        }
        total = 0;
        for (Part part : parts) {
            if (!update.partConfig.isValidFilePart(part.id, part.data.length, part.name)) {
                fail(OnUpdateListener.ERROR_FILE);
                return;
            }
            total += part.data.length;
        }
        sent = 0;
        partIndex = 0;
        partOffset = 0;
        Frame frame = new Frame(START).text(target).text(version).u8(parts.size()).u32(total);
        send(frame);
    }

    public void onReceive(byte[] data) {
        if (awaiting == 0 || data == null || data.length < 2 || data[0] != (byte) (awaiting | 0x80)) {
            return;
        }
        handler.removeCallbacks(timeout);
        byte answered = awaiting;
        awaiting = 0;
        if (data[1] != 0) {
            fail(data[1] == STATUS_MISMATCH ? OnUpdateListener.ERROR_FIRMWARE_MISMATCH : OnUpdateListener.ERROR_CHECK);
            return;
        }
        switch (answered) {
            case START:
                sendPart();
                break;
            case DATA:
                update.listener.onUpdateProgress(sent, total, parts.get(partIndex).id);
                sendData();
                break;
            case PART:
                sendData();
                break;
            case END:
                partIndex++;
                partOffset = 0;
                if (partIndex < parts.size()) {
                    sendPart();
                } else {
                    send(new Frame(FINISH));
                }
                break;
            case FINISH:
                update.listener.onUpdateComplete();
                break;
            default:
                break;
        }
    }

    /** Drops what the device has received of an update. */
    public void resetMachineData() {
        sender.onSend(new Frame(RESET).bytes());
    }

    /** Has the device install the firmware it received and restart. */
    public void confirmUpdateAndReboot() {
        sender.onSend(new Frame(REBOOT).bytes());
    }

    public void suspendUpdate() {
        if (awaiting != 0) {
            handler.removeCallbacks(timeout);
            awaiting = 0;
            sender.onSend(new Frame(ABORT).bytes());
        }
    }

    public void release() {
        suspendUpdate();
        update = null;
        parts = null;
    }

    private void readFirmware(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] magic = new byte[4];
            in.readFully(magic);
            if (!"AOTA".equals(new String(magic, StandardCharsets.US_ASCII))) {
                throw new IOException("not a firmware file");
            }
            String fileTarget = readText(in);
            String fileVersion = readText(in);
            if (target == null) {
                target = fileTarget;
                version = fileVersion;
            }
            int count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                Part part = new Part();
                part.id = in.readUnsignedByte();
                part.name = readText(in);
                part.data = new byte[in.readInt()];
                part.crc = in.readInt();
                in.readFully(part.data);
                parts.add(part);
            }
        }
    }

    private static String readText(DataInputStream in) throws IOException {
        byte[] text = new byte[in.readUnsignedByte()];
        in.readFully(text);
        return new String(text, StandardCharsets.US_ASCII);
    }

    private void sendPart() {
        Part part = parts.get(partIndex);
        boolean backUp = update.partConfig.getPartNeedBackUp(part.id);
        send(new Frame(PART).u8(part.id).u32(part.data.length).u32(part.crc).u8(backUp ? 1 : 0));
    }

    private void sendData() {
        Part part = parts.get(partIndex);
        if (partOffset >= part.data.length) {
            send(new Frame(END).u8(part.id));
            return;
        }
        int length = Math.min(CHUNK, part.data.length - partOffset);
        Frame frame = new Frame(DATA).u32(partOffset);
        frame.out.write(part.data, partOffset, length);
        partOffset += length;
        sent += length;
        send(frame);
    }

    private void send(Frame frame) {
        awaiting = frame.type;
        handler.postDelayed(timeout, TIMEOUT_MS);
        sender.onSend(frame.bytes());
    }

    private void fail(int error) {
        handler.removeCallbacks(timeout);
        awaiting = 0;
        if (update != null && update.listener != null) {
            update.listener.onUpdateError(error);
        }
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            fail(OnUpdateListener.ERROR_TIMEOUT);
        }
    };

    /** One frame: its type byte, then its fields, numbers big-endian. */
    private static class Frame {
        final byte type;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final DataOutputStream data = new DataOutputStream(out);

        Frame(byte type) {
            this.type = type;
            out.write(type);
        }

        Frame u8(int value) {
            out.write(value);
            return this;
        }

        Frame u32(int value) {
            try {
                data.writeInt(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Frame text(String value) {
            byte[] text = value.getBytes(StandardCharsets.US_ASCII);
            out.write(text.length);
            out.write(text, 0, text.length);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
