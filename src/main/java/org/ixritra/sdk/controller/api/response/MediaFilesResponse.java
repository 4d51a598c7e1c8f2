/*
 * Mirrors the engine's media-file listing; each file can turn its transport type, infohash, type
 * and mime back into a JSON object string.
 */
package org.ixritra.sdk.controller.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's list of the media files in a transport file.
 */
public class MediaFilesResponse {
    public MediaFile[] files;

    public static class MediaFile {
        public String transport_type;
        public String infohash;
        public String type;
        public String mime;

        public String toJson() {
            try {
                // A null field is left out of the output, because org.json's put with a null value
                // removes the key.
                return new JSONObject().put("transport_type", transport_type).put("infohash", infohash)
                        .put("type", type).put("mime", mime).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
