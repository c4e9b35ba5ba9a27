/*
 * Feeds ExoPlayer the bytes behind a playback uri. Each source it creates opens a raw resource, an
 * http(s) stream or a local file, starts at the requested position and returns the remaining
 * length when that is known. The factory holds only the application context. Every source keeps
 * its own stream and connection, which open sets and close releases.
 */
package com.nortetia.roav.player.v2;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Data sources for the player: raw resources ("rawresource:///ID"), local files and http(s).
 */
public class AudioDataSourceFactory implements DataSource.Factory {

    private static final String SCHEME_RAW = "rawresource";

    private final Context mContext;

    public AudioDataSourceFactory(Context context) {
        // Keeping the application context means a factory built from an activity does not hold
        // that activity.
        mContext = context.getApplicationContext();
    }

    public static String rawUrl(int rawId) {
        return SCHEME_RAW + ":///" + rawId;
    }

    /**
     * InputStream.skip may skip fewer bytes than asked, or none, before the end; when it skips
     * none, one byte is read to tell a stall from the end, and the end throws EOFException.
     */
    private static void skipFully(InputStream input, long count) throws IOException {
        while (count > 0) {
            long skipped = input.skip(count);
            if (skipped <= 0) {
                if (input.read() == -1) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    @Override
    public DataSource createDataSource() {
        return new StreamDataSource();
    }

    private class StreamDataSource implements DataSource {
        private Uri mUri;
        private InputStream mInput;
        private HttpURLConnection mConnection;

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            mUri = dataSpec.uri;
            String scheme = mUri.getScheme();
            long position = dataSpec.position;
            long length;
            if (SCHEME_RAW.equals(scheme)) {
                int rawId = Integer.parseInt(mUri.getLastPathSegment());
                mInput = mContext.getResources().openRawResource(rawId);
                // The length is what the stream reports as available before skipping, minus the
                // start position.
                length = mInput.available() - position;
                skipFully(mInput, position);
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                mConnection = (HttpURLConnection) new URL(mUri.toString()).openConnection();
                // The Range header has to be set before getContentLengthLong, because that call
                // connects.
                if (position != 0) {
                    mConnection.setRequestProperty("Range", "bytes=" + position + "-");
                }
                length = mConnection.getContentLengthLong();
                mInput = mConnection.getInputStream();
                // A 200 answer ignored the range and sends the whole body, so the first position
                // bytes are skipped here and a known length is shortened; -1, meaning no length,
                // is kept as it is.
                if (position != 0 && mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    skipFully(mInput, position);
                    if (length >= 0) {
                        length -= position;
                    }
                }
            } else {
                // Any other scheme, or no scheme, is read as a local file path and positioned
                // through its channel.
                FileInputStream input = new FileInputStream(mUri.getPath());
                length = input.getChannel().size() - position;
                input.getChannel().position(position);
                mInput = input;
            }
            return length;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return mInput.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public void close() throws IOException {
            // The fields are nulled so that a second close does nothing.
            if (mInput != null) {
                mInput.close();
                mInput = null;
            }
            if (mConnection != null) {
                mConnection.disconnect();
                mConnection = null;
            }
        }
    }
}
