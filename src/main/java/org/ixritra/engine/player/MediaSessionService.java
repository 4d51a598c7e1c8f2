/*
 * Runs a bound, in-process service that owns one media session for the player. The player side
 * connects through Client, receives the service in onConnected and registers itself with
 * setPlayerActivity. Play and pause commands from the session are forwarded to that activity while
 * one is registered. The session is created and activated in onCreate and released in onDestroy,
 * so it lives while some client keeps the service bound.
 */
package org.ixritra.engine.player;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Holds the media session through which media buttons and the system's media controls reach the
 * player screen.
 */
public class MediaSessionService extends Service {
    private MediaSessionCompat mediaSession;
    private VideoPlayerActivity playerActivity;

    public static class Client {
        public interface Callback {
            void onConnected(MediaSessionService service);

            void onDisconnected();
        }

        private final Context context;
        private final Callback callback;
        private boolean bound;

        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Only the service's own binder is accepted, which holds only when the service
                // runs in the same process; any other binder never reports a connection.
                if (binder instanceof LocalBinder) {
                    callback.onConnected(((LocalBinder) binder).service());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                callback.onDisconnected();
            }
        };

        public Client(Context context, Callback callback) {
            this.context = context;
            this.callback = callback;
        }

        public void bind() {
            // bound records whether binding started, so unbind skips unbindService when it did
            // not.
            bound = context.bindService(new Intent(context, MediaSessionService.class), connection, Context.BIND_AUTO_CREATE);
        }

        public void unbind() {
            if (bound) {
                bound = false;
                context.unbindService(connection);
                // Android does not call onServiceDisconnected for an unbind the client asks for,
                // so the callback is told here.
                callback.onDisconnected();
            }
        }
    }

    private class LocalBinder extends Binder {
        MediaSessionService service() {
            return MediaSessionService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "IxriTraPlayer");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                // Commands that arrive before setPlayerActivity, or after it is given null, are
                // dropped.
                if (playerActivity != null) {
                    playerActivity.play();
                }
            }

            @Override
            public void onPause() {
                if (playerActivity != null) {
                    playerActivity.pause();
                }
            }
        });
        mediaSession.setActive(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        mediaSession.release();
        super.onDestroy();
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public void setPlayerActivity(VideoPlayerActivity activity) {
        playerActivity = activity;
    }
}
