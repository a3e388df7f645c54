/*
 * Adapter for a list of group managers whose rows are either real members or one of two shared
 * sentinel entries, addMarker and deleteMarker, recognised by identity. Taps are not handled
 * locally: each one posts an Intent with a fixed action on the default EventBus, to open manager
 * selection, switch the mode, or delete a member by account id. The editMode flag shows the cancel
 * badge on every row and drops the last two entries from the count.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.AppResources;
import com.valleren.util.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class GroupManagerAdapter extends SwipeListAdapter {

    /**
     * Compared with ==, so only these exact instances render as add or delete tiles; any other
     * GroupMember, even an empty one, is drawn as a member.
     */
    public final static GroupMember addMarker = new GroupMember();
    public final static GroupMember deleteMarker = new GroupMember();

    private boolean editMode = false;

    public GroupManagerAdapter(Context cxt) {
        super(cxt);
    }

    /**
     * Receivers read the accountId extra to know which manager to remove.
     */
    private void notifyDeleteManager(GroupMember item) {
        Intent intent = new Intent("com.valleren.help.action.delete.manager");
        intent.putExtra("accountId", item.getAccountId());
        EventBus.getDefault().post(intent);
    }

    private void openSelectManager() {
        EventBus.getDefault().post(new Intent("com.valleren.help.action.goto.select.manager"));
    }

    private void notifyChangeMode() {
        Intent intent = new Intent("com.valleren.help.action.set.manager.change.mode");
        EventBus.getDefault().post(intent);
    }

    public void bindItem(final ViewHolder holder, final GroupMember item) {
        TextView nameView = (TextView) holder.findView(AppResources.PluginId.name);
        nameView.setVisibility(View.VISIBLE);

        if (item == addMarker) {
            nameView.setVisibility(View.INVISIBLE);
            holder.setVisible(AppResources.PluginId.logo, false);
            holder.setVisible(AppResources.PluginId.logo_default, true);
            holder.setImageRes(AppResources.PluginId.logo_default, AppResources.KeyWordPicIds.icon_gray_white_add);
            holder.findView(AppResources.PluginId.logo_default).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    openSelectManager();
                }
            });
               
        }else if(item == deleteMarker) {
            nameView.setVisibility(View.INVISIBLE);
            holder.setVisible(AppResources.PluginId.logo, false);
            holder.setVisible(AppResources.PluginId.logo_default, true);
            holder.setImageRes(AppResources.PluginId.logo_default, AppResources.KeyWordPicIds.icon_gray_white_delete);
            holder.findView(AppResources.PluginId.logo_default).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    notifyChangeMode();
                }
            });
        }else {

            nameView.setText(item.getName());
            holder.setVisible(AppResources.PluginId.logo, true);
            holder.setVisible(AppResources.PluginId.logo_default, false);
            ImageLoader.getInstance().display(context, (ImageView) holder.findView(AppResources.PluginId.logo),
                    item.getLogo());
            
            // Clears a listener that a recycled row may still carry from a marker tile, so tapping
            // a member row's placeholder image does nothing.
            holder.findView(AppResources.PluginId.logo_default).setOnClickListener(null);
        }
        
        if(editMode){
            holder.findView(AppResources.PluginId.cancel).setVisibility(View.VISIBLE);
        }else {
            holder.findView(AppResources.PluginId.cancel).setVisibility(View.GONE);
        }

        // Attached on every row, marker rows included, and it posts a delete for whichever item
        // was bound there.
        holder.findView(AppResources.PluginId.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyDeleteManager(item);
            }
        });

    }

    @Override
    public int getItemLayoutId() {
        return AppResources.LayoutIds.item_group_manager_list;
    }

    /**
     * Only stores the flag; rows and the count change once the adapter is redrawn.
     */
    public void setEditMode(boolean isEditMode) {
        this.editMode = isEditMode;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        bindItem(holder, (GroupMember) item);
    }

    @Override
    public int getCount() {
        // In edit mode the final two positions are never bound, e.g. 5 items report a count of 3.
        return super.getCount() - (editMode ? 2 : 0);
    }

    public boolean isEditMode() {
        return editMode;
    }

}
