/*
 * Holds a location type code, an integer distance and a change flag, all given to the single
 * constructor and replaceable through setters.
 */
package com.valleren.zq.model;

import java.io.Serializable;

public class VirtualHomeLocInfo implements Serializable {

    private int type;//1为所处商圈id，2为所处地址AreaID
    private int distance;
    private boolean isChange;

    /**
     * There is no no-arg constructor, so each instance must supply all three values.
     */
    public VirtualHomeLocInfo(int type, int distance, boolean isChange) {
        this.type = type;
        this.distance = distance;
        this.isChange = isChange;
    }

    public int getDistance() {
        return distance;
    }

    public int getType() {
        return type;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean isChange) {
        this.isChange = isChange;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setType(int type) {
        this.type = type;
    }

    private static final long serialVersionUID = 4533630150929335756L;
}
