/*
 * Holds a permission title with a name and numeric id fixed at construction, plus a select flag
 * that starts false and is the only value that can change later.
 */
package com.valleren.zq.model;

import java.io.Serializable;

// 圈子权限头衔：1 村长，2 管理员
public class QCPermissionTitle implements Serializable {

    private String name;
    private int id;
    private boolean select;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public QCPermissionTitle(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
