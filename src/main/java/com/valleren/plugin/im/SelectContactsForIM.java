/*
 * Lists the current account's group contacts so one can be picked to open a one-to-one chat.
 * initParams loads the contacts into a list and builds the comparator. getDataList sorts that list
 * in place through interceptDataChange before returning it, and interceptSectionText puts a letter
 * heading where the top character changes. Picking a contact hides the keyboard, opens the chat
 * and closes this screen, while initData fills the side bar's letter index from the same list.
 */
package com.valleren.plugin.im;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.activity.AbsPersonListActivityInPluginProject;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 对话时，选择联系人
 */
public class SelectContactsForIM extends AbsPersonListActivityInPluginProject<CloudContact> {
	/**
	 * Built in setupComparator; must exist before interceptDataChange sorts.
	 */
	protected Comparator<CloudContact> comparator; // 比较器

	/**
	 * Backing list for the adapter, the sort and the side-bar index.
	 */
	protected ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();

	/**
	 * 获得联系人
	 */
	protected void bindViews() {
		// The contacts come from a map keyed by Long, so their order is arbitrary until sorted; if
		// the map is null the previous contents are kept.
		HashMap<Long, CloudContact> map = ContactController.loadGroupContacts(BaseApplication.getInstance(), BaseApplication.getInstance().getAccountId());
		if (map != null) {
			contacts.clear();
			contacts.addAll(map.values());
		}
	}

	protected void setupComparator() {
		// The list is handed to the adapter only if the adapter already exists at this point.
		if (adapter != null) {
			adapter.setItems(contacts);
		}

		// 定义比较器，字母开头的排在前面
		comparator = new Comparator() {
			public int compareContacts(CloudContact c1, CloudContact c2) {
				int result = 0;
				// Capital A to Z first, then others, then by character code. E.g. 'B' vs '#' gives
				// -1, 'C' vs 'A' gives 1, and equal top chars give 0, so Collections.sort keeps
				// their existing order.
				if ((c1.getTopChar() >= 'A' && c1.getTopChar() <= 'Z')
						&&
						!(c2.getTopChar() >= 'A' &&  c2.getTopChar() <= 'Z'))
					result = -1;
				else if (!(c1.getTopChar() >= 'A' && c1.getTopChar() <= 'Z')
						&&
						(c2.getTopChar() >= 'A' &&  c2.getTopChar() <= 'Z'))
					result = 1;
				else if (c1.getTopChar() > c2.getTopChar())
					result = 1;
				else if (c1.getTopChar() < c2.getTopChar())
					result = -1;
				return result;
			}

			@Override
			public int compare(Object obj, Object another) {
				CloudContact c1 = (CloudContact) obj;
				CloudContact c2 = (CloudContact) another;
				return compareContacts(c1, c2);
			}
		};
	}

	@Override
	protected int getHeaderCount() {
		return 0;
	}

	@Override
	protected void initParams(Bundle extras) {
		// Contacts must be loaded before setupComparator passes the list to the adapter.
		bindViews();
		setupComparator();
	}

	@Override
	protected void onItemSelected(AbsModel model) {
		onContactSelected((CloudContact) model);
	}

	protected void onContactSelected(CloudContact c) {
		// Hides the keyboard before leaving, then opens the chat and closes this screen.
		AndroidSysUtil.hideKeyboard(activity, controller.findView(9002));
		ImIntents.openSingleChat(activity, c.getAccountId(), c.getName());
		finish();
	}

	@Override
	protected void initTopbar(Topbar tb) {
		tb.setTitleFlags("选择对象", true, false, false);
		tb.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View view) {
				inputMethodManager.hideSoftInputFromWindow(controller
						.findView(9002)
						.getWindowToken(), 0);
				finish();
			}

			@Override
			public void onRight2Click(View view) {
			}

			@Override
			public void onLeftClick(View view) {
			}
		});
	}

	@Override
	public boolean interceptCheckBox(ViewHolder holder, CloudContact model,
			CheckBox cbx) {
		return false;
	}

	@Override
	public boolean interceptImage(ViewHolder holder, CloudContact model,
			ImageView iv) {
		return false;
	}

	@Override
	public boolean interceptText(ViewHolder holder, CloudContact model,
			TextView status) {
		return false;
	}

	/**
	 * 给每个首字母索引所在处写上索引文本
	 */
	@Override
	public boolean interceptSectionText(ViewHolder holder, CloudContact model, CloudContact model2, TextView tvTopChar) {
		tvTopChar.setVisibility(View.VISIBLE);
		// Position 0 always gets a heading; later rows get one only when model2 is non-null and
		// has a different top char.
		if ((holder.getPosition() == 0) || (model2 != null && model2.getTopChar() != model.getTopChar()) ) {
			tvTopChar.setText("" + model.getTopChar());
		} else {
			tvTopChar.setVisibility(View.GONE);
		}
		return true;
	}

    @Override
    protected ArrayList<CloudContact> getDataList() {
        // Sorting is done in place on the same list that is returned.
        interceptDataChange(contacts);
        return contacts;
    }

    @Override
	public boolean interceptTailImage(ViewHolder holder, CloudContact model, ImageView iv) {
		return false;
	}

	@Override
	public boolean interceptDataChange(ArrayList<CloudContact> list) {
		// 将联系人排序
		Collections.sort(list, comparator);
		return true;
	}

	@Override
	protected void initData() {
		getSideBar().setVisibility(View.VISIBLE);
		// The letter index is built from contacts as loaded.
		getSideBar().setLetters(null, PinyinUtil.getLetterIndexMap(contacts));
	}

}
