/*
 * Receives a request's decoded response, which may be null, its error code, 0 for success, and the
 * log text.
 */
package cn.calbetor.ctrl.http;

import cn.calbetor.ctrl.module.RpBase;

public interface HttpCallback {

	void onHttpBack(RpBase response, int errorCode, String log);
}
