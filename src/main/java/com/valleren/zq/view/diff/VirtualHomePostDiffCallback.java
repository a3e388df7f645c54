/*
 * Tells DiffUtil how two lists of virtual-home posts differ, so that the changes can be sent as
 * minimal updates. Posts match by id and count as changed only when their follow flag differs.
 * Each changed post carries the new post as a payload.
 */
package com.valleren.zq.view.diff;

import android.os.Bundle;
import android.support.v7.util.DiffUtil;

import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.List;

public class VirtualHomePostDiffCallback extends DiffUtil.Callback{

    private List<VirtualHomePostInfo> oldList;
    private List<VirtualHomePostInfo> newList;

    public VirtualHomePostDiffCallback(List<VirtualHomePostInfo> oldList, List<VirtualHomePostInfo> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Only the follow flag is compared, so a post whose other fields changed is still reported
        // as unchanged and gets no payload.
        return oldList.get(oldItemPosition).getFollowFlag() == newList.get(newItemPosition).getFollowFlag();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).getId() == newList.get(newItemPosition).getId();
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // DiffUtil asks for a payload only for matched items whose contents differ. The Bundle
        // holds the new post under the key newPost for a partial rebind.
        VirtualHomePostInfo virtualHomePostInfo = newList.get(newItemPosition);
        Bundle bundle = new Bundle();
        bundle.putSerializable("newPost", virtualHomePostInfo);
        return bundle;
    }

    @Override
    public int getNewListSize() {
        // A null list counts as empty.
        return newList == null ? 0 : newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }
}
