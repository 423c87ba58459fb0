// Stand-in for the Baidu map SDK (com.baidu.mapapi): the user's own position shown on the map.
package com.baidu.mapapi.map;

public class MyLocationData {
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final float direction;

    MyLocationData(Builder b) {
        latitude = b.latitude;
        longitude = b.longitude;
        accuracy = b.accuracy;
        direction = b.direction;
    }

    public static class Builder {
        double latitude;
        double longitude;
        float accuracy;
        float direction;

        public Builder accuracy(float a) { accuracy = a; return this; }

        public Builder direction(float d) { direction = d; return this; }

        public Builder latitude(double l) { latitude = l; return this; }

        public Builder longitude(double l) { longitude = l; return this; }

        public MyLocationData build() { return new MyLocationData(this); }
    }
}
