/*
 * Holds a cache's limits on entry count and total bytes.
 */
package cn.calbetor.ctrl.remember;

public final class CacheConfig {
	public int limitCount;
	public int limitBytes;
}
