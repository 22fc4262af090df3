// A stand-in for OpenTok's Session. Nothing is sent over the network: connect posts onConnected on
// the main looper, then onStreamReceived with one remote stream (the other side of the call);
// disconnect posts onDisconnected. Events still pending when disconnect runs are dropped.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Session {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SessionListener sessionListener;
    private boolean connected = false;

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError opentokError);
    }

    private Session() {
    }

    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    public void connect(String token) {
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected && sessionListener != null) {
                    sessionListener.onConnected(Session.this);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected && sessionListener != null) {
                    sessionListener.onStreamReceived(Session.this, new Stream());
                }
            }
        });
    }

    public void publish(Publisher publisher) {
    }

    public void unpublish(Publisher publisher) {
    }

    public void subscribe(Subscriber subscriber) {
    }

    public void unsubscribe(Subscriber subscriber) {
    }

    public void disconnect() {
        if (!connected) {
            return;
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

    public static class Builder {

        public Builder(Context context, String apiKey, String sessionId) {
        }

        public Session build() {
            return new Session();
        }
    }
}
