/*
 * Group header for an expandable list whose sub-items are VirtualHomeMember objects; getItemType
 * and getLevel both return 0, and type and name are exposed through getters only.
 */
package com.valleren.zq.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MemberGroupItem extends
        AbstractExpandableItem<VirtualHomeMember> implements MultiItemEntity {

    private int type;

    private String name;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
