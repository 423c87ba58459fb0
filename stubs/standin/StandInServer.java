// Stand-in server (not a third-party SDK): plays the app's servers (CRM, team chat, push, update, card
// recognition) in-process on 127.0.0.1, on a free port, over the JDK's com.sun.net.httpserver.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {
    private static StandInServer running;

    private final HttpServer http;
    /** Longest prefix first: a reverse-ordered map tries "/a/b" before "/a". */
    private final TreeMap<String, Route> routes = new TreeMap<>((a, b) -> b.compareTo(a));

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server once (later calls return the running one) and registers every area's routes. */
    public static synchronized StandInServer start() {
        if (running != null) return running;
        HttpServer[] made = new HttpServer[1];
        Exception[] failed = new Exception[1];
        // made on a daemon thread, so that the server's own threads are daemons and never keep the JVM alive
        Thread t = new Thread(() -> {
            try {
                HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                // one request at a time: the routes share the in-memory store without locks
                h.setExecutor(Executors.newSingleThreadExecutor(r -> {
                    Thread w = new Thread(r, "stand-in server");
                    w.setDaemon(true);
                    return w;
                }));
                h.start();
                made[0] = h;
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (made[0] == null) throw new IllegalStateException("stand-in server did not start", failed[0]);
        StandInServer s = new StandInServer(made[0]);
        s.http.createContext("/", s::serve);
        running = s;
        // zzbcore
        CrmApi.register(s);
        // model
        TeaminApi.register(s);
        // features
        FeaturesApi.register(s);
        // calbetor
        CardApi.register(s);
        return s;
    }

    /** "http://127.0.0.1:<port>" of the running server (starting it when needed). */
    public static String base() {
        StandInServer s = start();
        return "http://" + s.host() + ":" + s.port();
    }

    /** The store of stubs/standin/data.json. */
    public static Data data() {
        return Data.of("data");
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Sends the requests whose path starts with pathPrefix to r (the longest matching prefix wins). */
    public synchronized void route(String pathPrefix, Route r) {
        routes.put(pathPrefix, r);
    }

    private synchronized Map.Entry<String, Route> match(String path) {
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (path.startsWith(e.getKey())) return e;
        }
        return null;
    }

    private void serve(HttpExchange x) {
        Reply reply;
        try {
            String path = x.getRequestURI().getPath();
            Map.Entry<String, Route> m = match(path);
            if (m == null) {
                reply = Reply.text("no stand-in route for " + path).status(404);
            } else {
                Map<String, String> headers = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> h : x.getRequestHeaders().entrySet()) {
                    if (h.getKey() != null && !h.getValue().isEmpty())
                        headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
                }
                Request q = new Request(x.getRequestMethod(), path, x.getRequestURI().getRawQuery(),
                        path.substring(m.getKey().length()), headers, readAll(x.getRequestBody()));
                reply = m.getValue().handle(q);
                if (reply == null) reply = Reply.text("not found: " + path).status(404);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(String.valueOf(e)).status(500);
        }
        try {
            x.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) x.getResponseHeaders().set(h.getKey(), h.getValue());
            boolean head = "HEAD".equals(x.getRequestMethod());
            x.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) {
                try (OutputStream out = x.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
