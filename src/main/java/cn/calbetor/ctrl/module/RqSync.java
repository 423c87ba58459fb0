/*
 * Sync request carrying a ptime and an array of card uuids to look up.
 */
package cn.calbetor.ctrl.module;

public final class RqSync {
	public long ptime;
	public String[] carduuid;
}
