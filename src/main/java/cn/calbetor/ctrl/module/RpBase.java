/*
 * Common response wrapper; subclasses such as RpSync add their payload fields beside result.
 */
package cn.calbetor.ctrl.module;

/** 所有接口返回的基础结构: result.code 为 0 表示成功 */
public class RpBase {
	public Result result;

	public static class Result {
		public int code;
		public String message;
	}
}
