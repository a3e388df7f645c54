/* Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map): not a copy; base of the options
   BaiduMap.addOverlay takes. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay(BaiduMap map);
}
