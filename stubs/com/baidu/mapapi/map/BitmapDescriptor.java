// Stand-in for the Baidu map SDK (com.baidu.mapapi): a marker image (an app drawable).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) { this.resId = resId; }
}
