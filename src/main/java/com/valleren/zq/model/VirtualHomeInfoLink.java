/*
 * Extends VirtualHomeInfo with the link fields that QuanLink fills in: link id, status, reason,
 * deal id, cancel time and whether the circle is the upper link. The fragment reads status 0 as
 * under review and treats -1, and -2 outside the 24 h window, as inactive.
 */
package com.valleren.zq.model;

import org.json.JSONObject;

public class VirtualHomeInfoLink extends VirtualHomeInfo {

    private static final long serialVersionUID = -786902983722034730L;

    public VirtualHomeInfoLink(){

    }
    /**
     * QuanLink passes the nested "homeJson" object here and sets the link fields separately
     * afterwards.
     */
    public VirtualHomeInfoLink(JSONObject json){
        super(json);
    }
    /**
     * 父(子)圈申请上链圈子的Id
     */
    private long linkId;

    /**
     * 该子圈的上链状态
     */
    private int status;

    /**
     * 操作的原因
     */
    private String reason;

    /**
     * 取消时间
     */
    private long cancelTime;

    private int dealId;

    /**
     * 判断是否是父圈
     * true 父圈
     * false 子圈
     */
    private boolean isUpLink = false;

    public long getLinkId() {
        return linkId;
    }

    public void setLinkId(long linkId) {
        this.linkId = linkId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Epoch milliseconds compared against System.currentTimeMillis; 0 means no cancel recorded.
     */
    public long getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(long cancelTime) {
        this.cancelTime = cancelTime;
    }

    public int getDealId() {
        return dealId;
    }

    public void setDealId(int dealId) {
        this.dealId = dealId;
    }

    public boolean isUpLink() {
        return isUpLink;
    }

    public void setUpLink(boolean upLink) {
        isUpLink = upLink;
    }
}
