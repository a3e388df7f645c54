/*
 * Holds the list passed to setItems and builds one centred TextView cell per item from it. The
 * selected look is read from each item's isSelect on every getView. To change the pick, the caller
 * updates the items and notifies the adapter itself, since setItems does not.
 */
package com.valleren.zq.wallet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the recharge grid: the price in yuan and the rice it buys. The picked cell is framed
 * in the accent colour.
 */
public class RechargeAdapter extends BaseAdapter {

    private Context context;
    private List<RechargeSwitch> items = new ArrayList<RechargeSwitch>();

    public RechargeAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<RechargeSwitch> items) {
        // Null becomes an empty list; otherwise the caller's list is kept as given.
        this.items = items == null ? new ArrayList<RechargeSwitch>() : items;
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
        // The row id is the item's own id, not its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        // Any recycled view that is not a TextView is replaced by a new one.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (12 * density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER);
        RechargeSwitch item = items.get(position);
        // Both amounts are rounded to whole numbers; for example 29.5 yuan shows as "￥30" and
        // 300.4 rice as "300米".
        cell.setText("￥" + Math.round(item.getRmbNum()) + "\n" + Math.round(item.getRiceNum()) + "米");
        // A new background on each call keeps a recycled cell from keeping another item's border.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(4 * density);
        bg.setColor(Color.WHITE);
        int accent = Color.parseColor("#24C6D1");
        // The border is 1 dp wide, and it takes the accent colour together with the text only for
        // the selected item.
        bg.setStroke((int) density, item.isSelect() ? accent : Color.parseColor("#DDDDDD"));
        cell.setTextColor(item.isSelect() ? accent : Color.parseColor("#222222"));
        cell.setBackgroundDrawable(bg);
        return cell;
    }
}
