/* Small replacement for BaseRecyclerViewAdapterHelper's AbstractExpandableItem: a group row over child items of type T. */
package com.chad.library.adapter.base.entity;

public abstract class AbstractExpandableItem<T> {

    public abstract int getLevel();
}
