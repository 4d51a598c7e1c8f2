// Stand-in for libVLC's IMedia: the track types, states and media events the player uses.
package org.videolan.libvlc.interfaces;

/**
 * Declares the media state codes, track type codes, track and event holders, and the event
 * listener.
 */
public interface IMedia {
    interface State {
        int NothingSpecial = 0;
        int Opening = 1;
        int Playing = 3;
        int Paused = 4;
        int Stopped = 5;
        int Ended = 6;
        int Error = 7;
    }

    class Track {
        public interface Type {
            int Unknown = -1;
            int Audio = 0;
            int Video = 1;
            int Text = 2;
        }

        public final int type;
        public final int id;

        public Track(int type, int id) {
            this.type = type;
            this.id = id;
        }
    }

    class VideoTrack extends Track {
        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        /**
         * This stub always sets the sample aspect ratio to 1:1 and orientation to 0, whereas
         * libVLC fills them from the stream.
         */
        public VideoTrack(int id, int width, int height) {
            super(Track.Type.Video, id);
            this.width = width;
            this.height = height;
            this.sarNum = 1;
            this.sarDen = 1;
            this.orientation = 0;
        }
    }

    class Event {
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    interface EventListener {
        void onEvent(Event event);
    }
}
