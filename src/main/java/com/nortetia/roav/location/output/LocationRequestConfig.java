/*
 * Immutable request settings made through Builder and sent to the service as a Parcelable extra.
 * writeToParcel and the Parcel constructor must keep the same field order (strategy, timeout,
 * interval, minDistance, retry flag), or values land in the wrong fields.
 */
package com.nortetia.roav.location.output;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the location engine asks for updates; travels to MultiLocationService in its intent.
 */
public class LocationRequestConfig implements Parcelable {

    /**
     * 0: every enabled provider (GPS and network); any other value: GPS only.
     */
    private final int strategy;
    /**
     * Longest wait in ms for a fix before the request is renewed or dropped; 0 waits forever.
     */
    private final long timeout;
    /**
     * Minimum time between updates in ms, passed to requestLocationUpdates; 2000 by default.
     */
    private final long interval;
    /**
     * Minimum distance in metres between updates, passed to requestLocationUpdates; 0 by default.
     */
    private final int minDistance;
    /**
     * After a timeout, true restarts the request and false cancels it.
     */
    private final boolean retryAfterTimeOut;

    private LocationRequestConfig(Builder builder) {
        strategy = builder.strategy;
        timeout = builder.timeout;
        interval = builder.interval;
        minDistance = builder.minDistance;
        retryAfterTimeOut = builder.retryAfterTimeOut;
    }

    protected LocationRequestConfig(Parcel in) {
        strategy = in.readInt();
        timeout = in.readLong();
        interval = in.readLong();
        minDistance = in.readInt();
        retryAfterTimeOut = in.readByte() != 0;
    }

    public int getStrategy() {
        return strategy;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getInterval() {
        return interval;
    }

    public int getMinDistance() {
        return minDistance;
    }

    public boolean isRetryAfterTimeOut() {
        return retryAfterTimeOut;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(strategy);
        dest.writeLong(timeout);
        dest.writeLong(interval);
        dest.writeInt(minDistance);
        // The boolean is written as one byte, 1 or 0, and read back as true for any non-zero
        // value.
        dest.writeByte((byte) (retryAfterTimeOut ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild the config from the intent extra.
     */
    public static final Creator<LocationRequestConfig> CREATOR = new Creator<LocationRequestConfig>() {
        @Override
        public LocationRequestConfig createFromParcel(Parcel in) {
            return new LocationRequestConfig(in);
        }

        @Override
        public LocationRequestConfig[] newArray(int size) {
            return new LocationRequestConfig[size];
        }
    };

    public static final class Builder {
        private int strategy;
        private long timeout;
        /**
         * Fields left unset default to strategy 0, timeout 0, minDistance 0 and no retry.
         */
        private long interval = 2000;
        private int minDistance;
        private boolean retryAfterTimeOut;

        public Builder() {
        }

        public Builder strategy(int val) {
            strategy = val;
            return this;
        }

        public Builder timeout(long val) {
            timeout = val;
            return this;
        }

        public Builder interval(long val) {
            interval = val;
            return this;
        }

        public Builder minDistance(int val) {
            minDistance = val;
            return this;
        }

        public Builder retryAfterTimeOut(boolean val) {
            retryAfterTimeOut = val;
            return this;
        }

        public LocationRequestConfig build() {
            return new LocationRequestConfig(this);
        }
    }
}
