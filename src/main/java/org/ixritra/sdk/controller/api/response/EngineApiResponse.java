package org.ixritra.sdk.controller.api.response;

/** The engine API's envelope: the result, or an error text. */
public class EngineApiResponse<T> {
    public T result;
    public String error;
}
