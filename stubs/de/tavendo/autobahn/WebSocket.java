/*
 * Stands in for de.tavendo.autobahn.WebSocket of the Autobahn WebSocket client for Android, which no
 * registry serves: only the observer that AutobahnClientConnection implements.
 */
package de.tavendo.autobahn;

public interface WebSocket {

    /** Told of the connection's events, on the looper of the thread that called connect. */
    interface WebSocketConnectionObserver {

        enum WebSocketCloseNotification { NORMAL, CANNOT_CONNECT, CONNECTION_LOST }

        void onOpen();

        void onClose(WebSocketCloseNotification code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);

        void onPing(byte[] payload);

        void onPong();
    }
}
