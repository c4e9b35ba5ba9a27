/*
 * Writes a two-item Voltage list to inner storage through the Cache builder chain and reads it
 * back with the same Gson list type. It then checks that the stored path lies under the app's
 * files directory, deletes the object, and expects a later read to return null. Each step starts a
 * new chain from Cache.with with the same "objects"/"voltage" path, so the read and the delete
 * reach the object only through that path.
 */
package com.nortetia.roav.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheTest {

    /**
     * A plain holder for Gson. Its fields have no accessors, so Gson fills them by reflection.
     */
    static class Voltage {
        long time;
        float value;

        Voltage(long time, float value) {
            this.time = time;
            this.value = value;
        }
    }

    /** The way ObjectStorageUtil keeps voltage history and the parked place: Gson JSON in inner storage. */
    @Test
    public void objectIsWrittenReadBackAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        List<Voltage> history = Arrays.asList(new Voltage(1000L, 12.6f), new Voltage(2000L, 12.1f));

        // The anonymous TypeToken subclass keeps the generic List<Voltage> type. Gson needs it to
        // rebuild each element as a Voltage rather than as a generic map.
        assertTrue(Cache.with(context).load().useInner().path("objects", "voltage").writeObject(history,
                new TypeToken<List<Voltage>>() { }.getType()));
        List<Voltage> read = Cache.with(context).load().useInner().path("objects", "voltage")
                .readObject(new TypeToken<List<Voltage>>() { }.getType());

        assertEquals(2, read.size());
        // The second element is checked, so this also shows that the order survived: 2000 and 12.1
        // belong to the second item written.
        assertEquals(2000L, read.get(1).time);
        assertEquals(12.1f, read.get(1).value, 0f);
        assertTrue(Cache.with(context).load().useInner().path("objects", "voltage").cachePath()
                .startsWith(context.getFilesDir().getPath()));

        assertTrue(Cache.with(context).load().useInner().path("objects", "voltage").delete());
        // This read asks for Voltage[] rather than the list type. Null is expected here because no
        // stored object is left at the path after the delete.
        assertNull(Cache.with(context).load().useInner().path("objects", "voltage").readObject(Voltage[].class));
    }
}
