/*
 * Turns a download result into a file for OcrBackPicture: the target file when the result is true,
 * null otherwise.
 */
package cn.calbetor.ctrl.http;

import cn.calbetor.module.interfaces.Callback;
import cn.calbetor.uploadSdk.OcrBackPicture;

import java.io.File;

final class PictureCallback implements Callback {
	final ApiClient owner;
	final OcrBackPicture callback;
	final File file;

	PictureCallback(ApiClient owner, OcrBackPicture callback, File file) {
		this.owner = owner;
		this.callback = callback;
		this.file = file;
	}

	@Override
	public void onResult(Object result) {
		Boolean value = (Boolean) result;

		if (this.callback != null) {
			File resultFile = null;
			if (value) {
				resultFile = this.file;
			}
			this.callback.onBack(resultFile);
		}

	}
}
