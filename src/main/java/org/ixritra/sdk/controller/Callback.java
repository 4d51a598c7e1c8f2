/*
 * The outcome of an asynchronous request: success with its data, or an error text.
 */
package org.ixritra.sdk.controller;

public interface Callback<T> {
    void onSuccess(T data);

    void onError(String error);
}
