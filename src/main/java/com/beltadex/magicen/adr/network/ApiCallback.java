/*
 * For each ApiClient call, exactly one of these two methods runs, unless the call is disposed
 * first.
 */
package com.beltadex.magicen.adr.network;

/** Answer of one ApiClient call, delivered on the main thread. */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onError(ApiError error);
}
