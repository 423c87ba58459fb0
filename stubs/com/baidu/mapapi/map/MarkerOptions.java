// Stand-in for the Baidu map SDK (com.baidu.mapapi): describes a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng p) { position = p; return this; }

    public MarkerOptions icon(BitmapDescriptor i) { icon = i; return this; }

    @Override
    Overlay create() { return new Marker(position, icon); }
}
