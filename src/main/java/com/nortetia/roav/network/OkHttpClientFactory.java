/*
 * Turns a given OkHttpClient builder into a client, so callers choose its settings.
 */
package com.nortetia.roav.network;

import okhttp3.OkHttpClient;

public interface OkHttpClientFactory {
    OkHttpClient create(OkHttpClient.Builder builder);
}
