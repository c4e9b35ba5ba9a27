/*
 * Snapshot of the NetworkTask fields that decide how an OkHttp client is set up. RoavOkhttpClient
 * compares the last snapshot with a new one to decide whether its cached client still fits the
 * next task.
 */
package com.nortetia.roav.base.netnew.impl.okhttp;

import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.base.netnew.ProgressListener;

import javax.net.SocketFactory;

public class RoavOkhttpClientParam {
    public NetworkTask.NetType type;
    public int threadCount;
    public int timeOutSec;
    public ProgressListener progressListener;
    public String localPath;

    public SocketFactory socketFactory;

    /**
     * Copies references, so the listener and socket factory compared later are the task's own
     * instances.
     */
    public static RoavOkhttpClientParam networkTask2clientParam(NetworkTask networkTask) {
        RoavOkhttpClientParam param = new RoavOkhttpClientParam();
        param.type = networkTask.type;
        param.threadCount = networkTask.threadCount;
        param.timeOutSec = networkTask.timeOutSecs;
        param.progressListener = networkTask.progressListener;
        param.localPath = networkTask.localPath;
        param.socketFactory = networkTask.socketFactory;
        return param;
    }

    /**
     * Equality uses type, threadCount, timeOutSec, progressListener, localPath and socketFactory.
     * Two params that differ only in localPath or socketFactory count as different.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoavOkhttpClientParam that = (RoavOkhttpClientParam) o;

        if (threadCount != that.threadCount) return false;
        if (timeOutSec != that.timeOutSec) return false;
        if (type != that.type) return false;
        if (localPath != null ? !localPath.equals(that.localPath) : that.localPath != null) return false;
        if (socketFactory != null ? !socketFactory.equals(that.socketFactory)
            : that.socketFactory != null) return false;
        // Listener and socket factory are compared with equals(), which is identity unless their
        // classes override it. A new listener object per task therefore makes each such task build
        // a new client.
        return progressListener != null ? progressListener.equals(that.progressListener)
            : that.progressListener == null;
    }

    @Override
    public int hashCode() {
        // Calls type.hashCode() directly, so type must be non-null; Builder defaults it to Rest.
        int result = type.hashCode();
        result = 31 * result + threadCount;
        result = 31 * result + timeOutSec;
        result = 31 * result + (progressListener != null ? progressListener.hashCode() : 0);
        result = 31 * result + (localPath != null ? localPath.hashCode() : 0);
        result = 31 * result + (socketFactory != null ? socketFactory.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows only type, threadCount and timeOutSec, so RoavOkhttpClient's log lines do not
        // reveal differences in path, listener or factory.
        return "RoavOkhttpClientParam{" +
            "type=" + type +
            ", threadCount=" + threadCount +
            ", timeOutSec=" + timeOutSec +
            '}';
    }
}
