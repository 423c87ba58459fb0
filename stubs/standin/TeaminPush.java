// Stand-in server (not a third-party SDK): the push part of the team chat server (the Pomelo connector).
// A TCP server on 127.0.0.1 speaking the framing of the io.socket.PomeloClient stand-in, one JSON object a line:
// requests {"id","route","body"} are answered {"id","body"}; pushes go out as {"route":"push_msg","body":{...}}.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class TeaminPush {
    /** The route the client sends after connecting, with {app_id, uid, did, os}. */
    static final String CONNECT = "connector2.entry.connect";

    private final ServerSocket server;
    private final Map<String, List<Socket>> byUid = new ConcurrentHashMap<>();
    private final AtomicLong pushId = new AtomicLong(System.currentTimeMillis());

    TeaminPush() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::accept, "stand-in push");
    }

    int port() {
        return server.getLocalPort();
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                daemon(() -> serve(s), "stand-in push connection");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        String uid = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject req = new JSONObject(line);
                JSONObject reply = new JSONObject();
                if (CONNECT.equals(req.optString("route"))) {
                    String u = req.optJSONObject("body") == null ? "" : req.getJSONObject("body").optString("uid");
                    if (TeaminApi.knownUser(u)) {
                        uid = u;
                        byUid.computeIfAbsent(u, k -> new CopyOnWriteArrayList<>()).add(s);
                        reply.put("status", 1).put("msg", "");
                    } else {
                        reply.put("status", 0).put("msg", "未知用户");
                    }
                } else {
                    reply.put("status", 0).put("msg", "unknown route " + req.optString("route"));
                }
                write(s, new JSONObject().put("id", req.opt("id")).put("body", reply));
            }
        } catch (Exception e) {
            // connection gone
        } finally {
            if (uid != null) byUid.getOrDefault(uid, new ArrayList<>()).remove(s);
            close(s);
        }
    }

    private static void write(Socket s, JSONObject frame) throws IOException {
        synchronized (s) {
            OutputStream out = s.getOutputStream();
            out.write((frame.toString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** Sends {_id, type, dat} on push_msg to every connection of each uid. */
    void push(Iterable<String> uids, int type, Object dat) {
        for (String uid : uids) {
            for (Socket s : byUid.getOrDefault(uid, new ArrayList<>())) {
                try {
                    JSONObject body = new JSONObject().put("_id", "p" + pushId.incrementAndGet()).put("type", type).put("dat", dat);
                    write(s, new JSONObject().put("route", "push_msg").put("body", body));
                } catch (Exception e) {
                    close(s);
                }
            }
        }
    }

    /** Whether uid has a live connection. */
    boolean connected(String uid) {
        for (Socket s : byUid.getOrDefault(uid, new ArrayList<>())) {
            if (!s.isClosed()) return true;
        }
        return false;
    }

    /** Drops every connection (as a server restart would). */
    void dropAll() {
        for (List<Socket> l : byUid.values()) {
            for (Socket s : l) close(s);
        }
    }
}
