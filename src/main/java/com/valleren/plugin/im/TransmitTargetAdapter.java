/*
 * List adapter over AbsModel items with its own row layout. After PersonAdapter's normal binding,
 * items of model type 2 show a MultiLogoView in place of the single logo.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.view.View;

import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.adapter.PersonAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.AppResources;

import java.util.ArrayList;

public class TransmitTargetAdapter extends PersonAdapter {

    public TransmitTargetAdapter(Context context, ArrayList data) {
        super(context, data);

    }

    @Override
    public void bindItem(ViewHolder holder, AbsModel ab) {
        super.bindItem(holder, ab);

        // 是否设置为多人logo
        MultiLogoView multiLogoView = (MultiLogoView) holder.findView(AppResources.id.logo_multi);
        // Both branches set the visibility of both views because rows are recycled, and a row last
        // used for a type 2 item must get its single logo back.
        if (ab.getModelType() == 2) {
            multiLogoView.setVisibility(View.VISIBLE);
            multiLogoView.setImage(ab.getMultiLogos(9));
            holder.findView(AppResources.id.logo).setVisibility(View.GONE);
        } else {
            multiLogoView.setVisibility(View.GONE);
            holder.findView(AppResources.id.logo).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemLayoutId() {
        return AppResources.layout.item_select_transmit_target_layout;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object data) {
        // The cast requires every data item to be an AbsModel; anything else throws
        // ClassCastException.
        AbsModel model = (AbsModel) data;

        bindItem(holder, model);
    }
}
