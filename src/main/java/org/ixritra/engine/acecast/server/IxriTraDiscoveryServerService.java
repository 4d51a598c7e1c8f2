/*
 * Routes events between remote clients and the screens that use the discovery server, all through
 * a static list of ClientRegistryHolder objects. A holder joins the list when built, gets
 * onConnected on a later main-loop turn if still listed, and leaves on stop. Client events fan out
 * to every holder's server listeners; messages go to each holder's one listener for that client
 * unless the holder is paused; outgoing messages wait in each holder's outbox until takeMessages
 * drains them.
 */
package org.ixritra.engine.acecast.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.ixritra.sdk.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The discovery server through which remote controls (phones, other devices) find this player and
 * send it commands. A screen talks to it through a ClientRegistryHolder.
 */
public class IxriTraDiscoveryServerService {
    /**
     * Shared by every screen in the process; the static methods walk it.
     */
    private static final List<ClientRegistryHolder> holders = new ArrayList<>();

    /** A remote client connected, left or told its device id. */
    public static void onClientEvent(int event, String clientId, String deviceId) {
        // Iterating over copies lets a listener add or remove holders or listeners during the call
        // without a ConcurrentModificationException.
        for (ClientRegistryHolder holder : new ArrayList<>(holders)) {
            for (ClientRegistryHolder.StreamServerListener listener : new ArrayList<>(holder.serverListeners)) {
                // Event codes: 0 is a connect, 1 a disconnect, and any other value is handled as
                // an info update.
                if (event == 0) {
                    listener.onClientConnected(clientId, deviceId);
                } else if (event == 1) {
                    listener.onClientDisconnected(clientId, deviceId);
                } else {
                    listener.onClientInfo(clientId, deviceId);
                }
            }
        }
    }

    /** A remote client sent a message; it reaches the screen that subscribed to that client. */
    public static void onClientMessage(String clientId, RemoteMessage message) {
        for (ClientRegistryHolder holder : new ArrayList<>(holders)) {
            ClientRegistryHolder.RemoteClientRegistry registry = holder.clientListeners.get(clientId);
            // A paused holder drops the message rather than queueing it, and a holder with no
            // listener for the client skips it.
            if (registry != null && !holder.paused) {
                registry.onMessage(clientId, message);
            }
        }
    }

    /** The messages a screen sent to a client, oldest first, taken off the queue. */
    public static List<RemoteMessage> takeMessages(String clientId) {
        // Each holder's queue for the client is removed, so a second call returns an empty list
        // until sendMessage adds more; queues are joined in holder order, each oldest first.
        List<RemoteMessage> messages = new ArrayList<>();
        for (ClientRegistryHolder holder : holders) {
            List<RemoteMessage> queue = holder.outbox.remove(clientId);
            if (queue != null) {
                messages.addAll(queue);
            }
        }
        return messages;
    }

    public static class ClientRegistryHolder {
        public interface ConnectionListener {
            void onConnected();

            void onDisconnected();
        }

        public interface StreamServerListener {
            void onClientConnected(String clientId, String deviceId);

            void onClientDisconnected(String clientId, String deviceId);

            void onClientInfo(String clientId, String deviceId);
        }

        public interface RemoteClientRegistry {
            void onClientDisconnected(String clientId, String deviceId);

            void onMessage(String clientId, RemoteMessage message);
        }

        private final ConnectionListener connectionListener;
        private final List<StreamServerListener> serverListeners = new ArrayList<>();
        /**
         * One listener per client; setClientListener replaces any earlier one.
         */
        private final Map<String, RemoteClientRegistry> clientListeners = new HashMap<>();
        /**
         * Per-client queues that sendMessage fills and only takeMessages empties.
         */
        private final Map<String, List<RemoteMessage>> outbox = new HashMap<>();
        /**
         * Holds each id at most once, since setClientActive removes before adding.
         */
        private final List<String> activeClients = new ArrayList<>();
        private boolean paused;

        public ClientRegistryHolder(Context context, ConnectionListener connectionListener) {
            this.connectionListener = connectionListener;
            holders.add(this);
            // Deferred so construction finishes before onConnected; the contains check skips the
            // call if stop ran first.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (holders.contains(ClientRegistryHolder.this)) {
                        ClientRegistryHolder.this.connectionListener.onConnected();
                    }
                }
            });
        }

        public void addServerListener(StreamServerListener listener) {
            // A listener added twice is still called once per event.
            if (!serverListeners.contains(listener)) {
                serverListeners.add(listener);
            }
        }

        public void removeServerListener(StreamServerListener listener) {
            serverListeners.remove(listener);
        }

        public void subscribeClient(String clientId) {
            setClientActive(clientId, true);
        }

        public void setClientListener(String clientId, RemoteClientRegistry listener) {
            clientListeners.put(clientId, listener);
        }

        public void unregister(String clientId, RemoteClientRegistry listener) {
            // Removes the listener only if it is still the current one, so a stale unregister
            // cannot drop a newer listener; the client leaves the active list either way.
            if (clientListeners.get(clientId) == listener) {
                clientListeners.remove(clientId);
            }
            activeClients.remove(clientId);
        }

        public void setClientActive(String clientId, boolean active) {
            activeClients.remove(clientId);
            if (active) {
                activeClients.add(clientId);
            }
        }

        public void sendMessage(String clientId, RemoteMessage message) {
            List<RemoteMessage> queue = outbox.get(clientId);
            if (queue == null) {
                queue = new ArrayList<>();
                outbox.put(clientId, queue);
            }
            queue.add(message);
        }

        public void pauseRemoteClients() {
            paused = true;
        }

        public void resumeRemoteClients() {
            paused = false;
        }

        /**
         * Once out of the list, this holder's queued messages are no longer returned by
         * takeMessages; onDisconnected runs at once, unlike the posted onConnected.
         */
        public void stop() {
            holders.remove(this);
            serverListeners.clear();
            clientListeners.clear();
            connectionListener.onDisconnected();
        }
    }
}
