/*
 * Shows the current account's group contacts in a letter-indexed list and lets the user pick one
 * or several, handing the picks back to the caller. initParams reads a filter and a mode from the
 * launch bundle, loads the contacts and builds the comparator. After that, getDataList filters and
 * sorts the shared contacts list in place each time the list asks for data. Taps go through
 * onItemSelected to a toggle on selectedContacts. In mode 1 the first tap returns at once;
 * otherwise rows show checkboxes and the top bar's left button returns the selection as the
 * selected_friend extra.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.filter.AbsFilter;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsPersonListActivity;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SelectContactsNewAct extends AbsPersonListActivity {

    /**
     * Backing list for the adapter; bindViews refills it, and interceptDataChange filters and
     * sorts it in place.
     */
    protected ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
    private AbsFilter filter;
    /**
     * 1 means single pick: a tap returns at once and no checkbox is shown. 0 also gives the top
     * bar a right-hand text button. Any value other than 1 shows checkboxes.
     */
    private int mode = 1;
    /**
     * Picks are matched by account id through findSelected, so toggleSelection stores a contact at
     * most once per id.
     */
    private ArrayList<CloudContact> selectedContacts = new ArrayList<CloudContact>();

    /**
     * With nothing selected it shows a toast and leaves the activity open instead of returning an
     * empty result.
     */
    private void finishWithSelection() {
        if (this.selectedContacts == null || this.selectedContacts.isEmpty()) {
            LogToast.showToast(this.context, "请选择联系人");
            return;
        }
        Intent data = new Intent();
        data.putExtra("selected_friend", this.selectedContacts);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Example: tapping a contact with account id 7 twice first adds it, then removes the stored
     * entry that findSelected located by that id.
     */
    private void toggleSelection(CloudContact contact) {
        CloudContact selected = findSelected(contact);
        if (selected != null) {
            this.selectedContacts.remove(selected);
        } else {
            this.selectedContacts.add(contact);
        }
    }

    private CloudContact findSelected(CloudContact contact) {
        for (int i = 0; i < this.selectedContacts.size(); i++) {
            CloudContact item = this.selectedContacts.get(i);
            if (item.getAccountId() == contact.getAccountId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces contacts only when the controller returns a map; a null map keeps whatever the list
     * held. Map values come in no set order, so ordering is left to interceptDataChange.
     */
    protected void bindViews() {
        HashMap<Long, CloudContact> groupContactsMap = ContactController.loadGroupContacts(BaseApplication.getInstance(),
                BaseApplication.getInstance().getAccountId());
        if (groupContactsMap != null) {
            this.contacts.clear();
            this.contacts.addAll(groupContactsMap.values());
        }
    }

    protected void initComparator() {
        if (this.adapter != null) {
            this.adapter.setList(this.contacts);
        }
        // Contacts whose first letter is A-Z come before all others; otherwise ordered by first letter
        this.contactComparator = new Comparator<CloudContact>() {
            // Example: 'B' against '#' hits the first test and returns -1, so B sorts first; 'C'
            // against 'B' falls through to the plain comparison and returns 1.
            public int compare(CloudContact lhs, CloudContact rhs) {
                if (lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z'
                        && (rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z')) {
                    return -1;
                }
                if ((lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z')
                        && rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z') {
                    return 1;
                }
                if (lhs.getTopChar() > rhs.getTopChar()) {
                    return 1;
                }
                if (lhs.getTopChar() < rhs.getTopChar()) {
                    return -1;
                }
                return 0;
            }

        };
    }

    protected Comparator<CloudContact> contactComparator;

    @Override
    protected int getHeaderCount() {
        return 0;
    }

    @Override
    protected void initParams(Bundle bundle) {
        // Mode stays 1 when the bundle or key is absent. Contacts are loaded before initComparator
        // so that it can hand the filled list to the adapter.
        if (bundle != null) {
            this.filter = (AbsFilter) bundle.getSerializable("ARG_FILTER");
            this.mode = bundle.getInt("ARG_MODE", 1);
        }
        bindViews();
        initComparator();
    }

    @Override
    protected void onItemSelected(AbsModel obj) {
        handleContactClick((CloudContact) obj);
    }

    protected void handleContactClick(CloudContact contact) {
        // Hides the soft keyboard of the search field registered as view 9002 before acting on the
        // tap.
        AndroidSysUtil.hideKeyboard(this.context, this.controller.getView(9002));
        toggleSelection(contact);
        // Mode 1 returns right after the first toggle; other modes redraw the rows so their
        // checkboxes show the new selection.
        if (this.mode == 1) {
            finishWithSelection();
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initTopbar(Topbar topBar) {
        // The last flag is true only in mode 0, which is also the only mode that gets the
        // right-hand text.
        topBar.setTitleFlags("查找好友", true, false, this.mode == 0);
        if (this.mode == 0) {
            topBar.setRightText("完成", 4);
        }
        topBar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onLeftClick(View view) {
                finishWithSelection();
            }

            @Override
            public void onRightClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(controller.getView(9002).getWindowToken(), 0);
                // Closes without setResult, so the caller sees a cancel.
                finish();
            }

            @Override
            public void onRight2Click(View view) {
            }

        });

    }

    @Override
    protected void initData() {
        getSideBar().setVisibility(View.VISIBLE);
        // The letter index is built from the contacts as they are currently loaded.
        getSideBar().setLetterIndex(null, PinyinUtil.getLetterIndexMap(contacts));
    }

    /**
     * Returns true only when it configured the checkbox, which happens outside mode 1; in mode 1
     * the box is left untouched.
     */
    public boolean bindCheckBox(ViewHolder holder, CloudContact obj, CheckBox checkBox) {
        boolean handled = false;
        if (this.mode != 1) {
            handled = true;
            checkBox.setVisibility(View.VISIBLE);
            CloudContact selected = findSelected(obj);
            if (selected == null) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        }
        return handled;
    }

    public boolean bindImage(ViewHolder holder, CloudContact obj, ImageView imageView) {
        return false;
    }

    public boolean bindLabel(ViewHolder holder, CloudContact obj, TextView textView) {
        return false;
    }

    /**
     * A header shows the row's top char at position 0 or wherever it differs from the previous
     * row. Example: top chars A, A, B give headers on rows 0 and 2 only.
     */
    public boolean bindSectionHeader(ViewHolder holder, CloudContact obj, CloudContact previous, TextView textView) {
        textView.setVisibility(View.VISIBLE);
        if (holder.getPosition() == 0
                || (previous != null && previous.getTopChar() != obj.getTopChar())) {
            textView.setText(obj.getTopChar() + "");
        } else {
            textView.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public ArrayList<String> hasSearchText() {
        // Returns the group keys that ChatGroupManager lists as non-recommended.
        return ChatGroupManager.getInstance().getNonRecommendGroupKeys();
    }

    /**
     * Every call filters and re-sorts contacts in place, then hands back the same list instance.
     */
    protected ArrayList<CloudContact> getDataList() {
        interceptDataChange(this.contacts);
        return this.contacts;
    }

    public boolean bindImageAlt(ViewHolder holder, CloudContact obj, ImageView imageAlt) {
        return false;
    }

    /**
     * Each intercept method casts the model to CloudContact and delegates to the matching bind
     * method.
     */
    @Override
    public boolean interceptTailImage(ViewHolder holder, AbsModel obj, ImageView imageAlt) {
        return bindImageAlt(holder, (CloudContact) obj, imageAlt);
    }

    @Override
    public boolean interceptText(ViewHolder holder, AbsModel obj, TextView textView) {
        return bindLabel(holder, (CloudContact) obj, textView);
    }

    @Override
    public boolean interceptCheckBox(ViewHolder holder, AbsModel obj, CheckBox checkBox) {
        return bindCheckBox(holder, (CloudContact) obj, checkBox);
    }

    @Override
    public boolean interceptImage(ViewHolder holder, AbsModel obj, ImageView imageView) {
        return bindImage(holder, (CloudContact) obj, imageView);
    }

    @Override
    public boolean interceptSectionText(ViewHolder holder, AbsModel obj, AbsModel previous, TextView textView) {
        return bindSectionHeader(holder, (CloudContact) obj, (CloudContact) previous, textView);
    }

    @Override
    public boolean interceptDataChange(ArrayList list) {
        // A null filter skips filtering, but the list is still sorted with contactComparator.
        if (this.filter != null) {
            this.filter.doFilter(list);
        }
        Collections.sort(list, this.contactComparator);
        return true;
    }
}
