/*
 * Marker stored for each request type; state 1 makes a pending request skip its post and callback,
 * and state 0 lets it run.
 */
package cn.calbetor.ctrl.http;

/** 请求, 处理的时候用来标记当前状态 */
public final class RequestSlot {
	public int state;
}
