/*
 * Lists name strings in a RecyclerView, one item_dialog_vip_village row each, with a name and a
 * discount label. setNames supplies the list. The framework's create and bind calls go to
 * createHolder and bindHolder, which use the local holder type.
 */
package com.valleren.zq.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.zq.R;

import java.util.List;

public class VIPVillageAdapter extends RecyclerView.Adapter {
    private List<String> names;

    class  VipItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView discountText;
        public VipItemViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.discountText = (TextView) itemView.findViewById(R.id.tv_discount);
        }
    }

    public VipItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_vip_village, parent, false);
        return new VipItemViewHolder(view);
    }

    public void bindHolder(VipItemViewHolder holder, int position) {
        // INVISIBLE keeps the discount's space, so the first row's name lines up with the others.
        // The else branch is needed because a holder used for row 0 may be reused for another
        // position.
        if(position == 0) {//第一项不显示折扣
            holder.discountText.setVisibility(View.INVISIBLE);
        }else {

            holder.discountText.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(names.get(position));
    }

    /**
     * Stores the reference only and does not notify; a RecyclerView already showing the adapter
     * redraws only after a notify call.
     */
    public void setNames(List<String> names) {
        this.names = names;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setNames is called.
        return names == null ? 0 : names.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VipItemViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
