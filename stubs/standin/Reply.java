// Stand-in server (not a third-party SDK): the answer a Route gives.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    int status = 200;
    final byte[] body;
    final String contentType;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    public static Reply text(String s) {
        return new Reply(s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
    }

    /** A JSONObject, JSONArray, or any value whose toString() is JSON. */
    public static Reply json(Object o) {
        return new Reply(String.valueOf(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    public static Reply bytes(byte[] b, String contentType) {
        return new Reply(b, contentType);
    }

    public Reply status(int code) {
        status = code;
        return this;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
