/*
 * Callback for a card-location upload. It keeps the reporter and the exact batch that was sent, so
 * the reply can be matched to that batch's size.
 */
package cn.calbetor.ctrl.camera;

import cn.calbetor.ctrl.http.HttpCallback;
import cn.calbetor.ctrl.module.RpBase;
import cn.calbetor.ctrl.module.RqUploadLocation;

final class UploadCallback implements HttpCallback {
	final LocationReporter owner;
	final RqUploadLocation[] cards;

	UploadCallback(LocationReporter owner, RqUploadLocation[] cards) {
		this.owner = owner;
		this.cards = cards;
	}

	@Override
	public void onHttpBack(RpBase response, int errorCode, String log) {
		StringBuilder buf = new StringBuilder("上传");
		buf.append(this.cards.length);
		buf.append("个名片坐标,结果:");
		buf.append(log);
	}
}
