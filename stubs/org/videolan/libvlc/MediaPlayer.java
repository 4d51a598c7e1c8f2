// Stand-in for libVLC's MediaPlayer: a plain player that keeps its state (time, length, tracks, delays, rate, volume) and raises its events on the main thread.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes and draws nothing, unlike libVLC. Play time is the uptime clock scaled by rate. The
 * length, video size and audio come from the platform's metadata retriever or from the MP4 file's
 * boxes. A .srt file beside a local file counts as subtitles, and events are posted to the main
 * looper as this state changes.
 */
public class MediaPlayer {
    public static class Event extends IMedia.Event {
        public static final int Opening = 1;
        public static final int Buffering = 2;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int EndReached = 6;
        public static final int EncounteredError = 7;
        public static final int TimeChanged = 8;
        public static final int SeekableChanged = 9;
        public static final int PausableChanged = 10;
        public static final int LengthChanged = 11;
        public static final int ESAdded = 12;
        public static final int ESDeleted = 13;
        public static final int ESSelected = 14;

        private final long arg1;
        private final float arg2;

        public Event(int type, long arg1, float arg2) {
            super(type);
            this.arg1 = arg1;
            this.arg2 = arg2;
        }

        public long getTimeChanged() { return arg1; }
        public long getLengthChanged() { return arg1; }
        public boolean getPausable() { return arg1 != 0; }
        public boolean getSeekable() { return arg1 != 0; }
        public float getBuffering() { return arg2; }
        public int getEsChangedType() { return (int) arg1; }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final long TICK_MS = 250;

