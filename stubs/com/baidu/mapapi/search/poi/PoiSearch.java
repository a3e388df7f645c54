/* Stand-in for the Baidu map SDK's PoiSearch (com.baidu.mapapi.search.poi): not a copy. There is no place
   search service: every search is answered on the main thread, through onGetPoiResult, with the answer a run
   has set with setPoiAnswer (a static setter for runs and tests); with none set the answer is
   RESULT_NOT_FOUND. */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
    private static PoiResult poiAnswer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    /** For runs and tests: the answer to every search (null: not found). */
    public static void setPoiAnswer(PoiResult answer) {
        poiAnswer = answer;
    }

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        answer();
        return true;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        answer();
        return true;
    }

    private void answer() {
        final PoiResult answer = poiAnswer != null ? poiAnswer
                : new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(answer);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
