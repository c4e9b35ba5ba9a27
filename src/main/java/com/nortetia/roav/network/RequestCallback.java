/*
 * Base class whose outcome hooks do nothing; subclasses override only the hooks they need.
 */
package com.nortetia.roav.network;

import okhttp3.Response;

public abstract class RequestCallback {

    public void onSuccess(Response response){

    }

    public void onError(Throwable t){

    }

    public void onCancel(){

    }
}
