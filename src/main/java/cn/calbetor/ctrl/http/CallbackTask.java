/*
 * Runnable posted to the main thread that calls the request's callback with the response, the log,
 * and the request's error code as it stands when the task runs.
 */
package cn.calbetor.ctrl.http;

import cn.calbetor.ctrl.module.RpBase;

final class CallbackTask implements Runnable {
	final ApiRequest owner;
	final RpBase response;
	final String log;

	CallbackTask(ApiRequest requester, RpBase response, String log) {
		this.owner = requester;
		this.response = response;
		this.log = log;
	}

	@Override
	public void run() {
		this.owner.callback.onHttpBack(this.response, this.owner.errorCode, this.log);
	}
}
