package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.nortetia.roav.utils.ui.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads back the parking photo the camera wrote: scaled to the screen and turned upright, and
 * the time it was taken.
 */
public class CaptureBitmapUtil {

    /**
     * @return the photo at {@code path}, no larger than needed for the screen and turned by its
     * EXIF orientation; null if it cannot be read
     */
    public static Bitmap getCaptureBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        try {
            return BitmapUtils.decodeSampledBitmapFromResource(path,
                    BitmapUtils.readImageDegree(path), width, height);
        } catch (RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * @return when the photo was taken, as EXIF writes it ("yyyy:MM:dd HH:mm:ss"); the file's
     * time if it has no EXIF date; null if there is no file
     */
    public static String getBitmapTakeTime(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            String time = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME);
            if (time != null) {
                return time;
            }
        } catch (IOException e) {
            // no EXIF: the file's time below
        }
        return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(file.lastModified()));
    }
}
