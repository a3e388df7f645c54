/*
 * Shows a group's posts three ways: as avatar markers on a map, in a vertical list paged in groups
 * of ten, and in a horizontal card strip. Users can like, dislike, save, publish and hide posts
 * from these views. Loading follows map movement: when a camera move finishes a refresh flag is
 * set, and a 10 ms background tick posts messages to a main-thread handler, which calls loadPosts
 * once the wait passes mapMoveTimeout. loadPosts fills posts and splits it into mapPosts, drawn as
 * markers, and marsPosts, shown in MapMarsView, then rebuilds the page-number strip. One adapter
 * is switched among these three lists, and the type field records whether the strip holds mapPosts
 * or marsPosts. initView must run first, since it builds the lists, handler and timer and starts
 * location.
 */
package com.valleren.zq.fragment;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.config.AppConfig;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.analytics.Analytics;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.fragment.AbsDelayLoadFragment;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.ApiCallback;
import com.valleren.plugin.location.LocationManager;
import com.valleren.plugin.location.LocationPermission;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.DimenUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.KeyboardUtil;
import com.valleren.util.OSUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.BasePostAdapter;
import com.valleren.zq.adapter.PostMapAdapter;
import com.valleren.zq.adapter.PostMapNumberAdapter;
import com.valleren.zq.common.thread.ThreadFactoryBuilder;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.model.Energy;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.presenter.HomeApplyPresenter;
import com.valleren.zq.util.GroupSettingsManager;
import com.valleren.zq.util.HomeListMsgDisplayHelper;
import com.valleren.core.widget.view.ProgressDialog2;
import com.valleren.zq.view.MapMarsView;
import com.valleren.zq.view.PostActionDialog;
import com.valleren.zq.view.SpaceListItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks on its own buttons, for post actions raised by the adapter, and for
 * permission prompts from the location manager, for which it acts as host.
 */
public class HomeMapViewFragment extends AbsDelayLoadFragment implements View.OnClickListener, BasePostAdapter.OnPostItemListener, LocationPermission.Host {
	private TextureMapView mapView;
	private RecyclerView recyclerView;
	private RecyclerView recyclerView_bottom;
	private RecyclerView recyclerView_number;
	private RelativeLayout linearLayout;
	private LinearLayout ll_rightTop, locImg_Llayout, linearLayout_refresh,
			ll_topRefresh, refresh_Llayout, plus_Llayout, minus_Llayout,
			ll_loc;
	private ImageView addImg, locImg, refreshImg, plusImg, minusImg, locationImg;
	private TextView tv_refresh;
    /**
     * Grid used only to size marker capacity: a cell is 120 px, and a marker slot spans 1.5 cells
     * across and 3 cells down.
     */
    private int cellWidth, cellHeight,cellSpanWidth, cellSpanHeight, cellHalfWidth, gridWidth,
			gridHeight;
	/**
	 * markerCapacity is columnCount times rowCount. markerLimit caps it at 10 or 20, e.g. a
	 * capacity of 14 gives 10 and 25 gives 20.
	 */
	private int markerCapacity, markerLimit;
	private LocationManager bdLocationClient;
	private double latitude;
	private double longitude;
	private BaiduMap baiduMap;
	private LayoutTransition transitioner;
	private VirtualHomeInfo homeInfo;
	private long homeId;
	private String homeName;
	private long creatorAid;
	private Button bt_publish;
	private int position, status;
	/**
	 * Main-thread handler that does all timer-driven UI work, created in initLists.
	 */
	private MapHandler handler;
	/**
	 * Wait in ms before a pending refresh loads: 0 right after the first location fix or after a
	 * published post moves the map, 1000 otherwise. Static, so every instance shares it.
	 */
	private static int mapMoveTimeout = 1000;
	/**
	 * Time in ms counted since markers started drawing. Once it passes 2000 while the map is idle,
	 * the handler switches to list mode. Static and shared like the other two.
	 */
	private static long loadWaitTime = 0L;
	/**
	 * Time in ms counted since a refresh became pending; reset to 0 wherever isRefresh is set.
	 */
	private static long refreshWaitTime = 0L;
	private ArrayList<BitmapDescriptor> descriptors;
	/**
	 * Single daemon thread that ticks every 10 ms; created lazily by getScheduler and shut down in
	 * onDestroy.
	 */
	private ScheduledExecutorService scheduler;
	private float maxZoom, minZoom;
	private float currentZoom;
    private ProgressDialog2 loadingDialog;
	private MapMarsView mapMarsView;
	/**
	 * Post last picked through onItemAction; the like, dislike and save calls read it when they
	 * start.
	 */
	protected VirtualHomePostInfo currentPost;
	/**
	 * True from startLocation until the first camera move finishes, so the load that follows the
	 * first fix runs with no delay.
	 */
	private boolean firstLocate;
	/**
	 * Guards startLocation against a second request while one is in flight; cleared when a fix
	 * arrives, fails or is denied.
	 */
	private boolean locating;
	/**
	 * Current map center, updated on every camera change and used by loadPosts as the query point;
	 * null until the map first moves.
	 */
	private LatLng pos;
	private boolean isList;
	/**
	 * Search radius in km sent with the last query, from getDistanceKm, or -1 when there is no
	 * center yet.
	 */
	private double distanceKm;
	private PostMapAdapter adapter;
	private PostMapNumberAdapter numberAdapter;
    private int verticalMargin = 20;
    private int horizontalMargin = 20;
	private int page = 1;
	/**
	 * Set by handler message 3 while markers are being drawn; read by the timer thread to decide
	 * whether to tick.
	 */
	private boolean isMoveMap = false;
	/**
	 * Set when a load should run after a short wait; the handler clears it just before calling
	 * loadPosts.
	 */
	private boolean isRefresh = false;
	private boolean isSpringTop = false;
	/**
	 * markerOptions and markers are appended together in each addMarker callback, so equal indices
	 * refer to the same marker.
	 */
	private ArrayList<MarkerOptions> markerOptions;
	private ArrayList<Marker> markers;
	private ArrayList<Point> points;
	private ArrayList<VirtualHomePostInfo> posts;
	/**
	 * Posts whose address contains the fixed keyword; they get no marker and are listed in
	 * MapMarsView instead.
	 */
	private ArrayList<VirtualHomePostInfo> marsPosts;
	/**
	 * Posts drawn as markers, in the order the server returned them. A marker's "position" extra
	 * indexes into this list.
	 */
	private ArrayList<VirtualHomePostInfo> mapPosts;
	/**
	 * One entry per page of ten posts in posts; exactly one entry is flagged as the current page.
	 */
	private ArrayList<Energy> numberList;
	private SpringView swipeRefreshLayout;
	/**
	 * Post returned by the publisher; loadPosts moves it to the front if the server returns it, or
	 * prepends it otherwise, and then clears it.
	 */
	private VirtualHomePostInfo addPost = null;
	/**
	 * Which publish option was chosen (0 text, 1 audio, 2 video), read when the permission result
	 * comes back.
	 */
	private int isAddType = 0;

