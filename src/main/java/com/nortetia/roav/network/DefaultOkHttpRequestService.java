/*
 * Request service backed by a new DefaultOkHttpEngine, with no per-request client factory.
 */
package com.nortetia.roav.network;

public class DefaultOkHttpRequestService extends OkHttpRequestService {

    public DefaultOkHttpRequestService() {
        super(DefaultOkHttpEngine.create());
    }
}
