/*
 * Plain public-field holder with no behavior; whoever builds a request sets every value.
 */
package cn.calbetor.ctrl.module;

/** 每个请求的 sys 部分: 时间、设备和登录信息 */
public final class RqSys {
	public long time;
	public int zone;
	public String os;
	public String osno;
	public String model;
	public String brand;
	public String channel;
	public String ver;
	public String verno;
	public int network;
	public String mid;
	public String uid;
	public String token;
}
