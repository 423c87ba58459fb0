/*
 * Wraps org.json's JSONArray so writers can be nested. add and JsonObjectWriter.put both pass each
 * value through unwrap, which swaps a writer for its inner JSON node. toString renders the whole
 * tree, nested writers included.
 */
package cn.calbetor.module.json.encode;

import org.json.JSONArray;
import org.json.JSONObject;

/** JSON 数组的写入器, 元素可为字符串、包装类型、null 或其它写入器 */
public final class JsonArrayWriter {
	final JSONArray json = new JSONArray();

	public final void add(Object value) {
		json.put(unwrap(value));
	}

	// 写入器换成其 org.json 对象, null 写作 JSON null, 字符按字符串写
	static Object unwrap(Object value) {
		if (value instanceof JsonObjectWriter) {
			return ((JsonObjectWriter) value).json;
		}
		if (value instanceof JsonArrayWriter) {
			return ((JsonArrayWriter) value).json;
		}
		if (value instanceof Character) {
			// A Character becomes a one-letter string, so 'a' is written as "a".
			return value.toString();
		}
		// Other values, such as String, Integer, Boolean or Double, are handed to org.json
		// unchanged.
		return value == null ? JSONObject.NULL : value;
	}

	@Override
	public final String toString() {
		return json.toString();
	}
}
