/*
 * Parses a link-chain response into a father, a list of sons and an id-to-code map. Sons come from
 * "sons" and are marked as not upper links, then the ids in "inviteSonsIds" are added, then the
 * "father" object. Map codes are 11 for a son, 12 for an invited id, 13 for a father under review
 * and 10 for a linked father. Because the steps run in that order, a later code overwrites an
 * earlier one for the same id. The no-argument constructor gives an empty list and map.
 */
package com.valleren.zq.model;

import com.valleren.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuanLink implements Serializable{

    private static final long serialVersionUID = -786902983722034730L;

    private VirtualHomeInfoLink father;
    private List<VirtualHomeInfoLink> sonList;
    private String inviteSonsIds;
    private HashMap<Long, Integer> mMap;

    public QuanLink(){
        sonList = new ArrayList<VirtualHomeInfoLink>();
        mMap = new HashMap<>();
    }

    public QuanLink(JSONObject jsonObject) {
        sonList = new ArrayList<VirtualHomeInfoLink>();
        mMap = new HashMap<>();
        JSONArray array = jsonObject.optJSONArray("sons");
        if (array != null && array.length() > 0) {
            for (int j = 0; j < array.length(); j++) {
                VirtualHomeInfoLink just = new VirtualHomeInfoLink(array.optJSONObject(j));
                just.setUpLink(false);
                sonList.add(just);
                mMap.put(just.getId(), 11);
            }
        }
        inviteSonsIds = jsonObject.optString("inviteSonsIds");
        // Every comma-separated token must be a bare decimal number: "5,6" maps both ids to 12,
        // but an empty or spaced token such as "5,,6" or "5, 6" makes Long.parseLong throw
        // NumberFormatException out of the constructor.
        if (StringUtil.isNotEmpty(inviteSonsIds)){
            if (inviteSonsIds.contains(",")){
                String[] sonIds = inviteSonsIds.split(",");
                for (int i = 0; i < sonIds.length; i++){
                    mMap.put(Long.parseLong(sonIds[i]), 12);
                }
            }else{
                mMap.put(Long.parseLong(inviteSonsIds), 12);
            }
        }

        JSONObject fatherJson = jsonObject.optJSONObject("father");
        if (fatherJson != null){
            // The circle itself comes from the nested "homeJson" object, while the link fields sit
            // on the father object; a missing cancelTime reads as 0, which the fragment treats as
            // never cancelled.
            VirtualHomeInfoLink father = new VirtualHomeInfoLink(fatherJson.optJSONObject("homeJson"));
            father.setStatus(fatherJson.optInt("status"));
            father.setLinkId(fatherJson.optLong("id"));
            father.setReason(fatherJson.optString("reason"));
            father.setDealId(fatherJson.optInt("dealId"));
            father.setCancelTime(fatherJson.optLong("cancelTime"));
            father.setUpLink(true);
            this.father = father;
            // Only statuses 0 and 1 add a map entry; any other father status leaves the father out
            // of the map.
            if (father.getStatus() == 0) {//父圈正在审核中
                mMap.put(father.getId(), 13);
            } else if(father.getStatus() == 1){
                mMap.put(father.getId(), 10);
            }
        }
    }

    public VirtualHomeInfoLink getFather() {
        return father;
    }

    public void setFather(VirtualHomeInfoLink father) {
        this.father = father;
    }

    public List<VirtualHomeInfoLink> getSonList() {
        return sonList;
    }

    public void setSonList(List<VirtualHomeInfoLink> sonList) {
        this.sonList = sonList;
    }

    public String getInviteSonsIds() {
        return inviteSonsIds;
    }

    public void setInviteSonsIds(String inviteSonsIds) {
        this.inviteSonsIds = inviteSonsIds;
    }

    public HashMap<Long, Integer> getMap() {
        return mMap;
    }

    public void setMap(HashMap<Long, Integer> mMap) {
        this.mMap = mMap;
    }
}
