/*
 * Shows the user's own groups in a two-column grid, with a horizontal strip of up to ten
 * recommended groups and a "more" cell, under a top bar and a pull-to-refresh container. Every
 * reload goes through refreshVillageList to loadMyHomes. It is triggered by initView, a pull
 * gesture, an idle timeout or a matching event-bus Intent. The response is parsed into a temporary
 * list, copied into the shared villageList and then handed to handlePendingUriAndRefresh. That
 * method routes any deep-link URI stored on the application and notifies the grid adapter.
 */
package com.valleren.zq.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshFrameView;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.activity.AcceptInViteAct;
import com.valleren.zq.activity.CreateVillageAct;
import com.valleren.zq.activity.GroupSearchList;
import com.valleren.zq.activity.MyVillageSortAct;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:<br>
 * "我的圈子"列表。
 */
public class QuanVillageListFragment extends AbsBaseFragment {
	private Topbar topbar;

	/**
	 * Horizontal strip bound to RecommendAdapter, which reads recommendList directly.
	 */
	private RecyclerView recommendListView;

	private RecommendAdapter recommendAdapter;

	private CustomLabelLayout tagLayout;
	private RecyclerView recycleView;
	/**
	 * Built over villageList itself, so it shows whatever loadMyHomes copies into that list once
	 * it is notified.
	 */
	private MyAdapter adapter;

	private View recommendFrame, recommendTitle;

	/**
	 * Read by position in RecommendAdapter; only its first ten entries ever get a cell of their
	 * own.
	 */
	private ArrayList<VirtualHomeInfo> recommendList = new ArrayList<VirtualHomeInfo>();

	/**
	 * One instance shared by MyAdapter, the sort screens' Intent extra and loadMyHomes; it is
	 * refilled in place, so assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<VirtualHomeInfo> villageList = new ArrayList<VirtualHomeInfo>();

    private TextView sortTv;

    private PullToRefreshFrameView scrollView;

	/**
	 * Lets the outer pull-to-refresh start a pull only when the inner list is scrolled fully to
	 * the top. For example, item 0 visible with its top at -20 and padding 0 is not ready, while a
	 * top equal to the padding is. The cast works for the grid because GridLayoutManager extends
	 * LinearLayoutManager.
	 */
	private void updateReadyForPull(PullToRefreshFrameView scrollView,
			RecyclerView scrollYView) {

		LinearLayoutManager lay = (LinearLayoutManager) scrollYView
				.getLayoutManager();

		int firstVisibleItemPosition = lay.findFirstVisibleItemPosition();
		if (firstVisibleItemPosition != 0) {

			scrollView.setReadyForPullStart(false);
		} else {

			// Position 0 is known to be visible here, so a view for it is available to measure.
			View firstVisibleChildView = lay
					.findViewByPosition(firstVisibleItemPosition);

			int paddingTop = scrollYView.getPaddingTop();
            if (firstVisibleChildView.getTop() - paddingTop == 0) {

				scrollView.setReadyForPullStart(true);
			} else {
				scrollView.setReadyForPullStart(false);
			}

		}
	}

	private void initTopbar(View view) {
		topbar = (Topbar) view.findViewById(R.id.topbar);
        topbar.setTitleFlags("圈子", true, true, true);
		topbar.setIconRes(R.drawable.topbar_icon_add, 4);
		topbar.setIconRes(R.drawable.top_search, 3);
		topbar.setIconRes(R.drawable.top_icon_myself, 1);
		// Each callback starts a different screen: the user's own group page, group search, or
		// group creation.
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View v) {
				ActivityNavigator.startGroupMy(mActivity);
			}

			@Override
			public void onRight2Click(View v) {
				Intent intent = new Intent(mActivity, GroupSearchList.class);
				ActivityNavigator.startIntent(mActivity, intent);
			}

