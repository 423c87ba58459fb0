/*
 * Queues download requests and runs them on ThreadedHttpClient's pool through one shared
 * QueueWorker, which drains the TaskQueue.
 */
package cn.calbetor.ctrl.http2;

import java.io.File;

import cn.calbetor.module.httptools.ThreadedHttpClient;
import cn.calbetor.module.interfaces.Callback;

// 文件下载器
public final class HttpDownloader {
	ThreadedHttpClient httpClient = new ThreadedHttpClient();
	TaskQueue taskQueue = new TaskQueue();
	/**
	 * Counts workers draining the queue; it is only changed while this downloader's monitor is
	 * held.
	 */
	int activeWorkers = 0;
	private final QueueWorker worker = new QueueWorker(this);

	// 返回目标文件旁第一个不存在的临时文件 (.tmp0, .tmp1, ...)
	static File nextTempFile(File file) {
		File temp = null;
		if (file != null) {
			int i = 0;
			while (true) {
				temp = new File(file.getPath() + ".tmp" + i);
				if (!temp.exists()) {
					return temp;
				}
				i++;
			}
		}
		// Null only when file is null.
		return temp;
	}

	public final synchronized void download(String url, File target, byte[] body, Callback callback) {
		if (url == null || target == null) {
			return;
		}

		this.taskQueue.add(callback, target, url, body);
		// Starts at most two workers, matching the pool size; otherwise a running worker picks up
		// the new task.
		if (activeWorkers < 2) {
			httpClient.execute(worker);	
		}
	}
}
