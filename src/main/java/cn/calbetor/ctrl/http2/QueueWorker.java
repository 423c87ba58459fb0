package cn.calbetor.ctrl.http2;

import org.apache.http.entity.ByteArrayEntity;

// 抽取 url 到队列中并执行
final class QueueWorker implements Runnable
{
	final HttpDownloader downloader;

	QueueWorker(HttpDownloader downloader)
	{
		this.downloader = downloader;
	}

	@Override
	public final void run()
	{
		DownloadTask task = null;

		// The count lets HttpDownloader.download skip starting a third worker.
		synchronized (this.downloader) {
			this.downloader.activeWorkers++;
		}

		// Loops until the queue is empty, so one worker can run many tasks.
		do
		{
			// Taking the last task and leaving the count are one step, so a task that download
			// adds meanwhile either is taken here or starts another worker.
			synchronized (this.downloader) {
				task = this.downloader.taskQueue.next();
				if (task == null) {
					this.downloader.activeWorkers--;
					break;
				}
			}

			Boolean success = null;

			// 当文档不为空用 post 方式请求
			if (task.body != null) {
				ByteArrayEntity body = new ByteArrayEntity(task.body);
				success = (Boolean)this.downloader.httpClient.post(task.url, body, new FileSaveHandler(this.downloader, task));
			}
			else {
				success = (Boolean)this.downloader.httpClient.get(task.url, new FileSaveHandler(this.downloader, task));
			}

			if (task.callback != null) {
				boolean result = false;
				// A null result counts as failure.
				if (success != null) {
					result = success.booleanValue();
				}

				task.callback.onResult(result);
			}

			// Set only after the callback, so the url stays blocked in finished until then.
			task.done = true;
		} while (true);
	}
}
