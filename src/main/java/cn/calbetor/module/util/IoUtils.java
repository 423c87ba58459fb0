/*
 * Small stream helpers that report failure as null or ignore it, so callers need no try blocks for
 * cleanup.
 */
package cn.calbetor.module.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {
	// 关闭流, 忽略异常; null 不处理
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	// 读取流的全部内容; 流为 null 或读取出错时返回 null
	public static byte[] readBytes(InputStream is) {
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 8 KB chunks; the stream is left open, and the caller closes it.
		byte[] buf = new byte[8192];
		try {
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			// Bytes read before the error are discarded, not returned.
			return null;
		}
		return out.toByteArray();
	}
}
