package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.netnew.impl.okhttp.RoavOkhttpProcessor;

/**
 * Entry point for network tasks: every task runs on one shared OkHttp processor, and its result
 * is posted on EventBus.
 */
public class NetworkCenter {

    private static final INetworkProcessor sProcessor = new RoavOkhttpProcessor();

    public static void startTask(NetworkTask task) {
        sProcessor.startTask(task);
    }
}
