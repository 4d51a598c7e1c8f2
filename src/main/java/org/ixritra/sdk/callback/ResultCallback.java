package org.ixritra.sdk.callback;

/**
 * The result of an asynchronous request: one of the two methods runs once.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(String error);
}
