/*
 * Shows a full-width popup grid of six group types and sends the user on to a second selection,
 * passing its outcome back. A type with a non-empty name fetches that category's official tags and
 * opens SelectLableActivity with them (request 101). A type with an empty name opens
 * SearchLocationAct seeded with the stored location (request 102). onActivityResult turns a
 * RESULT_OK from either into this activity's own result and finishes; rootLayout and the clear
 * icon simply close it.
 */
package com.valleren.zq.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.activity.SearchLocationAct;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SelectClassActivity extends AbsBaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout rootLayout;
	private GridView classGrid;
	private GroupTypeAdapter adapter;
	private List<GroupType> groupTypes;

	private void findViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.root_pop);
		classGrid = (GridView) findViewById(R.id.gv_class);
	}

	/**
	 * 获取分类的官方标签并打开标签选择
	 * 
	 * @param categoryId
	 * @param title
	 */
	private void openLabelSelection(final int categoryId, final String title) {
		// Both callbacks dismiss the dialog. If the "offical" array is missing or empty, or an
		// entry fails to parse, no screen opens and the popup stays.
		showWaiting();
		RoomApi.getOfficalTagList(categoryId, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject rsp) {
				dismissLoadingDialog();
				List<String> labs = new ArrayList<String>();
				JSONArray array = JsonUtils.getTypedJsonValue(rsp, "offical", JSONArray.class);
				if (array != null) {
					try {
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject lab = array.getJSONObject(i);
								labs.add(JsonUtils.getTypedJsonValue(lab, "name", String.class));
							}
							Intent it = new Intent(context, SelectLableActivity.class);
							it.putExtra("id", categoryId);
							it.putExtra("title", title);
							// labs is declared as List, which is not Serializable; the cast
							// selects the putExtra overload taking a Serializable.
							it.putExtra("list", (ArrayList<String>) labs);
							startActivityForResult(it, 101);
							// Pairs with finish below, which plays anim_at_act_exit when this
							// popup closes.
							context.overridePendingTransition(R.anim.anim_at_act_enter, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Object tag, String error) {
				dismissLoadingDialog();
				LogToast.showToast(context, error + "");
			}
		});
	}

	@Override
	protected void initViews(View view) {
		// Width fills the screen while height wraps the grid, so the window is only as tall as its
		// content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		findViews();
		setupViews();
	}

	private void setupViews() {
		findViewById(R.id.iv_clear).setOnClickListener(this);
		rootLayout.setOnClickListener(this);

		adapter = new GroupTypeAdapter(context);
		groupTypes = createGroupTypes();
		adapter.setItems(groupTypes);
		classGrid.setAdapter(adapter);
	}

	private List<GroupType> createGroupTypes() {
		List<GroupType> types = new ArrayList<GroupType>();
		// All six types get an empty name and ids 1 to 6. bindGroupType sends a type whose name is
		// empty to the location search rather than the tag list.
		types.add(new GroupType("", 1));
		types.add(new GroupType("", 2));
		types.add(new GroupType("", 3));
		types.add(new GroupType("", 4));
		types.add(new GroupType("", 5));
		types.add(new GroupType("", 6));
		return types;
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, R.anim.anim_at_act_exit);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.popwindow_select_class;
	}

	class GroupTypeAdapter extends SwipeListAdapter {

		public GroupTypeAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemLayoutId() {
			return R.layout.item_group_type;
		}

		@Override
		public void bindItemView(ViewHolder holder, Object item) {
			bindGroupType(holder, (GroupType) item);
		}

		public void bindGroupType(ViewHolder holder, final GroupType groupType) {
			holder.setText(R.id.tv_group_type, groupType.getName());
			holder.setImageRes(R.id.iv_group_type, groupType.getLocalIcon());
			// The listener is set again on every bind and captures the GroupType bound to that
			// row.
			holder.findView(R.id.ll_ll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!groupType.getName().equals("")) {
						openLabelSelection(groupType.getId(), groupType.getName());
					} else {

						Intent intent = new Intent(context, SearchLocationAct.class);
						intent.putExtra("key_intent_has_init_data", true);
						intent.putExtra("key_intent_lat", LocationHelper.getLatitude(context));
						intent.putExtra("key_intent_lng", LocationHelper.getLongitude(context));
						intent.putExtra("key_intent_area", LocationHelper.getCityName(context));
						intent.putExtra("key_intent_address", LocationHelper.getAddressName(context));
						intent.putExtra("key_intent_searchname", LocationHelper.getStreetName(context));
						startActivityForResult(intent, 102);
					}
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results without RESULT_OK or without data are ignored, and the popup stays open.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 101: {
				Intent intent = new Intent();
				// The label pick returns RESULT_OK with an empty Intent; nothing from
				// SelectLableActivity is forwarded.
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			case 102: {
				String area= data.getStringExtra("key_return_title1");
				String areaCode= data.getStringExtra("key_return_title2");
				String keyword = data.getStringExtra("key_return_position_city");
				// A missing coordinate comes back as 0.
				double lat = data.getDoubleExtra("key_return_position_lat", 0);
				double lng = data.getDoubleExtra("key_return_position_lng", 0);
				Intent intent = new Intent();
				intent.putExtra("key_return_title1", area);
				intent.putExtra("key_return_title2", areaCode);
				intent.putExtra("key_return_position_city", keyword);
				intent.putExtra("key_return_position_lat", lat);
				intent.putExtra("key_return_position_lng", lng);
				// The location is returned with result code 1000 rather than RESULT_OK, so callers
				// must test for 1000.
				setResult(1000, intent);
				finish();
				break;
			}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root_pop:
		case R.id.iv_clear: {
			finish();
		}
			break;
		}
	}

}