			@Override
			public void onLeftClick(View v) {
                startActivity(new Intent(mActivity, CreateVillageAct.class));
			}
		});
		topbar.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
	}

	@Override
	protected void initData(Bundle arg0) {

	}

	/**
	 * Consumes a URI parked on the application, such as one from a link. A "type" of 3 opens a
	 * person's profile using "showAccountId", defaulting to 0. Any other type, including a missing
	 * one that becomes 0, opens the invite screen with the URI as its data. A non-numeric
	 * parameter throws before the URI is cleared or the grid is notified.
	 */
	private synchronized void handlePendingUriAndRefresh() {
		Uri uri = GroupApplication.getInstance().getUri();
		if (uri != null) {
			int type = StringUtil.isNotEmpty(uri.getQueryParameter("type")) ? Integer
					.valueOf(uri.getQueryParameter("type")) : 0;
			if (type == 3) {
				long showAccountId = StringUtil.isNotEmpty(uri
						.getQueryParameter("showAccountId")) ? Long
						.valueOf(uri.getQueryParameter("showAccountId")) : 0;
				ActivityNavigator.startPersonInfoOfType(mActivity,
						showAccountId, 1);
			} else {
				Intent it = new Intent(mActivity, AcceptInViteAct.class);
				it.setData(uri);
				mActivity.startActivity(it);
			}
			// Cleared after routing so the same link is not handled again on the next reload.
			GroupApplication.getInstance().setUri(null);
		}
		// Runs whether or not a URI was present, because the caller has just changed villageList
		// in place.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initView(View fragmentView) {
		initTopbar(fragmentView);

		this.recommendFrame = fragmentView
				.findViewById(R.id.recommend_quan_frame);
		this.recommendListView = (RecyclerView) fragmentView
				.findViewById(R.id.recommend_quan_list_view);
		this.recommendListView.setLayoutManager(new LinearLayoutManager(
				mActivity, LinearLayoutManager.HORIZONTAL, false));
		recommendAdapter = new RecommendAdapter();
		this.recommendListView.setAdapter(recommendAdapter);

		this.tagLayout = (CustomLabelLayout) fragmentView.findViewById(R.id.tag);

		recycleView = (RecyclerView) fragmentView
				.findViewById(R.id.recycle_view);

		// Two grid columns.
		recycleView.setLayoutManager(new GridLayoutManager(mActivity, 2));
		adapter = new MyAdapter(mActivity, villageList);
		recycleView.setAdapter(adapter);

		this.recommendTitle = fragmentView.findViewById(R.id.title_recommend);
		recommendTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到“更多”界面
				ActivityNavigator.startQCRecommend(mActivity, "");
			}
		});

		scrollView = (PullToRefreshFrameView) fragmentView
				.findViewById(R.id.scroll_view);
		// Only a downward pull from the top is enabled; updateReadyForPull further gates it on
		// scroll position.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {

					@Override
					public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
						refreshVillageList();
					}
				});
		recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Re-evaluated on every scroll so readiness follows the grid's current offset.
				updateReadyForPull(scrollView, recycleView);
			}
		});

		// The first load starts right after the loading view is hidden; the load callbacks later
		// call finishLoading and stop the refresh indicator.
		this.hideLoading();

		this.refreshVillageList();
        this.sortTv = (TextView) fragmentView.findViewById(R.id.sort_tv);
        this.sortTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyVillageSortAct.class);
                // Passes the whole current list under "KEY_DATA" for reordering on the sort
                // screen.
                intent.putExtra("KEY_DATA", villageList);
                startActivity(intent);
            }
        });
        // The icon opens the same sort screen as the text label.
        fragmentView.findViewById(R.id.sort_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, MyVillageSortAct.class);
                intent.putExtra("KEY_DATA", villageList);
                startActivity(intent);
            }
        });
    }

	@Override
	protected int getLayoutId() {
		return R.layout.fra_quan_village_list;
	}

	/**
	 * The adapter holds the same villageList object that loadMyHomes clears and refills, so a
	 * notify is enough to show new data.
	 */
	public class MyAdapter extends BaseQuickAdapter<VirtualHomeInfo, BaseViewHolder> {

		public MyAdapter(Activity context, List<VirtualHomeInfo> dataList) {
			super(R.layout.item_quan_village_list, dataList);
		}

		@Override
		protected void convert(BaseViewHolder holder, VirtualHomeInfo virtualHome) {
			bindVillageItem(holder, virtualHome);
		}

		/**
		 * Sets every view state explicitly in both branches because RecyclerView reuses holders
		 * from earlier items.
		 */
		protected void bindVillageItem(BaseViewHolder holder, final VirtualHomeInfo info) {
			LinearLayout llRoot = holder.getView(R.id.ll_ll);
			TextView tv_main_villager_num = holder.getView(R.id.tv_main_villager_num);
			TextView tv_main_guest_num = holder.getView(R.id.tv_main_guest_num);
			ImageView iv_village_logo = holder.getView(R.id.iv_village_logo);
			ImageView iv_village_buile_tag = holder.getView(R.id.iv_village_buile_tag);
			LinearLayout ll_topic = holder.getView(R.id.ll_topic);
			TextView tv_topic_name = holder.getView(R.id.tv_topic_name);
			TextView tv_village_name = holder.getView(R.id.tv_village_name);
			ImageView iv_create = holder.getView(R.id.iv_create);
			// Colors 1 to 6 each choose a background; any other value falls back to the first one.
			switch (info.getColor()){
				case 1:
					llRoot.setBackgroundResource(R.drawable.bg_main_village_1);
					break;
				case 2:
					llRoot.setBackgroundResource(R.drawable.bg_main_village_2);

					break;
				case 3:
					llRoot.setBackgroundResource(R.drawable.bg_main_village_3);
					break;
				case 4:
					llRoot.setBackgroundResource(R.drawable.bg_main_village_4);

					break;
				case 5:
					llRoot.setBackgroundResource(R.drawable.bg_main_village_5);
					break;
				case 6:
					llRoot.setBackgroundResource(R.drawable.bg_main_village_6);
					break;
				default:
					llRoot.setBackgroundResource(R.drawable.bg_main_village_1);
					break;
			}
			// Appending "" makes this a String, so setText does not treat the count as a string
			// resource id.
			tv_main_villager_num.setText(info.getMemberNum()+"");
			tv_main_guest_num.setText(info.getGuestNum()+"");
			ImageLoader.getInstance().display(mActivity,iv_village_logo, ImageUrls.getMediumUrl(info.getLogo()));
			// The badge shows for any non-zero setup flag.
			if(info.getSetupFlag() == 0){
				iv_village_buile_tag.setVisibility(View.GONE);
			}else{
				iv_village_buile_tag.setVisibility(View.VISIBLE);
			}
			tv_village_name.setText(info.getName());
			// Prefers the current topic, falls back to the next one, and hides the row only when
			// both are null. Text longer than 10 characters is cut to its first 9 plus "...": 12
			// characters become 9 + "...", while exactly 10 are shown whole. Empty content leaves
			// whatever text the reused holder already had.
			if( info.getNowTopic()!= null) {
				ll_topic.setVisibility(View.VISIBLE);
				if (StringUtil.isNotEmpty(info.getNowTopic().getContent())) {
					if(info.getNowTopic().getContent().length() > 10) {
						tv_topic_name.setText(info.getNowTopic().getContent().substring(0,9)+"...");
					}else{
						tv_topic_name.setText(info.getNowTopic().getContent());
					}
				}
			}else {
				if (info.getNextTopic() != null) {
					ll_topic.setVisibility(View.VISIBLE);
					if (StringUtil.isNotEmpty(info.getNextTopic().getContent())) {
						if(info.getNextTopic().getContent().length() > 10) {
							tv_topic_name.setText(info.getNextTopic().getContent().substring(0,9)+"...");
						}else{
							tv_topic_name.setText(info.getNextTopic().getContent());
						}
					}
				} else {
					ll_topic.setVisibility(View.GONE);
				}
			}

			// status为1代表正常、title为1代表圈主
			if(info.getHomePerson() != null && info.getHomePerson().getStatus() == 1 && info.getHomePerson().getTitle().equals("1")){ //创建者（圈主）
				iv_create.setVisibility(View.VISIBLE);
			}else{
				iv_create.setVisibility(View.GONE);
			}
			// The cast requires the host activity to be an AbsBaseFragmentActivity.
			llRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JoinAndQuitHomePresenter.enterHome((AbsBaseFragmentActivity) mActivity, info);
				}
			});
		}
	}

	/**
	 * Builds the new items in tempList first, so a parse exception partway leaves villageList
	 * unchanged. A missing or empty "list" array clears the grid. On failure the old items stay
	 * and only a toast is shown.
	 */
	private void loadMyHomes() {
		GroupApi.getMyHomeList(0, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject jsonObject) {
				try {
					List<VirtualHomeInfo> tempList = new ArrayList<VirtualHomeInfo>();
					JSONArray jsonArray = JsonUtils.getTypedJsonValue(
							jsonObject, "list", JSONArray.class);
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							tempList.add(new VirtualHomeInfo(item));
						}
					}
					villageList.clear();
					villageList.addAll(tempList);
					handlePendingUriAndRefresh();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached after both a successful parse and a caught exception, so the loading
				// state and pull indicator always end.
				finishLoading();
                scrollView.onRefreshComplete();
			}

			@Override
			public void onFailure(Object tag, String errorMsg) {
				LogToast.showToast(mActivity, errorMsg);
				finishLoading();
                scrollView.onRefreshComplete();
            }
		});
	}

	/**
	 * Holds one recommended cell; contentFrame and moreFrame are toggled so the same layout serves
	 * both a group and the trailing "more" entry.
	 */
	private class RecommendHolder extends RecyclerView.ViewHolder {

		private ImageView logo;
		private TextView name;
		private View contentFrame;
		private TextView moreFrame;
		private ImageView completeLogoFlag;

		public RecommendHolder(View itemView) {
			super(itemView);
			logo = (ImageView) itemView.findViewById(R.id.logo);
			name = (TextView) itemView.findViewById(R.id.name);
			contentFrame = itemView.findViewById(R.id.content_frame);
			moreFrame = (TextView) itemView.findViewById(R.id.more_frame);
			completeLogoFlag = (ImageView) itemView
					.findViewById(R.id.complete_logo_flag);
		}
	}

	/**
	 * Shows at most 11 cells. With 15 recommendations, positions 0 to 9 are groups and position 10
	 * is "more". With exactly 10 there is no "more" cell, and with none the strip is empty.
	 */
	private class RecommendAdapter extends RecyclerView.Adapter {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return createRecommendHolder(parent, viewType);
		}

		public RecommendHolder createRecommendHolder(ViewGroup parent,
				int viewType) {
			RecommendHolder result = null;
			View convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_recommend_quan_list, parent, false);
			result = new RecommendHolder(convertView);
			return result;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindRecommendHolder((RecommendHolder) holder, position);
		}

		public void bindRecommendHolder(RecommendHolder holder, final int position) {
			// Positions 10 and beyond can only be the single "more" cell, because getItemCount
			// caps the count at 11.
			if (position < 10) {
				holder.contentFrame.setVisibility(View.VISIBLE);
				holder.moreFrame.setVisibility(View.GONE);
				final VirtualHomeInfo gInfo = recommendList.get(position);
				holder.name.setText(gInfo.getName());
				ImageLoader.getInstance().display(mActivity, holder.logo, ImageUrls.getMediumUrl(gInfo.getLogo()));
				holder.contentFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityNavigator.openVillageHome(mActivity, recommendList.get(position).getId());
					}
				});
				// Unlike the grid's badge, this flag shows only for a setup flag of exactly 1.
				if(gInfo.getSetupFlag() == 1){
					holder.completeLogoFlag.setVisibility(View.VISIBLE);
				}else{
					holder.completeLogoFlag.setVisibility(View.GONE);
				}
			} else {
				holder.contentFrame.setVisibility(View.GONE);
				holder.moreFrame.setVisibility(View.VISIBLE);
				holder.moreFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到更多
						ActivityNavigator.startQCRecommend(mActivity, "");
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return recommendList.size() > 10 ? 11 : recommendList.size();
		}
	}

	@Override
	public void onViewReady() {
		mEventBus.register(this);
	}

	@Override
	public void onPreDestroy() {
		mEventBus.unregister(this);
	}

	@Override
	public void onIdleTimeout() {
		refreshVillageList();
	}

	/**
	 * 刷新圈子列表
	 */
	private void refreshVillageList() {
		loadMyHomes();
	}
	
	@Override
	public void onEventMainThread(Intent result) {
		if (result != null
				&& "com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST".equals(result
						.getAction())) {
			// 开始刷新列表
			this.loadMyHomes();
		}
	}
}
