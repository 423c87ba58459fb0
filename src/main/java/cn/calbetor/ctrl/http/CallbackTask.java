package cn.calbetor.ctrl.http;

import cn.calbetor.ctrl.module.RpBase;

final class CallbackTask implements Runnable {
	final ApiRequest owner;
	final RpBase base;
	final String log;

	CallbackTask(ApiRequest requester, RpBase response, String log) {
		this.owner = requester;
		this.base = response;
		this.log = log;
	}

	@Override
	public void run() {
		ApiRequest r = this.owner;
		HttpCallback task = r.callback;
		task.onHttpBack(this.base, r.errorCode, this.log);
	}
}
