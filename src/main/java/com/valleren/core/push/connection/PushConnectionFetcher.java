/*
 * Requests socket connection info from the push center over HTTP. It reads the stored account (id
 * and api code) from a serialized file in the app's files directory and posts a connection
 * request; PushClient parses the returned string into hosts, ports and a session id. Without a
 * stored api code no request is made and null is returned.
 */
package com.valleren.core.push.connection;

import android.content.Context;
import android.text.TextUtils;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpBase;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AccountInfo;
import com.valleren.util.CarrierUtils;
import com.valleren.util.NetworkUtils;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;

/**
 * 请求推送中心获取Socket连接信息 <br/>
 */
public class PushConnectionFetcher
{
	public static final String logTag = "IPC-" + PushConnectionFetcher.class.getSimpleName();
	private static final String connectionUrl = ServerConfig.baseUrl +   "/message/getConnection";
	
	/**
	 * Wi-Fi gives 0. Otherwise carrier codes "1", "2" and "3" map to 1, 2 and 3, and any other or
	 * empty code leaves -1.
	 */
	private int getNetworkType(Context mContext)
	{
		int networkType = -1;
		if(NetworkUtils.isWifiConnected(mContext))
		{
			networkType = 0;
		}
		else
		{
			String car = CarrierUtils.getCarrierCode(mContext);
			if(!TextUtils.isEmpty(car))
			{
				if(car.equals("1"))
				{
					networkType = 1;
				}
				else if(car.equals("2"))
				{
					networkType = 2;
				}
				else if(car.equals("3"))
				{
					networkType = 3;
				}
			}
		}
		return networkType;
	}

	/**
	 * Returns 0 when no account object can be read from the file; PushClient treats 0 as no
	 * account.
	 */
	public long getAccountId(Context mContext)
	{
		long aid = 0;
		String accountFilePath = mContext.getFilesDir().getPath() + "/";
		AccountInfo accountInfo = (AccountInfo) StorageUtils
				.readObject(accountFilePath + "accountinfo_2");
		if (accountInfo != null)
		{
			LogToast.logError("IPC", "---getAidFromFile--->apiCode:" + accountInfo.getApiCode() + ";\taid:" + accountInfo.getContact().getId());
			aid = accountInfo.getContact().getId();
		}
		return aid;
	}
	/**
	 * 请求推送中心获取连接信息
	 * @param mContext Context
	 * @param aid 登陆用户ID
	 * @return 连接信息响应字符串
	 */
	public String requestConnectionInfo(Context mContext,long aid)
	{
		// Stays null when the api code is missing, or when an exception is raised while building,
		// posting or checking the request.
		String returnInfo = null;
		try
		{
			PushParamsRequest params = new PushParamsRequest();
			String apiCode = getApiCode(mContext);
			if(!StringUtil.isEmpty(apiCode)){
				params.storeString("apiCode", apiCode);
				params.storeString("appId", "1004");
				params.storeLong("token", aid);
				params.storeInt("deployType", 0);
				params.storeInt("deviceType", 1);
				params.storeString("deviceToken","");
				params.storeInt("networkType",getNetworkType(mContext));
				params.storeDouble("lng", LocationHelper.getLongitude(mContext));
				params.storeDouble("lat",LocationHelper.getLatitude(mContext));
				params.storeString("privateKey", "000000");
				// A synchronous post; PushClient calls this method from the background thread that
				// getClientId starts.
				String result = HttpRequest.postSync(connectionUrl, params);
				HttpBase.checkResponse(result);
				LogToast.logDebug(logTag, "连接Push Center---request:" + connectionUrl+"?"+params.toQueryString() +";\tresult:" + result);
				returnInfo = result;
			}
		}
		catch (Exception e)
		{
			LogToast.logError(logTag, "connectPushCenter.Exception--->" + e.getMessage());
			e.printStackTrace();
		}
		return returnInfo;
	}

	/**
	 * 获取apicode码
	 * @param mContext
	 * @return
	 */
	public String getApiCode(Context mContext)
	{
		// Reads the same stored account file as getAccountId; returns null when it is absent.
		String apiCode = null;
		String accountFilePath = mContext.getFilesDir().getPath() + "/";
		AccountInfo accountInfo = (AccountInfo) StorageUtils
				.readObject(accountFilePath + "accountinfo_2");
		if (accountInfo != null)
		{
			LogToast.logError("IPC", "---getApiCodeFromFile--->apiCode:" + accountInfo.getApiCode() + ";\taid:" + accountInfo.getContact().getId());
			apiCode = accountInfo.getApiCode();
		}
		return apiCode;
	}
}
