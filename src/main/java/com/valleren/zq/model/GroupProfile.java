/*
 * Declares nine private serializable fields and no constructors or methods, so nothing in this
 * class itself reads or writes them.
 */
package com.valleren.zq.model;

import java.io.Serializable;

public class GroupProfile implements Serializable {

    private static final long serialVersionUID = -13517907235620120L;
    private long fkid;
    private String areacode;
    private long lng;
    private String content;
    private String intersect;
    private long modifytime;
    private int seetype;
    private String whiteaids;
    private int type;
}
