/*
 * Serves an upload body as one stream: the compressed request bytes, then a fixed separator, then
 * the raw file. position counts the bytes already handed out and decides which part the next read
 * draws from. totalLength is fixed at construction from the file length, and available reports
 * what is left; ApiRequest uses that as the entity length.
 */
package cn.calbetor.ctrl.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** 上传文件时使用, 返回请求体 */
public final class BodyStream extends InputStream {

	private static final byte[] boundary = "##\r\n\r\n##".getBytes(); // 多部分数据的分隔符

	/**
	 * 构造前半部分数据
	 */
	private byte[] prefix;

	private FileInputStream fileStream;

	private int totalLength;

	private int position;

	/**
	 * Copies min(count, part.length - start) bytes and returns that number; a result of zero or
	 * less copies nothing and returns 0. For example, a 10-byte part with start 7 and count 5
	 * copies 3 bytes.
	 */
	private static int copyPart(byte[] part, int start, byte[] buffer,
			int offset, int count) {
		int len = part.length;
		count = count < len - start ? count : len - start;
		if (count > 0) {
			System.arraycopy(part, start, buffer, offset, count);
		} else {
			count = 0;
		}
		return count;
	}

	/** <br> 获取可读取的字节数 */
	@Override
	public int available() {
		return this.totalLength - this.position;
	}

	/** <br> 关闭流*/
	@Override
	public void close() throws IOException {
		if (this.fileStream != null) {
			this.fileStream.close();
		}
	}

	/** <br> 读取下一个字节*/
	@Override
	public int read() throws IOException {
		// Returns the byte as a value from 0 to 255, or the read result, 0 or -1, unchanged.
		byte[] buffer = new byte[1];
		int result = this.read(buffer);
		if (result > 0) {
			result = buffer[0] & 0xFF;
		}
		return result;
	}

	/** <br> 读取多个字节保存到缓冲区*/
	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int result = -1;

		// Bad arguments, or a stream whose constructor received null, give -1, the same as end of
		// stream.
		if (this.prefix != null && this.fileStream != null && buffer != null
				&& offset >= 0 && offset < buffer.length && count >= 0
				&& count + offset <= buffer.length) {

			// 1.前面的数据
			int copied = 0;
			// The parts are tried in turn, so one read can span the prefix, the separator and the
			// file.
			copied += copyPart(this.prefix, this.position + copied, buffer, offset + copied,
					count + copied);

			// 2.分隔符
			copied += copyPart(boundary, this.position + copied - this.prefix.length,
					buffer, offset + copied, count - copied);

			// 3.文件内容
			int fileRead = 0;
			// The file is read only when the earlier parts leave room in the caller's request.
			if (count - copied > 0) {
				fileRead = this.fileStream.read(buffer, offset + copied, count - copied);
			}

			// 统计
			if (fileRead > 0) {
				copied += fileRead;
			}
			if (copied > 0) {
				this.position += copied;
			}
			// 返回读取数
			if (copied != 0 || fileRead != -1) {
				// Returns -1 only when nothing was copied and the file reported end of stream.
				result = copied;
			}
		}
		return result;

	}

	/**
	 * 构造流, 由压缩的请求内容、分隔符和文件内容构成
	 * 
	 * @param prefix 压缩的请求内容
	 * @param file 文件
	 * @throws FileNotFoundException
	 */
	public BodyStream(byte[] prefix, File file) throws FileNotFoundException {
		// With a null argument all fields stay empty, the length is 0 and every read returns -1.
		if (prefix != null && file != null) {
			this.prefix = prefix;
			this.fileStream = new FileInputStream(file);

			// 计算总的字节数
			this.totalLength = prefix.length + boundary.length
					+ (int) file.length();
		}
	}
}
