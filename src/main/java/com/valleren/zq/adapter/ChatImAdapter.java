package com.valleren.zq.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.valleren.plugin.im.BaseImAdapter;
import com.valleren.plugin.im.IM;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages a best-chat post is made of, drawn like chat rows. pause stops showing a
 * voice message as playing; release also drops the messages.
 */
public class ChatImAdapter extends BaseImAdapter {

    private final ArrayList<IM> imList = new ArrayList<IM>();

    public ChatImAdapter(Activity activity) {
        super(activity);
    }

    public void setData(List<IM> ims) {
        imList.clear();
        if (ims != null) {
            imList.addAll(ims);
        }
    }

    public void pause() {
        helper.setVoicePlaying(false);
        notifyDataSetChanged();
    }

    public void release() {
        helper.setVoicePlaying(false);
        imList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imList.size();
    }

    @Override
    public Object getItem(int position) {
        return imList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return helper.getViewType(imList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Like the chat screens, the renderer gets the following message (null for the last).
        IM next = position == imList.size() - 1 ? null : imList.get(position + 1);
        return helper.getView(position, convertView, parent, imList.get(position), next);
    }
}
