/*
 * Checked exception thrown by JsonObjectWriter.put, with the key name as message and the org.json
 * error as cause.
 */
package cn.calbetor.module.json.encode;

/** 无法写成 JSON 的值 (如 NaN、无穷大) 或空的键名 */
public final class JsonEncodeException extends Exception {
	public JsonEncodeException(String inMsg, Throwable cause) {
		super(inMsg, cause);
	}
}
