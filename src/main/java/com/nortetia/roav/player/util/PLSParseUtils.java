/*
 * Reads a PLS playlist stream line by line and keeps the value of each "File" entry that begins
 * with "http", in file order. The input stream is closed even when reading throws.
 */
package com.nortetia.roav.player.util;

import android.util.Log;

import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class PLSParseUtils {

    public static List<String> parsePLS(InputStream inputStream) throws IOException {
        List<String> urlList = new ArrayList<>();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();

                if (line.startsWith("File")) {
                    // Removes "File", any digits and the first "=", so "File12=http…" keeps only
                    // the part from "http". A line such as "Filex=…" does not match the pattern,
                    // keeps its prefix and is dropped by the http check.
                    String url = line.replaceFirst("File[0-9]*=", "");

                    if (url.startsWith("http")) {
                        Log.i("AudioPlayer2", "pls-url founded: " + url);
                        urlList.add(url);
                    }
                }
            }
        } finally {
            Util.closeQuietly(inputStream);
        }
        return urlList;
    }
}
