// Stand-in for the Baidu map SDK (com.baidu.mapapi): the map state behind a MapView.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    OnMapTouchListener touchListener;
    private final List<Overlay> overlays = new ArrayList<>();
    private MyLocationData myLocation;
    private boolean myLocationEnabled;
    private LatLng center;
    private float zoom = 12;

    public void setMyLocationData(MyLocationData data) { myLocation = data; }

    public void setMyLocationEnabled(boolean b) { myLocationEnabled = b; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void clear() { overlays.clear(); }

    /**
     * Sets centre and zoom at once, with none of the real map's animation; a null part changes
     * nothing.
     */
    public void animateMapStatus(MapStatusUpdate u) {
        if (u.target != null) center = u.target;
        if (u.zoom != null) zoom = u.zoom;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.create();
        overlays.add(o);
        return o;
    }

    public void setOnMapTouchListener(OnMapTouchListener l) { touchListener = l; }
}
