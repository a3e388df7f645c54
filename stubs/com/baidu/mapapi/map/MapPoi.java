/* Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map): not a copy; a tapped map label (the
   stand-in map draws none, so none is ever reported). */
package com.baidu.mapapi.map;

public class MapPoi {
}
