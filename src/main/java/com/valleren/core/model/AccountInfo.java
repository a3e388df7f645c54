/*
 * Account state built from a login response: the JSON constructor keeps the login name and
 * password, reads the "data" object and, as side effects, saves push center, storage server and
 * message settings before turning the same object into the account's CloudContact.
 */
package com.valleren.core.model;

import android.content.Context;

import com.valleren.core.config.DomainStore;
import com.valleren.core.config.MessageSettings;
import com.valleren.core.push.connection.PushCenterConfig;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 账号相关信息实体类
 */
public class AccountInfo implements Serializable {

	private static final long serialVersionUID = -6571554737638762957L;

	private String passport;
	private String passWord;
	private CloudContact contact;
	private long followCount;// 关注数量
	private String apiCode;
	
	public AccountInfo() {
		super();
	}

	public AccountInfo(Context context, String loginName, String passWord, JSONObject resultObj) {

		this.passport = loginName;
		this.passWord = passWord;
		// resultObj must hold a "data" object: optJSONObject returns null otherwise and the reads
		// below throw NullPointerException. Missing keys inside it give 0 or an empty string.
		JSONObject resultData = resultObj.optJSONObject("data");
		apiCode = resultData.optString("apiCode");
		long account_id = resultData.optLong("aid");
		this.followCount = resultData.optLong("followCount");

		// 保存pushCenterUrl/imageServerUrl等相关服务地址
		PushCenterConfig.savePushCenterInfo(context, account_id, resultData.optString("pushCenterUrl"));
		// 云存储服务地址
		DomainStore.saveDomains(resultData.optString("imageServerUrl"), resultData.optString("audioServerUrl"),
				resultData.optString("videoServerUrl"), resultData.optString("fileServerUrl"));

		MessageSettings.saveSettingsFromJson(context, resultData);
		
		contact = CloudContact.toCloudContact(resultData);
	}

	@Deprecated
	public long getAccountId() {
		return getContact().getId();
	}
	public String getApiCode() {
		return apiCode;
	}

	/**
	 * Never returns null, but with no contact set it hands back a new CloudContact on each call,
	 * so changes made to it are not kept; getAccountId reads its id through here.
	 */
	public CloudContact getContact() {
		if(contact ==null)
			return new CloudContact();
		return contact;
	}
	public long getFollowCount() {
		return followCount;
	}
	public String getPassWord() {
		return passWord;
	}

	public String getPassport() {
		return passport;
	}

	public void setApiCode(String apiCode) {
		this.apiCode = apiCode;
	}

	public void setContact(CloudContact contact) {
		this.contact = contact;
	}

	public void setFollowCount(long followCount) {
		this.followCount = followCount;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}
	

}
