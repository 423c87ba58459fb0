/*
 * Holds a time in whole epoch seconds, set from the system clock by refresh.
 */
package cn.calbetor.ctrl.atom;

public final class TimeStamp {
	private long offsetSeconds = 0;
	private long lastSeconds = 0;
	private long previousSeconds = 0;

	public final void refresh() {
		this.offsetSeconds = System.currentTimeMillis() / 1000;
	}
}
