/*
 * Location report for one card: longitude, latitude, the card's carduuid and a time value.
 */
package cn.calbetor.ctrl.module;

public final class RqUploadLocation {
	public double longitude;
	public double latitude;
	public String carduuid;
	public long time;
}
