/*
 * Base for a network backend that keeps one pending call of type M per transaction ID. startTask()
 * asks the subclass to create the call, stores it under the task's transaction and then runs it.
 * cancelTask() and cancelAllTasks() take calls out of the map before cancelling them through the
 * subclass.
 */
package com.nortetia.roav.base.netnew.impl;

import com.dortevex.base.infra.log.Log;
import com.nortetia.roav.base.netnew.BaseResponse;
import com.nortetia.roav.base.netnew.INetworkProcessor;
import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.base.vo.BaseVo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络请求抽象类
 */
public abstract class NetworkProcessor<M> implements INetworkProcessor {

    private static final String TAG = NetworkProcessor.class.getSimpleName();

    /**
     * 保存事务id与具体Call并发对象的映射表.
     */
    protected ConcurrentHashMap<String, M> mCallCache = new ConcurrentHashMap<>(4);

    @Override
    public synchronized <V extends BaseVo, X extends BaseResponse> void startTask(NetworkTask<V, X> networkTask) {

            M call = createNetworkCall(networkTask);
            Log.d(TAG, "start task, transaction=" + networkTask.transaction + ", call=" + call);
            // A null call from the subclass means the task is neither stored nor run.
            if(call != null) {
                mCallCache.put(networkTask.transaction, call);

                doNetworkCall(call, networkTask);
            }
    }

    @Override
    public synchronized <V extends BaseVo, X extends BaseResponse> void cancelTask(NetworkTask<V, X> networkTask) {

        M call = removeTask(networkTask.transaction);
        if(call != null) {
            cancelNetworkCall(call);
        }
    }

    protected M removeTask(String transaction) {
        M call = mCallCache.remove(transaction);
        return call;
    }

    @Override
    public void cancelAllTasks() {
        // Not synchronized. ConcurrentHashMap allows removal while iterating its keys, and
        // removeTask() hands each call to one caller only, so a concurrent cancelTask() for the
        // same ID gets null.
        for (String transaction : mCallCache.keySet()) {
            M call = removeTask(transaction);
            if(call != null) {
                cancelNetworkCall(call);
            }
        }
    }

    /**
     * 创建请求对象, 如 okHttpClient.newCall
     */
    public abstract <V extends BaseVo, X extends BaseResponse> M createNetworkCall(NetworkTask<V, X> networkTask);

    /**
     * 执行请求方法, 如. okhttpCall.enqueue()
     */
    public abstract <V extends BaseVo, X extends BaseResponse> void doNetworkCall(M call, NetworkTask<V, X> networkTask);

    /**
     * 取消网络请求. 如 okhttpCall.cancel()
     */
    public abstract void cancelNetworkCall(M call);
}
