/*
 * Shows a settings list with two local switches and a row that opens GroupSetingPicture. Each
 * switch flips its own checked state, stores it in MessageSettings and refreshes the adapter, with
 * no server call. The picture row displays the value of MessageSettings.getPublicPicture. When the
 * event bus delivers the picture-update intent, onEventMainThread rereads that value and redraws
 * the list. Event-bus registration happens in initWidgetsAfter and is undone in onRelease.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSetItemAdapter;
import com.valleren.zq.model.GroupSetItem;

import java.util.ArrayList;

public class GroupSettingPublic extends AbsBaseFragmentActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private ArrayList<GroupSetItem> items;
	private GroupSetItem publicItem;
	private GroupSetItem memberVisibleItem;
	private GroupSetItem pictureItem;
	private GroupSetItemAdapter adapter;

	@Override
	protected void initViews(View v) {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitleWithAction("", 0, null);
		listView = (ListView) v.findViewById(R.id.set_list);
		listView.setOnItemClickListener(this);
		buildItems();
		adapter = new GroupSetItemAdapter(this, items);
		listView.setAdapter(adapter);
	}

	/**
	 * The final order is boolean row, public switch, boolean row, member-visible switch, picture
	 * row, boolean row; that is six entries, with actions at positions 1, 3 and 4.
	 */
	private void buildItems() {
		items = new ArrayList<GroupSetItem>();
		items.add(new GroupSetItem(true));

		publicItem = new GroupSetItem("", new GroupSetItem.OnItemAction() {
			@Override
			public void onAction() {
				// The check is flipped first and then saved, so the stored value always equals the
				// row's new state.
				publicItem.setChecked(!publicItem.isChecked());
				MessageSettings.setPublicNetwork(context,
						publicItem.isChecked());
				adapter.notifyDataSetChanged();

			}
		});
		publicItem.setType(1);
		publicItem.setChecked(MessageSettings.isPublicNetwork(context));
		items.add(publicItem);

		items.add(new GroupSetItem(true));

		memberVisibleItem = new GroupSetItem("", new GroupSetItem.OnItemAction() {
			@Override
			public void onAction() {
				// Same flip-then-save pattern as the public switch, stored through
				// setPublicReceiver.
				memberVisibleItem.setChecked(!memberVisibleItem.isChecked());
				MessageSettings.setPublicReceiver(context,
						memberVisibleItem.isChecked());
				adapter.notifyDataSetChanged();
			}
		});
		memberVisibleItem.setType(1);
		memberVisibleItem.setChecked(MessageSettings.isPublicReceiver(context));
		items.add(memberVisibleItem);

		pictureItem = new GroupSetItem("", new GroupSetItem.OnItemAction() {
			@Override
			public void onAction() {
				startActivity(new Intent(context, GroupSetingPicture.class));
			}
		});
		pictureItem.setType(2);
		// The row's name holds the current picture setting and is refreshed only by the update
		// event.
		pictureItem.setName(MessageSettings.getPublicPicture(context));
		items.add(pictureItem);

		items.add(new GroupSetItem(true));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_set;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		GroupSetItem item = items.get(position);
		GroupSetItem.OnItemAction action = item.listener;
		action.onAction();
	}

	@Override
	public void initWidgetsAfter() {
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.valleren.action.update.setting.picture".equals(action)) {
				// These null checks cover an event arriving before initViews has built the items
				// and the adapter.
				if (pictureItem != null) {
					pictureItem.setName(MessageSettings
							.getPublicPicture(context));
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

		}
	}
}
