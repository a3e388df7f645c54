/*
 * Lists schools in a RecyclerView with section headers, search filtering, highlighting of the
 * match and single selection. The filter from getSchoolFilter matches the upper-cased search key
 * against a full snapshot (allSchools). It then refills the caller's list (schools) in place; bind
 * reads the same key to highlight names. Section-header visibility, list updates and selection are
 * reported to a SchoolSelectListener.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.model.SchoolInfo;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.util.ArrayList;
import java.util.Locale;

public class SchoolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The displayed list; the filter clears and refills this same caller-supplied list, so the
     * caller sees the filtered contents too.
     */
    private ArrayList<SchoolInfo> schools;
    private ArrayList<SchoolInfo> allSchools = new ArrayList<SchoolInfo>();
    /**
     * Upper-cased filter text, written by performFiltering and read during bind to highlight
     * matches.
     */
    private String searchKey = "";
    protected SchoolSelectListener<SchoolInfo> schoolListener;
    /**
     * Matched by name against each bound item; replaced when a row is tapped.
     */
    private SchoolInfo selectedSchool;

    public SchoolAdapter(Context context, ArrayList<SchoolInfo> schools, SchoolInfo selectedSchool) {
        this.context = context;
        this.schools = schools;
        // allSchools is a copy of schools, so filtering schools leaves the full list intact.
        if (schools != null) {
            allSchools.addAll(schools);
        }
        this.selectedSchool = selectedSchool;
    }

    /**
     * Tags the row 1 at position 0, 2 when its type differs from the previous item's, and 3 when
     * the type is the same. Exceptions while tagging are swallowed.
     */
    private void updateSectionHeader(int position, SchoolInfo current, TextView sectionHeaderView, RecyclerView.ViewHolder holder) {
        SchoolInfo previous = null;
        try {
            if (position == 0) {
                holder.itemView.setTag(1);
            } else {
                previous = schools.get(position - 1);
                if (current.getType() != previous.getType()) {
                    holder.itemView.setTag(2);
                } else {
                    holder.itemView.setTag(3);
                }
            }
        } catch (Exception e) {
        }
        // A listener returning true has handled the header view; otherwise the header is hidden.
        // previous is null at position 0.
        if (schoolListener != null && schoolListener
                .onSectionVisibility(position, current, previous,
                        sectionHeaderView)) {
            return;
        }
        if (sectionHeaderView != null) {
            sectionHeaderView.setVisibility(View.GONE);
        }
    }

    /**
     * 按搜索关键字高亮显示学校名称
     */
    private void highlightName(SchoolInfo contact, TextView nameText, String searchKey) {
        // Runs after bind has set the plain name and replaces it with a version where the first
        // match is red. Example: "Beijing No.4" with key "NO" upper-cases to index 8, so
        // characters 8 to 10 are coloured. The length check keeps the span inside the name if
        // upper-casing changed its length.
        if (context != null && contact != null && nameText != null) {
            String name = contact.getName();
            // 输入为空
            try {
                if (StringUtil.isEmpty(searchKey)) {
                    nameText.setText(contact.getName());
                } else if (name.toUpperCase(Locale.getDefault()).contains(searchKey)
                        && name.toUpperCase(Locale.getDefault()).indexOf(searchKey) + searchKey.length() <= name.length()) {
                    // 获取起始位置
                    SpannableString spBuilder = new SpannableString(name);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                    spBuilder.setSpan(span, name.toUpperCase(Locale.getDefault()).indexOf(searchKey),
                            name.toUpperCase(Locale.getDefault()).indexOf(searchKey)
                                    + searchKey.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    nameText.setText(spBuilder);
                } else {
                    nameText.setText(contact.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
                nameText.setText(contact.getName());
            }
        } else {
            LogToast.logError("contact", "drawContactNameBySearchKey args is invalid !!!");
        }
    }

    private void notifyListChanged(ArrayList<SchoolInfo> contacts) {
        // Passes non-empty filter results to the listener, if one is set.
        if (schoolListener != null && schoolListener.onListChanged(contacts)) {
            return;
        }
    }

    public Filter getSchoolFilter() {
        return new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return super.convertResultToString(resultValue);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both key and names are upper-cased with the default locale, so matching ignores
                // case.
                searchKey = constraint.toString().toUpperCase(Locale.getDefault());
                FilterResults results = new FilterResults();

                // An empty key restores the full snapshot.
                if ("".equals(searchKey)) {
                    results.values = allSchools;
                    results.count = allSchools.size();
                } else {
                    ArrayList<SchoolInfo> updateContacts = new ArrayList<SchoolInfo>();

                    // With an empty snapshot, results.values stays null and the count stays 0;
                    // publishResults treats that as no match.
                    if (allSchools != null && allSchools.size() > 0) {
                        for (SchoolInfo contact : allSchools) {
                            if (!TextUtils.isEmpty(contact.getName()) && contact.getName().toUpperCase(Locale.getDefault()).contains(searchKey)) {
                                updateContacts.add(contact);
                            }
                        }
                        results.values = updateContacts;
                        results.count = updateContacts.size();
                    }
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<SchoolInfo> tempSchools = (ArrayList<SchoolInfo>) results.values;
                if (tempSchools == null) {
                    tempSchools = new ArrayList<SchoolInfo>();
                }
                // An empty result is shown as a single placeholder school entry, and the listener
                // is not told in that case.
                if (tempSchools.size() == 0) {
                    tempSchools.add(new SchoolInfo("其他学校", false, true));
                } else {
                    notifyListChanged(tempSchools);
                }
                // Because allSchools is a separate list, clearing schools does not empty the
                // results being copied when the key is empty.
                schools.clear();
                schools.addAll(tempSchools);
                notifyDataSetChanged();
            }
        };
    }

    public void setSchoolListener(SchoolSelectListener<SchoolInfo> schoolListener) {
        this.schoolListener = schoolListener;
    }

    class SchoolViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout nameLayout;
        TextView sectionText;
        TextView nameText;

        public SchoolViewHolder(View v) {
            super(v);
            nameLayout = (RelativeLayout) v.findViewById(R.id.nameLyout);
            sectionText = (TextView) v.findViewById(R.id.section_text);
            nameText = (TextView) v.findViewById(R.id.name);
        }
    }

    @Override
    public int getItemCount() {
        return schools == null ? 0 : schools.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SchoolViewHolder) {
            final SchoolViewHolder schoolViewHolder = (SchoolViewHolder) holder;
            final SchoolInfo info = schools.get(position);
            schoolViewHolder.nameText.setText(info.getName());
            updateSectionHeader(position, info, schoolViewHolder.sectionText, holder);
            // The selection flag is stored on the item, and the text colour follows it before
            // highlighting runs.
            if (selectedSchool != null && selectedSchool.getName().equals(info.getName())) {
                info.setChange(true);
            } else {
                info.setChange(false);
            }
            if (info.isChange()) {
                schoolViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.blue2));
            } else {
                schoolViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            }
            highlightName(info, schoolViewHolder.nameText, searchKey);
            // A tap re-flags every displayed school by name, refreshes the list and then calls the
            // listener. The listener is not null-checked, so it must be set before any row is
            // tapped.
            schoolViewHolder.nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedSchool = info;
                    for (SchoolInfo schoolInfo : schools) {
                        if (selectedSchool != null && selectedSchool.getName().equals(schoolInfo.getName())) {
                            schoolInfo.setChange(true);
                        } else {
                            schoolInfo.setChange(false);
                        }
                    }
                    notifyDataSetChanged();
                    schoolListener.onSchoolSelected(info);
                }
            });
            // Type 1 gets one description; every other type gets the other.
            schoolViewHolder.itemView.setContentDescription(info.getType() == 1 ? "附近的学校" : "热门的学校");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every holder is a SchoolViewHolder.
        View viewItem = LayoutInflater.from(context).inflate(R.layout.item_list_school, parent, false);
        return new SchoolViewHolder(viewItem);
    }

    /**
     * onListChanged receives non-empty filter results. onSectionVisibility returns true when it
     * has handled the header view. onSchoolSelected runs after a tap and its return value is not
     * used here.
     */
    public interface SchoolSelectListener<T> {
        boolean onListChanged(ArrayList<T> updateNumbers);

        boolean onSectionVisibility(int position, T current, T previous, TextView sectionHeaderView);

        boolean onSchoolSelected(SchoolInfo info);
    }
}
