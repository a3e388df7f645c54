/*
 * Lists the members of a virtual home under two section labels, with a role tag, search
 * highlighting, and a per-row menu icon that has a normal mode and an edit mode. members is a
 * private copy of the full list, filled by setItems. The base adapter's own items hold what is
 * displayed. getFilter narrows members into the displayed items and stores the search text, which
 * bindMember passes to the name highlighter. updateMembers fills both lists and redraws. In edit
 * mode, only the row at selectedPosition shows the chosen mark; otherwise roleFilter decides
 * whether the icon shows.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VirtualHomeMemberListAdapter extends SwipeListAdapter {

    /**
     * The unfiltered source for searches. It is never displayed directly; the filter copies
     * matching members into the base adapter's items.
     */
    private ArrayList<VirtualHomeMember> members;
    private OnMenuClickListener listener;
    /**
     * -1 means no row is selected, so in edit mode every menu icon stays hidden.
     */
    private int selectedPosition = -1;
    private boolean editMode = false;
    /**
     * The role code read by updateMenuVisibility. The default "5" keeps the menu icon hidden.
     */
    private String roleFilter = "5";

    //搜索
    protected String filterText = "";

    public VirtualHomeMemberListAdapter(Context context) {
        super(context);
        this.context = context;
        members = new ArrayList<VirtualHomeMember>();
    }

    /**
     * Role "2" shows the icon only for members titled "5". Role "1" shows it for anyone not titled
     * "1". Every other code leaves it hidden.
     */
    private void updateMenuVisibility(ImageView iv_menu, VirtualHomeMember member) {
        iv_menu.setVisibility(View.GONE);
        if (roleFilter.equals("5") || roleFilter.equals("4") || roleFilter.equals("3")) {
            iv_menu.setVisibility(View.GONE);
        }
        if (roleFilter.equals("2")) {
            if (member.getTitle().equals("5")) {
                iv_menu.setVisibility(View.VISIBLE);
            } else {
                iv_menu.setVisibility(View.GONE);
            }
        }
        if (roleFilter.equals("1")) {
            if (member.getTitle().equals("1")) {
                iv_menu.setVisibility(View.GONE);
            } else {
                iv_menu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException for null or non-numeric titles. Titles 1 to 5
     * each set their own text and background; any other number leaves the tag as it was.
     */
    private void bindRoleTag(TextView tv_tag, String role) {
        Integer roleInt = Integer.valueOf(role);
        switch (roleInt) {
            case 1:
                tv_tag.setText("村长");
                tv_tag.setBackgroundResource(R.drawable.cus_tag_village_leader);
                break;
            case 2:
                tv_tag.setText("管理员");
                tv_tag.setBackgroundResource(R.drawable.cus_tag_village_manager);
                break;
            case 3:
                tv_tag.setText("圈董");
                tv_tag.setBackgroundResource(R.drawable.cus_tag_village_guest);
                break;
            case 4:
                tv_tag.setText("村民");
                tv_tag.setBackgroundResource(R.drawable.cus_tag_village);
                break;
            case 5:
                tv_tag.setText("圈粉");
                tv_tag.setBackgroundResource(R.drawable.cus_tag_village_fans);
                break;
        }
    }

    private void resetMembers(ArrayList<VirtualHomeMember> filterMembers) {
    }

    public void bindMember(ViewHolder holder, final VirtualHomeMember member) {
        TextView tv_label = (TextView) holder.findView(R.id.tv_label);
        ImageView iv_head = (ImageView) holder.findView(R.id.iv_head);
        ImageView iv_menu = (ImageView) holder.findView(R.id.iv_menu);
        TextView tv_name = (TextView) holder.findView(R.id.tv_name);
        TextView tv_tag = (TextView) holder.findView(R.id.tv_tag);
        TextView tv_des = (TextView) holder.findView(R.id.tv_des);
        TextView tv_member_time = (TextView) holder.findView(R.id.tv_member_time);

        ImageLoader.getInstance().display(context, iv_head, member.getProfileSimple().getLogo());
        // Passes the current search text so matching parts of the name can be highlighted.
        // filterText is written in performFiltering, which Filter runs off the UI thread.
        ContactController.highlightContactName(context, member, tv_name, filterText);
        tv_member_time.setVisibility(View.GONE);
        bindRoleTag(tv_tag, member.getTitle());
        // Captured so the tap reports the position this row was bound at.
        final int pos = getPosition();
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuClick(pos);
                }
            }
        });
        //显示分组标签
        int currentRank = Integer.valueOf(member.getTitle());
        // Section rule: ranks 1 to 3 form one group and 4 to 5 the other. For titles 1,2,3,4,5 in
        // order, the label appears only at position 0 and at the step from 3 to 4. Equal ranks, a
        // rise within 1 to 3, and a rise from 4 to 5 all hide it. A rank lower than the previous
        // row's shows it.
        if (getPosition() > 0) {
            // Reads the previous row's title through getItem, so this rule follows the order of
            // the displayed list, not of members.
            int forwardRank = Integer.valueOf(((VirtualHomeMember) getItem(getPosition() - 1)).getTitle());
            if (!(currentRank == forwardRank) && !(currentRank > forwardRank && currentRank <= 3) && !(currentRank > forwardRank && forwardRank > 3 && currentRank > 4)) {
                tv_label.setVisibility(View.VISIBLE);
            } else {
                tv_label.setVisibility(View.GONE);
            }
        } else {
            tv_label.setVisibility(View.VISIBLE);
        }
        // The text is set even when the label is hidden, and it is picked by the current row's
        // group.
        tv_label.setText(currentRank <= 3 ? "村长、管理员、圈董" : "村民、圈粉");
        // Edit mode swaps in the chosen-mark image and shows it only on selectedPosition's row.
        // Outside edit mode, role-based visibility and the menu image return.
        if (editMode) {
            if (getPosition() == selectedPosition) {
                iv_menu.setVisibility(View.VISIBLE);
            } else {
                iv_menu.setVisibility(View.GONE);
            }

            iv_menu.setImageResource(R.drawable.feed_category_chosen);
        } else {
            updateMenuVisibility(iv_menu, member);
            iv_menu.setImageResource(R.drawable.top_point_menu_pressed);
        }
    }

    public void setListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public interface OnMenuClickListener {
        public void onMenuClick(int position);
    }

    public void setRoleFilter(String role) {
        this.roleFilter = role;
    }

    /**
     * Does not call the base setItems; it only replaces the search source. Items are copied into
     * members, so later changes to the passed list do not reach it.
     */
    @Override
    public void setItems(List items) {
        members.clear();
        members.addAll(items);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_info_member_list;
    }


    /**
     * bindMember reads this, so it shows only after rows are rebound.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    /**
     * Fills members first, then the base adapter's displayed items through super.setItems, then
     * redraws. Both lists start with the same contents, so a search begins from the full set.
     */
    public void updateMembers(List<VirtualHomeMember> mems) {
        this.setItems(mems);
        super.setItems(mems);
        notifyDataSetChanged();
    }

    /**
     * Read by bindMember, so the mode change shows only on rebound rows.
     */
    public void setEditMode(boolean mode) {
        this.editMode = mode;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        bindMember(holder, (VirtualHomeMember) item);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return super.convertResultToString(resultValue);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Uppercased with the default locale. Names are uppercased the same way, but
                // fAlpha and sort_key are compared exactly as stored.
                filterText = constraint.toString().toUpperCase(Locale.getDefault());
                FilterResults filterResults = new FilterResults();
                ArrayList<VirtualHomeMember> filterArray = new ArrayList<VirtualHomeMember>();
                // Empty text or "#" returns the members list itself, not a copy.
                if (filterText.equals("") || filterText.equals("#")) {
                    filterResults.values = members;
                    filterResults.count = members.size();
                } else {
                    // When members is empty, values stays null; publishResults turns that into an
                    // empty list.
                    if (members != null && members.size() > 0) {
                        final int size = members.size();
                        VirtualHomeMember member;
                        for (int i = 0; i < size; i++) {
                            member = members.get(i);
                            // A member matches on the first of name, fAlpha or sort_key that
                            // contains the text, so it is added at most once. For example, the
                            // text "LI" matches the name "Lily" once both are uppercased.
                            if (member.getName().toUpperCase(Locale.getDefault()).contains(filterText)) {
                                filterArray.add(members.get(i));
                            } else if (StringUtil.isNotEmpty(member.getfAlpha()) && member.getfAlpha().contains(filterText)) {
                                filterArray.add(members.get(i));
                            } else if (StringUtil.isNotEmpty(member.getSort_key()) && member.getSort_key().contains(filterText)) {
                                filterArray.add(members.get(i));
                            }
                        }
                        filterResults.values = filterArray;
                        filterResults.count = filterArray.size();
                    }
                }

                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults filterResults) {
                // Runs on the UI thread. It clears the displayed items and adds the matches, and
                // leaves members untouched, so a later search still sees every member.
                ArrayList<VirtualHomeMember> ms = (ArrayList<VirtualHomeMember>) filterResults.values;
                if (ms == null)
                    ms = new ArrayList<VirtualHomeMember>();
                resetMembers(ms);
                getItems().clear();
                addItems(ms);
            }
        };
    }

}
