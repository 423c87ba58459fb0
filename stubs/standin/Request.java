// Stand-in server (not a third-party SDK): one request as a Route sees it.
package standin;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Request {
    /** An uploaded file of a multipart body. */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method, path, query;
    /** The part of path after the prefix the route was registered under. */
    public final String rest;
    public final byte[] body;
    final Map<String, String> headers;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, Part> files = new LinkedHashMap<>();

    Request(String method, String path, String query, String rest, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.query = query == null ? "" : query;
        this.rest = rest;
        this.headers = headers;
        this.body = body;
        decodeForm(this.query, StandardCharsets.UTF_8);
        String type = header("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/")) {
            parseMultipart(valueOf(type, "boundary"));
        } else if (body.length > 0 && (type == null || lower.contains("urlencoded"))) {
            decodeForm(new String(body, StandardCharsets.ISO_8859_1), charset(type));
        }
    }

    /** First value of a query or form field (multipart fields too), or null. */
    public String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String param(String name, String orElse) {
        String v = param(name);
        return v == null ? orElse : v;
    }

    public List<String> params(String name) {
        List<String> v = params.get(name);
        return v == null ? new ArrayList<>() : v;
    }

    public Map<String, List<String>> params() {
        return params;
    }

    public Part file(String name) {
        return files.get(name);
    }

    public Map<String, Part> files() {
        return files;
    }

    /** Header by name, any case. */
    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    public String bodyText() {
        return new String(body, charset(header("Content-Type")));
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    // the raw text is read as ISO-8859-1 so that %-escapes and plain bytes both keep their bytes
    private void decodeForm(String raw, Charset cs) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(k, cs), decode(v, cs));
        }
    }

    private static String decode(String s, Charset cs) {
        try {
            String bytes = URLDecoder.decode(s, "ISO-8859-1");
            return new String(bytes.getBytes(StandardCharsets.ISO_8859_1), cs);
        } catch (Exception e) {
            return s;
        }
    }

    private static Charset charset(String contentType) {
        String cs = valueOf(contentType, "charset");
        try {
            return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** A `key=value` of a header like `multipart/form-data; boundary=xyz`. */
    private static String valueOf(String header, String key) {
        if (header == null) return null;
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith(key + "=")) {
                String v = p.substring(key.length() + 1).trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private void parseMultipart(String boundary) {
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLine(start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            part(start, end);
            at = next;
        }
    }

    private void part(int start, int end) {
        Map<String, String> h = new LinkedHashMap<>();
        int p = start;
        while (p < end) {
            int eol = indexOf(body, new byte[] {'\n'}, p);
            if (eol < 0 || eol > end) eol = end;
            String line = new String(body, p, eol - p, StandardCharsets.UTF_8).trim();
            p = eol + 1;
            if (line.isEmpty()) break;
            int c = line.indexOf(':');
            if (c > 0) h.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
        }
        String disposition = h.get("content-disposition");
        String name = valueOf(disposition, "name");
        if (name == null) return;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (p < end) data.write(body, p, end - p);
        String filename = valueOf(disposition, "filename");
        String type = h.get("content-type");
        if (filename != null) files.put(name, new Part(name, filename, type, data.toByteArray()));
        else add(name, new String(data.toByteArray(), charset(type)));
    }

    private int skipLine(int p) {
        int eol = indexOf(body, new byte[] {'\n'}, p);
        return eol < 0 ? body.length : eol + 1;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
