/*
 * Models a room read from a JSON object. The JSON constructor copies the scalar fields and builds
 * a LiveQiniu from "qiniu" and a sender profile from "sender", marking the sender as creator. It
 * also collects avatar logos from "person_array" and, when the sender has a positive account id,
 * seeds the member list with the sender. The member list is created lazily by getMembers and
 * changed by add and delete methods that lock on the list object itself, while the find methods
 * search it under the same lock. Room name and logo are taken from the sender profile rather than
 * from fields of their own.
 */
package com.valleren.plugin.model;

import com.valleren.core.model.AbsModel;
import com.valleren.core.model.Reputation;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.GroupMember;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummonRoom extends AbsModel {
    private static final long serialVersionUID = -6485027347130995021L;
	/**
	 * Values for type; the JSON constructor replaces the TYPE_NORMAL default with optInt("type"),
	 * which gives 0 when the key is absent.
	 */
	public static final int TYPE_NORMAL = 1;//普通房间
    public static final int TYPE_LIVE = 2;//直播房间
    public static final int TYPE_AUDIO = 3;//语音房间
    
    private long id;
    private String senderProfileJsonStr;
    private long roomId;
    private GroupMember senderProfile;
    private long homeId;
    private int personCount;
    private int male;
    private int female;
    private long aid;
    private int all;
    private int distance;
    private int gender;
    private int type = TYPE_NORMAL;
    private int valid;
    private int maxAge;
    private int minAge;

    private double lng;
    private double lat;
    private String videoFlag;
    private String topic;
    
    private LiveQiniu liveQiniu;
    
    /**
     * Add, delete and find all synchronize on this list object, and it stays null until the JSON
     * constructor seeds it or getMembers or setMembers assigns it.
     */
    private ArrayList<GroupMember> members;
    
    /**
     * Logos taken from the JSON "person_array", kept separate from members, so the two can hold
     * different people.
     */
    private ArrayList<String> showInListLogoList;
    
    private MiniHomeInfoInPlugin miniHomeInfoInPlugin;
    
    /**
     * Leaves senderProfile null, so setSenderProfile must be called before getName, getLogo,
     * getSmallLogo, getRealLogo or isCreator, which all read it.
     */
    public SummonRoom(){
    	
    }
    
    public SummonRoom(JSONObject json){
        // With a null json every field keeps its default and members, senderProfile and liveQiniu
        // stay null.
        if(json!=null){
        	
            all = json.optInt("all");
            distance = json.optInt("distance");
            gender = json.optInt("gender");
            type = json.optInt("type");
            valid = json.optInt("valid");
            maxAge = json.optInt("maxAge");
            minAge = json.optInt("minAge");
            int f= json.optInt("female");
            female = f;
            int m= json.optInt("male");
            male = m;
            personCount = json.optInt("person_count");
            roomId = json.optLong("room_id");
            homeId = json.optLong("home_id");
            id = json.optLong("id");
            aid = json.optLong("aid");
            // optDouble returns NaN for a missing key and optString returns an empty string, so
            // absent coordinates read as NaN, not 0.
            lng = json.optDouble("lng");
            lat = json.optDouble("lat");
            videoFlag = json.optString("videoFlag");
            topic = json.optString("topic");
            
            // After this branch liveQiniu is never null, so callers of a JSON-built room can use
            // it without a check.
            JSONObject qn = json.optJSONObject("qiniu");
            if(qn!=null){
            	liveQiniu = new LiveQiniu(qn);
            }else{
            	liveQiniu = new LiveQiniu();
            }
            
            // senderProfile is always non-null from here on, since a missing "sender" falls back
            // to an empty GroupMember.
            JSONObject senderObj = json.optJSONObject("sender");            
            if (senderObj != null) {
                senderProfile = GroupMember.newInstanceWithStr(senderObj);
            } else {
                senderProfile = new GroupMember();
            }
            // 2 表示房间创建者
            senderProfile.setAdminFlag(GroupMember.ADMIN_FLAG_CREATOR);
            
            // person_array 中的头像列表
            try {
                showInListLogoList = new ArrayList<String>();
                // getJSONArray throws when "person_array" is missing or not an array, and any
                // throw inside the loop sends control to the catch, which drops logos already
                // gathered and leaves an empty list.
                JSONArray personArray = json.getJSONArray("person_array");
                JSONObject logoJson;
                for (int i = 0; i < personArray.length(); i++) {
                    logoJson = personArray.getJSONObject(i);
                    String theLogo  = GroupMember.newInstanceWithStr(logoJson).getLogo();
                    showInListLogoList.add(theLogo);
                }
            } catch (Exception e) {
            	showInListLogoList = new ArrayList<String>();
            }

            
            // 把创建者加入
            if (senderProfile.getAccountId() > 0) {
                members = new ArrayList<GroupMember>();
                members.add(senderProfile);
            }
        }
    }

    /**
     * Inserts at index 0 unless a member with the same account id is already present. Example:
     * members [A(1), B(2)]; adding C(3) gives [C, A, B], while adding another id-1 member leaves
     * the list unchanged.
     */
    public void addGroupMemberToFirst(GroupMember member) {
        // Creates the list first so the synchronized block below has a non-null object to lock on.
        if (members == null) {
            getMembers();
        }

        synchronized (members) {
            boolean alreadyInGroup = false;
            for (int i = 0; i < members.size(); i++) {
                if (member.getAccountId() == members.get(i).getAccountId()) {
                    alreadyInGroup = true;
                    break;

                }
            }

            if (!alreadyInGroup) {
                getMembers().add(0, member);
            }
        }

    }

    public void delGroupMember(GroupMember member) {
        delGroupMember(member.getAccountId());
    }

    /**
     * Removes only the first member with this account id; a null list or an unknown id leaves
     * everything unchanged.
     */
    public void delGroupMember(long memberId) {
        if (members == null) {
            return;
        }
        synchronized (members) {
        	GroupMember member;
            for (int i = 0; i < members.size(); i++) {
                member = members.get(i);
                if (member.getAccountId() == memberId) {
                    members.remove(member);
                    break;

                }
            }
        }

    }

    /**
     * 找出群成员中的创建者
     * 
     * @return 找不到时返回null
     */
    public GroupMember findCreator() {

        // Returns the first member flagged as creator; in a JSON-built room that is the sender,
        // placed first by the constructor.
        if (members == null) {
            return null;
        }

        synchronized (members) {
        	GroupMember member;
            for (int i = 0; i < members.size(); i++) {
                member = members.get(i);
                if (member.getAdminFlag() == GroupMember.ADMIN_FLAG_CREATOR) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Linear search by account id under the list lock, returning the first match or null.
     */
    public GroupMember findMember(long accountId) {
        if (members == null) {
            return null;
        }
        synchronized (members) {
        	GroupMember member;
            for (int i = 0; i < members.size(); i++) {
                member = members.get(i);
                if (member.getAccountId() == accountId) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * @return the aid
     */
    public long getAid() {
        return aid;
    }


    /**
     * @return the all
     */
    public int getAll() {
        return all;
    }


    /**
     * @return the distance
     */
    public int getDistance() {
        return distance;
    }


    /**
     * @return the female
     */
    public int getFemale() {
        return female;
    }
    
    public int getGender(){
    	return gender;
    }

    /**
     * @return the homeId
     */
    public long getHomeId() {
        return homeId;
    }


    /**
     * @return the id
     */
    @Override
    public long getId() {
        return id;
    }


    /**
     * @return the lat
     */
    public double getLat() {
        return lat;
    }
    
    public LiveQiniu getLiveQiniu() {
		return liveQiniu;
	}

    /**
     * @return the lng
     */
    public double getLng() {
        return lng;
    }

    /**
     * 房间logo就是senderProfile的logo
     */
    @Override
    public String getLogo() {
        // Returns the sender logo passed through ImageUrls.getMediumUrl; getRealLogo gives the
        // unconverted value.
        return  getSmallLogo();
    }

    /**
     * @return the male
     */
    public int getMale() {
        return male;
    }

	public int getMaxAge() {
		return maxAge;
	}
    
    /**
     * Returns the live list rather than a copy, so changes made by callers change the room's
     * members.
     */
    public ArrayList<GroupMember> getMembers() {
        if (members == null) {
            members = new ArrayList<GroupMember>();
        }
        return members;
    }
    
    /**
     * Works on a copy and drops only the first entry matching the current account. Example: [A,
     * self, B] gives [A, B] and members stays [A, self, B].
     */
    public ArrayList<GroupMember> getMembersExceptSelf() {
    	ArrayList<GroupMember> arrayList = new ArrayList<GroupMember>();
        if (members != null) {
        	arrayList.addAll(members);
        } else {
            return arrayList;
        }
        
		GroupMember member;
        for (int i = 0; i < arrayList.size(); i++) {
            member = arrayList.get(i);
            if (BaseApplication.getInstance().isCurrentAccount(
                    member.getAccountId())) {
                arrayList.remove(i);
                break;
            }
        }

        return arrayList;

    }
    
    /**
     * Each getMembers call creates the list if it is null, so calling this also initialises
     * members; logos follow member order.
     */
    public ArrayList<String> getMembersLogosArrayList(){
    	ArrayList<String> logosArrayList = new ArrayList<String>();
		if (getMembers() != null && getMembers().size() > 0) {
			for (int i = 0, len = getMembers().size(); i < len; i++) {
				logosArrayList.add(getMembers().get(i).getLogo());
			}
		}
		return logosArrayList;
    }
    
    /**
     * 除了创建者的头像以外的列表
     */
    public ArrayList<String> getMembersLogosArrayListExceptCreator() {
    	// Skips every member flagged as creator. Example: [sender(creator), X, Y] gives the logos
    	// of X and Y only.
    	ArrayList<String> logosArrayList = new ArrayList<String>();
        if (getMembers() != null && getMembers().size() > 0) {
           GroupMember member;
            for (int i = 0, len = getMembers().size(); i < len; i++) {
                member = getMembers().get(i);
                if (member.getAdminFlag() != GroupMember.ADMIN_FLAG_CREATOR) {
                    logosArrayList.add(member.getLogo());
                }
            }
        }
        return logosArrayList;
    }

	public int getMinAge() {
		return minAge;
	}

	public MiniHomeInfoInPlugin getMiniHomeInfoInPlugin() {
		return miniHomeInfoInPlugin;
	}

    /**
     * 房间名字就是senderProfile的name
     */
    @Override
    public String getName() {
        // Yields an empty string whenever StringUtil.isEmpty reports the sender name empty.
        if (StringUtil.isEmpty(senderProfile.getName())) {
            return "";
        }
        return senderProfile.getName();
    }

    /**
     * @return the personCount
     */
    public int getPersonCount() {
        return personCount;
    }

	@Override
	public int getPersonGender() {
		// Always 0, whatever the gender field holds.
		return 0;
	}

    public String getRealLogo() {
        return senderProfile.getLogo();
    }
    
    @Override
    public List<Reputation> getReputations() {
        return null;
    }
    
    /**
     * @return the roomId
     */
    public long getRoomId() {
        return roomId;
    }

    /**
     * @return the senderProfile
     */
    public GroupMember getSenderProfile() {
        return senderProfile;
    }

    /**
     * @return the senderProfileJsonStr
     */
    public String getSenderProfileJsonStr() {
        return senderProfileJsonStr;
    }

    public ArrayList<String> getShowInListLogoList() {
        // When the field is null a new empty list is returned each time, so items added to it are
        // not stored on the room.
        return showInListLogoList == null?new ArrayList<String>():showInListLogoList;
    }

    public String getSmallLogo() {
        return ImageUrls.getMediumUrl(senderProfile.getLogo());
    }

    public String getTopic() {
		return topic;
	}
    
    /**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * @return the valid
	 */
	public int getValid() {
		return valid;
	}

	public String getVideoFlag() {
		return videoFlag;
	}
	
	public boolean isCreator(){
		// True when the sender's account id equals the account id the application currently holds.
		return this.senderProfile.getAccountId() == BaseApplication.getInstance().getAccountId();
	}
    
    /**
	 * @param aid the aid to set
	 */
	public void setAid(long aid) {
		this.aid = aid;
	}

    /**
	 * @param all the all to set
	 */
	public void setAll(int all) {
		this.all = all;
	}

	/**
	 * @param distance the distance to set
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}

    /**
	 * @param female
	 *            the female to set
	 */
	public void setFemale(int female) {
		this.female = female;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * @param homeId the homeId to set
	 */
	public void setHomeId(long homeId) {
		this.homeId = homeId;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param lat the lat to set
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLiveQiniu(LiveQiniu liveQiniu) {
		this.liveQiniu = liveQiniu;
	}

	/**
	 * @param lng the lng to set
	 */
	public void setLng(double lng) {
		this.lng = lng;
	}
    
	/**
	 * @param male
	 *            the male to set
	 */
	public void setMale(int male) {
		this.male = male;
	}
	
	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	/**
	 * Replaces the reference while holding the old list's lock, so it waits for any add, delete or
	 * find already locked on that list; later calls lock on the new list.
	 */
	public void setMembers(ArrayList<GroupMember> members) {
        if (this.members == null) {
            this.members = members;
            return;
        }
        synchronized (this.members) {
            this.members = members;
        }
    }

	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}

    public void setMiniHomeInfoInPlugin(MiniHomeInfoInPlugin miniHomeInfoInPlugin) {
		this.miniHomeInfoInPlugin = miniHomeInfoInPlugin;
	}

    /**
	 * @param personCount
	 *            the personCount to set
	 */
	public void setPersonCount(int personCount) {
		this.personCount = personCount;
	}

    /**
	 * @param roomId
	 *            the roomId to set
	 */
	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

    /**
	 * @param senderProfile
	 *            the senderProfile to set
	 */
	public void setSenderProfile(GroupMember senderProfile) {
		this.senderProfile = senderProfile;
	}

    /**
	 * @param senderProfileJsonStr
	 *            the senderProfileJsonStr to set
	 */
	public void setSenderProfileJsonStr(String senderProfileJsonStr) {
		this.senderProfileJsonStr = senderProfileJsonStr;
	}

	public void setShowInListLogoList(ArrayList<String> showInListLogoList) {
		this.showInListLogoList = showInListLogoList;
	}

    public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @param valid the valid to set
	 */
	public void setValid(int valid) {
		this.valid = valid;
	}

	public void setVideoFlag(String videoFlag) {
		this.videoFlag = videoFlag;
	}

}
