package org.ixritra.sdk.callback;

import org.ixritra.sdk.controller.Callback;

/**
 * The player's name for the result callback of an engine request.
 */
public interface ResultCallback<T> extends Callback<T> {
}
