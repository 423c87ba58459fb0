// Stand-in server (not a third-party SDK): the server's store, loaded from the small JSON files in stubs/standin/.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One data file `stubs/standin/<name>.json` (read from the project root, the working directory of the
 * tests and the start command; else `standin/<name>.json` on the class path), loaded once and kept in
 * memory: routes read and change it. The server answers one request at a time, so routes need no locks.
 */
public final class Data {
    private static final Map<String, Data> loaded = new HashMap<>();

    public final String name;
    public final JSONObject root;

    private Data(String name, JSONObject root) {
        this.name = name;
        this.root = root;
    }

    /** The store of `stubs/standin/<name>.json`, loaded on first use. */
    public static synchronized Data of(String name) {
        Data d = loaded.get(name);
        if (d == null) {
            try {
                d = new Data(name, new JSONObject(read(name)));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in data " + name + ".json: " + e.getMessage(), e);
            }
            loaded.put(name, d);
        }
        return d;
    }

    /** The text of `stubs/standin/<name>.json`. */
    public static String read(String name) throws Exception {
        File f = new File("stubs/standin/" + name + ".json");
        InputStream in = f.isFile() ? new FileInputStream(f) : Data.class.getResourceAsStream("/standin/" + name + ".json");
        if (in == null) throw new java.io.FileNotFoundException(f.getAbsolutePath());
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The array under key, made (empty) when the file has none. */
    public JSONArray list(String key) {
        JSONArray a = root.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            put(key, a);
        }
        return a;
    }

    /** The object under key, made (empty) when the file has none. */
    public JSONObject obj(String key) {
        JSONObject o = root.optJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            put(key, o);
        }
        return o;
    }

    /** The items of list(key) whose field equals value (compared as text). */
    public List<JSONObject> findAll(String key, String field, Object value) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray a = list(key);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.has(field) && String.valueOf(o.opt(field)).equals(String.valueOf(value))) found.add(o);
        }
        return found;
    }

    /** The first item of list(key) whose field equals value, or null. */
    public JSONObject find(String key, String field, Object value) {
        List<JSONObject> all = findAll(key, field, value);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Adds item to list(key) and returns it. */
    public JSONObject add(String key, JSONObject item) {
        list(key).put(item);
        return item;
    }

    /** Removes the items of list(key) whose field equals value; returns how many went. */
    public int remove(String key, String field, Object value) {
        JSONArray a = list(key);
        int n = 0;
        for (int i = a.length() - 1; i >= 0; i--) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && String.valueOf(o.opt(field)).equals(String.valueOf(value))) {
                a.remove(i);
                n++;
            }
        }
        return n;
    }

    /** The next free number of a counter kept in the store (`"<counter>"` under `_seq`), starting after start. */
    public long nextId(String counter, long start) {
        JSONObject seq = obj("_seq");
        long next = Math.max(seq.optLong(counter, start), start) + 1;
        try {
            seq.put(counter, next);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return next;
    }

    private void put(String key, Object v) {
        try {
            root.put(key, v);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
