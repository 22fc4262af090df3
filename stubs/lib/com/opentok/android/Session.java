// A stand-in for OpenTok's Session. Nothing is sent over a network: sessions with the same session
// id in this process meet here, as OpenTok's service joins them. connect posts onConnected, then
// onStreamReceived for each stream the others already publish there; publish makes this session's
// stream known to the others connected with that id (onStreamReceived on each); unpublish or
// disconnect drops it (onStreamDropped on each); disconnect posts onDisconnected. Events go to the
// main looper, and those still pending when their session disconnects are dropped.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

    /** The connected sessions by session id. */
    private static final Map<String, List<Session>> connectedSessions = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private SessionListener sessionListener;
    private boolean connected = false;
    /** This session's published stream, or null. */
    private Stream stream;

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError opentokError);
    }

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    public void connect(String token) {
        if (connected) {
            return;
        }
        connected = true;
        post(new Runnable() {
            @Override
            public void run() {
                sessionListener.onConnected(Session.this);
            }
        });
        for (Session other : others()) {
            if (other.stream != null) {
                streamReceived(other.stream);
            }
        }
        synchronized (connectedSessions) {
            connectedSessions.computeIfAbsent(sessionId, k -> new ArrayList<>()).add(this);
        }
    }

    public void publish(Publisher publisher) {
        if (!connected || stream != null) {
            return;
        }
        stream = new Stream();
        for (Session other : others()) {
            other.streamReceived(stream);
        }
    }

    public void unpublish(Publisher publisher) {
        if (stream == null) {
            return;
        }
        final Stream dropped = stream;
        stream = null;
        for (final Session other : others()) {
            other.post(new Runnable() {
                @Override
                public void run() {
                    other.sessionListener.onStreamDropped(other, dropped);
                }
            });
        }
    }

    public void subscribe(Subscriber subscriber) {
    }

    public void unsubscribe(Subscriber subscriber) {
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        unpublish(null);
        synchronized (connectedSessions) {
            connectedSessions.get(sessionId).remove(this);
        }
        connected = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null) {
                    sessionListener.onDisconnected(Session.this);
                }
            }
        });
    }

    /** The other sessions connected with this session id. */
    private List<Session> others() {
        synchronized (connectedSessions) {
            List<Session> others = new ArrayList<>(connectedSessions.getOrDefault(sessionId, new ArrayList<Session>()));
            others.remove(this);
            return others;
        }
    }

    private void streamReceived(final Stream stream) {
        post(new Runnable() {
            @Override
            public void run() {
                sessionListener.onStreamReceived(Session.this, stream);
            }
        });
    }

    /** Runs the event on the main looper if this session is still connected and has a listener. */
    private void post(final Runnable event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected && sessionListener != null) {
                    event.run();
                }
            }
        });
    }

    public static class Builder {

        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }
}
