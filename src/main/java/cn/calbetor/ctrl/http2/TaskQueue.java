/*
 * Keeps pending download tasks and the tasks already handed to workers, and merges requests by
 * URL.
 */
package cn.calbetor.ctrl.http2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import cn.calbetor.module.interfaces.Callback;

final class TaskQueue {
	//下载任务队列
	private ArrayList pending = new ArrayList();
	/**
	 * Tasks given out by next stay here until their done flag is set and a later next call removes
	 * them.
	 */
	private ArrayList finished = new ArrayList();

	/**
	 * Linear scan that returns -1 for a null URL or for no match.
	 */
	private static int indexOfUrl(ArrayList taskArray, String sourceUrl)
	{
		if (sourceUrl != null)
		{
			int length = taskArray.size();
			int i = 0;
			while (i < length)
			{
				DownloadTask task = (DownloadTask)taskArray.get(i);
				if (task != null && 
						sourceUrl.equals(task.url))
				{
					return i;
				}
				++i;
			}
		}
		return -1;
	}

	public final synchronized int add(Callback callback, File target, String url, byte[] body)
	{
		int result = 0;
		// A URL still listed as handed out is ignored and 0 is returned; a new URL returns 1, and
		// a pending one returns 2 after its fields are replaced.
		int finishedIndex = indexOfUrl(this.finished, url);
		if (finishedIndex < 0)
		{
			int pendingIndex = indexOfUrl(this.pending, url);
			DownloadTask task = null;
			if (pendingIndex >= 0)
			{
				// 将 i 路径的文档移至队列末尾
				task = (DownloadTask)this.pending.remove(pendingIndex);
			}
			else
			{
				task = new DownloadTask();
				task.url = url;
			}

			task.callback = callback;
			task.target = target;
			task.body = body;
			// Because next takes from the end, the most recently added or re-added task runs
			// first.
			this.pending.add(task);
			result = 1;
			if (pendingIndex >= 0)
			{
				result = 2;
			}
		}
		return result;
	}

	public final synchronized DownloadTask next()
	{
		Iterator iterator = this.finished.iterator();
		while (iterator.hasNext())
		{
			Object item = iterator.next();
			if (((DownloadTask)item).done)
			{
				iterator.remove();
			}
		}
		DownloadTask result = null;
		int size = this.pending.size();
		if (size > 0)
		{
			result = (DownloadTask)this.pending.remove(size - 1);
			this.finished.add(result);
		}
		return result;
	}
}
