/*
 * Plain mutable holder for one row of a member distribution count: a name, a number, a String of
 * ids and a con value. All of them are set through setters after the empty constructor, and
 * nothing is derived from them.
 */
package com.valleren.zq.model;

import java.io.Serializable;

// 成员分布统计
public class MemberSta implements Serializable {

    private String name;
    private int number;
    private String ids;
    private int con;

    public MemberSta() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public int getCon() {
        return con;
    }

    public void setCon(int con) {
        this.con = con;
    }
}
