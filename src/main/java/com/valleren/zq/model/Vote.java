/*
 * Vote state read from JSON: the total and has-voted counts, a per-option tally, the voters and
 * the poll settings in the inner VoteDetail. The tally is recovered by splitting the result
 * object's text, and options arrive as one comma-separated string. The JSON constructor gives
 * result and personList fresh collections even when their keys are missing, so they are empty, not
 * null. A Vote from the no-arg constructor keeps all three references null until the setters run.
 */
package com.valleren.zq.model;

import com.valleren.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vote implements Serializable {

	private int allCount;

	private int hasVote;

	/**
	 * Maps each option key to its vote count, as parsed by getVoteCount.
	 */
	private HashMap<String, Integer> result;

	private ArrayList<VotedPerson> personList;

	private VoteDetail voteDetail;

	public int getAllCount() {
		return allCount;
	}

	public int getHasVote() {
		return hasVote;
	}

	public ArrayList<VotedPerson> getPersonList() {
		return personList;
	}

	public HashMap<String, Integer> getResult() {
		return result;
	}

	public VoteDetail getVoteDetail() {
		return voteDetail;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public void setHasVote(int hasVote) {
		this.hasVote = hasVote;
	}

	public void setPersonList(ArrayList<VotedPerson> personList) {
		this.personList = personList;
	}

	public void setResult(HashMap<String, Integer> result) {
		this.result = result;
	}

	public void setVoteDetail(VoteDetail voteDetail) {
		this.voteDetail = voteDetail;
	}

	public Vote() {
	}

	/**
	 * Requires a non-null jsonObject; it fills the counts, then the tally, the voters and finally
	 * the detail from the vote sub-object.
	 */
	public Vote(JSONObject jsonObject) {

		allCount = jsonObject.optInt("allCount");
		hasVote = jsonObject.optInt("hasVote");
		getVoteCount(jsonObject.optJSONObject("result"));
		getPersonList(jsonObject.optJSONArray("personList"));
		voteDetail = new VoteDetail(jsonObject.optJSONObject("vote"));

	}

	/**
	 * form vote's result
	 */
	private void getVoteCount(JSONObject jsonResult) {

		result = new HashMap<String, Integer>();
		if (jsonResult == null) {
			return;
		}
		String strData = jsonResult.toString();
		if (StringUtil.isNotEmpty(strData)) {
			// The outer braces are cut off, the rest is split on commas, and each piece is split
			// at its first colon with the key's quotes dropped. Example: {"A":3,"B":5} gives
			// pieces "A":3 and "B":5, so A maps to 3 and B to 5. A value Integer.parseInt cannot
			// read throws NumberFormatException out of the constructor.
			String jsonData = strData.substring(1, strData.length() - 1);
			String[] s = jsonData.split(",");
			for (String strObj : s) {
				if (StringUtil.isNotEmpty(strObj)) {

					int firstIndex = strObj.indexOf(":");
					result.put(
							strObj.substring(1, firstIndex - 1).toString()
									.trim(),
							Integer.parseInt(strObj.substring(firstIndex + 1,
									strObj.length())));
				}
			}
		}

	}

	/**
	 * Each element is cast to JSONObject and turned into a VotedPerson. A JSONException from get
	 * is logged and that element skipped, so personList keeps the rest in order.
	 */
	private void getPersonList(JSONArray jsonArray) {

		personList = new ArrayList<VotedPerson>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					VotedPerson votedPerson = new VotedPerson(
							(JSONObject) jsonArray.get(i));
					personList.add(votedPerson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Poll settings. As a non-static inner class, each instance holds a reference to its enclosing
	 * Vote, which is serialized along with it.
	 */
	public class VoteDetail implements Serializable {

		private int anonymous;

		private long creatorId;

		private long startTime;

		private long endTime;

		private long id;

		private int maxChoose;

		private ArrayList<String> options;

		private long roomId;

		private String title;

		private int type;

		private int valide;

		/**
		 * Some JSON keys differ from the field names: start and end fill startTime and endTime,
		 * and valid fills valide.
		 */
		public VoteDetail(JSONObject jsonObject) {

			anonymous = jsonObject.optInt("anonymous");
			creatorId = jsonObject.optLong("creatorId");
			startTime = jsonObject.optLong("start");
			endTime = jsonObject.optLong("end");
			id = jsonObject.optLong("id");
			maxChoose = jsonObject.optInt("maxChoose");
			formOptions(jsonObject.optString("options"));
			roomId = jsonObject.optLong("roomId");
			title = jsonObject.optString("title");
			type = jsonObject.optInt("type");
			valide = jsonObject.optInt("valid");

		}

		private void formOptions(String str) {

			options = new ArrayList<String>();
			if (StringUtil.isNotEmpty(str)) {
				// String.split drops trailing empty pieces but keeps inner ones: "Yes,No," gives
				// [Yes, No], while "Yes,,No" gives [Yes, , No]. options is never left null.
				String[] s = str.split(",");
				for (String string : s) {
					options.add(string);

				}
			}
		}

		public int getAnonymous() {
			return anonymous;
		}

		public long getCreatorId() {
			return creatorId;
		}

		public long getEndTime() {
			return endTime;
		}

		public long getId() {
			return id;
		}

		public int getMaxChoose() {
			return maxChoose;
		}

		public ArrayList<String> getOptions() {
			return options;
		}

		public long getRoomId() {
			return roomId;
		}

		public long getStartTime() {
			return startTime;
		}

		public String getTitle() {
			return title;
		}

		public int getType() {
			return type;
		}

		public int getValide() {
			return valide;
		}

		public void setAnonymous(int anonymous) {
			this.anonymous = anonymous;
		}

		public void setCreatorId(long creatorId) {
			this.creatorId = creatorId;
		}

		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setMaxChoose(int maxChoose) {
			this.maxChoose = maxChoose;
		}

		public void setOptions(ArrayList options) {
			this.options = options;
		}

		public void setRoomId(long roomId) {
			this.roomId = roomId;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setValide(int valide) {
			this.valide = valide;
		}

		/**
		 * Reads through the enclosing Vote's voteDetail, which is this same object when the Vote
		 * constructor created it; the labels are joined with no separators.
		 */
		@Override
		public String toString() {

			return "vote detail :" + "vote anonymous = "
					+ voteDetail.getAnonymous() + "vote creatorId = "
					+ voteDetail.getCreatorId() + "vote endTime = "
					+ voteDetail.getEndTime() + "vote id = "
					+ voteDetail.getId() + "vote roomId = "
					+ voteDetail.getRoomId() + "vote title = "
					+ voteDetail.getTitle() + "vote type = "
					+ voteDetail.getType() + "vote valide = "
					+ voteDetail.getValide();
		}

	}

	@Override
	public String toString() {

		// Needs personList and voteDetail set; on a Vote from the no-arg constructor with no
		// setters called, personList.size() throws NullPointerException.
		return "allCount = " + allCount + " ,hasVote = " + hasVote
				+ " ,personList.size() = " + personList.size()
				+ "vote detail :" + "vote anonymous = "
				+ voteDetail.getAnonymous() + "vote creatorId = "
				+ voteDetail.getCreatorId() + "vote endTime = "
				+ voteDetail.getEndTime() + "vote options = "
				+ voteDetail.getOptions() + "vote id = " + voteDetail.getId()
				+ "vote roomId = " + voteDetail.getRoomId() + "vote title = "
				+ voteDetail.getTitle() + "vote type = " + voteDetail.getType()
				+ "vote valide = " + voteDetail.getValide();
	}
}
