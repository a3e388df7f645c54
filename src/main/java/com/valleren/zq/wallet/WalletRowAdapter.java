/*
 * Subclasses supply the text and the creation time of each item. getView formats the time as
 * "yyyy-MM-dd HH:mm" through DateUtil and hands both strings to WalletRows.twoLineRow, which
 * builds or refills the row.
 */
package com.valleren.zq.wallet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valleren.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a wallet list (bills, income): what the item was for and when.
 */
public abstract class WalletRowAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> items = new ArrayList<T>();

    public WalletRowAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> items) {
        // Null becomes an empty list, and the caller notifies the adapter after a change.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    protected abstract String getDetails(T item);

    protected abstract long getCreateTime(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return WalletRows.twoLineRow(context, convertView, getDetails(items.get(position)),
                DateUtil.format(getCreateTime(items.get(position)), "yyyy-MM-dd HH:mm"));
    }
}