	/**
	 * Puts the group, its position and its status into the arguments bundle under "info",
	 * "position" and "status".
	 */
	public static HomeMapViewFragment newInstance(VirtualHomeInfo info,
			int position, int status) {

		HomeMapViewFragment fragment = new HomeMapViewFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", info);
		bundle.putInt("position", position);
		bundle.putInt("status", status);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Must run before listeners are bound: the adapter is built on the same posts list that
	 * loadPosts later fills, and the handler must exist before the timer can post to it.
	 */
	private void initLists() {
		markers = new ArrayList();
		points = new ArrayList();
		posts = new ArrayList();
		marsPosts = new ArrayList();
		mapPosts = new ArrayList();
		numberList = new ArrayList();
		descriptors = new ArrayList();
		markerOptions = new ArrayList();
		adapter = new PostMapAdapter(activity, posts);
		numberAdapter = new PostMapNumberAdapter(activity, numberList);
		handler = new MapHandler(this);
	}

	/**
	 * Reads group fields only from saved state, so on a first creation homeInfo, homeId and the
	 * rest stay at their defaults.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("position");
			status = savedInstanceState.getInt("status");
			homeInfo = (VirtualHomeInfo) savedInstanceState
					.getSerializable("info");
			if (homeInfo != null) {
				homeId = homeInfo.getId();
				homeName = homeInfo.getNameAddSuffix();
				creatorAid = homeInfo.getCreatorAid();
			}
		}

	}

	/**
	 * The order matters: lists and views first, then the grid math, then adapters, and only then
	 * the timer, listeners and the location request.
	 */
	@Override
	protected void initView(View v) {
		initLists();
		ll_rightTop = (LinearLayout) v.findViewById(R.id.ll_right_top);
		locationImg= (ImageView) v.findViewById(R.id.locationImg);
		linearLayout_refresh= (LinearLayout) v.findViewById(R.id.mapMenuLl);
		plus_Llayout= (LinearLayout) v.findViewById(R.id.plusLl);
		minus_Llayout= (LinearLayout) v.findViewById(R.id.minusLl);
		ll_loc = (LinearLayout) v.findViewById(R.id.locationLl);
		locImg_Llayout= (LinearLayout) v.findViewById(R.id.locLl);
		ll_topRefresh= (LinearLayout) v.findViewById(R.id.topRefreshLl);
		refresh_Llayout= (LinearLayout) v.findViewById(R.id.refreshLl);
		addImg = (ImageView) v.findViewById(R.id.addImg);
		locImg = (ImageView) v.findViewById(R.id.locImg);
		refreshImg = (ImageView) v.findViewById(R.id.refreshImg);
		plusImg = (ImageView) v.findViewById(R.id.plusImg);
		minusImg = (ImageView) v.findViewById(R.id.minusImg);
		tv_refresh = (TextView) v.findViewById(R.id.refreshTxt);
		bt_publish = (Button) v.findViewById(R.id.bt_public);
		recyclerView_bottom = (RecyclerView) v
				.findViewById(R.id.recycle_view_bottom);
		recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
		swipeRefreshLayout = (SpringView) v.findViewById(R.id.swipeRefreshLayout);
		recyclerView.setHasFixedSize(true);
		linearLayout = (RelativeLayout) v.findViewById(R.id.rl_list);
		recyclerView_number = (RecyclerView) v
				.findViewById(R.id.recyclerView_number);
		mapMarsView = (MapMarsView) v.findViewById(R.id.map_mars_view);
		mapView = (TextureMapView) v.findViewById(R.id.mapView);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		swipeRefreshLayout.setType(SpringView.Type.FOLLOW);
		swipeRefreshLayout.setGive(SpringView.Give.BOTH);
		swipeRefreshLayout.setHeader(new DefaultHeader(activity));
		swipeRefreshLayout.setFooter(new DefaultFooter(activity));
		// Hides the map view's child at index 1 when it is an ImageView or ZoomControls; any other
		// child at that index is left as it is.
		View child = mapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		// The fragment draws its own zoom buttons, so the SDK controls are turned off.
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
		transitioner = new LayoutTransition();
		setupLayoutAnimators();
		ll_topRefresh.setLayoutTransition(transitioner);
		tv_refresh.setBackgroundColor(Color.argb(204, 221, 221, 221));
        
        // Example: on a 1080 x 1920 screen at 3x density, gridWidth is 1080 - 40 = 1040 and
        // gridHeight is 1920 - 40 - 270 = 1610. That gives 1040 / 180 = 5 columns and 1610 / 360 =
        // 4 rows, so the capacity is 20.
        cellWidth = 120;
        cellHeight = 120;
        gridHeight = DimenUtil.getScreenHeight(activity)-verticalMargin*2-DimenUtil.dp2px(activity,90);
        gridWidth = DimenUtil.getScreenWidth(activity)-horizontalMargin*2;
        cellHalfWidth = cellWidth / 2;
        cellSpanWidth = cellWidth * 3 / 2;
        cellSpanHeight = cellHeight * 3;
        columnCount = gridWidth / cellSpanWidth;
        rowCount =  gridHeight / cellSpanHeight;
        markerCapacity = columnCount * rowCount;
        if (markerCapacity < 10)
			markerLimit = markerCapacity;
		else if (markerCapacity >= 10 && markerCapacity < 20)
			markerLimit = 10;
		else if (markerCapacity >= 20)
			markerLimit = 20;

		// The list toggle stays disabled until a load returns at least one post.
		locImg_Llayout.setEnabled(false);
		locImg.setImageResource(R.drawable.ic_map_loc_n);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new SpaceListItemDecoration(50));

		recyclerView_bottom.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
				LinearLayoutManager.HORIZONTAL, false);
		layoutManager.setAutoMeasureEnabled(true);
		recyclerView_bottom.setLayoutManager(layoutManager);
		// Snaps the strip so one card settles in view after each fling.
		PagerSnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView_bottom);
		// Both lists share one adapter, so setNewData on it changes what the vertical list and the
		// strip show at the same time.
		recyclerView_bottom.setAdapter(adapter);

		LinearLayoutManager layoutManager2 = new LinearLayoutManager(activity,
				LinearLayoutManager.HORIZONTAL, false);
		recyclerView_number.setLayoutManager(layoutManager2);
		recyclerView_number.setAdapter(numberAdapter);

		// The timer starts before location so the refresh flag set after the first fix is picked
		// up.
		startRefreshTimer();
		bindListeners();
		updatePublishButton();
		startLocation();

	}

	/**
	 * Publishing is offered only to joined members whose role level is 1 to 5 inclusive.
	 */
	private void updatePublishButton() {
		int level = GroupSettingsManager.getInstance().getRoleLevel();
		if (GroupSettingsManager.getInstance().isJoined() && level >= 1
				&& level <= 5) {
			bt_publish.setVisibility(View.VISIBLE);
		} else {
			bt_publish.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		bt_publish.setOnClickListener(this);
		locImg_Llayout.setOnClickListener(this);
		refresh_Llayout.setOnClickListener(this);
		plus_Llayout.setOnClickListener(this);
		minus_Llayout.setOnClickListener(this);
		ll_loc.setOnClickListener(this);

		// Opens the strip on the tapped marker's post and enlarges its icon. Returning false
		// leaves the map's own marker handling in place.
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Bundle bundle = marker.getExtraInfo();

				if (null != bundle) {
					// Index into mapPosts written by addMarker when the marker was built.
					int currentPosition = bundle.getInt("position");

					highlightMarker(currentPosition, selectedIndex);
					if (recyclerView_bottom.getVisibility() != View.VISIBLE) {
						adapter.setNarrowLayout(true);
						showPostList(true);
					}
					// type 1 means the strip now holds mapPosts, so strip scrolling recenters the
					// map on the chosen post.
					type = 1;
					adapter.setNewData(mapPosts);
					recyclerView_bottom.scrollToPosition(currentPosition);
				}
				return false;
			}
		});

		// A tap on empty map closes the strip and restores marker sizes.
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				showPostList(false);
			}
		});

		baiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					// A new gesture or animation cancels a pending timed load and the list-mode
					// countdown, and hides the loading dialog.
					@Override
					public void onMapStatusChangeStart(MapStatus mapStatus,
							int reason) {
						setMapMoving(false);
						setRefreshPending(false);
						dismissLoading();
					}

					@Override
					public void onMapStatusChangeStart(MapStatus mapStatus) {
					}

					// Buttons are greyed at the zoom limits. These compare against maxZoom and
					// minZoom, which are only filled after the first plus or minus tap.
					@Override
					public void onMapStatusChange(MapStatus mapStatus) {
						pos = mapStatus.target;
						currentZoom = mapStatus.zoom;
						if (currentZoom == maxZoom) {
							plus_Llayout.setEnabled(false);
							plusImg.setImageResource(R.drawable.ic_map_plus_n);
						} else if (currentZoom == minZoom) {
							minus_Llayout.setEnabled(false);
							minusImg.setImageResource(R.drawable.ic_map_minus_n);
						} else {
							plusImg.setImageResource(R.drawable.ic_map_plus);
							minusImg.setImageResource(R.drawable.ic_map_minus);
							plus_Llayout.setEnabled(true);
							minus_Llayout.setEnabled(true);
						}
					}

					// When a camera move ends, the strip closes, the full list returns and a timed
					// reload is armed unless a location request is still running.
					@Override
					public void onMapStatusChangeFinish(MapStatus mapStatus) {

						dismissProgressDialog();

						showPostList(false);
						adapter.setNarrowLayout(false);
						adapter.setNewData(posts);

						pos = mapStatus.target;

						if (currentZoom == maxZoom) {
							plus_Llayout.setEnabled(false);
							plusImg.setImageResource(R.drawable.ic_map_plus_n);
						} else if (currentZoom == minZoom) {
							minus_Llayout.setEnabled(false);
							minusImg.setImageResource(R.drawable.ic_map_minus_n);
						} else {
							plusImg.setImageResource(R.drawable.ic_map_plus);
							minusImg.setImageResource(R.drawable.ic_map_minus);
							plus_Llayout.setEnabled(true);
							minus_Llayout.setEnabled(true);
						}
						// Right after startLocation the wait is 0, so the first fix loads on the
						// next tick; later moves wait 1000 ms, which groups quick successive pans
						// into one request.
						if (firstLocate)
							mapMoveTimeout = 0;
						else
							mapMoveTimeout = 1000;

						if (!locating)
						{
							isRefresh = true;
							refreshWaitTime = 0;
						}
						firstLocate = false;
						// Small hop of the center pin to mark the end of a move.
						bounceView(locationImg);
					}
				});

		// Tapping a page number jumps the list to that page's first item, e.g. page index 2 to
		// item 20, and flags only that page.
		numberAdapter
				.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(BaseQuickAdapter adapter,
							View view, int position) {
						recyclerView.scrollToPosition(position * 10);
						int len = numberList.size();
						for (int i = 0; i < len; i++) {
							if (position == i) {
								numberList.get(i).setChange(true);
							} else {
								numberList.get(i).setChange(false);
							}
						}
						numberAdapter.notifyDataSetChanged();
					}
				});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					RecyclerView.LayoutManager layoutManager = recyclerView
							.getLayoutManager();
					if (layoutManager instanceof LinearLayoutManager) {
						// The page shown is the one holding the last visible item, e.g. item 27
						// gives 27 / 10 = page index 2.
						int allItemPosition = ((LinearLayoutManager) layoutManager)
								.findLastVisibleItemPosition();
						int mPosition = allItemPosition / 10;

						int len = numberList.size();
						for (int i = 0; i < len; i++) {
							if (mPosition == i) {
								numberList.get(i).setChange(true);
							} else {
								numberList.get(i).setChange(false);
							}
						}
						numberAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				checkScrollTop();
			}
		});

		// Keeps the map and MapMarsView in step with the card the strip settles on.
		recyclerView_bottom
				.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						super.onScrolled(recyclerView, dx, dy);
						// Records the drag direction; only the two-item case below reads it.
						if (dx > 0)
							scroll = true;
						else
							scroll = false;
					}

					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
							int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						if (newState == RecyclerView.SCROLL_STATE_IDLE) {
							RecyclerView.LayoutManager layoutManager = recyclerView
									.getLayoutManager();
							if (layoutManager instanceof LinearLayoutManager) {

								LinearLayoutManager layoutManager1 = ((LinearLayoutManager) layoutManager);
								int pFirst = layoutManager1
										.findFirstVisibleItemPosition();
								int pLast = layoutManager1
										.findLastVisibleItemPosition();
								// By default the settled card is taken as one before the last
								// visible item.
								int allItemPosition = pLast - 1;

								// The two-item and last-two cases override that guess: with two
								// items, the direction picks 0 or 1; when the first visible is
								// second to last, the last item is chosen, e.g. size 5 and pFirst
								// 3 give 4.
								if (type == 0) {
									if (marsPosts.size() == 2) {
										allItemPosition = scroll ? 1 : 0;
									} else if (pFirst == marsPosts.size() - 2) {
										allItemPosition = marsPosts.size() - 1;
									}
									mapMarsView
											.setTabLayoutSelectTab(allItemPosition);
								} else {

									if (mapPosts.size() == 2) {
										allItemPosition = scroll ? 1 : 0;
									} else if (pFirst == mapPosts.size() - 2) {
										allItemPosition = mapPosts.size() - 1;
									}
									// A result of -1, when no item is laid out, leaves the map
									// untouched.
									if (allItemPosition > -1) {

										VirtualHomePostInfo info = mapPosts
												.get(allItemPosition);

										LatLng pos = new LatLng(info.getLat(),
												info.getLng());

										// Recenters on the post at the current zoom without
										// animating.
										MapStatus.Builder builder = new MapStatus.Builder();
										builder.target(pos).zoom(currentZoom);
										baiduMap.setMapStatus(MapStatusUpdateFactory
												.newMapStatus(builder.build()));

										// Passing the old selectedIndex lets highlightMarker
										// shrink the previous marker before enlarging this one.
										highlightMarker(allItemPosition,
												selectedIndex);

									}
								}
							}
						}
					}
				});

		// Pull-down reloads from scratch (pullAction 0); pull-up asks for more, sending the loaded
		// ids (pullAction 1).
		swipeRefreshLayout.setListener(new SpringView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Analytics.getInstance().onEvent("clk_home_post_pageUpDown");
				loadPosts(0, true, true);
			}

			@Override
			public void onLoadMore() {
				Analytics.getInstance().onEvent("clk_home_post_pageUpDown");
				loadPosts(1, true, true);
			}
		});

		adapter.setListener(this);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view,
					int position) {
				// Ignores taps past the end of posts, which can happen while the adapter shows
				// mapPosts or marsPosts.
				if (posts.size() - 1 < position)
					return;
				VirtualHomePostInfo post = (VirtualHomePostInfo) HomeMapViewFragment.this.adapter
						.getItem(position);
				if (post != null)
					ActivityNavigator.toPostDetail(activity, post.getId(), homeId,
							homeInfo.getCreatorAid(), post.getHomeId(), 0,
							0, position, AppConfig.POST_SOURCE, true, true,
							1000);
			}
		});

		// Tapping a MapMarsView item shows marsPosts in the strip and clears any marker highlight,
		// since these posts have no marker.
		mapMarsView
				.setOnMapMarsViewClickListener(new MapMarsView.OnMapMarsViewClickListener() {
					@Override
					public void onMarsItemClick(int position) {
						if (recyclerView_bottom.getVisibility() != View.VISIBLE) {
							adapter.setNarrowLayout(true);
							showPostList(true);
						}

						highlightMarker(-1, selectedIndex);
						type = 0;
						adapter.setNewData(marsPosts);
						recyclerView_bottom.scrollToPosition(position);
					}
				});
	}

	/**
	 * What the strip's adapter holds: 0 for marsPosts, 1 for mapPosts.
	 */
	private int type = 0;

	/**
	 * Removes the first marker whose post has this id from the map and drops its index from
	 * markers and, when markerOptions is that long, from markerOptions. Does nothing when no marker
	 * matches.
	 */
	private void removeMarkerOf(long postId) {
		for (int i = 0; i < markers.size(); i++) {
			Bundle extra = markers.get(i).getExtraInfo();
			if (extra == null)
				continue;
			VirtualHomePostInfo markerPost = (VirtualHomePostInfo) extra.getSerializable("postInfo");
			if (markerPost != null && markerPost.getId() == postId) {
				markers.get(i).remove();
				markers.remove(i);
				// The guard skips markerOptions when it has fewer entries than markers.
				if (markerOptions.size() > i)
					markerOptions.remove(i);
				return;
			}
		}
	}

	/**
	 * Moves the view up 30 px and back over 400 ms, starting from wherever it already sits.
	 */
	private void bounceView(View v) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY",
				new float[] { v.getTranslationY(), -30,
						v.getTranslationY() });

		animator.setDuration(400);
		animator.start();
	}

	/**
	 * Registers a fresh listener on the shared LocationManager each time, so the latest
	 * registration is the one that gets called.
	 */
	private void startLocation() {

		if (!locating) {
			firstLocate = true;
			locating = true;
			bdLocationClient = LocationManager.getInstance();
			if(!bdLocationClient.isInitialized()){
				  bdLocationClient.init(activity);
			}
			bdLocationClient
					.setOnLocationListener(new LocationManager.OnLocationListener() {
						@Override
						public void onLocation(Location location) {

						}

						// A failed fix still arms a reload, so posts load around the current map
						// center.
						@Override
						public void onLocationFailed(Location location, String message) {
							dismissProgressDialog();
							locating = false;
							isRefresh = true;
							refreshWaitTime = 0;
						}

						// A fix animates the map to zoom 14. When that move finishes,
						// onMapStatusChangeFinish arms the refresh that loads the first posts.
						@Override
						public void onReceiveLocation(BDLocation location) {
							try {
								locating = false;
								if (location != null) {
									latitude = location.getLatitude();

									longitude = location.getLongitude();

									LatLng bd = new LatLng(latitude, longitude);

									MapStatus.Builder builder = new MapStatus.Builder();
									builder.target(bd).zoom(14f);
									baiduMap.animateMapStatus(MapStatusUpdateFactory
											.newMapStatus(builder.build()));
									String address = location.getAddrStr();
									String province = location.getProvince();
									String city = location.getCity();
									String distrct = location.getDistrict();
									String city_code = location.getDistrict();
									String street_number = location
											.getStreetNumber();
									// Saves the fix and its address fields for later use by
									// LocationHelper.
									LocationHelper.saveLocation(
											HomeMapViewFragment.this.activity,
											HomeMapViewFragment.this.latitude,
											HomeMapViewFragment.this.longitude,
											address, province, city,
											distrct, city_code, street_number);
								}

							} catch (Exception e) {
								e.printStackTrace();
								dismissProgressDialog();
							}
							// -180 for both coordinates is taken as no permission: the user is
							// told how to enable it and a reload is armed anyway.
							if (latitude == -180 && longitude == -180) {
								locating = false;
								dismissProgressDialog();
								showToast("未获取定位权限，通过设置-应用权限可开启位置定位");
								isRefresh = true;
								refreshWaitTime = 0;
							}
						}

						@Override
						public void onError(String message) {

						}
					});

			bdLocationClient.setHost(this);

		}
	}

	/**
	 * Views added to the top refresh bar keep translationY 0; removed views slide to -90 px as
	 * they go.
	 */
	private void setupLayoutAnimators() {
		ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(null,
				"translationY", new float[] { 0 }).setDuration(
				transitioner.getDuration(LayoutTransition.APPEARING));
		transitioner.setAnimator(LayoutTransition.APPEARING, appearAnimator);

		ObjectAnimator disAppearAnimator = ObjectAnimator.ofFloat(null,
				"translationY", new float[] { -90 }).setDuration(
				transitioner.getDuration(LayoutTransition.DISAPPEARING));
		transitioner.setAnimator(LayoutTransition.DISAPPEARING,
				disAppearAnimator);
	}

	/**
	 * Rebuilds every marker from mapPosts: old overlays are cleared, then message 3 shows the
	 * loading dialog and starts the 2 s countdown while icons load.
	 */
	private void refreshMarkers() {

		updateMarsView();
		clearMarkers();
		markerOptions.clear();
		markers.clear();
		points.clear();
		int size = mapPosts.size();

		handler.sendEmptyMessage(3);

		// Walks backwards, so the last post's image request starts first. Each marker keeps its
		// own index as zIndex.
		for (int i = size - 1; i > -1; i--) {
			addMarker(mapPosts.get(i), i);
		}
	}

	/**
	 * Hides MapMarsView when marsPosts is empty; otherwise gives it the list.
	 */
	private void updateMarsView() {
		if (marsPosts.size() == 0)
			mapMarsView.setVisibility(View.GONE);
		else {
			mapMarsView.setVisibility(View.VISIBLE);
			mapMarsView.setData(marsPosts);
		}
	}

	/**
	 * The marker is created only inside the image callbacks, so it appears after the avatar loads
	 * or fails. markers then fill in completion order, not in index order.
	 */
	private void addMarker(final VirtualHomePostInfo info, final int index) {

		final View inflate = LayoutInflater.from(activity).inflate(
				R.layout.layout_map_overlay, null);
		RelativeLayout rl_overlay = (RelativeLayout) inflate
				.findViewById(R.id.rl_overlay);
		final CircularImage circularImage = (CircularImage) inflate
				.findViewById(R.id.circle_img);
		final ImageView iv_side = (ImageView) inflate.findViewById(R.id.iv_side);
		final ImageView anim_logo = (ImageView) inflate.findViewById(R.id.anim_logo);

		rl_overlay.setLayoutParams(new ViewGroup.LayoutParams(DimenUtil.dp2px(
				activity, 52), DimenUtil.dp2px(activity, 67)));

		// Gender 1 and 2 choose their own frame and every other value a shared one; level 4 or
		// above adds the matching animated badge.
		if (info.getMember().getGender() == 1) {
			iv_side.setBackgroundResource(R.drawable.bg_map_post_boy);
			if (info.getLevel() >= 4) {
				anim_logo
						.setImageResource(R.drawable.logo_map_normal_boy_anim_1);
				anim_logo.setVisibility(View.VISIBLE);
			} else {
				anim_logo.setVisibility(View.GONE);
			}
		} else if (info.getMember().getGender() == 2) {
			iv_side.setBackgroundResource(R.drawable.bg_map_post_girl);
			if (info.getLevel() >= 4) {
				anim_logo.setImageResource(R.drawable.logo_map_normal_girl_anim_1);
				anim_logo.setVisibility(View.VISIBLE);
			} else {
				anim_logo.setVisibility(View.GONE);
			}

		} else {
			iv_side.setBackgroundResource(R.drawable.bg_map_post_boy_or_girl);
			if (info.getLevel() >= 4) {
				anim_logo
						.setImageResource(R.drawable.logo_map_normal_boy_or_girl_anim_1);
				anim_logo.setVisibility(View.VISIBLE);
			} else {
				anim_logo.setVisibility(View.GONE);
			}

		}

		ImageLoader.getInstance().loadImage(activity, circularImage,
				info.getMember().getLogo(),
				new RequestListener() {
					@Override
					public boolean onException(
							Exception e,
							Object model,
							Target target,
							boolean isFirstResource) {
						circularImage
								.setImageResource(R.drawable.app_default_search_logo_false);
						// The icon is a bitmap snapshot of the inflated view taken now, so later
						// changes to the view do not reach the map.
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromView(inflate);
						LatLng ll = new LatLng(info.getLat(), info.getLng());
						MarkerOptions ooA = new MarkerOptions()
								.position(ll)
								.icon(bitmap)
								.zIndex(index)
								.animateType(
										MarkerOptions.MarkerAnimateType.grow);
						Marker mMarker = (Marker) baiduMap
								.addOverlay(ooA);
						// The extras carry the mapPosts index and the post itself; marker clicks,
						// highlightMarker and removeMarkerOf rely on both.
						markers.add(mMarker);
						markerOptions.add(ooA);
						Bundle bundle = new Bundle();
						bundle.putInt("position", index);
						bundle.putSerializable("postInfo", info);
						mMarker.setExtraInfo(bundle);
						mMarker.setToTop();
						return false;
					}

					@Override
					public boolean onResourceReady(
							Object resource,
							Object model,
							Target target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						if (resource != null
								&& resource instanceof GlideBitmapDrawable) {
							circularImage
									.setImageDrawable((GlideBitmapDrawable) resource);
						}
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromView(inflate);
						LatLng ll = new LatLng(info.getLat(), info.getLng());
						MarkerOptions ooA = new MarkerOptions()
								.position(ll)
								.icon(bitmap)
								.zIndex(index)
								.animateType(
										MarkerOptions.MarkerAnimateType.grow);
						Marker mMarker = (Marker) baiduMap
								.addOverlay(ooA);
						markers.add(mMarker);
						markerOptions.add(ooA);
						Bundle bundle = new Bundle();
						bundle.putInt("position", index);
						bundle.putSerializable("postInfo", info);
						mMarker.setExtraInfo(bundle);
						mMarker.setToTop();
						return false;
					}
				});
	}

	/**
	 * Rebuilds one marker's icon: zIndex 0 draws the enlarged selected style and raises it to the
	 * top, and any other value draws the normal style. The new icon is set once the avatar request
	 * ends.
	 */
	private void updateMarkerIcon(VirtualHomePostInfo currentPost,
			final Marker marker, int zIndex) {
		if (zIndex == 0)
			marker.setToTop();
		final View inflate = LayoutInflater.from(activity).inflate(
				R.layout.layout_map_overlay, null);
		RelativeLayout rl_overlay = (RelativeLayout) inflate
				.findViewById(R.id.rl_overlay);
		final CircularImage circularImage = (CircularImage) inflate
				.findViewById(R.id.circle_img);
		final ImageView iv_side = (ImageView) inflate.findViewById(R.id.iv_side);
		final ImageView anim_logo = (ImageView) inflate.findViewById(R.id.anim_logo);

		if (currentPost.getMember().getGender() == 1) {
			iv_side.setBackgroundResource(R.drawable.bg_map_post_boy);
			if (currentPost.getLevel() >= 4) {
				anim_logo
						.setImageResource(R.drawable.logo_map_normal_boy_anim_1);
				anim_logo.setVisibility(View.VISIBLE);
			} else {
				anim_logo.setVisibility(View.GONE);
			}
		} else if (currentPost.getMember().getGender() == 2) {
			iv_side.setBackgroundResource(R.drawable.bg_map_post_girl);
			if (currentPost.getLevel() >= 4) {
				anim_logo
						.setImageResource(R.drawable.logo_map_normal_girl_anim_1);
				anim_logo.setVisibility(View.VISIBLE);
			} else {
				anim_logo.setVisibility(View.GONE);
			}

		} else {
			iv_side.setBackgroundResource(R.drawable.bg_map_post_boy_or_girl);
			if (currentPost.getLevel() >= 4) {
				anim_logo
						.setImageResource(R.drawable.logo_map_normal_boy_or_girl_anim_1);
				anim_logo.setVisibility(View.VISIBLE);
			} else {
				anim_logo.setVisibility(View.GONE);
			}

		}

		RelativeLayout.LayoutParams params;

		int margin = DimenUtil.dp2px(activity, 5);
		int margin2 = DimenUtil.dp2px(activity, 7);

		// Selected sizes are 50 dp avatar, 54 x 70 frame and 62 x 80 overall; normal sizes are 40,
		// 44 x 57 and 52 x 67, the last matching addMarker.
		if (zIndex == 0) {

			params = new RelativeLayout.LayoutParams(DimenUtil.dp2px(activity, 50),
					DimenUtil.dp2px(activity, 50));

			params.setMargins(margin2 - 2, margin2, 0, 0);

			circularImage.setLayoutParams(params);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(DimenUtil.dp2px(activity, 54),
					DimenUtil.dp2px(activity, 70));
			params2.setMargins(margin - 2, margin, 0, 0);

			iv_side.setLayoutParams(params2);

			anim_logo.setLayoutParams(new RelativeLayout.LayoutParams(DimenUtil.dp2px(activity, 62),
					DimenUtil.dp2px(activity, 80)));

			rl_overlay.setLayoutParams(new RelativeLayout.LayoutParams(DimenUtil.dp2px(activity, 62),
					DimenUtil.dp2px(activity, 80)));

		} else {
			params = new RelativeLayout.LayoutParams(DimenUtil.dp2px(activity, 40),
					DimenUtil.dp2px(activity, 40));

			params.setMargins(margin2 - 2, margin2, 0, 0);

			circularImage.setLayoutParams(params);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(DimenUtil.dp2px(activity, 44),
					DimenUtil.dp2px(activity, 57));
			params2.setMargins(margin - 2, margin, 0, 0);

			iv_side.setLayoutParams(params2);
			iv_side.setLayoutParams(params2);

			anim_logo.setLayoutParams(new RelativeLayout.LayoutParams(DimenUtil.dp2px(activity, 52),
					DimenUtil.dp2px(activity, 67)));

			rl_overlay.setLayoutParams(new RelativeLayout.LayoutParams(DimenUtil.dp2px(activity, 52),
					DimenUtil.dp2px(activity, 67)));

		}

		ImageLoader.getInstance().loadImage(activity, circularImage,
				currentPost.getMember().getLogo(),
				new RequestListener() {
					@Override
					public boolean onException(
							Exception e,
							Object model,
							Target target,
							boolean isFirstResource) {
						circularImage
								.setImageResource(R.drawable.app_default_search_logo_false);
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromView(inflate);
						marker.setIcon(bitmap);

						return false;
					}

					@Override
					public boolean onResourceReady(
							Object resource,
							Object model,
							Target target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						if (resource != null
								&& resource instanceof GlideBitmapDrawable) {
							circularImage
									.setImageDrawable((GlideBitmapDrawable) resource);
						}
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromView(inflate);
						marker.setIcon(bitmap);
						return false;
					}
				});
	}

	/**
	 * Index in mapPosts of the enlarged marker, or -1 when none is.
	 */
	private int selectedIndex = -1;
	private boolean scroll = false;

	/**
	 * Enlarges the marker for currentIndex and, if the selection changed, shrinks the one for
	 * preIndex. Passing -1 clears the highlight and resets selectedIndex.
	 */
	private void highlightMarker(int currentIndex, int preIndex) {

		// Search area runs from the top-right corner, 80 dp down, to the bottom-left corner of the
		// screen, so only markers on screen are restyled.
		Point point1 = new Point(KeyboardUtil.getDisplayWidth(activity),DimenUtil.dp2px(activity, 80));

		Point point2 = new Point(0, KeyboardUtil.getDisplayHeight(activity));

		LatLng ll1,ll2;
		// Returns before any change, leaving selectedIndex as it was, when there is no projection
		// or no marker in the area.
		if (baiduMap.getProjection() != null) {
			ll1 = baiduMap.getProjection()
					.fromScreenLocation(point1);
			ll2 = baiduMap.getProjection()
					.fromScreenLocation(point2);
		} else {
			return;
		}


		LatLngBounds bounds = new LatLngBounds.Builder().include(ll1)
				.include(ll2).build();


		VirtualHomePostInfo info1 = null, info2 = null;

		if (currentIndex > -1 && currentIndex < mapPosts.size())
			info1 = mapPosts.get(currentIndex);

		if (preIndex > -1 && preIndex < mapPosts.size())
			info2 = mapPosts.get(preIndex);

		List<Marker> markers = baiduMap.getMarkersInBounds(bounds);

		if (null == markers || markers.size() == 0) {
			return;
		}

		VirtualHomePostInfo info;
		Marker selectedMarker = null;
		Marker previous = null;
		for (int i = 0; i < markers.size(); i++) {

			final Marker mMarker = markers.get(i);

			info = (VirtualHomePostInfo) mMarker.getExtraInfo().getSerializable(
					"postInfo");
			// Markers are matched by the post's currentPosition, its index in posts when loaded,
			// and not by the mapPosts index.
			if (info1 != null && info1.getCurrentPosition() == info
					.getCurrentPosition()) {
				selectedMarker = mMarker;
			}
			if (info2 != null && info2.getCurrentPosition() == info
					.getCurrentPosition()) {
				previous = mMarker;
			}

		}
		// The old marker shrinks only when the selection moves, so tapping the same marker again
		// just re-enlarges it.
		if (selectedIndex != currentIndex) {
			if (info2 != null && previous != null) {

				updateMarkerIcon(info2, previous, 1);
			}
			selectedIndex = currentIndex;
		}

		if(info1!=null && selectedMarker!=null){
			updateMarkerIcon(info1, selectedMarker, 0);
		}
		
	}

	/**
	 * Set when a scroll to the top is requested; checkScrollTop clears it once the list can no
	 * longer scroll up.
	 */
	private boolean scrollTop = false;

	private void setRefreshTextVisible(boolean visible) {
		if (tv_refresh != null) {
			if (visible)
				tv_refresh.setVisibility(View.VISIBLE);
			else
				tv_refresh.setVisibility(View.GONE);
		}
	}

	/**
	 * Records the request, checks once right away, and otherwise lets the list's onScrolled check
	 * again as it moves.
	 */
	private void scrollListTo(int position, boolean smooth, boolean scrollTop) {
		if (recyclerView != null) {
			this.scrollTop = scrollTop;
			checkScrollTop();
			if (smooth)
				recyclerView.smoothScrollToPosition(position);
			else
				recyclerView.scrollToPosition(position);
		}
	}

	/**
	 * pullAction 0 replaces everything and 1 appends. refreshMap selects the messages shown and
	 * the refresh banner; showBottomMessage enables the end-of-list toast.
	 */
	protected void loadPosts(final int pullAction, final boolean refreshMap,
			final boolean showBottomMessage) {
		int refreshType = 1;
		String preIds = "";
		// Radius is taken from the map's current center to its top-left screen corner.
		distanceKm = getDistanceKm();
		if (pullAction == 0) {
			preIds = "";

		} else if (pullAction == 1) {

			refreshType = 0;

			if (posts.size() == 0)
				preIds = "";
			else {

				// Example: loaded ids 5 and 9 build "5,9,", and the trim below gives "5,9".
				for (VirtualHomePostInfo info : posts) {
					preIds += "" + info.getId() + ",";

				}

				if (preIds.length() > 1)
					preIds = preIds.substring(0, preIds.length() - 1);
			}
		}
		// Fixed fallback point used only while the map has reported no center.
		double mLat = 39.963175;
		double mLng = 116.400244;

		if (pos != null) {
			mLat = pos.latitude;
			mLng = pos.longitude;
		}
		// Requests up to 10 posts around the center. refreshType is 1 for a fresh load and 0 for
		// load-more.
		PostApi.getMapPostList("", homeId, preIds, -1, -1, mLat, mLng, 10,
				distanceKm, refreshType, new ApiCallback.ApiResultListener() {
					@Override
					public void onSuccess(Object input,
							JSONObject jsonObject) {

						dismissProgressDialog();
						dismissLoading();
						swipeRefreshLayout
								.finishRefresh();

						// Markers are cleared only on a fresh load; on load-more, refreshMarkers
						// below redraws them all from mapPosts.
						if (pullAction == 0) {
							posts.clear();
							marsPosts.clear();
							mapPosts.clear();
							clearMarkers();
						}

						JSONArray jsonArray = jsonObject
								.optJSONArray("list");
						int length = jsonArray.length();

						// An empty load-more ends here, so the page strip and markers stay as they
						// were.
						if (pullAction != 0
								&& length == 0) {
							if (showBottomMessage && mVisible)
								showToast("已经到底了");
							return;
						}

						VirtualHomePostInfo post;
						for (int i = 0; i < length; i++) {
							post = new VirtualHomePostInfo(
									jsonArray.optJSONObject(i));

							// When the published post comes back from the server, it goes to the
							// front with currentPosition 0 and addPost is consumed.
							if (addPost != null
									&& addPost.getId() == post.getId()) {
								post.setCurrentPosition(0);
								posts.add(0, post);
								addPost = null;
							} else {
								// currentPosition is the index the post takes in posts, and
								// highlightMarker matches markers by it.
								post.setCurrentPosition(posts.size());
								posts.add(post);
							}

							// 如果是火星
							if (StringUtil.isNotEmpty(post.getAddress())
									&& post.getAddress().contains("火星")) {
								marsPosts.add(post);
							} else {
								// Shifts longitude by under 0.00009 degrees so posts at the same
								// spot do not stack exactly.
								post.setLng(post.getLng()
										+ randomJitter());
								mapPosts.add(post);
							}
						}

						if (posts.size() >= 0) {
							numberList.clear();
							// Pages of ten: 23 posts give (22 / 10) + 1 = 3 pages, and 0 posts
							// give (-1 / 10) + 1 = 1, because integer division rounds toward zero.
							// The last page is flagged.
							int n = (posts.size() - 1) / 10 + 1;
							for (int i = 0; i < n; i++) {
								Energy energy = new Energy(null, 0, false, 0);
								energy.setNumber(i + 1);
								if (i == n - 1) {
									energy.setChange(true);
								} else {
									energy.setChange(false);
								}
								numberList.add(energy);
							}
							numberAdapter.notifyDataSetChanged();
						}

						// A published post missing from this response is still shown first.
						if (addPost != null) {
							posts.add(0, addPost);
							addPost = null;
						}
						adapter.setNewData(posts);

						// With no posts, the view returns to map mode with no markers and no list
						// toggle.
						if (posts.size() == 0) {
							locImg_Llayout.setEnabled(false);
							locImg.setImageResource(R.drawable.ic_map_loc_n);

							setMapMoving(false);
							setRefreshPending(false);
							setListMode(false);
							clearMarkers();
							markerOptions.clear();
							markers.clear();
							points.clear();

							// A fresh load shows the refresh banner, which message 4 hides 1.5 s
							// later; a map-driven load says the area is empty.
							if (refreshMap) {
								if (pullAction == 0) {
									setRefreshTextVisible(true);
									handler.sendEmptyMessageDelayed(4,
											1500);
								} else {
									if (showBottomMessage)
										showToast("已经到底了");
								}
							} else {
								if (mVisible)
									showToast("该区域没有找到内容");
							}
						} else {

							if (posts.size() > 0) {
								locImg.setImageResource(R.drawable.ic_map_loc);
								locImg_Llayout.setEnabled(true);
							}

							if (refreshMap && pullAction == 0) {
								setRefreshTextVisible(true);
								handler.sendEmptyMessageDelayed(4,
										1500);
							}
							// Always redraws markers for the whole of mapPosts, not only the new
							// page.
							refreshMarkers();

						}
					}

					// On failure the lists keep their previous contents; only the spinners stop.
					@Override
					public void onFailure(Object input, String message) {
						dismissProgressDialog();
						dismissLoading();
						swipeRefreshLayout
								.finishRefresh();
					}
				});

	}

	/**
	 * isMoveMap and isRefresh are read by the scheduler thread through the two getters below.
	 */
	private void setMapMoving(boolean mapMoving) {
		isMoveMap = mapMoving;
	}

	private void setRefreshPending(boolean refreshPending) {
		isRefresh = refreshPending;
	}

	public boolean isMapMoving() {
		return isMoveMap;
	}

	public boolean isRefreshPending() {
		return isRefresh;
	}

	/**
	 * A member is someone who has joined and is not blocked.
	 */
	public boolean isHomeMember() {

		boolean haslogined = GroupSettingsManager.getInstance().isJoined();
		boolean block = GroupSettingsManager.getInstance().isBlocked();
		if (haslogined && !block)
			return true;
		else
			return false;
	}

	/**
	 * Action ids: 0 profile, 2 save toggle, 3 like toggle, 4 detail, 5 dislike toggle, 6 hide
	 * after confirmation. Every action requires membership; a non-member instead gets the join
	 * flow.
	 */
	@Override
	public void onItemAction(int actionId,final int position) {
		// Guards against positions past posts while the adapter shows a shorter list.
		if (posts.size() -1 < position)
			return;
		final VirtualHomePostInfo currentPost = (VirtualHomePostInfo) adapter.getItem(position);
		this.currentPost = currentPost;
		if (this.currentPost != null && ensureJoined()) {
			switch (actionId) {
				case 0: {
					ActivityNavigator.toMemberProfile(activity,currentPost
							.getMember().getAid(), homeId);
				}
				break;
				case 2: {
					if (!currentPost.isSaveFlag()) {
						saveFavorite(currentPost.getId(), position);
					} else {
						cancelSave(currentPost.getId(), position);
					}
				}
				break;
				case 3: {
					// Like and dislike exclude each other: each is refused with a toast while the
					// other is set.
					if (this.currentPost.isDuiFlag()) {
						showToast("你已经踩过");
					} else {
						if (!this.currentPost.isLikeFlag()) {
							addLike(this.currentPost.getId(),
									1, position);
						} else {
							cancelLike(this.currentPost.getId(), position);
						}
					}

				}
				break;
				case 4: {
					ActivityNavigator.openPostDetail(activity, currentPost.getId(),
							homeId, creatorAid, currentPost.getHomeId(),
							 0, 1, position, AppConfig.POST_SOURCE, true, 1000);
				}
				break;
				case 5: {
					if (this.currentPost.isLikeFlag()) {
						showToast("你已经赞过");
					} else {
						if (!this.currentPost.isDuiFlag()) {
							addDui(this.currentPost.getId(), position);
						} else {
							removeDui(this.currentPost.getId(), position);
						}
					}

				}
				break;
				case 6: {
					final PostActionDialog dialog = new PostActionDialog(
							activity);
					dialog.setOnActionListener(new PostActionDialog.OnActionListener() {
						@Override
						public void onCancel() {

						}

						@Override
						public void onConfirm() {
							// Drops the post from posts and from whichever of marsPosts or
							// mapPosts holds it, along with its marker, then sends the server
							// call.
							if (posts.contains(currentPost))
								posts.remove(currentPost);

							if (StringUtil.isNotEmpty(currentPost.getAddress())
									&& currentPost.getAddress().contains("火星")) {
								if (marsPosts.size() > 0) {
									if (marsPosts.contains(currentPost))
										marsPosts.remove(currentPost);
									// 移除该条Mars内容
									updateMarsView();
									mapMarsView
											.setTabLayoutSelectTab(position);
								}
							} else {
								if (mapPosts.contains(currentPost))
									mapPosts.remove(currentPost);
								removeMarkerOf(currentPost.getId());
							}
							adapter.notifyItemRemoved(position);
							joinHome(HomeMapViewFragment.this.currentPost.getId());
						}
					});
					dialog.show();

				}
				break;
				default:
				break;
			}
		}
	}

	/**
	 * Sends duiPost with flag 1 for the post, showing the loading dialog until either result
	 * arrives.
	 */
	private void joinHome(final long postId) {
		showLoading();
		PostApi.duiPost(homeId, postId, 1,
				new ApiCallback.ApiResultListener() {
					@Override
					public void onSuccess(Object input,
							JSONObject jsonObject) {
						dismissLoading();
					}

					@Override
					public void onFailure(
							Object input, String message) {
						dismissLoading();
						showToast(message);
					}
				});
	}

	/**
	 * List mode shows the list panel and hides the map menu and center pin; map mode does the
	 * reverse. Either way the strip closes.
	 */
	private void setListMode(boolean listMode) {
		if (null == mapView || null == recyclerView)
			return;

		isList = listMode;
		dismissLoading();
		if (isList) {
			linearLayout.setVisibility(View.VISIBLE);
			linearLayout_refresh.setVisibility(View.GONE);
			locationImg.setVisibility(View.GONE);
		} else {
			linearLayout.setVisibility(View.GONE);
			linearLayout_refresh.setVisibility(View.VISIBLE);
			locationImg.setVisibility(View.VISIBLE);
		}
		if (recyclerView_bottom.getVisibility() == View.VISIBLE)
			showPostList(false);
	}

	private void stopSpringView() {
		if (swipeRefreshLayout != null)
			swipeRefreshLayout
					.startRefresh();
	}

	/**
	 * Opening the strip hides every other overlay; closing it also shrinks any enlarged marker.
	 */
	private void showPostList(boolean show) {
		if (show) {
			recyclerView_bottom.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);
			linearLayout_refresh.setVisibility(View.GONE);
			locationImg.setVisibility(View.GONE);
			ll_rightTop.setVisibility(View.GONE);
		} else {
			highlightMarker(-1, selectedIndex);
			recyclerView_bottom.setVisibility(View.GONE);
			linearLayout_refresh.setVisibility(View.VISIBLE);
			locationImg.setVisibility(View.VISIBLE);
			ll_rightTop.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The post is captured at call time, so the callback updates that post even if currentPost
	 * changes before the reply.
	 */
	private void addLike(final long postId, int commendFlag, final int position) {
		final VirtualHomePostInfo post = currentPost;
		PostApi.likePost(homeId, postId, commendFlag,
				new ApiCallback.ApiResultListener() {
					@Override
					public void onSuccess(Object input,
							JSONObject jsonObject) {
						post.setLikeFlag(true);
						post.setLikeCount(post
								.getLikeCount() + 1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("newPost", post);
						// The "newPost" bundle is passed as a payload so the adapter can rebind
						// just that row.
						adapter.notifyItemChanged(position, bundle);
					}

					@Override
					public void onFailure(Object input, String message) {
						showToast(message);
					}
				});
	}

	private void cancelLike(final long postId, final int position) {
		final VirtualHomePostInfo post = currentPost;
		PostApi.cancelLikePost(homeId, postId,
				new ApiCallback.ApiResultListener() {
					@Override
					public void onSuccess(Object input,
							JSONObject jsonObject) {
						post.setLikeFlag(false);
						// Counts never drop below 0: a count of 0 stays 0 on cancel.
						if (post.getLikeCount() < 1)
							post.setLikeCount(0);
						else
							post.setLikeCount(post
									.getLikeCount() - 1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("newPost", post);
						adapter.notifyItemChanged(position, bundle);
					}

					@Override
					public void onFailure(Object input, String message) {
						dismissProgressDialog();
						showToast(message);
					}
				});
	}

	private void addDui(final long postId, final int position) {
		final VirtualHomePostInfo post = currentPost;
		PostApi.duiPost(homeId, postId, 1,
				new ApiCallback.ApiResultListener() {
					@Override
					public void onSuccess(Object input,
							JSONObject jsonObject) {

						post.setDuiFlag(true);
						post.setDuiCount(post.getDuiCount() + 1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("newPost", post);
						adapter.notifyItemChanged(position, bundle);
					}

					@Override
					public void onFailure(
							Object input, String message) {
						dismissProgressDialog();
						showToast(message);
					}
				});
	}

	private void removeDui(final long postId, final int position) {
		final VirtualHomePostInfo post = currentPost;
		PostApi.cancelDuiPost(homeId, postId,
				new ApiCallback.ApiResultListener() {
					@Override
					public void onSuccess(Object input,
							JSONObject jsonObject) {
						post.setDuiFlag(false);
						if (post.getDuiCount() < 1)
							post.setDuiCount(0);
						else
							post.setDuiCount(post
									.getDuiCount() - 1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("newPost", post);
						adapter.notifyItemChanged(position, bundle);
					}

					@Override
					public void onFailure(Object input, String message) {
						dismissProgressDialog();
						showToast(message);
					}
				});
	}

	private void cancelSave(final long postId, final int position) {
		final VirtualHomePostInfo post = currentPost;
		PostApi.cancelSavePost(postId,
				new ApiCallback.ApiResultListener() {
					@Override
					public void onSuccess(Object input,
							JSONObject jsonObject) {
						post.setSaveFlag(false);
						if (post.getSaveCount() < 1)
							post.setSaveCount(0);
						else
							post.setSaveCount(post
									.getSaveCount() - 1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("newPost", post);
						adapter.notifyItemChanged(position, bundle);
					}

					@Override
					public void onFailure(Object input, String message) {
						showToast(message);
					}
				});
	}

	private void saveFavorite(final long postId, final int position) {
		final VirtualHomePostInfo post = currentPost;
		PostApi.savePost(postId,
				new ApiCallback.ApiResultListener() {
					@Override
					public void onSuccess(Object input,
							JSONObject jsonObject) {
						post.setSaveFlag(true);
						post.setSaveCount(post.getSaveCount() + 1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("newPost", post);
						adapter.notifyItemChanged(position, bundle);
					}

					@Override
					public void onFailure(Object input, String message) {
						showToast(message);
					}
				});

	}

	/**
	 * Returns false for non-members after opening the join flow, so the caller skips the action.
	 */
	private boolean ensureJoined() {
		boolean isJoined = isHomeMember();
		if (!isJoined)
			requestJoin();
		return isJoined;
	}

	/**
	 * On a successful join, broadcasts a list update, stores the new membership, and posts the
	 * title refresh that onEventMainThread uses to re-check the publish button.
	 */
	private void requestJoin() {
		HomeApplyPresenter.applyJoin((AbsBaseFragmentActivity) activity, homeInfo, true,
				false, new HomeApplyPresenter.ApplyCallback() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onSuccess(VirtualHomeInfo info) {
						eventBus
								.post(new Intent(
										"com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
						GroupSettingsManager.getInstance()
								.setHomePerson(info.getHomePerson());
						HomeListMsgDisplayHelper.refreshDisplay();
						eventBus.post(new Intent(
								"HallIMListController_INTENT_REFRESH_TITLE_INFO"));
					}

					@Override
					public void onFailure(VirtualHomeInfo info) {

					}
				});
	}

	/**
	 * Applies the same role rule as updatePublishButton after a membership change.
	 */
	@Override
	public void onEventMainThread(Intent intent) {
		if (intent != null)
			if ("HallIMListController_INTENT_REFRESH_TITLE_INFO"
					.equals(intent.getAction())) {

				int level = GroupSettingsManager.getInstance().getRoleLevel();
				if (GroupSettingsManager.getInstance().isJoined() && level >= 1
						&& level <= 5)
					bt_publish.setVisibility(View.VISIBLE);
				else
					bt_publish.setVisibility(View.GONE);
			}
	}

	/**
	 * The map view must be told of lifecycle changes so it can resume and pause its rendering.
	 */
	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onLazyLoad(boolean firstLoad) {
		// Posts load once the location request started by initView reports a fix.
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_map_view_test;
	}

	protected void onVisibilityChanged(boolean visible) {

	}

	@Override
	protected void onInvisible() {
		dismissLoading();
	}

	@Override
	public void registerEventBus() {
		eventBus.register(this);
	}

	@Override
	public void unregisterEventBus() {
		eventBus.unregister(this);
	}

	/**
	 * Skips mapView.onDestroy only on MIUI below Lollipop. Clears the location host, stops the
	 * timer and drops queued handler messages so nothing runs after teardown.
	 */
	@Override
	public void onDestroy() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				|| OSUtils.getRomType() != OSUtils.ROM_TYPE.MIUI) {
			mapView.onDestroy();
		}
		bdLocationClient
				.setHost((LocationPermission.Host) null);
		baiduMap.setMyLocationEnabled(false);
		if (scheduler != null) {
			synchronized (scheduler) {
				if (!scheduler.isShutdown()) {
					scheduler.shutdown();
					scheduler = null;
				}
			}
		}

		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Fires once when the list has reached its top after scrollListTo asked for it.
	 */
	private void checkScrollTop() {
		if (recyclerView != null
				&& (!recyclerView.canScrollVertically(-1)) && scrollTop) {
			scrollTop = false;
			stopSpringView();
		}
	}

	/**
	 * Holds the fragment weakly so queued messages do not keep it alive; a message that arrives
	 * after it is collected is ignored.
	 */
	private static class MapHandler extends Handler {
		private final WeakReference<HomeMapViewFragment> fragmentRef;

		private MapHandler(HomeMapViewFragment fragment) {
			fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HomeMapViewFragment fragment = fragmentRef.get();
			if (fragment != null) {
				switch (msg.what) {
					// Message 2 is one 10 ms tick. The moving countdown switches to list mode
					// after about 201 ticks (over 2000 ms); a refresh loads once the wait passes
					// mapMoveTimeout, e.g. after 101 ticks when it is 1000.
					case 2:
						if (fragment.isMapMoving()) {
							loadWaitTime += 10L;
							if (loadWaitTime > 2000L) {
								fragment.setMapMoving(false);
								fragment.setListMode(true);
							}
						}

						if (fragment.isRefreshPending()) {
							refreshWaitTime += 10L;
							if (refreshWaitTime > mapMoveTimeout) {
								fragment
										.setRefreshPending(false);
								fragment.loadPosts(0, false,
										true);
							}
						}
					break;
					// Message 3 marks the start of marker drawing: it shows the loading dialog
					// unless in list mode and restarts the 2 s countdown.
					case 3:
						if (!fragment.isList)
							fragment.showLoading();
						loadWaitTime = 0L;
						fragment.setMapMoving(true);
						break;
					// Message 4 hides the refresh banner, sent 1.5 s after a fresh load.
					case 4:
						fragment.setRefreshTextVisible(false);
						break;
				}
			}
		}
	}

	private int columnCount;
	private int rowCount;

	/**
	 * Example: a center 3500 m from the top-left screen point gives 3.5 km. With no center yet the
	 * result is -1.
	 */
	private double getDistanceKm() {
		double distanceKm = -1.0;
		if (null != pos) {
			LatLng ll1 = pos;
			Point point2 = new Point();
			point2.x = 0;
			point2.y = 0;
			LatLng ll2 = baiduMap
					.getProjection().fromScreenLocation(
							point2);
			distanceKm = DistanceUtil.getDistance(ll1, ll2) / 1000.0D;
		}
		return distanceKm;
	}

	/**
	 * Returns a value in [0, 0.00009) from a new Random on each call.
	 */
	private double randomJitter() {
		double mJitter = 0.00009D;
		Random random = new Random();
		double v = random.nextDouble();
		return mJitter * v;
	}

	/**
	 * Removes every overlay from the map, not only the post markers, and empties the local marker
	 * lists.
	 */
	public void clearMarkers() {
		baiduMap.clear();
		markers.clear();
		markerOptions.clear();
		points.clear();
	}

	/**
	 * Creates the timer once. The task only posts message 2, and only while a refresh is pending
	 * or the map is moving, so all UI work stays on the main thread.
	 */
	private ScheduledExecutorService getScheduler() {
		if (scheduler == null) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {

					if (isRefreshPending() || isMapMoving()) {

						handler.sendEmptyMessage(2);
					}
				}
			};
			// Daemon threads do not keep the process alive.
			ThreadFactory factory = new ThreadFactoryBuilder().setNameFormat(
					"post-pool-%d").setDaemon(true)
					.build();
			scheduler = new ScheduledThreadPoolExecutor(1, factory);
			synchronized (scheduler) {
				scheduler.scheduleAtFixedRate(task, 0L, 10L,
						TimeUnit.MILLISECONDS);
			}
		}
		return scheduler;
	}

	private void startRefreshTimer() {
		getScheduler();
	}

	/**
	 * Reads the limits and zoom from the map, since the status listeners only track zoom after a
	 * change.
	 */
	private float updateZoomLimits() {

		maxZoom = baiduMap.getMaxZoomLevel();
		minZoom = baiduMap.getMinZoomLevel();
		currentZoom = baiduMap.getMapStatus().zoom;
		return currentZoom;
	}

	/**
	 * Every click first clears the marker highlight, closes the strip and puts the full-width list
	 * back on posts.
	 */
	@Override
	public void onClick(View v) {
		highlightMarker(-1, selectedIndex);
		recyclerView_bottom.setVisibility(View.GONE);
		adapter.setNarrowLayout(false);
		adapter.setNewData(posts);
		switch (v.getId()) {
			case R.id.addImg: {
				ActivityNavigator.toPublishPost(activity, homeId,
						1, 0, "", "", true,
						1001);
			}
			break;
			// Text opens the publisher directly; audio and video first ask for permissions, and
			// handlePermissionResult opens them according to isAddType.
			case R.id.bt_public: {
				Analytics.getInstance().onEvent("clk_home_post_publish");
				showPostList(false);

				String[] items = new String[] {"图文", "语音", "视频"};
				final ListDialog actionSheet = new ListDialog(activity, items, false);

				actionSheet
						.setOnSheetItemClickListener(new ListDialog.ItemClickListener() {
							@Override
							public void onItemClick(BaseAdapter input,
										  int position) {
								switch (position) {
									case 0: {
										isAddType = 0;
										ActivityNavigator.toPublishPost(activity,
												homeId,
												2, 0,
												"", "", true,
												1001);
										Analytics.getInstance().onEvent(
												"clk_home_post_pictxt");
									}
									break;
									case 1: {
										isAddType = 1;
										requestPermissions(new IPermissionEnum.PERMISSION[] {
												IPermissionEnum.PERMISSION.RECORD_AUDIO,
												IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
									}
									break;
									case 2: {
										isAddType = 2;
										requestPermissions(new IPermissionEnum.PERMISSION[] {
												IPermissionEnum.PERMISSION.RECORD_AUDIO,
												IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE,
												IPermissionEnum.PERMISSION.CAMERA});
									}
									break;
									default:
									break;
								}
							}
						});
				actionSheet.showSheet();
			}
			break;
			// Toggles list mode and cancels any pending timed load or list countdown.
			case R.id.locLl: {
				setMapMoving(false);
				setRefreshPending(false);
				setListMode(!isList);
			}
			break;
			// Reloads from scratch and scrolls the list to the top; messages differ by whether
			// list mode is on.
			case R.id.refreshLl: {
				scrollListTo(0, true, true);
				loadPosts(0, isList, true);
			}
			break;
			case R.id.plusLl: {

				// Zooms in one step while below the limit; at the limit it disables the button and
				// returns early.
				if (updateZoomLimits() < maxZoom) {
					plusImg.setImageResource(R.drawable.ic_map_plus);
					baiduMap.animateMapStatus(MapStatusUpdateFactory
							.zoomIn());
				} else {
					plus_Llayout.setEnabled(false);
					plusImg.setImageResource(R.drawable.ic_map_plus_n);
					return;
				}
			}
			break;
			case R.id.minusLl: {
				if (updateZoomLimits() > minZoom) {
					minusImg.setImageResource(R.drawable.ic_map_minus);
					baiduMap.animateMapStatus(MapStatusUpdateFactory
							.zoomOut());
				} else {
					minus_Llayout.setEnabled(false);
					minusImg.setImageResource(R.drawable.ic_map_minus_n);
					return;
				}
			}
			break;
			case R.id.locationLl: {
				startLocation();
			}
			break;
			default:
			break;
		}

	}

	/**
	 * Shows the dialog only while visible and the activity is not finishing. The first call
	 * creates a non-cancelable dialog, and later calls reuse it.
	 */
	@Override
	public void showLoading() {
		if (mVisible && (activity == null || !activity.isFinishing())) {
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog2(activity);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			} else if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 1001 returns from a publisher and 1000 from a post detail; results with no data are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			switch (requestCode) {
			case 1001:
				addPost = (VirtualHomePostInfo) data
						.getSerializableExtra("postInfo");

				double mLat = addPost.getLat();
				double mlng = addPost.getLng();
				// A post without location (-180) is put at the top of the list and marked without
				// reloading; one with a location moves the map there and reloads.
				if (mLat == -180 || mlng == -180) {
					scrollListTo(0, false, false);
					posts.add(0, addPost);
					if (posts.size() == 1)
						adapter.notifyDataSetChanged();
					else if (posts.size() > 1) {
						adapter.notifyItemInserted(0);
						adapter.notifyItemChanged(1);
					}

					VirtualHomePostInfo newPost = addPost;
					addPost = null;
					int size = posts.size();

					// Marker index is the post's last list index, and a marker is added only while
					// the count stays within markerCapacity, e.g. 20 for a 5 x 4 grid.
					if (size <= markerCapacity) {
						addMarker(newPost, size - 1);
					}
				} else {
					// Clears the list and markers, moves to the post's point, and arms an
					// immediate reload; addPost is kept so that reload puts the post first.
					LatLng ll = new LatLng(mLat, mlng);
					setListMode(false);
					posts.clear();
					adapter.notifyDataSetChanged();
					clearMarkers();
					locImg_Llayout.setEnabled(false);
					locImg.setImageResource(R.drawable.ic_map_loc_n);

					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(ll).zoom(currentZoom);
					baiduMap.setMapStatus(MapStatusUpdateFactory
							.newMapStatus(builder.build()));

					mapMoveTimeout = 0;
					isRefresh = true;
					refreshWaitTime = 0L;
				}
				break;
			// Result from post detail. pos is the list index the detail was opened with, or -1. A
			// deletion removes that index from posts and the post's entry from markerOptions and
			// markers; a change
			// replaces the post in place.
			case 1000:

				VirtualHomePostInfo info = (VirtualHomePostInfo) data
						.getSerializableExtra("info");
				Boolean isDelete = data
						.getBooleanExtra("isDelete", false);
				Boolean isChange = data
						.getBooleanExtra("isChange", false);
				int pos = data.getIntExtra("pos", -1);
				// When pos is -1, or info is missing, the list just scrolls to the top.
				if (info != null && adapter != null && posts != null
						&& posts.size() > pos) {
					if (pos > -1) {
						if (isDelete) {
							if (posts.size() > pos) {
								posts.remove(pos);
								adapter.notifyItemRemoved(pos);
							}

							// Once the last post is deleted, the view returns to map mode with the
							// list toggle disabled.
							if (posts.size() == 0) {
								locImg_Llayout.setEnabled(false);
								locImg.setImageResource(R.drawable.ic_map_loc_n);
								setListMode(false);
							}
							removeMarkerOf(info.getId());

						} else if (isChange) {

							Bundle bundle = new Bundle();
							bundle.putSerializable("newPost", info);

							// Swaps in the returned post and rebinds that row with it as the
							// payload.
							posts.remove(pos);
							posts.add(pos, info);
							adapter.notifyItemChanged(pos, bundle);
						}
					} else {
						scrollListTo(0, true, true);
					}

				} else {
					scrollListTo(0, true, true);
				}

				break;
			}
		}

	}

	/**
	 * On a grant, opens the audio or video publisher chosen earlier; isAddType 0 needs no
	 * permission and opens nothing here.
	 */
	@Override
	public boolean handlePermissionResult(int requestCode,
			IPermissionEnum.PERMISSION[] permissions, final boolean[] grantResults) {

		if (!mVisible)
			super.handlePermissionResult(requestCode, permissions,
					grantResults);
		if (hasPermissions(grantResults)) {

			if (isAddType == 1) {
				Analytics.getInstance()
						.onEvent("clk_home_post_audio");
				ActivityNavigator.toPublishAudio(activity, homeId, 2,
						true, 1001);
			} else if (isAddType == 2) {
				Analytics.getInstance()
						.onEvent("clk_home_post_video");
				ActivityNavigator.toPublishVideo(activity, homeId, 2,
						1080, 960, true, 1001);
			}

		} else {
			// On a denial, clears the location request, shows the permission hint and arms a
			// reload around the current map center.
			dismissProgressDialog();
			locating = false;
			showToast("未获取定位权限，通过设置-应用权限可开启位置定位");
			isRefresh = true;
			refreshWaitTime = 0;
		}

		return super.handlePermissionResult(requestCode, permissions,
				grantResults);
	}

}
