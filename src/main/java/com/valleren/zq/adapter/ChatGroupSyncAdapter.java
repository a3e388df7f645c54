/*
 * Backs an expandable list of titled sections whose child rows are chat groups the user can tick,
 * and keeps the ticked groups in one list that callers read through getSelectedGroups. Callers
 * fill groupTitles and childGroups through the setters, and the two must be index-aligned so that
 * section i lists the groups held in childGroups at i. getGroupView splits each title into a label
 * and a value, and getChildView toggles a group in or out of the selection when its row is tapped.
 * onGroupExpanded keeps one section open at a time and resets the selection: opening section 0
 * preloads the third child list, and opening section 1 empties it.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.plugin.im.ChatGroup;
import com.valleren.zq.R;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupSyncAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Position of the section last expanded, which onGroupExpanded collapses when a different
     * section opens.
     */
    private int expandedIndex;
    private List<String> groupTitles;
    private List<ArrayList<ChatGroup>> childGroups;
    /**
     * Groups the user has ticked; child-row taps change it and onGroupExpanded rebuilds it.
     */
    private ArrayList<ChatGroup> selectedGroups = new ArrayList<>();
    private ExpandableListView listView;

    public ChatGroupSyncAdapter(Context context, ExpandableListView listView) {

        this.context = context;
        this.listView = listView;
    }

    /**
     * Adding does not look for an existing entry, so the same group can be added more than once.
     */
    private void updateSelection(ChatGroup entity, boolean isSelected) {
        if (!isSelected) {
            selectedGroups.remove(entity);
        } else {
            selectedGroups.add(entity);
        }
    }

    /**
     * Matches by id rather than by object, so a different ChatGroup instance with the same id
     * counts as selected.
     */
    private boolean isSelected(long id) {
        for (ChatGroup group : selectedGroups) {
            if (group.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list rather than a copy, so later taps and expansions change what the
     * caller holds.
     */
    public ArrayList<ChatGroup> getSelectedGroups() {

        return selectedGroups;
    }

    public void setGroupTitles(List<String> groupTitles) {
        this.groupTitles = groupTitles;
    }


    public void setChildGroups(List<ArrayList<ChatGroup>> childGroups) {
        this.childGroups = childGroups;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childGroups == null ? null : childGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_synchro_child, null);

            holder = new ChildHolder();
            holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_group);
            holder.valueView = (TextView) convertView.findViewById(R.id.value);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        final ChatGroup chatGroup = childGroups.get(groupPosition).get(childPosition);
        holder.valueView.setText(chatGroup.getName());
        // A recycled view keeps the previous row's check state, so the check is restored from the
        // selection; the box is visible only while checked, so an unticked row shows no box.
        holder.checkBox.setChecked(isSelected(chatGroup.getId()));
        holder.checkBox.setVisibility(holder.checkBox.isChecked() ? View.VISIBLE : View.INVISIBLE);

        final ChildHolder h = holder;

        // The listener is set again on every bind so that a recycled view toggles this row's group
        // rather than the one it showed before.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h.checkBox.setChecked(!h.checkBox.isChecked());
                h.checkBox.setVisibility(h.checkBox.isChecked() ? View.VISIBLE : View.INVISIBLE);
                updateSelection(chatGroup, h.checkBox.isChecked());
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reports 0 until setChildGroups is called, so the list asks getChildView for no rows
        // while childGroups is null.
        return childGroups == null ? 0 : childGroups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles == null ? null : groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles == null ? 0 : groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_synchro_title, null);

            holder = new GroupHolder();
            holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_group);
            holder.labelView = (TextView) convertView.findViewById(R.id.label);
            holder.valueView = (TextView) convertView.findViewById(R.id.value);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // Sections without children hide the arrow.
        boolean hasChild = getChildrenCount(groupPosition) == 0 ? false : true;

        holder.arrowView.setVisibility(hasChild ? View.VISIBLE : View.INVISIBLE);
        // Collapsed sections never show the tick box, and expanded ones show it only when they
        // have no children.
        if (!isExpanded) {
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.arrowView.setBackgroundResource(R.drawable.icon_up_arrow);
        } else {
            holder.checkBox.setVisibility(hasChild ? View.INVISIBLE: View.VISIBLE);
            holder.arrowView.setBackgroundResource(R.drawable.icon_down_arrow);
        }

        // The section box is checked exactly when the section is expanded.
        holder.checkBox.setChecked(isExpanded);

        // Each title is stored as "label,value"
        String str = groupTitles.get(groupPosition);
        // For a title such as "Work,12" the label reads Work and the value 12; a title with no
        // comma splits into a single element, and names[1] then throws.
        String[] names = str.split(",");
        holder.labelView.setText(names[0]);
        holder.valueView.setText(names[1]);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

        // Keep only one group expanded at a time
        if (expandedIndex != -1 && expandedIndex != groupPosition) {
            listView.collapseGroup(expandedIndex);
        }

        expandedIndex = groupPosition;

        // Expanding group 0 fills the selection with a copy of the third child list's entries, so
        // this needs at least three child lists.
        if (groupPosition == 0) {
            // Clearing first keeps earlier picks from mixing with the preloaded groups.
            selectedGroups.clear();
            selectedGroups.addAll(childGroups.get(2));
        }

        // Opening section 1 drops every selected group.
        if (groupPosition == 1) {
            selectedGroups.clear();
        }
    }

    /**
     * Caches a section row's views in its tag so rebinding skips findViewById.
     */
    class GroupHolder {
        public CheckBox checkBox;
        public RelativeLayout parentLayout;
        public ImageView arrowView;
        public TextView labelView;
        public TextView valueView;
    }

    /**
     * Does the same caching for child rows.
     */
    class ChildHolder {
        public CheckBox checkBox;
        public RelativeLayout parentLayout;
        public TextView valueView;
    }
}
