// Stand-in for the Baidu location SDK (com.baidu.location): a position fix, filled from Android's Location.
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private float radius;
    private float direction;

    public BDLocation(double latitude, double longitude, float radius, float direction) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    /** accuracy in metres */
    public float getRadius() { return radius; }

    /** bearing, clockwise 0-360 */
    public float getDirection() { return direction; }
}
