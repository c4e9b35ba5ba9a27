/*
 * Runs a delete of one fixed path through the wrapped IDeleter on sAsyncThreadPool, a field
 * inherited from IAsyncOp, and passes the boolean result to Callback on that same pool thread.
 */
package com.nortetia.roav.cache.op.async;

import com.nortetia.roav.cache.op.IDeleter;
import com.nortetia.roav.cache.strategy.IDeleteStrategy;

/**
 * 异步删除实体类
 */
public class AsyncDeleter implements IAsyncOp {

    private IDeleter mDeleter;
    private String mPath;

    public AsyncDeleter(IDeleter deleter, String path) {
        mDeleter = deleter;
        mPath = path;
    }

    public void delete(final Callback callback) {
        // The null strategy goes unchanged to the wrapped deleter, which decides how it is
        // handled.
        delete(null, callback);
    }

    public void delete(final IDeleteStrategy strategy, final Callback callback) {
        // Runs on the shared pool. A null callback still deletes, with no result reported.
        sAsyncThreadPool.execute(() -> {
            boolean success = mDeleter.delete(mPath, strategy);
            if (callback != null) {
                callback.onDeleteFinished(success);
            }
        });
    }

    public interface Callback {
        void onDeleteFinished(boolean success);
    }
}
