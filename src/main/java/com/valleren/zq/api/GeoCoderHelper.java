/*
 * Wraps one map-SDK GeoCoder for reverse geocoding. init must run first: it creates the coder and
 * a result listener. reverseGeocode sends a coordinate query. The listener later fills address and
 * street and posts an event, so subscribers can read the results through the getters. destroy
 * releases the coder.
 */
package com.valleren.zq.api;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.valleren.core.model.VariantHolder;
import com.valleren.util.StringUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GeoCoderHelper {
	private static GeoCoderHelper instance;
	private GeoCoder geoCoder;
	private String address;
	private String street;
	private static EventBus eventBus;

	private GeoCoderHelper() {

	}

	/**
	 * Also resets the static eventBus to the default EventBus on every call, before creating the
	 * single instance lazily.
	 */
	public static GeoCoderHelper getInstance() {
		eventBus = EventBus.getDefault();
		if (instance == null)
			instance = new GeoCoderHelper();
		return instance;
	}

	/**
	 * Returns the name of the last POI in the result, or an empty string when the list is null or
	 * empty.
	 */
	private String pickPoiName(ReverseGeoCodeResult result) {
		List<PoiInfo> list = result.getPoiList();
		if (list != null && list.size() > 0) {
			return list.get(list.size() - 1).name;
		} else {
			return "";
		}
	}

	public void reverseGeocode(double latitude, double longitude) {
		// Cleared before the query, so getAddress returns empty until the asynchronous result
		// arrives.
		address = "";
		LatLng location = new LatLng(latitude, longitude);
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
	}

	public void init() {
		address = "";
		geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

			// 地理编码查询结果回调函数
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					// 详细地址有误或无法通过详细地址得到坐标的情况。。。
					return;
				}
			}

			// 反地理编码查询结果回调函数
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}
				address = result.getAddress();
				// Prefers the last POI's name, and falls back to the street from the address
				// detail only when that name is empty.
				street = StringUtil.isEmpty(pickPoiName(result)) ? result
						.getAddressDetail().street : pickPoiName(result);

				// Posts a VariantHolder with count 110 on the bus once address and street are set.
				VariantHolder eventData = new VariantHolder();
				eventData.setCount(110);
				eventBus.post(eventData);
			}
		};
		geoCoder.setOnGetGeoCodeResultListener(listener);
	}

	public String getAddress() {
		return address;
	}

	public String getStreet() {
		return street;
	}

	public void destroy() {
		if (geoCoder != null)
			geoCoder.destroy();
	}
}
