/*
 * Shows a list of CloudContact rows, each with a name, an icon loaded from the resolved logo URL
 * and a checkbox. Checked state is kept in a map keyed by contact id rather than in the views, so
 * every bind resets a recycled checkbox from the map. setContactChecked updates the map and
 * redraws the list, and getCheckedStates hands out the live map.
 */
package com.valleren.zq.login;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;

import java.util.HashMap;

/**
 * @className: VerifiedFriendAdapter
 */
public class VerifiedFriendAdapter extends SwipeListAdapter {
    /**
     * A contact with no entry counts as unchecked; entries are only added or overwritten, never
     * removed.
     */
    private HashMap<Long, Boolean> checkedStates;

    public VerifiedFriendAdapter(Context ctx) {
        super(ctx);
        this.context = ctx;
        checkedStates = new HashMap<>();
    }

    public void setContactChecked(CloudContact contact, boolean checked) {
        checkedStates.put(contact.getId(), checked);
        // Redraws the whole list so that the changed row rebinds from the map.
        notifyDataSetChanged();
    }

    public void bindContactView(ViewHolder holder, CloudContact contact) {
        ImageView iconIV = (ImageView) holder.findView(R.id.iv_icon);
        TextView showNumTV = (TextView) holder.findView(R.id.tv_showNum);
        TextView titleTV = (TextView) holder.findView(R.id.tv_title);
        CheckBox cbBox = (CheckBox) holder.findView(R.id.cb_select_contact_check);
        titleTV.setText(contact.getName());
        ImageLoader.getInstance().display(context, iconIV, ImageUrls.resolveUrl(contact.getLogo(), ServerConfig.currentDomain));

        // containsKey avoids unboxing a missing value, and the else branch makes sure a recycled
        // checkbox never keeps the previous row's tick.
        if (checkedStates.containsKey(contact.getId()) && checkedStates.get(contact.getId())) {
            cbBox.setChecked(true);
        } else {
            cbBox.setChecked(false);
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_verifition_friend;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        // Assumes every item is a CloudContact; any other type throws ClassCastException.
        CloudContact contact = (CloudContact) item;
        bindContactView(holder, contact);
    }

    public HashMap<Long, Boolean> getCheckedStates() {
        // Returns the map itself rather than a copy, so changes made by a caller show up at the
        // next bind.
        return checkedStates;
    }
}
