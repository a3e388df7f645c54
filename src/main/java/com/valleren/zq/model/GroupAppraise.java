/*
 * Turns an appraisal response into a model: the constructor walks the "data" object once,
 * collecting person profiles, data's own profileSimple with its reputation list, per-name good and
 * bad vote counts and a vote flag. getAppraiseData builds each vote map by splitting the vote
 * object's JSON text. The remaining public methods read the two maps and render them as a string,
 * a list or arrays, good votes before bad ones. Setters can replace any field after construction,
 * and the render methods always read the current fields.
 */
package com.valleren.zq.model;

import com.valleren.core.model.Reputation;
import com.valleren.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializing an instance also serializes the profile and reputation elements it holds, so those
 * types must be serializable as well.
 */
public class GroupAppraise implements Serializable{
		
	private static final long serialVersionUID = -13516907235620120L;
	
	private List<SimpleProfile> profileList;
	
	private SimpleProfile simpleProfile;
	
	private List<Reputation> reputationList;
	
	// 赞X1,、赞X2
	private HashMap<String, Integer> goodVote;
	
	// 踩X1,、踩X2
	private HashMap<String, Integer> badVote;
	
	private int canVoteFlag; // 对我的鉴定
	
	public GroupAppraise(JSONObject result) {
		// json转换-personList
		JSONObject data = result.optJSONObject("data");
		JSONArray personList = data.optJSONArray("persons");
		// Created before the loop so an absent persons array yields an empty list, not null; items
		// without a profileSimple object are skipped, so the list can be shorter than the array.
		profileList = new ArrayList<SimpleProfile>();
		if(personList != null) {
			for (int i = 0; i < personList.length(); i++) {
				JSONObject item = personList.optJSONObject(i);
				JSONObject profileTemp = item.optJSONObject("profileSimple");
				if(profileTemp != null) {
					profileList.add(SimpleProfile.newInstanceWithStr(profileTemp));
				}				
			}
		}
		// json转换-simpleProfile
		JSONObject profileSimple = data.optJSONObject("profileSimple");
		simpleProfile = SimpleProfile.newInstanceWithStr(profileSimple);
		
		//json转换-reputation
		JSONArray reputation = profileSimple.optJSONArray("reputation");
		reputationList = Reputation.getReputationList(reputation);
		
		//good、bad-vote
		JSONObject goodVoteTemp = data.optJSONObject("goodVote");
		JSONObject badVoteTemp =  data.optJSONObject("badVote");
		// goodVote
		goodVote = getAppraiseData(goodVoteTemp, true);
		// badVote
		badVote = getAppraiseData(badVoteTemp, false);
	
		// canVoteFlag
		canVoteFlag = data.optInt("canVoteFlag");
	}
	
	/**
	 * 方法说明:解析 {
			金融:1,
			艺术:2,
			风度:3
		}
	 */
	private HashMap<String , Integer> getAppraiseData(JSONObject jsonObject,boolean isGood){
		HashMap<String, Integer> temp = new HashMap<String,Integer>();
		// A null object becomes an empty string and yields an empty map. For {"金融":1,"艺术":2} the
		// braces are cut, the text splits on commas into "金融":1 and "艺术":2, each piece splits on
		// the colon, the quotes are cut from the name and the count is parsed, giving 金融→1 and
		// 艺术→2.
		String str = jsonObject == null ? "" : jsonObject.toString();
		if(StringUtil.isNotEmpty(str)){
			// An empty object prints as {}, which leaves an empty string here; it splits into one
			// empty item that the next check skips.
			String substring = str.substring(1, str.length() -1);
			String[] split = substring.split(",");
			for (String item : split) {
				if(StringUtil.isNotEmpty(item)){
					String[] temp2 = item.split(":");
					// Pieces that do not split into exactly one name and one value are ignored.
					if(temp2.length == 2){
						String groupName = temp2[0].substring(1, temp2[0].length()-1);
						String integralString = temp2[1];
						temp.put(groupName, Integer.parseInt(integralString));
					}
				}
			}
		}
		return temp;
			
	}
	
	public HashMap<String, Integer> getBadVote() {
		return badVote;
	}
	
	public int getCanVoteFlag() {
		return canVoteFlag;
	}
	
	/**
	 * Returns the stored map itself, so changes made through it show up in the render methods.
	 */
	public HashMap<String, Integer> getGoodVote() {
		return goodVote;
	}
	
	public List<SimpleProfile> getProfileList() {
		return profileList;
	}
	
	public List<Reputation> getReputationList() {
		return reputationList;
	}
	
	public SimpleProfile getSimpleProfile() {
		return simpleProfile;
	}
	
