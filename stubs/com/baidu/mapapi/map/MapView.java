// Stand-in for the Baidu map SDK (com.baidu.mapapi): no map tiles are drawn; the view holds a BaiduMap
// state (centre, zoom, markers, own position) and passes touches to its OnMapTouchListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();
    private boolean resumed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8F0E0);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The real view resumes and pauses its map here; these only set resumed, which nothing reads.
     */
    public void onResume() { resumed = true; }

    public void onPause() { resumed = false; }

    public void onDestroy() {
        map.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) map.touchListener.onTouch(event);
        return true;
    }
}
