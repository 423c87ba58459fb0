/*
 * Entry point for the app's server calls. Each method fills a request object and hands it to
 * ApiRequest, which sends it through httpTool, or through backgroundTool for uploads, and answers
 * through HttpCallback. requestSlots records which request types are in flight. fetchCardPicture
 * first checks local storage and downloads through the app's httpSession only when the file is
 * missing.
 */
package cn.calbetor.ctrl.http;

import cn.calbetor.app.AppCore;
import cn.calbetor.app.camera.PictureUtil;
import cn.calbetor.ctrl.module.RpBase;
import cn.calbetor.ctrl.module.RpSync;
import cn.calbetor.ctrl.module.RqPicture;
import cn.calbetor.ctrl.module.RqSync;
import cn.calbetor.ctrl.module.RqUploadPic;
import cn.calbetor.module.httptools.ThreadedHttpClient;
import cn.calbetor.module.util.SignUtil;
import cn.calbetor.uploadSdk.OcrBackPicture;

import java.io.File;

public final class ApiClient implements HostConfig {

	ThreadedHttpClient httpTool = new ThreadedHttpClient();

	ThreadedHttpClient backgroundTool = new ThreadedHttpClient((byte) 0); // 上传请求使用
	RequestSlots requestSlots = new RequestSlots();
	AppCore app;

	public ApiClient(AppCore app) {
		this.app = app;
	}

	public final void syncData(long lastTime, String[] newUuids,
			HttpCallback callback) {
		RqSync request = new RqSync();
		request.ptime = lastTime;
		request.carduuid = newUuids;
		new ApiRequest(this, "getdata", request, RpSync.class, callback);
	}

	public final void uploadPicture(String uuid, long time, File file,
			HttpCallback callback) {
		String pkey = this.app.rememberStore.pkey;
		String secretKey = this.app.rememberStore.secretKey;

		RqUploadPic data = new RqUploadPic();
		data.pkey = pkey;
		// The signature covers the decimal time followed by the secret key, so the same time value
		// must go into ptime.
		data.psign = SignUtil.sign(time + secretKey);
		data.ptime = time;
		RqUploadPic.SubFiles subFile = new RqUploadPic.SubFiles();
		subFile.uuid = uuid;
		// The declared size is the file length at this moment.
		subFile.size = file.length();
		data.files = new RqUploadPic.SubFiles[] { subFile };

		new ApiRequest(this, "upload", data, file, RpBase.class, callback);
	}

	public final void fetchCardPicture(String carduuid, OcrBackPicture callback) {
		File file = PictureUtil.getPictureFile(this.app, carduuid, true);
		// A null or absent file triggers a download; otherwise the existing file goes to the
		// callback at once, on the calling thread.
		boolean needDownload = file == null || !file.exists();
		if (needDownload) {
			RqPicture request = new RqPicture();
			request.carduuid = carduuid;
			String content = ApiRequest.buildRequestBody(ApiRequest
					.buildSysInfo(this.app), "getcard", request);
			// If the body cannot be encoded, nothing is sent and the callback is never called.
			if (content != null) {
				// The second lookup, with false, gives the path the download writes to.
				file = PictureUtil.getPictureFile(this.app, carduuid, false);
				String url = (String) hosts.get(3); // 用show的域名
				// Here the body is the plain JSON bytes, not the compressed form that ApiRequest
				// sends.
				this.app.httpSession.download(url, file, content.getBytes(),
						new PictureCallback(this, callback, file));
			}
		} else if (callback != null) {
			callback.onBack(file);
		}
	}
}
