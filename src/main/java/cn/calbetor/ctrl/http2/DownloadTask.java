/*
 * Holds one download's URL, target file, optional POST body, result callback and completion flag.
 */
package cn.calbetor.ctrl.http2;

import java.io.File;

import cn.calbetor.module.interfaces.Callback;

final class DownloadTask {
	// 下载任务
	public Callback callback = null;
	public File target = null;
	public String url = null;
	public byte[] body = null;
	public boolean done = false;	
}
