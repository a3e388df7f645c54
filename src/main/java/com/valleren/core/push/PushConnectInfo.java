/*
 * Parses a push-connection response into a session id, error fields and parallel server arrays of
 * host, port and weight. Fields are read only when "code" reads as 200. Otherwise, or on a
 * JSONException, the fields keep their defaults and the arrays stay null.
 */
package com.valleren.core.push;

import com.valleren.core.log.LogToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushConnectInfo {
	private String address = "";
	/**
	 * The constructor never changes address or port; parsed server addresses come only through the
	 * three arrays.
	 */
	private int port = 9001;
	private String sessionId;
	private int errorCode;
	private String errorMsg;
	private String[] hosts;
	private String[] ports;
	private int[] weights;

	public PushConnectInfo() {
	}

	public PushConnectInfo(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.optString("code").equals("200")) {
				JSONObject dataObj = jsonObj.optJSONObject("data");
				JSONObject connectionObj = dataObj.optJSONObject("connection");
				errorCode = connectionObj.optInt("errorCode");
				sessionId = connectionObj.optString("sessionId");
				errorMsg = connectionObj.optString("errorMsg");

				JSONArray jsonArray = connectionObj.optJSONArray("servers");
				// The arrays are created only for a non-empty list, so an empty or absent
				// "servers" leaves them null.
				if (null != jsonArray && jsonArray.length() > 0) {
					hosts = new String[jsonArray.length()];
					ports = new String[jsonArray.length()];
					weights = new int[jsonArray.length()];
				}

				// each server entry is a comma separated "host,port,weight" string
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					String str = jsonArray.optString(i);
					String[] values = str.split(",");
					// An entry needs at least three parts and an integer weight: "h,9001,5" gives
					// host "h", port "9001" and weight 5. Fewer parts or a non-integer weight
					// throws an unchecked exception that the JSONException handler does not catch.
					hosts[i] = values[0];
					ports[i] = values[1];
					weights[i] = Integer.parseInt(values[2]);

					LogToast.logDebug("", "MPushCenterConnect-->str:" + str);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String[] getHosts() {
		return hosts;
	}

	public String[] getPorts() {
		return ports;
	}

	public int[] getWeights() {
		return weights;
	}

	public String getAddress() {
		return address;
	}

	public String getSessionId() {
		return sessionId;
	}
}
