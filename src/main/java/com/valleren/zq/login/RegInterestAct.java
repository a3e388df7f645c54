/*
 * Interest picker shown during sign-up. It loads interest categories from the server and builds
 * one grid page per category, at most three, in a vertical pager with a dot indicator. Each tap
 * toggles a child interest and records it in selectedInterests keyed by its code, while the
 * Interest's own select flag says whether it is chosen. The go button on the last page turns that
 * map into a JSON object of parent code to comma-joined names and saves it through
 * GroupApi.editAllInterest. On an ok reply it updates the stored contact, notifies listeners and
 * opens the main screen; backing out from the top bar opens the main screen without saving.
 */
package com.valleren.zq.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.widget.view.VerticalViewPager;
import com.valleren.util.DensityUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.InterestAdapter;
import com.valleren.zq.api.GroupApi;
import com.valleren.core.model.Interest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegInterestAct extends AbsBaseFragmentActivity {

	private Topbar topbar;
	private VerticalViewPager viewPager;// 纵向ViewPager
	private LinearLayout indicatorLayout;// 点指示器布局
	private ImageView[] indicators;// 点指示器
	private ArrayList<Interest> interests = new ArrayList<Interest>();// 兴趣列表
	private CloudContact cloudContact;
	// 选中的兴趣
	private HashMap<String, Interest> selectedInterests = new HashMap<String, Interest>();
	// 以父分类组织的兴趣
	private HashMap<String, HashMap<String, Interest>> interestsByParent = new HashMap<String, HashMap<String, Interest>>();

	// 兴趣分类列表
	private ArrayList<View> pageViews = new ArrayList<View>();

	private Handler handler = new Handler();

	/**
	 * Serves the prebuilt pageViews. Each page view is also its own key object, so
	 * isViewFromObject is an identity check.
	 */
	class InterestPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(pageViews.get(position));
		}
	}

	/**
	 * 创建兴趣的viewpager中每一页的View
	 */
	private View createInterestPage(final Interest interest, boolean showHite,
			boolean showSubmit) {
		View ret;

		// A null category gets an empty placeholder View instead of a grid.
		if (interest != null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ret = inflater.inflate(R.layout.view_interest_gridview, null);

			TextView tv_title = (TextView) ret.findViewById(R.id.tv_title);
			ImageView iv_hite = (ImageView) ret.findViewById(R.id.iv_hite);// 提示图片
			NoScrollGridView gv_interest = (NoScrollGridView) ret
					.findViewById(R.id.baseGridView);// 兴趣选择列表
			TextView tv_go = (TextView) ret.findViewById(R.id.tv_go);// 进入

			tv_title.setText(interest.getName());

			if (showHite) {
				iv_hite.setVisibility(View.VISIBLE);
			} else {
				iv_hite.setVisibility(View.INVISIBLE);
			}

			if (showSubmit) {
				tv_go.setVisibility(View.VISIBLE);
			} else {
				tv_go.setVisibility(View.GONE);
			}

			tv_go.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitInterests();
				}
			});

			// Each page gets its own adapter fed with the category's children, and each tap
			// toggles a child's select flag and redraws the grid.
			final InterestAdapter adapter = new InterestAdapter(context);
			adapter.setItems(interest.getChildrenList());
			gv_interest.setAdapter(adapter);
			gv_interest
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Interest curInteres = interest.getChildrenList()
									.get(position);
							curInteres.setSelect(!curInteres.isSelect());
							adapter.notifyDataSetChanged();
							// The child is put into the map on every tap, deselects included, so
							// the map holds every child ever touched; the select flag later
							// decides whether it is submitted.
							selectedInterests.put(curInteres.getCode(),
									curInteres);
							interestsByParent.put(curInteres.getParentCode(),
									selectedInterests);
						}
					});
		} else {
			ret = new View(context);
		}

		return ret;
	}

	/**
	 * Requests all interests. On an ok reply the list is replaced and the pager is built;
	 * otherwise the error is only logged. parseInterests parses the same reply string again.
	 */
	private void loadInterests() {
		// 加载所有兴趣
		AccountLoginApi.getChildInterest("", new HttpCallbackAdapter() {

			@Override
			public void onFailure(Object t, HTTPException e) {
				dismissLoadingDialogIfShown();
				hideLoadingView();
				showToast(getString(R.string.net_error));

			}

			@Override
			public void onSuccess(Object t, String s) {
				dismissLoadingDialogIfShown();
				hideLoadingView();

				try {
					JSONObject json = new JSONObject(s);
					String msg = json.optString("msg");
					boolean result = json.optBoolean("ok");
					int code = json.optInt("code");
					if (result) {
						interests.clear();
						interests.addAll(parseInterests(s));
						setupPager();
					} else {
						Log.e("TAG", "errorcode" + code + "msg" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 配置Pager
	 */
	private void setupPager() {
		//先初始化指示器
		setupIndicators();
		// 纵向 ViewPager 设置adapter及点击事件
		InterestPagerAdapter vpAdapter = new InterestPagerAdapter();
		// The indicators and page views are built before the adapter is set, because getCount
		// reads pageViews.
		viewPager.setAdapter(vpAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Stops the parent from taking the touch while the pager scrolls.
				viewPager.getParent().requestDisallowInterceptTouchEvent(true); // 阻止外层的

			}

			public void onPageSelected(int arg0) {
				// Marks the dot at the selected position and resets every other dot. Selecting
				// page 1 of 3, for example, leaves dots 0 and 2 unselected.
				if (arg0 < interests.size()) {
					for (int i = 0; i < interests.size(); i++) {
						indicators[arg0]
								.setImageResource(R.drawable.interest_page_indicator_select);
						if (arg0 != i) {
							indicators[i]
									.setImageResource(R.drawable.interest_page_indicator_unselect);
						}
					}
				}

			}
		});

	}

	/**
	 * 解析兴趣列表
	 * 
	 * @param data
	 */
	private ArrayList<Interest> parseInterests(String data) {
		// Returns at most the first three categories from data.list. A refused reply shows its msg
		// and returns an empty list.
		ArrayList<Interest> interests = new ArrayList<Interest>();
		try {
			JSONObject json = new JSONObject(data);

			boolean result = json.optBoolean("ok");
			String msg = json.optString("msg");
			if (result) {

				JSONObject jData = json.optJSONObject("data");
				JSONArray arrays = jData.optJSONArray("list");

				if (arrays != null && arrays.length() > 0) {
					for (int i = 0; i < arrays.length(); i++) {
						// The loop breaks when i reaches 3, so only indexes 0, 1 and 2 are kept.
						if(i > 2){//只取前三个分类
							break;
						}
						JSONObject json2 = arrays.getJSONObject(i);
						Interest inter = new Interest(json2, 16);
						interests.add(inter);
					}
				}
			} else {
				showToast(msg);
			}
		} catch (Exception e) {
			// A parse error returns a new empty list, not the partly filled one.
			interests = new ArrayList<Interest>();
		}
		return interests;
	}

	/**
	 * 配置引导索引
	 */
	private void setupIndicators() {

		// Every page shows the hint image, but only the last one shows the go button, so
		// submission is reached from the last category.
		for (int i = 0; i < interests.size(); i++) {
			View page = createInterestPage(interests.get(i), true,
					i == interests.size() - 1);
			pageViews.add(page);
		}

		// 引导图标(圆点)
		indicators = new ImageView[interests.size()];

		for (int i = 0; i < interests.size(); i++) {
			// 圆点图标
			ImageView imageView = new ImageView(context);
			// The dots at both ends get layout weight 0 and the inner ones get 1; with three pages
			// the weights are 0, 1, 0.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					i == 0 || i == interests.size() - 1 ? 0 : 1);

			// Both side margins are 0dp.
			lp.setMargins(
					DensityUtil.dpToPx(context, 0),
					0,
					DensityUtil.dpToPx(context,
						0), 0);

			imageView.setLayoutParams(lp);
			indicators[i] = imageView;
			// 选中项显示
			if (i == 0) {
				indicators[i]
						.setImageResource(R.drawable.interest_page_indicator_select);
			} else {
				indicators[i]
						.setImageResource(R.drawable.interest_page_indicator_unselect);
			}
			// 索引图标(圆点)加入线性布局中
			indicatorLayout.addView(indicators[i]);
		}

	}

	/**
	 * 提交兴趣至服务器。
	 */
	private void submitInterests() {
		// 把选中的兴趣带分类一起提交到服务器
		cloudContact = BaseApplication.getInstance().getCloudContact();
		// For each selected child, it collects the names of all selected children that share its
		// parent code. The first child seen for a parent writes that key, and the has check skips
		// the later ones.
		JSONObject jsonObj = new JSONObject();
		try {
			Iterator<String> iterator = selectedInterests.keySet().iterator();
			while (iterator.hasNext()) {
				Interest child = selectedInterests.get(iterator.next());
				String curParentCode = child.getParentCode();
				String selectedChildStrs = "";

				Iterator<String> iterator2 = selectedInterests.keySet()
						.iterator();
				while (iterator2.hasNext()) {
					Interest chil = selectedInterests.get(iterator2.next());
					String code = chil.getParentCode();
					if (curParentCode.equals(code)) {
						// Children that were touched but then deselected are skipped here. A
						// parent whose touched children are all deselected still gets a key, with
						// no names.
						if (chil.isSelect()) {
							String namestr = chil.getName();
							// Names are prepended, so visiting A and then B under the same parent
							// builds "B,A," before the trailing comma is trimmed. HashMap order
							// decides which name comes first.
							selectedChildStrs = namestr + "," + selectedChildStrs;
						}
					}
				}

				selectedChildStrs = StringUtil.trimTrailingComma(selectedChildStrs);
				if (!jsonObj.has(curParentCode)) {
					jsonObj.put(curParentCode, selectedChildStrs);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The contact object is changed before the request, but it is passed to updateCloudContact
		// only after an ok reply.
		cloudContact.setInterestJson(jsonObj.toString());

		GroupApi.editAllInterest(jsonObj.toString(), new HttpCallback() {
			@Override
			public void onSuccess(Object msg, String result) {
				dismissLoadingView();
				dismissLoadingDialogIfShown();
				hideLoadingView();
				// A save the server refuses keeps the page and shows its message.
				if (!Boolean.TRUE.equals(JsonUtils.getJsonValueFromString(result, "ok", Boolean.class))) {
					showToast(JsonUtils.getJsonValueFromString(result, "msg", String.class));
					return;
				}

				// On success it updates the stored contact and posts a profile-update Intent and a
				// VariantHolder with count 105 on eventBus. It then opens the main screen and
				// finishes this one.
				BaseApplication.getInstance().updateCloudContact(cloudContact);
				sendProfileUpdateBroadcast();
				VariantHolder holder = new VariantHolder();
				holder.setCount(105);
				eventBus.post(holder);
				//页面跳转
				AccountLoginApi.enterMainActDefault(context);
				finish();
			}

			@Override
			public void onFailure(Object msg, HTTPException e) {
				dismissLoadingDialogIfShown();
				hideLoadingView();
				showToast(getString(R.string.net_error));
			}
		});

	}

	/**
	 * The Intent is posted through eventBus, not sent as a system broadcast.
	 */
	private void sendProfileUpdateBroadcast() {
		final Intent intent = new Intent(
				"com.valleren.action.update.my.profile");
		eventBus.post(intent);
	}

	@Override
	protected void initParams(Bundle params) {

	}

	@Override
	protected void initStatusBar() {
		// Sets a white status bar colour.
		com.statusbar.util.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
	}

	@Override
	protected void initViews(View container) {
		topbar = (Topbar) findView(R.id.topbar);
		viewPager = (VerticalViewPager) findView(R.id.view_pager);
		indicatorLayout = (LinearLayout) findView(R.id.viewGroup);
		
		topbar.setTitle("");
		topbar.setSectionsVisible(false, false, true);

		topbar.setTexts("", "", "");
		topbar.setBackgroundResource(R.color.transparent);
		topbar.setBackgroundImageRes(R.color.transparent);
		topbar.getButton3().setTextColor(getResources().getColor(R.color.blackzi));

		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View view) {

			}

			@Override
			public void onRight2Click(View view) {

			}

			@Override
			public void onLeftClick(View view) {
				AccountLoginApi.enterMainActDefault(context);
				finish();
			}
		});
		// Runs last, after the pager and indicator layout are found, because the success callback
		// fills them.
		loadInterests();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.login_act_reg_interest;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
