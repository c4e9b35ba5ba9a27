/* Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which no registry served: only the members this app calls; it decodes no audio (see SimpleExoPlayer). */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Reads the URI through the data source and parses it. */
public final class ParsingLoadable<T> implements Loader.Loadable {

    public interface Parser<T> {
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    private final DataSource dataSource;
    private final Uri uri;
    private final Parser<? extends T> parser;
    private volatile T result;

    public ParsingLoadable(DataSource dataSource, Uri uri, int type, Parser<? extends T> parser) {
        this.dataSource = dataSource;
        this.uri = uri;
        this.parser = parser;
    }

    public T getResult() {
        return result;
    }

    @Override
    public void load() throws IOException {
        dataSource.open(new DataSpec(uri));
        try {
            result = parser.parse(uri, new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    return dataSource.read(b, off, len);
                }
            });
        } finally {
            dataSource.close();
        }
    }
}
