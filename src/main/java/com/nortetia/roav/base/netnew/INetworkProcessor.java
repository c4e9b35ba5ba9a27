/*
 * Declares the contract for running network tasks, generic over request value and response types,
 * with cancel for one task and cancel for all tasks.
 */
package com.nortetia.roav.base.netnew;

import com.nortetia.roav.base.vo.BaseVo;

/**
 * 网络请求执行者
 */
public interface INetworkProcessor {

    <V extends BaseVo, X extends BaseResponse> void startTask(NetworkTask<V, X> networkTask);

    <V extends BaseVo, X extends BaseResponse> void cancelTask(NetworkTask<V, X> networkTask);

    void cancelAllTasks();
}
