// Stand-in for the Baidu map SDK (com.baidu.mapapi): an overlay on the map.
package com.baidu.mapapi.map;

public class Overlay {
}
