// Stand-in for the Baidu map SDK (com.baidu.mapapi): builds MapStatusUpdates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng l) { return new MapStatusUpdate(l, null); }

    public static MapStatusUpdate zoomTo(float zoom) { return new MapStatusUpdate(null, zoom); }
}
