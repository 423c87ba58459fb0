// Stand-in for the Pomelo Android client library (io.socket.PomeloClient): a small client over a
// plain TCP socket with its own framing, one JSON object per line (UTF-8):
//   client -> server  {"id":n,"route":"...","body":{...}}   (request)
//   server -> client  {"id":n,"body":{...}}                 (reply to request n)
//   server -> client  {"route":"...","body":{...}}          (push on a route)
package io.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import rxaa.df.Func1;

public class PomeloClient {
    public Runnable onConnect;
    public Runnable onDisConnect;
    public Func1<Exception> onError;

    private final String host;
    private final int port;
    private volatile Socket socket;
    private volatile boolean closed;
    private final AtomicInteger reqId = new AtomicInteger();
    private final Map<Integer, DataCallBack> callbacks = new ConcurrentHashMap<>();
    private final Map<String, DataListener> listeners = new ConcurrentHashMap<>();

    public PomeloClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Connects in the background; then onConnect, or onError when the connection fails. */
    public void init() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    // Opens a bare TCP socket with a 10-second connect timeout, where the Pomelo
                    // Android client opens a socket.io session over HTTP instead.
                    s.connect(new InetSocketAddress(host, port), 10000);
                    socket = s;
                } catch (IOException e) {
                    if (!closed && onError != null) onError.run(e);
                    return;
                }
                if (onConnect != null) onConnect.run();
                read();
            }
        }, "pomelo-client");
        t.setDaemon(true);
        t.start();
    }

    private void read() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject frame = new JSONObject(line);
                if (frame.has("id")) {
                    DataCallBack cb = callbacks.remove(frame.getInt("id"));
                    if (cb != null) cb.responseData(frame.optJSONObject("body"));
                } else {
                    DataListener l = listeners.get(frame.optString("route"));
                    if (l != null) l.receiveData(new DataEvent(this, frame));
                }
            }
        } catch (Exception e) {
            if (!closed && onError != null) {
                closed = true;
                onError.run(e);
                return;
            }
        }
        if (!closed) {
            closed = true;
            if (onDisConnect != null) onDisConnect.run();
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return !closed && s != null && s.isConnected() && !s.isClosed();
    }

    public void request(String route, JSONObject msg, DataCallBack callBack) {
        int id = reqId.incrementAndGet();
        callbacks.put(id, callBack);
        try {
            JSONObject frame = new JSONObject();
            frame.put("id", id);
            frame.put("route", route);
            frame.put("body", msg);
            send(frame);
        } catch (Exception e) {
            callbacks.remove(id);
            if (onError != null) onError.run(e);
        }
    }

    public void on(String route, DataListener listener) {
        // Keeps one listener per route, so a second on() for the same route replaces the first;
        // the Pomelo client keeps a list per route and calls every listener on it.
        listeners.put(route, listener);
    }

    private synchronized void send(JSONObject frame) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((frame.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Closes the connection without calling onDisConnect. */
    public void disconnectNotCallBack() {
        closed = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
