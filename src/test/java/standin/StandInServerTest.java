/*
 * post sends a body with the given Content-Type to StandInServer and returns the reply as text.
 * The test's route joins rest, cmd, name and any file part with |, so each assertion reads exactly
 * what the server parsed from the request.
 */
package standin;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The uploads the routes read: a form body in UTF-8 and a multipart body with a field and a file. */
public class StandInServerTest {
    private static String post(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.base() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body);
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Collects every byte before decoding, so multi-byte UTF-8 characters are never split.
            for (int b; (b = in.read()) >= 0; ) out.write(b);
            return out.toString("UTF-8");
        }
    }

    @Test
    public void formAndMultipartReachTheRoute() throws Exception {
        StandInServer.start().route("/t/", q -> {
            Request.Part f = q.file("file");
            return Reply.text(q.rest + "|" + q.param("cmd") + "|" + q.param("name")
                    + (f == null ? "" : "|" + f.filename + "=" + new String(f.data, StandardCharsets.UTF_8)));
        });
        // cmd comes from the query string and name from the percent-escaped UTF-8 body. rest is
        // the path after /t/ without the query.
        assertEquals("form|SAVE|张三", post("/t/form?cmd=SAVE", "application/x-www-form-urlencoded",
                "name=%E5%BC%A0%E4%B8%89".getBytes(StandardCharsets.UTF_8)));
        String multipart = "--xx\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n李四\r\n"
                + "--xx\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.mp3\"\r\n"
                + "Content-Type: audio/mpeg\r\n\r\nline1\r\nline2\r\n--xx--\r\n";
        // There is no cmd here, so param gives null. The file keeps its inner CRLF and loses only
        // the one before the closing boundary.
        assertEquals("up|null|李四|a.mp3=line1\r\nline2", post("/t/up", "multipart/form-data; boundary=xx",
                multipart.getBytes(StandardCharsets.UTF_8)));
    }
}
