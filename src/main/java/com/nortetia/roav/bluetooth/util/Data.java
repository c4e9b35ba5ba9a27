/*
 * Holds one value queued for a BLE write, together with a type tag and the wall-clock time it was
 * created; DataSender uses that creation time to choose which queued value to send first.
 */
package com.nortetia.roav.bluetooth.util;

public class Data
{
    /**
     * DataSender casts value by this tag, so value must be a String, an Integer, a byte[] or a
     * descriptor UUID respectively.
     */
    public static final int TYPE_STRING = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_BYTES = 2;
    public static final int TYPE_NOTIFICATION = 3;

    public Object value;
    public long timeInMilliseconds;
    public int type;

    public Data(int type, Object value)
    {
        this.type = type;
        this.value = value;
        // Set once at construction; values created in the same millisecond get equal times.
        this.timeInMilliseconds = System.currentTimeMillis();
    }

    public boolean isValid()
    {
        // Checks only that value is non-null and the tag is known, not that the class of value
        // matches the tag.
        boolean res = (value != null)
                && ((type == TYPE_STRING)
                || (type == TYPE_INT)
                || (type == TYPE_BYTES)
                || (type == TYPE_NOTIFICATION));

        return res;
    }

    public String toString()
    {
        String toRtn = "null";
        if(value == null)
        {
            return toRtn;
        }
        else if(value instanceof byte[])
        {
            byte[] bytes  = (byte[])value;
            toRtn = getByteString(bytes);
        }
        else if(value instanceof String)
        {
            String x  = (String)value;
            // Uses the platform default charset, so a string is shown as its encoded bytes, not
            // its characters.
            byte[] bytes = x.getBytes();
            toRtn = getByteString(bytes);
        }
        else
        {
            toRtn = value.toString();
        }

        return toRtn;
    }

    private String getByteString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is printed as an unsigned decimal with no separator, so the bytes {1, -1}
            // give 1255.
            builder.append(String.valueOf(bytes[i]&0xff));
        }
        return builder.toString();
    }
}
