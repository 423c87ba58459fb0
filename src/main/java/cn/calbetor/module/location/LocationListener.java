/*
 * Receives a fix from LocationFinder, longitude first, then latitude.
 */
package cn.calbetor.module.location;

public interface LocationListener {
	void onLocation(double longitude, double latitude);
}
