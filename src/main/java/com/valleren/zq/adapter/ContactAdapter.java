/*
 * Binds contact rows for a recommended-friend list. Each row gets the base person binding, a
 * status button styled by the contact's type, and a yellow background for cloud contacts marked as
 * new friends. Button taps go to an optional ContactClickListener. An interceptor stored in the
 * inherited listener field can take over the button before any default styling is applied. The
 * typed and untyped bind entry points all lead to bindItem(holder, T).
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.model.AbsModel;
import com.valleren.core.model.BaseContact;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.adapter.PersonAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;

import java.util.ArrayList;

public class ContactAdapter<T extends BaseContact> extends PersonAdapter {
    /**
     * Receives status-button taps; when it is null, taps do nothing.
     */
    private ContactClickListener clickListener;

    public ContactAdapter(Context context, @SuppressWarnings("rawtypes") ArrayList items) {
        super(context, items);
    }

    private String statusText(T contact) {
        return contact.getStatusStrForNewFriend();
    }

    /**
     * Types 1 and 3 produce the same white-on-blue pill, and type 2 drops padding and background.
     * A type outside 0 to 4 changes no style, so the view keeps its previous colours and padding.
     * The status text is set for every type.
     */
    private void applyContactStyle(TextView tv, T contact) {
        // 不同的关系，显示不同的样式和不同的文字
        int contactType = contact.getContactType();
        // 13dp converted to pixels for the screen density, used as horizontal padding by types 0,
        // 1, 3 and 4.
        int padding13 = DensityUtil.dpToPx(context, 13);

        switch (contactType) {
            case 0: {
                tv.setTextColor(context.getResources().getColor(R.color.public_green_4fd262));
                tv.setPadding(padding13, 0, padding13, 0);
                tv.setBackgroundResource(R.drawable.cus_light_green_stroke_round_r_50dp_4fd262);
                break;
            }

            case 1: {
                tv.setTextColor(Color.WHITE);
                tv.setPadding(padding13, 0, padding13, 0);
                tv.setBackgroundResource(R.drawable.cus_light_blue_round_r_50dp_0ecdf0);

                break;
            }

            case 2: {
                tv.setTextColor(context.getResources().getColor(R.color.blackzi));
                tv.setPadding(0, 0, 0, 0);
                tv.setBackgroundResource(R.color.transparent);

                break;
            }

            case 3: {
                tv.setTextColor(Color.WHITE);
                tv.setPadding(padding13, 0, padding13, 0);
                tv.setBackgroundResource(R.drawable.cus_light_blue_round_r_50dp_0ecdf0);

                break;
            }

            case 4: {
                tv.setPadding(padding13, 0, padding13, 0);
                tv.setTextColor(context.getResources().getColor(R.color.public_txt_color_999999));
                tv.setBackgroundResource(R.color.transparent);

                break;
            }
        }
        tv.setText(statusText(contact));
    }

    //通知点击效果
    private void notifyClick(T contact){
        if (clickListener != null) {
            clickListener.onContactClick(contact);
        }
    }

    @Override
    public void bindItem(com.valleren.core.widget.adapter.ViewHolder holder, AbsModel model) {
        // Narrowing to BaseContact throws ClassCastException for any other model; the further cast
        // to T is unchecked.
        bindItem(holder, (T) (BaseContact) model);
    }

    /**
     * The base binding runs first, then the status button, then the row background. The background
     * is set on every bind, including clearing it with 0, so no highlight lingers from an earlier
     * contact.
     */
    public void bindItem(com.valleren.core.widget.adapter.ViewHolder holder, final T contact) {
    	super.bindItem(holder, contact);
        TextView tv = (TextView) holder.findView(R.id.btn_add);
        bindHighlightedText(holder, contact, tv);

        View rootView = holder.findView(R.id.root);
        // Only a CloudContact whose isMarkAsNewFriend is true gets the yellow selector; every
        // other contact has its background resource cleared.
        if (!(contact instanceof CloudContact) || !((CloudContact) contact).isMarkAsNewFriend()) {
            rootView.setBackgroundResource(0);
        } else {
            rootView.setBackgroundResource(R.drawable.list_selector_yellow);
        }
    }

    /**
     * Whatever is stored in listener must implement ContactButtonInterceptor, because it is cast
     * without a check. When interceptButton returns true, the adapter neither styles the button
     * nor attaches its click handler.
     */
    protected void bindHighlightedText(com.valleren.core.widget.adapter.ViewHolder holder, final T contact, TextView tv) {
        if (listener != null) {
            if (((ContactButtonInterceptor) listener).interceptButton(holder, contact, tv))
                return;
        }

        // A layout without a btn_add view gets no styling or click handling.
        if (tv != null) {
            applyContactStyle(tv, contact);

            // A new handler is attached on each bind and captures this row's contact, replacing
            // any handler from an earlier bind of the view.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClick(contact);
                }
            });
        }
    }

    public void setClickListener(ContactClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ContactClickListener {
        void onContactClick(BaseContact contact);
    }

    public interface ContactButtonInterceptor {
        boolean interceptButton(com.valleren.core.widget.adapter.ViewHolder holder, BaseContact contact, TextView clickView);
    }

    @Override
    public int getItemLayoutId() {

        return R.layout.item_recommend_friend_list;
    }

    @Override
    public void bindItemView(com.valleren.core.widget.adapter.ViewHolder holder,
                             Object item) {
        // Unchecked cast: items are assumed to be contacts of the adapter's type.
        bindItem(holder, (T) item);
    }

}