	/**
	 * 方法说明: 把传递过来的HashMap<String,Integer> 转换为 
	 * 				{
	 * 					金融 3,
	 * 					艺术 4,
	 * 					风度 5
	 * 				}
	 */
	public String getVoteList(HashMap<String, Integer> goodVote2) {
		// Joins each entry as name, space and count, with commas between, in the map's iteration
		// order: {金融=3, 艺术=4} can give "金融 3,艺术 4". A null or empty map gives an empty string.
		StringBuilder builder = new StringBuilder();
		if(goodVote2 != null){
			Set<Entry<String, Integer>> entrySet = goodVote2.entrySet();
			for (Entry<String, Integer> item : entrySet) {
				builder.append(item.getKey()+" "+item.getValue());
				builder.append(",");
			}
			if(StringUtil.isNotEmpty(builder.toString())){
				return builder.toString().substring(0,builder.toString().length() - 1);
			}
			return builder.toString();
		}
		return builder.toString();
	}
	
	/**
	 * 方法说明:把goodVote与badVote 拼装成List集合
	 */
	public List<String> getVoteList() {
		// Good entries come first, then bad ones, each as "name count" with no sign.
		List<String> list = new ArrayList<String>();
		if(goodVote != null){
			Set<Entry<String, Integer>> entrySet = goodVote.entrySet();
			for (Entry<String, Integer> item : entrySet) {
				list.add(item.getKey()+" "+item.getValue());
			}
		}
		if(badVote != null){
			Set<Entry<String, Integer>> entrySet = badVote.entrySet();
			for (Entry<String, Integer> item : entrySet) {
				list.add(item.getKey()+" "+item.getValue());
			}
		}
		return list;
	}
	
	/**
	 * 方法说明:
	 * 从{
	 * 		金融:1,
	 * 		艺术:2
	 * }转变为{
	 * 		金融+1,
	 * 		艺术-2
	 * }
	 */
	public String[] getVoteList2() {
		// Marks good counts with + and bad ones with -, joins them with commas, drops the last
		// comma and splits back: goodVote {金融=1} and badVote {艺术=2} give ["金融+1", "艺术-2"]. With no
		// entries at all the result is null, not an empty array.
		StringBuilder builder = new StringBuilder();
		if(getGoodVote() != null){
			Set<Entry<String, Integer>> entrySet = getGoodVote().entrySet();
			for (Entry<String, Integer> item : entrySet) {
				builder.append(item.getKey()+"+"+item.getValue());
				builder.append(",");
			}
		}
		if(getBadVote() != null){
			Set<Entry<String, Integer>> entrySet = getBadVote().entrySet();
			for (Entry<String, Integer> item : entrySet) {
				builder.append(item.getKey()+"-"+item.getValue());
				builder.append(",");
			}
		}
		if(StringUtil.isNotEmpty(builder.toString())){
			return builder.toString().substring(0,builder.toString().length()-1).split(",");
		}
		return null;
	}
	
	/**
	 * 把数据转换为{
	 * 		金融+1,
	 * 		艺术+2
	 * }
	 */
	public String[] getVoteList2ForGoodVote() {
		// Same as getVoteList2 restricted to good votes; null when goodVote is null or empty.
		StringBuilder builder = new StringBuilder();
		if(getGoodVote() != null){
			Set<Entry<String, Integer>> entrySet = getGoodVote().entrySet();
			for (Entry<String, Integer> item : entrySet) {
				builder.append(item.getKey()+"+"+item.getValue());
				builder.append(",");
			}
		}
		if(StringUtil.isNotEmpty(builder.toString())){
			return builder.toString().substring(0,builder.toString().length()-1).split(",");
		}
		return null;
	}
	
	/**
	 * 把数据转换为{
	 * 		金融-1,
	 * 		艺术-2
	 * }
	 */
	public String[] getVoteList2ForBadVote() {
		StringBuilder builder = new StringBuilder();
		if(getBadVote() != null){
			Set<Entry<String, Integer>> entrySet = getBadVote().entrySet();
			for (Entry<String, Integer> item : entrySet) {
				builder.append(item.getKey()+"-"+item.getValue());
				builder.append(",");
			}
		}
		if(StringUtil.isNotEmpty(builder.toString())){
			return builder.toString().substring(0,builder.toString().length()-1).split(",");
		}
		return null;
	}
	
	public void setBadVote(HashMap<String, Integer> badVote) {
		this.badVote = badVote;
	}
	
	public void setCanVoteFlag(int canVoteFlag) {
		this.canVoteFlag = canVoteFlag;
	}
	
	public void setGoodVote(HashMap<String, Integer> goodVote) {
		this.goodVote = goodVote;
	}
	
	public void setProfileList(List<SimpleProfile> profileList) {
		this.profileList = profileList;
	}
	
	public void setReputationList(List<Reputation> reputationList) {
		this.reputationList = reputationList;
	}
	
	public void setSimpleProfile(SimpleProfile simpleProfile) {
		this.simpleProfile = simpleProfile;
	}

}
