// Stand-in for the Pomelo Android client library (io.socket): one server push, {route, body}.
package io.socket;

import org.json.JSONObject;

/**
 * A plain holder here that keeps its own source field, unlike the Pomelo client's DataEvent, which
 * extends java.util.EventObject.
 */
public class DataEvent {
    private final Object source;
    private final JSONObject message;

    public DataEvent(Object source, JSONObject message) {
        this.source = source;
        this.message = message;
    }

    public Object getSource() {
        return source;
    }

    public JSONObject getMessage() {
        return message;
    }
}