    private final LibVLC libVlc;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private int state = IMedia.State.NothingSpecial;
    private long length;
    private int videoWidth;
    private int videoHeight;
    private boolean hasAudio;
    private boolean hasSubtitles;
    private long baseTime;
    private long startedAt;
    private float rate = 1f;
    private int volume = 100;
    private int audioTrack = -1;
    private int spuTrack = -1;
    private boolean videoTrackEnabled = true;
    private long audioDelay;
    private long spuDelay;
    private String aspectRatio;
    private float scale;
    private String audioOutput;
    private String audioOutputDevice;
    private boolean digitalOutput;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != IMedia.State.Playing) {
                return;
            }
            long time = getTime();
            if (length > 0 && time >= length) {
                baseTime = length;
                state = IMedia.State.Ended;
                raise(Event.TimeChanged, length, 0);
                raise(Event.EndReached, 0, 0);
                return;
            }
            raise(Event.TimeChanged, time, 0);
            handler.postDelayed(this, TICK_MS);
        }
    };

    public MediaPlayer(LibVLC libVlc) {
        this.libVlc = libVlc;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        stopClock();
        this.media = media;
        state = IMedia.State.NothingSpecial;
        baseTime = 0;
        length = 0;
        audioTrack = -1;
        spuTrack = -1;
    }

    public Media getMedia() {
        return media;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void play() {
        if (media == null || state == IMedia.State.Playing) {
            return;
        }
        boolean opening = state != IMedia.State.Paused;
        if (opening) {
            raise(Event.Opening, 0, 0);
            if (!open()) {
                state = IMedia.State.Error;
                raise(Event.EncounteredError, 0, 0);
                return;
            }
            if (state == IMedia.State.Ended) {
                baseTime = 0;
            }
        }
        state = IMedia.State.Playing;
        startedAt = SystemClock.uptimeMillis();
        raise(Event.Playing, 0, 0);
        if (opening) {
            raise(Event.LengthChanged, length, 0);
            raise(Event.SeekableChanged, 1, 0);
            raise(Event.PausableChanged, 1, 0);
            raise(Event.Buffering, 0, 100f);
            if (hasAudio) {
                raise(Event.ESAdded, IMedia.Track.Type.Audio, 0);
            }
            if (hasSubtitles) {
                raise(Event.ESAdded, IMedia.Track.Type.Text, 0);
            }
            raise(Event.ESSelected, IMedia.Track.Type.Video, 0);
            vout.layout(videoWidth, videoHeight);
        }
        handler.postDelayed(tick, TICK_MS);
    }

    /** Reads the media's metadata; false when a local file is missing or a stream cannot be opened (an http error status). */
    private boolean open() {
        String scheme = media.getUri().getScheme();
        if (scheme == null || "file".equals(scheme)) {
            if (!new java.io.File(media.getUri().getPath()).exists()) {
                return false;
            }
            // A subtitle file beside the media, named like it, is found as libVLC does.
            hasSubtitles = new java.io.File(media.getUri().getPath().replaceFirst("\\.[^./]*$", "") + ".srt").exists();
        }
        String audio = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (scheme == null || "file".equals(scheme)) {
                retriever.setDataSource(media.getUri().getPath());
            } else {
                retriever.setDataSource(libVlc.context, media.getUri());
            }
            length = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            audio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        } catch (RuntimeException ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        boolean local = scheme == null || "file".equals(scheme);
        boolean readable = local || "http".equals(scheme) || "https".equals(scheme);
        // Without the retriever's word, media that can be read has audio when it has a sound track.
        hasAudio = audio == null ? !readable : !"no".equals(audio);
        // Only MP4 boxes are read for what the retriever missed, whereas libVLC demuxes the media
        // itself, whatever its format.
        if (readable && (length == 0 || videoWidth == 0 || audio == null)
                && !readMp4(local ? new java.io.File(media.getUri().getPath()).toURI().toString() : media.getUri().toString())) {
            return false;
        }
        if (hasAudio && audioTrack == -1) {
            audioTrack = 1;
        }
        return true;
    }

    /**
     * Reads what the retriever left out from an MP4 file or stream itself: the length from moov/mvhd,
     * the video size from a trak/tkhd, a sound track from a trak/mdia/hdlr. A stream of unknown length
     * is read to its moov or its end. False when it cannot be opened; a short or broken file is not an error.
     */
    private boolean readMp4(String url) {
        java.net.URLConnection connection;
        java.io.InputStream stream;
        try {
            connection = new java.net.URL(url).openConnection();
            stream = connection.getInputStream();
        } catch (java.io.IOException e) {
            return false;
        }
        long end = connection.getContentLengthLong();
        try (Mp4Input in = new Mp4Input(stream)) {
            readBoxes(in, 0, end < 0 ? Long.MAX_VALUE : end);
        } catch (java.io.IOException ignored) {
        }
        return true;
    }

    /** An MP4 read front to back, as a stream allows: its boxes come in order, so seek only moves on. */
    private static class Mp4Input extends java.io.DataInputStream {
        Mp4Input(java.io.InputStream stream) {
            super(new Counted(stream));
        }

        void seek(long at) throws java.io.IOException {
            while (((Counted) in).position < at) {
                if (skip(at - ((Counted) in).position) <= 0) {
                    throw new java.io.EOFException();
                }
            }
        }
    }

    /** A buffered stream that counts the bytes read or skipped. */
    private static class Counted extends java.io.BufferedInputStream {
        long position;

        Counted(java.io.InputStream stream) {
            super(stream);
        }

        @Override
        public int read() throws java.io.IOException {
            int b = super.read();
            position += b < 0 ? 0 : 1;
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws java.io.IOException {
            int n = super.read(b, off, len);
            position += Math.max(n, 0);
            return n;
        }

        @Override
        public long skip(long n) throws java.io.IOException {
            long skipped = super.skip(n);
            position += skipped;
            return skipped;
        }
    }

    private void readBoxes(Mp4Input in, long start, long end) throws java.io.IOException {
        for (long at = start; at + 8 <= end; ) {
            in.seek(at);
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, java.nio.charset.StandardCharsets.ISO_8859_1);
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - at;
            }
            if (size < header || at + size > end) {
                return;
            }
            if (name.equals("moov") || name.equals("trak") || name.equals("mdia")) {
                readBoxes(in, at + header, at + size);
                if (name.equals("moov")) {
                    return; // all that is read is in moov; a stream is not read past it
                }
            } else if (name.equals("mvhd") && length == 0) {
                // version 1 keeps its times and duration in 64 bits
                boolean wide = in.readUnsignedByte() == 1;
                in.skipBytes(3 + (wide ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
                length = timescale > 0 ? duration * 1000 / timescale : 0;
            } else if (name.equals("tkhd") && videoWidth == 0 && size >= header + 84) {
                // width and height close the box, 16.16 fixed point; an audio track has none
                in.seek(at + size - 8);
                videoWidth = in.readInt() >>> 16;
                videoHeight = in.readInt() >>> 16;
            } else if (name.equals("hdlr")) {
                // version and flags, pre_defined, then the handler type
                in.skipBytes(8);
                byte[] handler = new byte[4];
                in.readFully(handler);
                hasAudio |= new String(handler, java.nio.charset.StandardCharsets.ISO_8859_1).equals("soun");
            }
            at += size;
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void pause() {
        if (state != IMedia.State.Playing) {
            return;
        }
        baseTime = getTime();
        stopClock();
        state = IMedia.State.Paused;
        raise(Event.Paused, 0, 0);
    }

    public void stop() {
        if (state == IMedia.State.NothingSpecial || state == IMedia.State.Stopped) {
            return;
        }
        stopClock();
        state = IMedia.State.Stopped;
        baseTime = 0;
        raise(Event.Stopped, 0, 0);
    }

    /**
     * Only resets this object's fields; libVLC's release also frees the native player.
     */
    public void release() {
        stopClock();
        listener = null;
        media = null;
        state = IMedia.State.NothingSpecial;
    }

    private void stopClock() {
        handler.removeCallbacks(tick);
    }

    public boolean isPlaying() {
        return state == IMedia.State.Playing;
    }

    public boolean isSeekable() {
        return media != null && length > 0;
    }

    public int getPlayerState() {
        return state;
    }

    public long getTime() {
        if (state == IMedia.State.Playing) {
            long time = baseTime + (long) ((SystemClock.uptimeMillis() - startedAt) * rate);
            return length > 0 ? Math.min(time, length) : time;
        }
        return baseTime;
    }

    public void setTime(long time) {
        baseTime = Math.max(0, length > 0 ? Math.min(time, length) : time);
        startedAt = SystemClock.uptimeMillis();
        raise(Event.TimeChanged, baseTime, 0);
    }

    public long getLength() {
        return length;
    }

    public float getPosition() {
        return length > 0 ? (float) getTime() / length : 0f;
    }

    public void setPosition(float position) {
        setTime((long) (position * length));
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        baseTime = getTime();
        startedAt = SystemClock.uptimeMillis();
        this.rate = rate;
    }

    public int getVolume() {
        return volume;
    }

    public int setVolume(int volume) {
        this.volume = Math.max(0, volume);
        return 0;
    }

    public int getAudioTracksCount() {
        return hasAudio ? 2 : 0;
    }

    public TrackDescription[] getAudioTracks() {
        if (!hasAudio) {
            return null;
        }
        // The lists here, and those for subtitles and video, are fixed: Disable and one track.
        // libVLC lists the media's own tracks.
        return new TrackDescription[]{new TrackDescription(-1, "Disable"), new TrackDescription(1, "Track 1")};
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int index) {
        audioTrack = index;
        return true;
    }

    public int getSpuTracksCount() {
        return hasSubtitles ? 2 : 0;
    }

    public TrackDescription[] getSpuTracks() {
        if (!hasSubtitles) {
            return null;
        }
        return new TrackDescription[]{new TrackDescription(-1, "Disable"), new TrackDescription(2, "Track 1")};
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int index) {
        spuTrack = index;
        return true;
    }

    public int getVideoTracksCount() {
        return videoWidth > 0 ? 1 : 0;
    }

    public TrackDescription[] getVideoTracks() {
        if (videoWidth <= 0) {
            return null;
        }
        return new TrackDescription[]{new TrackDescription(-1, "Disable"), new TrackDescription(0, "Track 1")};
    }

    public IMedia.VideoTrack getCurrentVideoTrack() {
        return videoWidth > 0 && videoTrackEnabled ? new IMedia.VideoTrack(0, videoWidth, videoHeight) : null;
    }

    public void setVideoTrackEnabled(boolean enabled) {
        videoTrackEnabled = enabled;
    }

    /**
     * Delays, aspect ratio, scale and audio output are only stored or returned here, while libVLC
     * applies them to playback.
     */
    public long getAudioDelay() {
        return audioDelay;
    }

    public boolean setAudioDelay(long delay) {
        audioDelay = delay;
        return true;
    }

    public long getSpuDelay() {
        return spuDelay;
    }

    public boolean setSpuDelay(long delay) {
        spuDelay = delay;
        return true;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean setAudioOutput(String aout) {
        audioOutput = aout;
        return true;
    }

    public boolean setAudioOutputDevice(String id) {
        audioOutputDevice = id;
        return true;
    }

    public boolean setAudioDigitalOutputEnabled(boolean enabled) {
        digitalOutput = enabled;
        return true;
    }

    private void raise(final int type, final long arg1, final float arg2) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(new Event(type, arg1, arg2));
                }
            }
        });
    }

    private class Vout implements IVLCVout {
        private SurfaceView videoView;
        private SurfaceView subtitlesView;
        private boolean attached;
        private OnNewVideoLayoutListener layoutListener;
        private final List<Callback> callbacks = new ArrayList<>();

        @Override
        public void setVideoView(SurfaceView view) { videoView = view; }

        @Override
        public void setSubtitlesView(SurfaceView view) { subtitlesView = view; }

        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            attached = videoView != null;
            layoutListener = listener;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            if (!attached) {
                return;
            }
            attached = false;
            layoutListener = null;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onSurfacesDestroyed(this);
            }
        }

        @Override
        public boolean areViewsAttached() { return attached; }

        @Override
        public void addCallback(Callback callback) { callbacks.add(callback); }

        @Override
        public void removeCallback(Callback callback) { callbacks.remove(callback); }

        /**
         * Ignored here, as is sendMouseEvent below; libVLC hands both to its video output.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void sendMouseEvent(int action, int button, int x, int y) {
        }

        void layout(final int width, final int height) {
            if (layoutListener == null || width <= 0 || height <= 0) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (layoutListener != null) {
                        // Here the sample aspect ratio is always 1:1 and the visible size equals
                        // the frame size, while libVLC reports the video's own values.
                        layoutListener.onNewVideoLayout(Vout.this, width, height, width, height, 1, 1);
                    }
                }
            });
        }
    }
}
