/*
 * Checks PayloadCodec's JSON decoding against JsonMapper's encoding and its tolerance of malformed
 * or mistyped replies. It also checks that compress and decompress round-trip a long text.
 */
package cn.calbetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.calbetor.ctrl.http.PayloadCodec;
import cn.calbetor.ctrl.module.RpBase;
import cn.calbetor.ctrl.module.RqUploadPic;
import cn.calbetor.module.json.JsonMapper;

@RunWith(RobolectricTestRunner.class)
public class JsonMapperTest {
    @Test
    public void encodedRequestDecodesToTheSameFields() {
        RqUploadPic rq = new RqUploadPic();
        // Non-ASCII characters, a slash and quotes exercise escaping in the round trip.
        rq.pkey = "键/\"q\"";
        rq.ptime = 1700000000L;
        RqUploadPic.SubFiles f = new RqUploadPic.SubFiles();
        f.uuid = "A-1";
        f.size = 42;
        rq.files = new RqUploadPic.SubFiles[] {f};

        // The encoded tree is turned into a string first, so decoding sees only what a reply would
        // carry.
        RqUploadPic back = (RqUploadPic) PayloadCodec.decodeJson(RqUploadPic.class,
                JsonMapper.encode(rq, null).toString());

        assertEquals(rq.pkey, back.pkey);
        assertEquals(1700000000L, back.ptime);
        assertEquals("", back.psign); // a null String comes back as its default
        assertEquals("A-1", back.files[0].uuid);
        assertEquals(42, back.files[0].size);
    }

    @Test
    public void brokenRepliesDecodeToNothing() {
        // A reply missing its closing brace and one with a doubled colon both decode to null
        // rather than to a partial object.
        assertNull(PayloadCodec.decodeJson(RpBase.class, "{\"result\":{\"code\":0}"));
        assertNull(PayloadCodec.decodeJson(RpBase.class, "{\"result\"::{\"code\":0}}"));
        // a value of the wrong type keeps the field's default
        RpBase r = (RpBase) PayloadCodec.decodeJson(RpBase.class, "{\"result\":{\"code\":\"x1\",\"message\":7}}");
        assertEquals(0, r.result.code);
        // A number given for a String field is kept as its text.
        assertEquals("7", r.result.message);
        r = (RpBase) PayloadCodec.decodeJson(RpBase.class, "{\"result\":{\"code\":{},\"message\":[]}}");
        assertEquals(0, r.result.code);
    }

    @Test
    public void spacedAndLongRepliesDecodeWhole() {
        // Spaces, tabs and newlines between tokens must not affect decoding.
        RpBase r = (RpBase) PayloadCodec.decodeJson(RpBase.class, "{\"result\": {\n\t\"code\": 3, \"message\" : \"x\"}\n}");
        assertEquals(3, r.result.code);
        // a reply longer than one read buffer, its characters three bytes each
        String text = "{\"message\":\"" + String.join("", Collections.nCopies(3000, "名片")) + "\"}";
        assertEquals(text, PayloadCodec.decompress(PayloadCodec.compress(text)));
    }
}
