/*
 * Single-method interface, so an anonymous class or lambda can serve as the callback.
 */
package cn.calbetor.uploadSdk;

import java.io.File;

/** 取名片图片的回调: 成功时为图片文件, 失败时为 null */
public interface OcrBackPicture {
	void onBack(File file);
}
