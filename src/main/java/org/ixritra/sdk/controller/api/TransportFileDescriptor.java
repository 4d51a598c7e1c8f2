package org.ixritra.sdk.controller.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the engine finds a piece of content: the transport type and its key (an infohash or URL).
 */
public class TransportFileDescriptor {
    public final String transportType;
    public final String infohash;

    public TransportFileDescriptor(String transportType, String infohash) {
        this.transportType = transportType;
        this.infohash = infohash;
    }

    public static TransportFileDescriptor fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        return new TransportFileDescriptor(obj.optString("transport_type", null), obj.optString("infohash", null));
    }

    public String toJson() {
        try {
            return new JSONObject().put("transport_type", transportType).put("infohash", infohash).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
