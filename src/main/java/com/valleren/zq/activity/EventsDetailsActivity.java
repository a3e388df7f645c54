/*
 * Shows one event, fetched by id, as a header of event info above a comment list in a single
 * RecyclerView. It lets the user enroll, collect, comment, consult, call, navigate or add the
 * event to the system calendar. The id arrives in the launch bundle. loadEventDetail fetches the
 * event, replaces the shared event field, rebinds the header and then reloads the first comment
 * page. Enrolling, commenting and pull-to-refresh all end in loadEventDetail again, while
 * collecting only flips the local flag and label. The bottom action bar is hidden whenever the
 * keyboard seems to take more than 200 pixels.
 */
package com.valleren.zq.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.adapter.EventApplyMemberAdapter;
import com.valleren.zq.adapter.EventCommentAdapter;
import com.valleren.zq.model.Event;
import com.valleren.zq.model.EventComment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class EventsDetailsActivity extends AbsBaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout container;
	private Topbar topbar;
	private RecyclerView recyclerView;
	private SpringView springView;
	private LinearLayout bottomLayout;
	private LinearLayout consultLayout, collectLayout;
	private TextView collectText;
	private LinearLayout applyLayout;
	private TextView applyText;
	private View headerView;
	private EventCommentAdapter commentAdapter;
	private LinearLayoutManager memberLayoutManager;
	private EventApplyMemberAdapter memberAdapter;
	private ImageView coverImage;
	private TextView titleText, joinCountLabel, expensesText, startTimeText, positionText;
	private TextView remindButton, navigationButton;
	private TextView callButton;
	private RecyclerView joinMemberList;
	private TextView commentCountText;
	private CircleImg commentLogo;
	private EditText commentInput;

	/**
	 * Handed to commentAdapter at construction; loadComments clears or appends to this same list
	 * and then notifies the adapter.
	 */
	private ArrayList<EventComment> comments = new ArrayList<EventComment>();
	/**
	 * Taken from event.getJoinList() in bindJoinMembers; stays null until an event with a join
	 * list has been bound.
	 */
	private ArrayList<CloudContact> joinMembers;
	/**
	 * Stays 0 when there is no bundle or no "eventId" key. getEvent, joinEvent and saveEvent send
	 * this field, while the comment calls send event.getId() instead.
	 */
	private long eventId = 0;
	/**
	 * Placeholder with id 0, so field reads never hit null before loading; replaced whole on each
	 * successful fetch, and in applyEvent also by the event the server returns.
	 */
	private Event event = new Event();

	/**
	 * Business type sent with both the comment list request and the comment send request.
	 */
	private long bizType = 10006;
	// 评论
	private String lastCommentIds = "";

	private LinearLayout positionLayout;
	private View linePositionView;
	private TextView phoneText;
	private TextView contentText;
	private LinearLayout contentLayout;
	private TextView joinCountText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_events_details;
	}

	@Override
	protected void initParams(Bundle bundle) {
		if (bundle != null) {
			eventId = bundle.getLong("eventId", eventId);
		}
	}

	/**
	 * Wires the top bar, bottom bar, pull-to-refresh and comment list, then builds the header and
	 * starts the first load. initHeaderView must run after commentAdapter exists, because it adds
	 * its header to that adapter.
	 */
	@Override
	protected void initViews(View contentView) {
		container = (RelativeLayout) findView(R.id.rl_container);
		topbar = (Topbar) findView(R.id.topbar);
		topbar.setSectionsVisible(true, false, true);
		topbar.setTitle("活动");
		topbar.setRightText("分享", 4);

		recyclerView = (RecyclerView) findView(R.id.recyclerView);
		springView = (SpringView) findView(R.id.springView);
		bottomLayout = (LinearLayout) findView(R.id.ll_bottom);

		consultLayout = (LinearLayout) findView(R.id.ll_zx);
		collectLayout = (LinearLayout) findView(R.id.ll_sc);
		collectText = (TextView) findView(R.id.tv_collect);

		applyLayout = (LinearLayout) findView(R.id.ll_bm);
		applyText = (TextView) findView(R.id.tv_apply);

		consultLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		applyLayout.setOnClickListener(this);

		springView.setType(SpringView.Type.FOLLOW);
		// Pull down reloads the whole event, and through it the first comment page; pull up
		// appends more comments.
		springView.setListener(new SpringView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadEventDetail();
			}

			@Override
			public void onLoadMore() {
				// true makes loadComments send the ids already shown and append the result instead
				// of replacing the list.
				loadComments(true);
			}
		});
		springView.setHeader(new DefaultHeader(context));
		springView.setFooter(new DefaultFooter(context));

		commentAdapter = new EventCommentAdapter(context, comments);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(commentAdapter);
		commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

			}
		});

		// 监听软键盘状态
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The keyboard height is estimated as root view height minus visible frame height;
				// e.g. a 1920 root with a 1100 visible frame gives 820, above 200, so the bar is
				// hidden.
				Rect r = new Rect();
				container.getWindowVisibleDisplayFrame(r);
				int screenHeight = container.getRootView().getHeight();
				int keyHeight = screenHeight - r.height();

				if (keyHeight > 200) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					// Layout passes fire often, and each one with a small difference posts another
					// show of the bar 150 ms later.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							bottomLayout.setVisibility(View.VISIBLE);

						}
					}, 150);
				}

			}
		});

		// bindEventInfo, run from the load callback, writes into the header views created here.
		initHeaderView();
		loadEventDetail();
	}

	/**
	 * Inflates the header with the RecyclerView's parent for layout params but without attaching
	 * it, then adds it as the comment adapter's header so it scrolls with the comments. The member
	 * strip gets a horizontal layout manager here, but its adapter only in bindJoinMembers.
	 */
	private void initHeaderView() {
		headerView = getLayoutInflater().inflate(R.layout.header_events_deatils, (ViewGroup) recyclerView.getParent(), false);
		coverImage = (ImageView) headerView.findViewById(R.id.iv_cover);
		titleText = (TextView) headerView.findViewById(R.id.tv_title);
		joinCountLabel = (TextView) headerView.findViewById(R.id.tv_baoming);
		expensesText = (TextView) headerView.findViewById(R.id.tv_expenses);
		startTimeText = (TextView) headerView.findViewById(R.id.startTimeTxt);
		remindButton = (TextView) headerView.findViewById(R.id.tv_remind);
		positionText = (TextView) headerView.findViewById(R.id.tv_position);
		positionLayout = (LinearLayout) headerView.findViewById(R.id.ll_position);
		linePositionView = (View) headerView.findViewById(R.id.line_position);
		navigationButton = (TextView) headerView.findViewById(R.id.tv_navigation);
		phoneText = (TextView) headerView.findViewById(R.id.tv_phone);
		callButton = (TextView) headerView.findViewById(R.id.tv_call);

		contentText = (TextView) headerView.findViewById(R.id.tv_content);
		contentLayout = (LinearLayout) headerView.findViewById(R.id.ll_content);
		joinCountText = (TextView) headerView.findViewById(R.id.tv_baoming_2);
		joinMemberList = (RecyclerView) headerView.findViewById(R.id.rl_baoming);
		commentCountText = (TextView) headerView.findViewById(R.id.tv_commnet_count);
		commentLogo = (CircleImg) headerView.findViewById(R.id.iv_commnet_logo);
		commentInput = (EditText) headerView.findViewById(R.id.et_comment);

		remindButton.setOnClickListener(this);
		navigationButton.setOnClickListener(this);
		callButton.setOnClickListener(this);

		memberLayoutManager = new LinearLayoutManager(context);
		memberLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		joinMemberList.setLayoutManager(memberLayoutManager);
		commentAdapter.addHeaderView(headerView);

		// The comment row shows the signed-in account's avatar.
		ImageLoader.getInstance().display(context, commentLogo, BaseApplication.getInstance().getAccountLogo());
		commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int arg1, KeyEvent event) {
				// Accepts the IME send action or a hardware Enter key; the KeyEvent is null for
				// IME actions, hence the null check.
				if (arg1 == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
					}

					// Blank input is ignored but still consumes the action. sendComment reads the
					// field while building its request, so clearing it right after does not affect
					// what is sent.
					if (StringUtil.isNotEmpty(commentInput.getText().toString())) {
						sendComment();
						commentInput.setText("");
					}

					return true;
				}

				return false;
			}
		});

		// With the placeholder event this binds nothing; the real binding happens in the
		// loadEventDetail callback.
		bindEventInfo();

	}

	/**
	 * Copies the loaded event into the header and bottom-bar views, then refreshes the member
	 * strip.
	 */
	private void bindEventInfo() {
		// The event starts as an empty Event with id 0. Nothing is bound until loadEventDetail has
		// replaced it, including the first call from initHeaderView.
		if (event != null && event.getId() > 0) {
			if (StringUtil.isNotEmpty(event.getLogo())) {
				coverImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().display(context, coverImage, event.getLogo());
			} else {
				coverImage.setVisibility(View.GONE);
			}

			titleText.setText(event.getTitle());
			joinCountLabel.setText("报名：" + event.getJoinCount());
			joinCountText.setText(event.getJoinCount() + "");
			// A positive average shows as a minimum price, e.g. 50 gives "￥50起"; zero or less
			// falls back to getPayTypeStr().
			expensesText.setText(event.getAverage() > 0 ? "￥" + event.getAverage() + "起" : event.getPayTypeStr());
			// getStartTime is taken as epoch milliseconds by new Date.
			startTimeText.setText(DateUtil.format(new Date(event.getStartTime()), "yyyy年MM月dd日 HH:mm") + "开始");

			// Online type 1 shows a fixed label and hides the address row and its divider; any
			// other value shows the address.
			if (event.getOnlineType() == 1) {
				positionText.setText("线上活动");
				positionLayout.setVisibility(View.GONE);
				linePositionView.setVisibility(View.GONE);
			} else {
				positionText.setText(event.getAddress());
				positionLayout.setVisibility(View.VISIBLE);
				linePositionView.setVisibility(View.VISIBLE);
			}
			phoneText.setText(event.getMobile());
			contentText.setText(event.getContent());
			contentLayout.setVisibility(StringUtil.isEmpty(event.getContent()) ? View.GONE : View.VISIBLE);
			commentCountText.setText(event.getCommentCount() + "");
			collectText.setText(event.isSaveFlag() ? "已收藏" : "收藏");
			applyText.setText(event.isJoinFlag() ? "已报名" : "我要报名");
			bindJoinMembers();
		}
	}

	/**
	 * Reads data.list of a response into EventComment objects. Returns an empty list when ok is
	 * false (after showing msg) or the list is absent or empty, and null when parsing throws,
	 * including ok true with no data object.
	 */
	private ArrayList<EventComment> parseComments(String respString) {
		ArrayList<EventComment> commentList = new ArrayList<EventComment>();
		try {
			JSONObject jo;
			jo = new JSONObject(respString);
			boolean ok = jo.optBoolean("ok");
			String message = jo.optString("msg");
			if (ok) {
				JSONArray array = jo.optJSONObject("data").optJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						EventComment comment = new EventComment(o);
						commentList.add(comment);
					}
				}
			} else {
				showToast(message);
			}
		} catch (Exception e) {
			commentList = null;
		}
		return commentList;
	}

	/**
	 * Creates the member adapter on first use and afterwards swaps the new list into it; a null
	 * join list leaves the previous members shown.
	 */
	private void bindJoinMembers() {
		if (event != null && event.getId() > 0) {
			if (event.getJoinList() != null) {
				joinMembers = event.getJoinList();
				if (memberAdapter != null) {
					memberAdapter.setMembers(joinMembers);
					memberAdapter.notifyDataSetChanged();
				} else {
					memberAdapter = new EventApplyMemberAdapter(context, joinMembers);
					memberAdapter.setOnMemberClickListener(new EventApplyMemberAdapter.OnMemberClickListener() {
						@Override
						public void onMemberClick(View v, int position) {
							if (joinMembers != null && position < joinMembers.size()) {
							}
						}
					});
					joinMemberList.setAdapter(memberAdapter);
				}
			}

		}
	}

	/**
	 * 加载评论数据
	 */
	private void loadComments(final boolean isAdd) {
		// For a refresh the id string stays empty; for load-more each id is prepended with a
		// comma, so ids 5, 6, 7 build "7,6,5," before StringUtil.removeTrailingComma is applied.
		lastCommentIds = "";
		if (isAdd && comments != null && comments.size() > 0) {
			lastCommentIds = "";
			for (int i = 0; i < comments.size(); i++) {
				lastCommentIds = comments.get(i).getId() + "," + lastCommentIds;
			}
			lastCommentIds = StringUtil.removeTrailingComma(lastCommentIds);
		}
		// Sends event.getId(), not eventId, so with the placeholder event this asks for id 0.
		GroupApi.getEventCommentList(event.getId(), bizType, lastCommentIds, new HttpCallback() {

			@Override
			public void onFailure(Object reqObj, HTTPException error) {
				dismissLoadingDialogIfShown();
				hideLoadingView();
				showToast(getString(R.string.net_error));
				springView.finishRefresh();
			}

			@Override
			public void onSuccess(Object reqObj, String object) {
				dismissLoadingDialogIfShown();
				hideLoadingView();
				// The refresh state is ended on both paths; failure shows the network error toast.
				springView.finishRefresh();
				try {

					JSONObject jo;
					jo = new JSONObject(object);
					String message = jo.optString("msg");
					boolean ok = jo.optBoolean("ok");
					int errcode = jo.optInt("code");

					JSONObject obo = jo.optJSONObject("data");

					if (ok) {
						// Reparses the raw response. A null result leaves the list untouched, yet
						// the adapter is still notified; for a refresh the list is cleared first,
						// so the new page replaces the old one.
						ArrayList<EventComment> parsed = parseComments(object);
						if (parsed != null) {
							if (!isAdd) {
								comments.clear();
							}
							comments.addAll(parsed);
						}
						commentAdapter.notifyDataSetChanged();
					} else {
						showToast(message);
						Log.e("TAG", "errorcode" + errcode + "msg" + message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Content URIs of the Android calendar provider for calendars, events and reminders.
	 */
	private static String calendarsUri = "content://com.android.calendar/calendars";
	private static String eventsUri = "content://com.android.calendar/events";
	private static String remindersUri = "content://com.android.calendar/reminders";

	/**
	 * Takes the last calendar row's _id and checks for an existing event whose exrule equals this
	 * event's id; if none, it inserts the event and a reminder. Storing the id in exrule is what
	 * makes repeat taps report "already added". Any exception, including a null cursor, is printed
	 * and swallowed, and both cursors are closed in finally.
	 */
	private void addToCalendar() {

		Cursor userCursor = null;
		Cursor eventCursor = null;
		try {
			userCursor = getContentResolver().query(Uri.parse(calendarsUri), null, null, null, null);

			if (userCursor.getCount() > 0) {
				userCursor.moveToLast();
				String calendarId = userCursor.getString(userCursor.getColumnIndex("_id"));
				eventCursor = getContentResolver().query(Uri.parse(eventsUri), new String[] { "exrule" }, "exrule=?",
						new String[] { event.getId() + "" }, null);
				if (eventCursor.getCount() > 0) {
					showToast("已添加过");
				} else {
					ContentValues values = new ContentValues();
					values.put("title", event.getTitle());
					values.put("description", event.getContent()); // 事件描述
					values.put("calendar_id", calendarId); // 添加到用户账号上
					System.out.println("calId: " + calendarId);
					values.put("eventLocation", event.getAddress()); // 事件的地点
					Calendar mCalendar = Calendar.getInstance();
					// 开始
					mCalendar.set(Calendar.HOUR_OF_DAY, 11);
					mCalendar.set(Calendar.MINUTE, 45);
					mCalendar.getTime().getTime();
					// 结束
					mCalendar.set(Calendar.HOUR_OF_DAY, 12);
					mCalendar.getTime().getTime();
					// Start and end come straight from the event's time fields, which the provider
					// reads as epoch milliseconds.
					values.put("dtstart", event.getStartTime()); // 事件的开始时间
					values.put("dtend", event.getEndTime()); // 事件的结束时间
					values.put("hasAlarm", 1); // 是否需要有提醒
					values.put("eventTimezone", "Asia/Shanghai");
					values.put("exrule", event.getId() + "");
					Uri newEvent = getContentResolver().insert(Uri.parse(eventsUri), values);
					// The insert returns the new row's URI; its last path segment is the event row
					// id the reminder must point to.
					long id = Long.parseLong(newEvent.getLastPathSegment());

					ContentValues reminders = new ContentValues();
					reminders.put("event_id", id);
					// The reminder fires 10 minutes before the start.
					reminders.put("minutes", 10);

					getContentResolver().insert(Uri.parse(remindersUri), reminders);

					showToast("加入提醒成功");
				}
			} else {
				showToast("没有账户，请先添加账户");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (userCursor != null) {
				userCursor.close();
			}
			if (eventCursor != null) {
				eventCursor.close();
			}
		}

	}

	/**
	 * Fetches by eventId. Only when ok is true and data is present is the event replaced, the
	 * header rebound and the first comment page requested; otherwise msg is shown. finishRefresh
	 * runs on failure and after the JSON handling on success.
	 */
	private void loadEventDetail() {
		GroupApi.getEvent(eventId, new HttpCallback() {
			@Override
			public void onFailure(Object reqObj, HTTPException error) {
				dismissLoadingDialogIfShown();
				hideLoadingView();
				showToast(getString(R.string.net_error));
				springView.finishRefresh();
			}

			@Override
			public void onSuccess(Object reqObj, String object) {
				dismissLoadingDialogIfShown();
				hideLoadingView();
				try {
					JSONObject jo = new JSONObject(object);
					String message = jo.optString("msg");
					boolean ok = jo.optBoolean("ok");
					int errcode = jo.optInt("code");
					JSONObject obo = jo.optJSONObject("data");
					if (ok && obo != null) {
						event = new Event(obo);
						bindEventInfo();
						loadComments(false);

					} else {
						showToast(message);
						Log.e("TAG", "errorcode" + errcode + "msg" + message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				springView.finishRefresh();

			}

		});

	}

	/**
	 * 1001 is the request code used when ll_bm opens EventApplyAct; its returned name, phone and
	 * email are submitted as the enrollment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:// 报名
				String name = data.getStringExtra("name");
				String phone = data.getStringExtra("phone");
				String email = data.getStringExtra("email");
				applyEvent(name, phone, email);
				break;
			}

		}
	}

	/**
	 * On success the join flag is flipped locally, but a data.event object in the response
	 * replaces the whole event, so its flag wins. The label is then updated, the success screen
	 * opened with the event, and the details reloaded.
	 */
	private void applyEvent(String name, String phone, String email) {
		this.showWaiting();
		GroupApi.joinEvent(eventId, name, phone, email, new HttpCallback() {

			@Override
			public void onFailure(Object reqObj, HTTPException error) {
				dismissLoadingDialogIfShown();
				hideLoadingView();
				showToast(getString(R.string.net_error));
			}

			@Override
			public void onSuccess(Object reqObj, String object) {
				dismissLoadingDialogIfShown();
				hideLoadingView();
				try {
					JSONObject jo = new JSONObject(object);
					String message = jo.optString("msg");
					boolean ok = jo.optBoolean("ok");
					int errcode = jo.optInt("code");
					JSONObject obo = jo.optJSONObject("data");
					if (ok) {
						event.setJoinFlag(!event.isJoinFlag());
						JSONObject eventObj = obo != null ? obo.optJSONObject("event") : null;
						if (eventObj != null) {
							event = new Event(eventObj);
						}
						applyText.setText(event.isJoinFlag() ? "已报名" : "我要报名");
						Intent intent = new Intent(context, EventApplySuccessAct.class);
						intent.putExtra("event", event);
						SystemSettingsJumper.startActivityWithContext(context, intent);
						loadEventDetail();
					} else {
						showToast(message);
						Log.e("TAG", "errorcode" + errcode + "msg" + message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * saveType comes from onClick: 1 when the event is not saved, 2 when it is. On success only
	 * the local flag and label change, with no reload, and a VariantHolder with count 112 is
	 * posted on the event bus.
	 */
	private void toggleCollect(final int saveType) {
		this.showWaiting();
		GroupApi.saveEvent(eventId, saveType, new HttpCallback() {

			@Override
			public void onFailure(Object reqObj, HTTPException error) {
				dismissLoadingDialogIfShown();
				hideLoadingView();
				showToast(getString(R.string.net_error));
			}

			@Override
			public void onSuccess(Object reqObj, String object) {
				dismissLoadingDialogIfShown();
				hideLoadingView();
				try {
					JSONObject jo = new JSONObject(object);
					String message = jo.optString("msg");
					boolean ok = jo.optBoolean("ok");
					int errcode = jo.optInt("code");
					if (ok) {
						event.setSaveFlag(!event.isSaveFlag());
						collectText.setText(event.isSaveFlag() ? "已收藏" : "收藏");

						VariantHolder holder = new VariantHolder();
						holder.setCount(112);
						eventBus.post(holder);

					} else {
						showToast(message);
						Log.e("TAG", "errorcode" + errcode + "msg" + message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * Sends the comment text with the event's id, aid and home id; success reloads the event,
	 * which refreshes the comment count and list.
	 */
	private void sendComment() {

		this.showWaiting();

		GroupApi.sendChatMessage(event.getId(), bizType, 0, event.getAid(), commentInput.getText().toString(), "", this.event.getHome_id(), new HttpCallback() {

			@Override
			public void onFailure(Object reqObj, HTTPException error) {
				dismissLoadingDialogIfShown();
				hideLoadingView();
				showToast(getString(R.string.net_error));
			}

			@Override
			public void onSuccess(Object reqObj, String respObj) {
				dismissLoadingDialogIfShown();
				hideLoadingView();
				try {
					JSONObject jo;
					jo = new JSONObject(respObj);
					String message = jo.optString("msg");
					boolean ok = jo.optBoolean("ok");
					int errcode = jo.optInt("code");
					JSONObject obo = jo.optJSONObject("data");
					if (ok) {
						loadEventDetail();
					} else {
						showToast(message);
						Log.e("TAG", "errorcode" + errcode + "msg" + message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Routes clicks from header buttons and bottom-bar items; every branch reads the current
	 * event, so before loading they act on the placeholder.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_remind:// 加入提醒
			// Requests calendar permission under code 2001; handlePermissionResult calls
			// addToCalendar only once it is granted.
			requestPermissions(2001, new IPermissionEnum.PERMISSION[] { IPermissionEnum.PERMISSION.CALENDAR });
			break;
		case R.id.tv_navigation: // 导航
			try {
				// Builds a geo URI from latitude, longitude and address; if no app handles it,
				// startActivity throws and the toast is shown.
				Uri uri = Uri.parse("geo:" + event.getLat() + "," + event.getLng() + "?q=" + event.getAddress());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				showToast("您未安装任何地图软件！");
			}
			break;
		case R.id.ll_zx:// 咨询
			// Consult, collect and enroll act only when isDeviceSupported returns false.
			if (!BaseApplication.getInstance().isDeviceSupported(context)) {
				ImIntents.openSingleChat(context, event.getSenderCloudContact().getAccountId(), event.getSenderCloudContact().getName());
			}
			break;
		case R.id.ll_sc:// 收藏
			if (!BaseApplication.getInstance().isDeviceSupported(context)) {
				toggleCollect(event.isSaveFlag() ? 2 : 1);
			}
			break;
		case R.id.tv_call:// 拨打电话
			// ACTION_DIAL opens the dialer with the number filled in; no call is placed.
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + event.getMobile()));
			phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phoneIntent);
			break;
		case R.id.ll_bm:// 报名
			if (!BaseApplication.getInstance().isDeviceSupported(context)) {
				// Joined users go to the proof screen with the event id; others open the
				// enrollment form for result 1001, finished in onActivityResult.
				if (event.isJoinFlag()) {
					Intent intent = new Intent(context, EventProofAct.class);
					intent.putExtra("eventId", event.getId());
					SystemSettingsJumper.startActivityWithContext(context, intent);
				} else {
					Intent intent = new Intent(context, EventApplyAct.class);
					intent.putExtra("event", event);
					SystemSettingsJumper.startActivityWithSlideAt(activity, intent, 1001);
				}
			}
			break;
		}
	}

	/**
	 * Returns true for every request code, but only 2001 triggers work.
	 */
	@Override
	public boolean handlePermissionResult(int versionCode, IPermissionEnum.PERMISSION[] permissions, boolean[] results) {
		switch (versionCode) {
		case 2001:
			if (checkPermissions(results)) {
				addToCalendar();
			}
			break;
		}
		return true;
	}
}
