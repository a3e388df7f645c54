/*
 * Builds a list of bind entries from the "bindList" array of a JSON object, one GroupBindInfo per
 * array item, each filled by JsonUtils.fillFieldsFromJson.
 */
package com.valleren.zq.model;

import com.valleren.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子绑定信息类
 */
public class GroupBindInfo implements Serializable{
	
	private static final long serialVersionUID = -12512927235620120L;
	
	private String bindType;
	private int bindFlag;
	private String nickName;
	
	public static List<GroupBindInfo> newInstanceWithStr(JSONObject data) {
		List<GroupBindInfo> bindList = new ArrayList<GroupBindInfo>();
		if(data != null) {
			// A missing bindList makes getJSONArray throw. Any exception is printed and the
			// entries built before it are still returned, so a null input or a failure gives a
			// shorter or empty list.
			try {
				JSONArray temp = data.getJSONArray("bindList");
				for (int i = 0; i < temp.length(); i++) {
					GroupBindInfo groupBindInfo = new GroupBindInfo();
					JSONObject item = temp.optJSONObject(i);
					JsonUtils.fillFieldsFromJson(item, groupBindInfo);
					bindList.add(groupBindInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bindList;
	}
	
	public int getBindFlag() {
		return bindFlag;
	}

	public String getBindType() {
		return bindType;
	}
	
	public String getNickName() {
		return nickName;
	}

	public void setBindFlag(int bindFlag) {
		this.bindFlag = bindFlag;
	}

	public void setBindType(String bindType) {
		this.bindType = bindType;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
}
