/*
 * Stores objects with Java serialization on top of the BaseCache stream helpers. writeObject
 * truncates the file and serializes one object into it, and readObject reads back the first
 * object. The type argument is never used, so the value read is cast unchecked to what the caller
 * expects.
 */
package com.nortetia.roav.cache.op.process;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * 把类序列化了写到流中去 读Flash，写入Flash
 */
public class ObjectCache extends BaseCache {

    public ObjectCache() {
        super();
    }

    @Override
    public <T> T readObject(String path, Type type) {
        T result = null;

        // A missing, unreadable or directory path gives null before any wrapper stream is built.
        InputStream is = openInputStream(path);
        if (is == null) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(is);
            // ClassNotFoundException and IOException are swallowed and give null. That includes a
            // file that is not a serialization stream, which already fails in the
            // ObjectInputStream constructor.
            result = (T) ois.readObject();

        } catch (ClassNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // Closing the object stream also closes is, so is is closed directly only when the
            // wrapper could not be built.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    @Override
    public boolean writeObject(String path, Object content, Type type) {
        boolean result = false;

        OutputStream os = openOutputStream(path, false);
        if (os == null) {
            return false;
        }
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(os);

            // content must be Serializable. Otherwise a NotSerializableException, an IOException,
            // is logged and false returned, and the file, already truncated, keeps only a partial
            // stream.
            oos.writeObject(content);

            oos.flush();

            // A failure while closing is only logged and leaves the result true.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
