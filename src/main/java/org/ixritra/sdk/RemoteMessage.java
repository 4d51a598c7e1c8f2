/*
 * Wraps a message type and a mutable JSONObject of values, and prints or parses them in the form
 * {"type": ..., "data": {...}}. Getters use opt lookups, so a missing or wrongly typed value
 * yields 0, false or null instead of throwing. put returns this so calls can chain, and rethrows
 * JSON errors as unchecked exceptions.
 */
package org.ixritra.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to or from a remote control: a type and named values, carried as JSON.
 */
public class RemoteMessage {
    private final String type;
    private final JSONObject data;

    public RemoteMessage(String type) {
        this(type, new JSONObject());
    }

    private RemoteMessage(String type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    public static RemoteMessage fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // A message without a data object gets an empty one, so getters never see null data; a
        // missing type throws JSONException.
        JSONObject data = obj.optJSONObject("data");
        return new RemoteMessage(obj.getString("type"), data == null ? new JSONObject() : data);
    }

    public String getType() {
        return type;
    }

    public int getInt(String name) {
        return data.optInt(name);
    }

    public long getLong(String name) {
        return data.optLong(name);
    }

    public String getString(String name) {
        // Returns null, not "", when the name is absent.
        return data.optString(name, null);
    }

    public boolean getBoolean(String name) {
        return data.optBoolean(name);
    }

    public RemoteMessage put(String name, Object value) {
        try {
            data.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        try {
            // Gives the same shape fromJson reads, so the two round-trip.
            return new JSONObject().put("type", type).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
