package com.valleren.zq.wallet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valleren.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the income list: what the income came from and when.
 */
public class IncomeAdapter extends BaseAdapter {

    private Context context;
    private List<MyIncome> items = new ArrayList<MyIncome>();

    public IncomeAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MyIncome> items) {
        this.items = items == null ? new ArrayList<MyIncome>() : items;
    }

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return WalletRows.twoLineRow(context, convertView, items.get(position).getDetails(),
                DateUtil.format(items.get(position).getCreateTime(), "yyyy-MM-dd HH:mm"));
    }
}
