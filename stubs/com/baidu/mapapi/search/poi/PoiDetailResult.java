/* Stand-in for the Baidu map SDK's PoiDetailResult (com.baidu.mapapi.search.poi): not a copy; never produced
   by the stand-in PoiSearch. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
