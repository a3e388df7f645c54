/* Stand-in for the Baidu map SDK's GeoCoder (com.baidu.mapapi.search.geocode): not a copy. There is no
   geocoding service: each request is answered on the main thread, through the listener, with the answer a
   run has set (static setters for runs and tests); with none set the answer is RESULT_NOT_FOUND. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private static GeoCodeResult geoCodeAnswer;
    private static ReverseGeoCodeResult reverseGeoCodeAnswer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    /** For runs and tests: the answer to every geocode (null: not found). */
    public static void setGeoCodeAnswer(GeoCodeResult answer) {
        geoCodeAnswer = answer;
    }

    /** For runs and tests: the answer to every reverse geocode (null: not found). */
    public static void setReverseGeoCodeAnswer(ReverseGeoCodeResult answer) {
        reverseGeoCodeAnswer = answer;
    }

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult answer = geoCodeAnswer != null ? geoCodeAnswer
                : new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(answer);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult answer = reverseGeoCodeAnswer != null ? reverseGeoCodeAnswer
                : new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(answer);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
