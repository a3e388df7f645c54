/*
 * Lists the account's group contacts so that the user can send one contact's card into the current
 * chat. Starred ("often") contacts come first, and a letter sidebar indexes the rest. A header row
 * opens the group picker for request code 1000. A group that the picker returns is passed straight
 * back as this screen's result under "RETURN_KEY_GROUP". Picking a contact asks for confirmation,
 * then returns it under "RETURN_KEY_CONTACT", so the caller receives one key or the other.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.PinyinUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 选择联系人名片列表
 *
 */
public class GroupSelectCardForContactAct extends AbsPersonListUsePullToRefreshListActivity<CloudContact> {
    /**
     * Orders contacts in three steps: starred contacts first, then contacts whose top character is
     * a letter A to Z, then by top character.
     */
    protected Comparator<CloudContact> comparator;
    /**
     * The one list shared with the adapter and the sidebar. getDataList sorts it in place.
     */
    protected ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();

    private void initHeader() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View header = inflater.inflate(R.layout.layout_select_card_header, null);
        controller.getViewOfType(9004, ListView.class).addHeaderView(header);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, GroupSelectCardForChatGroupAct.class);
                // Request code 1000 must match the check in onActivityResult.
                ActivityNavigator.startForResult(mActivity, intent, 1000);
            }
        });
    }

    @Override
    protected void initParams(Bundle params) {
        loadContacts();
        initComparator();
    }

    /**
     * 加载联系人信息
     */
    protected void loadContacts() {
        // Reads the contacts of the current account. They come from the map values, so the load
        // order is not fixed before sorting.
        HashMap<Long, CloudContact> contactMap = ContactController.loadGroupContacts(BaseApplication.getInstance(), BaseApplication.getInstance().getAccountId());
        // When the controller returns null, the previous contents are kept.
        if (contactMap != null) {
            contacts.clear();
            contacts.addAll(contactMap.values());
        }
    }

    protected void initComparator() {
        if (adapter != null)
            adapter.setItems(contacts);
        comparator = new Comparator<CloudContact>() {
            public int compare(CloudContact lhs, CloudContact rhs) {
                // Example: a starred '#' contact sorts before an unstarred 'A' contact. Between
                // two unstarred contacts, 'B' sorts before '#' because letters come first, and 'B'
                // sorts before 'C' by character value.
                if (lhs.isOften() && !rhs.isOften()) {
                    return -1;
                } else if (!lhs.isOften() && rhs.isOften()) {
                    return 1;
                } else {
                    if (lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z' && (rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z')) {
                        return -1;
                    } else if ((lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z') && rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z') {
                        return 1;
                    } else if (lhs.getTopChar() > rhs.getTopChar()) {
                        return 1;
                    } else if (lhs.getTopChar() < rhs.getTopChar()) {
                        return -1;
                    }
                    return 0;
                }
            }
        };
    }

    @Override
    protected void onItemSelected(AbsModel item) {
        CloudContact contact = (CloudContact) item;
        sendCard(contact);
    }

    @Override
    protected void initTopbar(Topbar tb) {
        tb.setTitleFlags("选择通讯录", true, false, false);
        tb.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(controller
                        .getViewById(9002)
                        .getWindowToken(), 0);

                finish();
            }

            @Override
            public void onRight2Click(View v) {
            }

            @Override
            public void onLeftClick(View v) {
            }
        });
    }

    protected void sendCard(final CloudContact contact) {
        AndroidSysUtil.hideKeyboard(mActivity, controller.getViewById(9002));
        showSendDialog(contact);
    }

    /**
     * Only the positive button is set here. That button returns the contact and closes the screen.
     */
    private void showSendDialog(final CloudContact contact) {
        new DialogBuilder.Builder(mActivity)
                .setMessage("发送" + contact.getName() + "的名片到当前聊天？")
                .setPositiveButton(new DialogBuilder.Builder.ButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        Intent intent = new Intent();
                        intent.putExtra("RETURN_KEY_CONTACT", contact);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public boolean interceptCheckBox(ViewHolder holder, CloudContact item, CheckBox chk) {
        return false;
    }

    @Override
    public boolean interceptImage(ViewHolder holder, CloudContact item, ImageView Image) {
        return false;
    }

    @Override
    public boolean interceptHighlight(ViewHolder holder, CloudContact item, TextView title) {
        return false;
    }

    @Override
    public boolean interceptSectionText(ViewHolder holder, CloudContact item,
                                    CloudContact preItem, TextView section) {
        section.setVisibility(View.VISIBLE);
        // A label shows on the first row and where a starred row is followed by an unstarred one.
        // The starred section also shows the star icon.
        if (holder.getPosition() == 0
                || (preItem != null && preItem.isOften() && !item.isOften())) {
            if (item.isOften()) {
                section.setText("星标好友");
                holder.setImageRes(R.id.section_img, R.drawable.icon_star);
                holder.findView(R.id.section_img).setVisibility(View.VISIBLE);
            } else {
                section.setText("好友");
                holder.findView(R.id.section_img).setVisibility(View.GONE);
            }
        } else {
            section.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        // Sorts on every call, so the adapter always gets the list in comparator order.
        interceptDataChange(contacts);
        return contacts;
    }

    @Override
    public boolean interceptTailImage(ViewHolder holder, CloudContact item, ImageView secondary) {
        return false;
    }

    @Override
    public boolean interceptDataChange(ArrayList items) {
        Collections.sort(items, comparator);
        return true;
    }

    @Override
    protected void initData() {
        // The sidebar index is built from contacts as they stand now, so it relies on loadContacts
        // having run in initParams.
        getSideBar().setVisibility(View.VISIBLE);
        getSideBar().setIndexMap(null, PinyinUtil.getLetterIndexMap(contacts));
        initHeader();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from the group picker started by the header counts. A cancelled
        // picker leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            ChatGroup group = (ChatGroup) data.getSerializableExtra("RETURN_KEY_GROUP");
            // When the extra holds no group, the screen stays open.
            if (group != null) {
                Intent intent = new Intent();
                intent.putExtra("RETURN_KEY_GROUP", group);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }
}
