/*
 * Holds one group type, an id and a name, taken from JSON or built in code. getLocalIcon resolves
 * a drawable for it by id at run time.
 */
package com.valleren.zq.model;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.zq.R;
import java.io.Serializable;

import org.json.JSONObject;

// 群类型
public class GroupType implements Serializable {

    private int id;
    private String name;

    public GroupType(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        name = json.optString("name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GroupType(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * 本地图标 icon_group_type_{id}，没有时用 icon_group_type_1
     */
    public int getLocalIcon() {
        BaseApplication app = BaseApplication.getInstance();
        // getIdentifier looks up a resource by name and returns 0 when none exists. For example,
        // id 3 looks for icon_group_type_3, and an id with no matching drawable falls back to
        // icon_group_type_1.
        int res = app.getResources().getIdentifier("icon_group_type_" + id, "drawable", app.getPackageName());
        return res != 0 ? res : R.drawable.icon_group_type_1;
    }
}
