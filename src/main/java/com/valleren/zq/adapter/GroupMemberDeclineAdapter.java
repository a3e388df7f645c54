/*
 * Lists GroupMember rows with PersonAdapter's person binding and adds a delete button to each row,
 * which reports its member to an OnMemberDeleteListener. Rows are tagged with the member's account
 * id.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;

import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.adapter.PersonAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.im.GroupMember;
import com.valleren.zq.R;

import java.util.ArrayList;

public class GroupMemberDeclineAdapter extends PersonAdapter{

    private OnMemberDeleteListener deleteListener;

    public GroupMemberDeclineAdapter(Context ctx, ArrayList members){
        super(ctx, members);
    }

    @Override
    public void bindItem(ViewHolder vh, AbsModel model) {
        GroupMember member = (GroupMember) model;
        bindMember(vh,member);
    }

    public void bindMember(ViewHolder vh, final GroupMember member){
        // Calls the parent's bindItem directly, since this class's own bindItem leads back here
        // and would recurse.
        super.bindItem(vh, member);

        // The click does nothing until setListener has been called.
        vh.findView(R.id.delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (deleteListener != null){
                    deleteListener.onDelete(member);
                }
            }
        });
        
    }

    public void setListener(OnMemberDeleteListener listener) {
        this.deleteListener = listener;
    }


    @Override
    public int getItemLayoutId() {
        return R.layout.item_group_decline_person_layout;
    }

    /**
     * Tag for each row; a subclass can override this to key rows another way.
     */
    protected Object getMemberKey(ViewHolder vh, GroupMember member){
        return member.getAccountId();
    }


    @Override
    protected Object getItemTag(ViewHolder vh, Object item) {
        return getMemberKey(vh,(GroupMember)item);
    }

    public interface OnMemberDeleteListener {
        void onDelete(GroupMember member);
    }

    @Override
    public void bindItemView(ViewHolder vh, Object item) {
        // Both bindItemView and bindItem route to bindMember, so rows look the same whichever one
        // the parent calls.
        GroupMember member = (GroupMember) item;
        bindMember(vh,member);
    }
}
