package standin.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the phone's camera app, which a run here has not: when the app starts
 * MediaStore.ACTION_IMAGE_CAPTURE for a result, it answers as a camera app does once the user has
 * taken the picture: it writes a small JPEG to the intent's EXTRA_OUTPUT (through the content
 * resolver, as the address the app grants it) and returns RESULT_OK.
 */
public final class Camera {

    private Camera() {
    }

    /** Takes the picture that the caller asked for with this intent; false for any other intent. */
    public static boolean answer(Activity caller, Intent capture) throws IOException {
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) {
            return false;
        }
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(96, 128, 160));
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = caller.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(caller).receiveResult(capture, Activity.RESULT_OK, new Intent());
        return true;
    }
}
