/*
 * Converts between objects and the wire format. Outgoing text is gzipped and then passed through
 * Appencrypt.encode. Incoming bytes go through Appencrypt.decode and gunzip, and the text is
 * parsed into a JsonNode and mapped onto the response class. jsonStrategy is shared by every
 * encode, so fields whose names start with an underscore are never sent.
 */
package cn.calbetor.ctrl.http;

import cn.maketion.ctrl.appencrypt.Appencrypt;

import cn.calbetor.module.json.FieldFilter;
import cn.calbetor.module.json.JsonMapper;
import cn.calbetor.module.json.decode.IncompleteJsonException;
import cn.calbetor.module.json.decode.JsonNode;
import cn.calbetor.module.json.decode.JsonParser;
import cn.calbetor.module.json.decode.MalformedJsonException;
import cn.calbetor.module.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** 数据编码, 用来做JSON转换, 字段过滤, 压缩等 */
public final class PayloadCodec {
	/**
	 * Returns null for a null class, empty text, or incomplete or malformed JSON.
	 */
	public static Object decodeJson(Class responseClass, String json) {
		Object response = null;
		try {
			if (responseClass != null && json != null && json.length() > 0) {

				JsonParser p = new JsonParser();
				p.append(json);
				List stack = new ArrayList();
				JsonNode node = null;
				// parse is called until the stack holds exactly one item, and the last node it
				// returned is the one that gets mapped.
				while (stack.size() != 1) {
					node = p.parse(stack);
				}
				if (node != null) {
					response = JsonMapper.decode(responseClass, node);
				}
			}
		} catch (IncompleteJsonException e) {

		} catch (MalformedJsonException e) {

		}
		return response;
	}

	public static FieldFilter jsonStrategy = new UnderscoreFieldFilter();

	/**
	 * Returns an empty string for null input or an unreadable gzip stream.
	 */
	public static String decompress(byte[] src) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		if (src != null) {
			// 解
			byte[] buf = new byte[8192];
			Appencrypt.BackBuf decoded = Appencrypt.decode(src, 0, src.length, null);
			InputStream srcStream = new ByteArrayInputStream(decoded.buf, 0, decoded.len);
			try {
				srcStream = new GZIPInputStream(srcStream);

				int len = -1;
				while ((len = srcStream.read(buf)) != -1) {
					content.write(buf, 0, len);
				}
			} catch (IOException e) {
				content.reset(); // a corrupt or cut-off reply gives no text, not part of it
			} finally {
				IoUtils.close(srcStream);
			}
		}
		// Bytes become text with the platform default charset, the same charset compress uses.
		return new String(content.toByteArray());
	}

	/**
	 * Null content gives the encoded form of zero bytes rather than null.
	 */
	public static byte[] compress(String content) {

		ByteArrayOutputStream aos = new ByteArrayOutputStream();
		if (content != null) {
			GZIPOutputStream gos = null;
			try {
				gos = new GZIPOutputStream(aos);
				byte[] buf = content.getBytes();
				gos.write(buf);
			} catch (IOException e) {

			} finally {
				// Closing the gzip stream writes its trailer, so the compressed bytes are complete
				// only after this.
				IoUtils.close(gos);
			}
		}

		Appencrypt.BackBuf encoded = Appencrypt.encode(aos.toByteArray(), null);
		// Only the first len bytes of encode's buffer are kept.
		byte[] result = new byte[encoded.len];
		System.arraycopy(encoded.buf, 0, result, 0, encoded.len);

		return result;
	}
}
