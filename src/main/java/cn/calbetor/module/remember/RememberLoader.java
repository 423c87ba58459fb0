/*
 * Reads a whole file into memory and hands the text to PayloadCodec.decodeJson as the requested
 * type.
 */
package cn.calbetor.module.remember;

import cn.calbetor.ctrl.http.PayloadCodec;
import cn.calbetor.module.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 读取 AppCore.saveToCache 写下的 JSON 文件 */
public final class RememberLoader {
	// 文件不存在或内容无法解析时返回 null
	public static Object decode(File file, Class type) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		byte[] data;
		try {
			in = new FileInputStream(file);
			// A FileNotFoundException from the constructor and a read error (readBytes returns
			// null) both end up as null data.
			data = IoUtils.readBytes(in);
		} catch (IOException e) {
			data = null;
		} finally {
			// Runs even when opening failed; close ignores the null stream.
			IoUtils.close(in);
		}
		// Bytes are decoded with the platform default charset, which is UTF-8 on Android.
		return data == null ? null : PayloadCodec.decodeJson(type, new String(data));
	}
}
