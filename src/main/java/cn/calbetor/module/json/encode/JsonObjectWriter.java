/*
 * Wraps org.json's JSONObject; values go through JsonArrayWriter.unwrap, so nested writers and
 * null are accepted.
 */
package cn.calbetor.module.json.encode;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON 对象的写入器, 按 put 的顺序输出紧凑的 JSON 文本 */
public final class JsonObjectWriter {
	final JSONObject json = new JSONObject();

	public final void put(String name, Object value) throws JsonEncodeException {
		try {
			// A second put with the same name replaces the earlier value.
			json.put(name, JsonArrayWriter.unwrap(value));
		} catch (JSONException e) {
			// The message is the key, so the failing field can be named.
			throw new JsonEncodeException(name, e);
		}
	}

	@Override
	public final String toString() {
		return json.toString();
	}
}
