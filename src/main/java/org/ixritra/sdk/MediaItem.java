/*
 * Holds one playable item with its playback state and converts it to and from JSON. The
 * constructor sets playbackUri only for plain URIs; ixritra: and magnet: items start without one
 * and need setPlaybackUri once a stream address is known. isP2P holds for those schemes or when a
 * descriptor string is present, and getDescriptor parses that string on every call. Only uri,
 * title, live, descriptor and duration go into JSON; position, user agent, active flag and media
 * file are runtime state only.
 */
package org.ixritra.sdk;

import android.net.Uri;

import org.ixritra.sdk.controller.api.TransportFileDescriptor;
import org.ixritra.sdk.controller.api.response.MediaFilesResponse;
import org.ixritra.sdk.errors.TransportFileParsingException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One playable item: its URI, the URI the player opens, its title and the playback position kept
 * for it. A P2P item also carries its transport descriptor and media file.
 */
public class MediaItem {
    /**
     * The item's identity: getId and toString both use it.
     */
    private final Uri uri;
    private final String title;
    /**
     * Null for P2P items until it is set.
     */
    private Uri playbackUri;
    private String userAgent;
    /**
     * The playback position, written by setPosition and read by getTime.
     */
    private long time;
    private long duration;
    private boolean live;
    private boolean active;
    private String descriptorJson;
    private MediaFilesResponse.MediaFile mediaFile;

    public MediaItem(Uri uri, String title) {
        this.uri = uri;
        this.title = title;
        if (!isP2PUri(uri)) {
            playbackUri = uri;
        }
    }

    private static boolean isP2PUri(Uri uri) {
        // The scheme check is case-sensitive, and a null uri is not P2P.
        return uri != null && ("ixritra".equals(uri.getScheme()) || "magnet".equals(uri.getScheme()));
    }

    /** An item from its JSON form: uri (required), title, descriptor, live. */
    public static MediaItem fromJson(JSONObject obj) throws JSONException {
        Uri uri = Uri.parse(obj.getString("uri"));
        String title = obj.optString("title", uri.getLastPathSegment());
        MediaItem item = new MediaItem(uri, title);
        // A missing live key reads as false, and a missing duration as 0.
        item.live = obj.optBoolean("live");
        // A missing descriptor stays null, which keeps isP2P down to the URI scheme alone.
        item.descriptorJson = obj.optString("descriptor", null);
        item.duration = obj.optLong("duration");
        return item;
    }

    public JSONObject toJson() throws JSONException {
        // Putting a null descriptor removes the key, so fromJson reads it back as absent.
        return new JSONObject().put("uri", uri.toString()).put("title", title).put("live", live)
                .put("descriptor", descriptorJson).put("duration", duration);
    }

    public Uri getUri() {
        return uri;
    }

    public String getId() {
        return uri.toString();
    }

    public String getTitle() {
        return title;
    }

    public Uri getPlaybackUri() {
        return playbackUri;
    }

    public void setPlaybackUri(Uri playbackUri) {
        this.playbackUri = playbackUri;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public long getTime() {
        return time;
    }

    public void setPosition(long time) {
        this.time = time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isP2P() {
        return isP2PUri(uri) || descriptorJson != null;
    }

    public MediaFilesResponse.MediaFile getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(MediaFilesResponse.MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public TransportFileDescriptor getDescriptor() throws TransportFileParsingException {
        if (descriptorJson == null) {
            throw new TransportFileParsingException("no descriptor: " + uri);
        }
        try {
            return TransportFileDescriptor.fromJson(descriptorJson);
        } catch (JSONException e) {
            // Only the parser's message is kept in the new exception.
            throw new TransportFileParsingException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "MediaItem(" + uri + ")";
    }
}
