/*
 * Shows Hall items in item_village_hall rows: convert casts each item to Hall and hands it,
 * together with the row's holder, to bindHall. The activity is kept in a field.
 */
package com.valleren.zq.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.zq.R;
import com.valleren.zq.model.Hall;

import java.util.List;

public class VillageHallAdapter extends BaseQuickAdapter {
    private Activity activity;

    public VillageHallAdapter(Activity activity, List<Hall> data) {
        super(R.layout.item_village_hall,data);
        this.activity = activity;
    }

    protected void bindHall(BaseViewHolder helper, Hall hall) {

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindHall(helper, (Hall) item);
    }

}
