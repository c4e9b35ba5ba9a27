package com.nortetia.roav.player.v2;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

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
        mContext = context.getApplicationContext();
    }

    public static String rawUrl(int rawId) {
        return SCHEME_RAW + ":///" + rawId;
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
            long length;
            if (SCHEME_RAW.equals(scheme)) {
                int rawId = Integer.parseInt(mUri.getLastPathSegment());
                mInput = mContext.getResources().openRawResource(rawId);
                length = mInput.available();
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                mConnection = (HttpURLConnection) new URL(mUri.toString()).openConnection();
                length = mConnection.getContentLengthLong();
                mInput = mConnection.getInputStream();
            } else {
                FileInputStream input = new FileInputStream(mUri.getPath());
                length = input.getChannel().size();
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
