/*
 * A DataSource that reads a local file while another writer is still appending to it, and treats a
 * trailing "EOF" marker as the sign the file is complete. One RandomAccessFile streams the data
 * while a second checks the file's tail, and until the marker appears read() polls every 50 ms
 * instead of reporting end of input. Once the marker is seen, byteWishRead caps reading at the
 * file length minus the marker, so the marker bytes are never returned. open() must come before
 * read(), and close() ends the transfer for the listener.
 */
package com.nortetia.roav.player.v2;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.RandomAccessFile;

// read while writing to a file
public class RWWFileDataSource implements DataSource {

    private RandomAccessFile mRWWAccessFile;
    /**
     * Separate handle so tail checks can seek without moving the read position of mRWWAccessFile.
     */
    private RandomAccessFile mCheckEOFAccessFile;
    private final TransferListener<? super RWWFileDataSource> mListener;

    private boolean opened;
    private Uri mUri;

    // only valid when reach the EOF
    private long byteWishRead;
    /**
     * Absolute file offset of the next byte to read, starting at dataSpec.position.
     */
    private long byteAlreadyRead;

    /**
     * Latched once the marker is found and reset only by the next open().
     */
    private boolean reachEOF;

    public RWWFileDataSource(TransferListener<? super RWWFileDataSource> listener) {
        this.mListener = listener;
    }

    /**
     * Returns a length only when the file is already complete; otherwise -1 (unknown length),
     * since the writer may still append.
     */
    @Override
    public long open(DataSpec dataSpec) throws IOException {
        mRWWAccessFile = new RandomAccessFile(dataSpec.uri.getPath(), "r");
        mRWWAccessFile.seek(dataSpec.position);

        mCheckEOFAccessFile = new RandomAccessFile(dataSpec.uri.getPath(), "r");
        mUri = dataSpec.uri;
        opened = true;

        byteWishRead = -1L;
        reachEOF = false;
        byteAlreadyRead = dataSpec.position;

        long size = -1L;
        if (reachEOF()) {
            if (dataSpec.length == -1L) {
                // data size excludes the trailing EOF mark
                size = mRWWAccessFile.length() - getEOFLength() - dataSpec.position;
            } else {
                size = dataSpec.length;
            }
        }
        return size;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        // With byteWishRead 1000, byteAlreadyRead 990 and readLength 4096, readLength shrinks to
        // 10; at 1000 the read returns -1 (end of input).
        if (byteWishRead != -1) {
            if (byteAlreadyRead >= byteWishRead) {
                return -1;
            } else {
                long missLength = byteWishRead - byteAlreadyRead;
                long willReadLength = Math.min(missLength, readLength);
                readLength = (int) willReadLength;
            }
        }
        int r;
        if (!reachEOF()) {
            // wait for the writer until data arrives or the EOF mark is written
            while (true) {
                // -1 here only means the writer has not caught up yet, not the end of the data.
                r = mRWWAccessFile.read(buffer, offset, readLength);
                if (r > 0) { // read data
                    break;
                } else {
                    // Once the file is complete, reads again with the cap in place.
                    if (reachEOF()) {
                        return read(buffer, offset, readLength);
                    }
                    SystemClock.sleep(50L);
                }
            }
        } else {
            r = mRWWAccessFile.read(buffer, offset, readLength);
        }
        // Bytes past the data end belong to the marker; none left means end of input.
        if (r > 0 && reachEOF() && byteAlreadyRead + r > byteWishRead) {
            // At offset 995 with byteWishRead 1000, an 8-byte read is trimmed to 5.
            r = byteWishRead > byteAlreadyRead ? (int) (byteWishRead - byteAlreadyRead) : -1;
        }
        // Only positive counts advance the position and reach the listener.
        if (r > 0) {
            if (mListener != null) {
                mListener.onBytesTransferred(this, r);
            }
            byteAlreadyRead += r;
        }
        return r;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    /**
     * onTransferEnd is sent once per open, even when closing a file throws.
     */
    @Override
    public void close() throws IOException {
        try {
            if (mRWWAccessFile != null) {
                mRWWAccessFile.close();
            }

            if (mCheckEOFAccessFile != null) {
                mCheckEOFAccessFile.close();
            }
        } finally {
            if (opened) {
                opened = false;
                if (mListener != null) {
                    mListener.onTransferEnd(this);
                }
            }
        }
    }

    /**
     * Compares the file's last three bytes with "EOF" on each call until they match, then stays
     * true; a match also sets byteWishRead.
     */
    private boolean reachEOF() throws IOException {
        if (reachEOF) {
            return true;
        }
        int eofLength = getEOFLength();
        // The file must be at least as long as the marker, so a file that holds only "EOF" is
        // treated as complete.
        if (mCheckEOFAccessFile.length() >= eofLength) {
            mCheckEOFAccessFile.seek(mCheckEOFAccessFile.length() - eofLength);
            int eofSize = eofLength;
            byte[] bytes = new byte[eofSize];
            mCheckEOFAccessFile.read(bytes);

            String rdEOF = new String(bytes);
            this.reachEOF = "EOF".equals(rdEOF);
        }
        if (reachEOF) {
            // Data ends where the marker begins: a 1003-byte file gives byteWishRead 1000.
            byteWishRead = mRWWAccessFile.length() - eofLength;
        }
        return reachEOF;
    }

    /**
     * Marker length in bytes, 3 for "EOF".
     */
    private int getEOFLength() {
        return "EOF".getBytes().length;
    }
}
