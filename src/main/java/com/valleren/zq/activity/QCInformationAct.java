/*
 * Shows one virtual home's information screen: header, labels, a six-column member grid, per-user
 * settings, and the follow/unfollow button. initParams resolves homeInfo first; initViews then
 * draws it with refreshView and fetches members with loadMembers. Settings toggles, join, quit and
 * leader transfer each call HomeApi or GroupApi and, only on an accepted reply, change homeInfo in
 * place and redraw or broadcast it. The eventBus subscription is opened in initWidgetsAfter and
 * closed in onRelease, and incoming intents can swap homeInfo or trigger a member reload.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.DensityUtil;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.adapter.QJInformationPersonAdapter;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.util.HallListMsgDisplayHelper;
import com.valleren.zq.util.VirtualHomeImManager;
import com.valleren.zq.util.VirtualHomeUtils;
import com.valleren.zq.view.CircularLogoImage;
import com.valleren.zq.view.VillageJoinDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息主页面
 */
public class QCInformationAct extends AbsBaseFragmentActivity implements
		View.OnClickListener {

	private Topbar topbar;
	/**
	 * Home being displayed; reassigned by initParams and by event-bus intents, and mutated in
	 * place by the setting, join and quit callbacks, which then broadcast or redraw it.
	 */
	private VirtualHomeInfo homeInfo;

	/**************************************** Views *****************************************/
	private TextView titleView;
	private ImageView editView;
	private CircularLogoImage logoView;
	private TextView nameView;
	private TextView descView;
	private RecyclerView personList;
	private CusSettingBar fansSetting;
	private CusSettingBar guestSetting;
	private CusSettingBar qrCodeSetting;
	private LinearLayout settingLayout;
	private CusSettingBar searchSetting;
	private CusSettingBar topSetting;
	private CusSettingBar noticeSetting;
	private LinearLayout traceLayout;
	private CheckBox traceCheck;
	private CusSettingBar reportSetting;
	private CardView cancelCard;
	private TextView cancelText;
	private LinearLayout labelLayout;
	private CustomLabelLayout labelView;

	/**************************************** Params *****************************************/
	private QJInformationPersonAdapter personAdapter;
	/**
	 * Backing list handed to personAdapter in refreshAdapter; it is never reassigned, only cleared
	 * and refilled, so notifyDataSetChanged alone is enough to show new contents. On page 1 it may
	 * begin with synthetic tiles whose profile ids are -1 (invite) and -2 (remove).
	 */
	private ArrayList<VirtualHomeMember> members = new ArrayList<VirtualHomeMember>();
	/**
	 * Page sent to getHomeGuestList: 1 replaces the list, anything higher appends. It is only ever
	 * set back to 1 by the member-update event; nothing here increments it.
	 */
	private int memberPage = 1;
	private int pageSize = 101;

	/**
	 * Pins the IM session (2 is passed through unchanged). Only an ok reply stores flag 1, checks
	 * the bar and broadcasts the home; ok false toasts the server msg, and an unparseable body or
	 * HTTP failure toasts a network error. The loading dialog is dismissed first on every path.
	 */
	private void enableImTop() {
		showWaiting();
		HomeApi.topImSession(homeInfo.getId(), 2, new HttpCallback() {

			@Override
			public void onSuccess(Object paramObject, String paramString) {
				dismissLoadingDialogIfShown();
				try {
					JSONObject jsonObject = new JSONObject(paramString);
					boolean result = jsonObject.optBoolean("ok");
					String msg = jsonObject.optString("msg");
					if (result) {
						homeInfo.setImTopFlag(1);
						topSetting.setCheckBoxState(true);
						VirtualHomeUtils
								.postHomeUpdate(homeInfo, eventBus);
					} else {
						showToast(msg);
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}

			@Override
			public void onFailure(Object paramObject, HTTPException paramHTTPException) {
				dismissLoadingDialogIfShown();
				showToast("网络异常");
			}
		});
	}
	
	/**
	 * Mirror of enableImTop: on an ok reply stores flag 0, unchecks the bar and broadcasts the
	 * home; other outcomes only toast.
	 */
	private void disableImTop() {
		showWaiting();
		HomeApi.unTopImSession(homeInfo.getId(), 2, new HttpCallback() {

			@Override
			public void onSuccess(Object paramObject, String paramString) {
				dismissLoadingDialogIfShown();
				try {
					JSONObject jsonObject = new JSONObject(paramString);
					boolean result = jsonObject.optBoolean("ok");
					String msg = jsonObject.optString("msg");
					if (result) {
						homeInfo.setImTopFlag(0);
						topSetting.setCheckBoxState(false);
						VirtualHomeUtils
								.postHomeUpdate(homeInfo, eventBus);
					} else {
						showToast(msg);
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}

			@Override
			public void onFailure(Object paramObject, HTTPException paramHTTPException) {
				dismissLoadingDialogIfShown();
				showToast("网络异常");
			}
		});
	}
	
	private void updateFeedSetting() {
		showWaiting();
		// Target is the inverse of the current box: checked sends 0, unchecked sends 1. The box is
		// changed only after the server agrees, at the setChecked below, so a rejected request
		// leaves it as it was.
		final int setting = traceCheck.isChecked() ? 0 : 1;
		HomeApi.setFeedSetting(homeInfo.getId(), setting, new HttpCallback() {

			@Override
			public void onSuccess(Object paramObject, String paramString) {
				dismissLoadingDialogIfShown();
				try {
					JSONObject jsonObject = new JSONObject(paramString);
					boolean result = jsonObject.optBoolean("ok");
					String msg = jsonObject.optString("msg");
					if (result) {
						homeInfo.getHomePerson().setFeedSetting(setting);
						// Checked exactly when the new value is 1, matching refreshView; e.g.
						// unchecked sends 1 and becomes checked, checked sends 0 and becomes
						// unchecked.
						traceCheck.setChecked(setting == 1);
						VirtualHomeUtils
								.postHomeUpdate(homeInfo, eventBus);
					} else {
						showToast(msg);
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}

			@Override
			public void onFailure(Object paramObject, HTTPException paramHTTPException) {
				dismissLoadingDialogIfShown();
				showToast("网络异常");
			}
		});
	}
	
	private void updateMessageSetting() {
		showWaiting();
		// Runs from the bar's state-change listener, so the bar has already flipped: checked sends
		// 3 and unchecked sends 1, the same mapping refreshView uses to draw it.
		final int messageFlag = noticeSetting.getCheckBoxState() ? 3 : 1;
		HomeApi.changeMyMessageFlag(homeInfo.getId(), messageFlag, new HttpCallback() {

			@Override
			public void onSuccess(Object paramObject, String paramString) {
				dismissLoadingDialogIfShown();
				try {
					JSONObject jsonObject = new JSONObject(paramString);
					boolean result = jsonObject.optBoolean("ok");
					String msg = jsonObject.optString("msg");
					if (result) {
						homeInfo.setMyMessageFlag(messageFlag);
						VirtualHomeUtils
								.postHomeUpdate(homeInfo, eventBus);
					} else {
						showToast(msg);
						// The bar flipped before the request, so it is flipped back here; homeInfo
						// still holds the old flag, which keeps view and model in step.
						noticeSetting
								.setCheckBoxState(!noticeSetting.getCheckBoxState());
					}
				} catch (Exception e) {
					showToast("网络异常");
					noticeSetting.setCheckBoxState(noticeSetting
							.getCheckBoxState() ? false : true);
				}
			}

			@Override
			public void onFailure(Object paramObject, HTTPException paramHTTPException) {
				dismissLoadingDialogIfShown();
				noticeSetting.setCheckBoxState(!noticeSetting
						.getCheckBoxState());
				showToast("网络异常");
			}
		});
	}
	
	/**
	 * Leaves the home. On an ok reply it posts a leave intent and a list-refresh intent (both
	 * carrying the home under "homeInfo") on the eventBus field, then a finish-all intent, then
	 * closes this screen. Also the final step of transferLeader.
	 */
	private void quitVillage() {
		showWaiting();
		HomeApi.leaveHome(homeInfo.getId(), new HttpCallback() {

			@Override
			public void onSuccess(Object paramObject, String paramString) {
				dismissLoadingDialogIfShown();
				try {
					JSONObject jsonObject = new JSONObject(paramString);
					boolean result = jsonObject.optBoolean("ok");
					String msg = jsonObject.optString("msg");
					if (result) {
						Intent leaveIntent = new Intent(
								"com.valleren.action.updata.qc_leave");
						leaveIntent.putExtra("homeInfo", homeInfo);
						eventBus.post(leaveIntent);
						
						//刷新圈子列表
						 Intent listIntent = new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST");
			    		 listIntent.putExtra("homeInfo", homeInfo);
			    		 eventBus.post(listIntent);
			    		 
			    		 // Goes to EventBus.getDefault(), not the eventBus field used for the two
			    		 // intents above.
			    		 EventBus.getDefault().post(new Intent("HallIMListController_INTENT_FINISH_ALL_PAGE"));
				    		
			    		 finish();
					} else {
						showToast(msg);
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}

			@Override
			public void onFailure(Object paramObject, HTTPException paramHTTPException) {
				dismissLoadingDialogIfShown();
				showToast("网络异常");
			}
		});
	}

	/**
	 * Left click opens CreateVillageAct with the home under "mInfo", the same target as the edit
	 * view's click; right click closes the screen. Buttons start empty; refreshView reconfigures
	 * them from the user's title.
	 */
	private void initTopbar() {
		topbar.setTitle("信息");
		topbar.setupButtons(0, 0, 0);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onLeftClick(View v) {
				 Intent intent = new Intent(context, CreateVillageAct.class);
				 intent.putExtra("mInfo", homeInfo);
				 context.startActivity(intent);
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onRightClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Hands the creator role to accountId; only when the server accepts does it chain into
	 * quitVillage, so the current user leaves right after the hand-over. Each request shows its
	 * own waiting dialog.
	 */
	private void transferLeader(long accountId) {
		showWaiting();
		HomeApi.changeCreator(homeInfo.getId(), accountId, new HttpCallback() {

			@Override
			public void onSuccess(Object paramObject, String paramString) {
				dismissLoadingDialogIfShown();
				try {
					JSONObject jsonObject = new JSONObject(paramString);
					boolean result = jsonObject.optBoolean("ok");
					String msg = jsonObject.optString("msg");
					if (result) {
						quitVillage();
					} else {
						showToast(msg);
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}

			@Override
			public void onFailure(Object paramObject, HTTPException paramHTTPException) {
				dismissLoadingDialogIfShown();
				showToast("网络异常");
			}
		});
	}
	
	/**
	 * Shared launcher that puts the home under "homeInfo", the key initParams reads; used here for
	 * the guest, fans, QR-code and member-removal screens.
	 */
	public static void startWithHomeInfo(Context context, VirtualHomeInfo mInfo,
			Class<?> cla) {
		Intent intent = new Intent(context, cla);
		intent.putExtra("homeInfo", mInfo);
		SystemSettingsJumper.startActivityWithContext(context, intent);
	}

	/**
	 * Sorts in place; lists that are null or empty are left untouched. Collections.sort is stable,
	 * so members equal on both counts keep the server's order. Example: (praise 5, chat 1) comes
	 * before (praise 3, chat 9), which comes before (praise 3, chat 2).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void sortMembers(List<VirtualHomeMember> list) {
		if (list != null && list.size() > 0)
			Collections.sort(list, new Comparator() {

				@Override
				public int compare(Object obj1, Object obj2) {
					return compareMembers((VirtualHomeMember) obj1,
							(VirtualHomeMember) obj2);
				}

				private int compareMembers(VirtualHomeMember member1,
						VirtualHomeMember member2) {
					// Starting value is overwritten on every branch below; comparing longs with <
					// and > rather than subtracting avoids overflow on large counts.
					int result = 1;

					long praiseNum1 = member1.getBePraiseCount();
					long praiseNum2 = member2.getBePraiseCount();
					long chatNum1 = member1.getSendImCount();
					long chatNum2 = member2.getSendImCount();

					// 点赞数多的排在前面，点赞数相同时发言数多的排在前面
					if (praiseNum1 < praiseNum2) {
						result = 1;
					} else if (praiseNum1 > praiseNum2) {
						result = -1;
					} else {
						if (chatNum1 < chatNum2) {
							result = 1;
						} else if (chatNum1 > chatNum2) {
							result = -1;
						} else {
							result = 0;
						}
					}
					return result;
				}
			});
	}

	/**
	 * 刷新视图数据
	 */
	private void refreshView() {
		// Redraws everything from homeInfo and reinstalls both checkbox listeners; called at
		// setup, after joining, and when a list-update event carries a new home. Does nothing when
		// homeInfo is null.
		if (homeInfo != null) {
			// 标题
			topbar.setTitle( homeInfo.getName() + " 圈");
			titleView.setText( "圈名：" + homeInfo.getName() + " 圈");
			logoView.setLogo(context, homeInfo.getCreator()
					.getLogo(), 0);
			nameView.setText(homeInfo.getCreator().getName());
			descView.setText(StringUtil.isNotEmpty(homeInfo.getDes()) ? homeInfo
					.getDes() : "暂无介绍");
			
			//二维码布局
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 25),
        			DensityUtil.dip2px(context, 25));
        	// The QR bar's tail view is forced to a 25dp square and given the QR icon as its
        	// background, so it shows an icon rather than text.
        	qrCodeSetting.getTailTextView().setLayoutParams(params);
			qrCodeSetting.getTailTextView().setBackgroundResource(R.drawable.icon_qc_info_coder);
			
			//building labels
			initLabels();

			// 圈粉查看粉丝
			fansSetting.setTitleText("圈粉");
			fansSetting.setTailText(homeInfo.getFansNum() + "人");
			// 圈粉查看嘉宾
			guestSetting.setTitleText("圈董");
			// Initial guest count from homeInfo; loadMembers overwrites it with the number of
			// members actually loaded.
			guestSetting.setTailText(homeInfo.getGuestNum() + "人");

			// 判断是否有编辑权限
			if (homeInfo.getHomePerson().getTitle().equals("1")) {
				editView.setVisibility(View.GONE);
				topbar.setupButtons(0, 0,
						R.drawable.qj_infomation_edit);
				topbar.setSectionsVisible(true, false, true);
			} else {
				editView.setVisibility(View.GONE);
				topbar.setupButtons(0, 0, 0);
				topbar.setSectionsVisible(true, false, false);
			}

			// Box is checked only for feedSetting 1; any other value, including unset ones, draws
			// it unchecked.
			if (homeInfo.getHomePerson().getFeedSetting() != 1) {
				traceCheck.setChecked(false);
			} else {
				traceCheck.setChecked(true);
			}

			if (homeInfo.getMyMessageFlag() != 3) {
				noticeSetting.setCheckBoxState(false);
			} else {
				noticeSetting.setCheckBoxState(true);
			}
			noticeSetting
					.setCheckBoxStateChangeListener(new CusSettingBar.CheckBoxStateListener() {

						@Override
						public void onCheckBoxStateChanged(CusSettingBar bar,
								CheckBox cb, boolean checkedState) {
							// Users whose status is not 1 can't change this: the toggle is
							// reverted and a toast shown. Otherwise updateMessageSetting reads the
							// already-flipped state.
							if (homeInfo.getHomePerson().getStatus() != 1) {
								showToast("暂未加入");
								noticeSetting
										.setCheckBoxState(noticeSetting
												.getCheckBoxState() ? false : true);
							} else {
								updateMessageSetting();
							}
						}
					});

			if (homeInfo.getImTopFlag() != 1) {
				topSetting.setCheckBoxState(false);
			} else {
				topSetting.setCheckBoxState(true);
			}
			topSetting
					.setCheckBoxStateChangeListener(new CusSettingBar.CheckBoxStateListener() {

						@Override
						public void onCheckBoxStateChanged(CusSettingBar bar,
								CheckBox cb, boolean checkedState) {
							if (homeInfo.getHomePerson().getStatus() != 1) {
								showToast("暂未加入");
								topSetting
										.setCheckBoxState(topSetting.getCheckBoxState() ? false : true);
							} else {
								// The request follows the stored flag, not checkedState: a stored
								// 1 unpins and anything else pins. The bar is then set again by
								// the callback.
								if (homeInfo.getImTopFlag() != 1) {
									enableImTop();
								} else {
									disableImTop();
								}
							}
						}
					});

			// Non-members see no settings block and a yellow follow button, which opens the join
			// dialog through showQuitDialog. Members see a red unfollow button, and for title "1"
			// the whole card holding it is hidden.
			if (homeInfo.getHomePerson().getStatus() != 1) {
				settingLayout.setVisibility(View.GONE);
				cancelText.setText("关注");
				cancelText.setTextColor(getResources().getColor(
						R.color.public_txt_color_333333));
				cancelText
						.setBackgroundResource(R.color.public_bg_ffd559);
			} else {
				settingLayout.setVisibility(View.VISIBLE);
				cancelText.setText("取消关注");
				cancelText.setTextColor(getResources().getColor(R.color.white));
				cancelText.setBackgroundResource(R.color.red);

				if (homeInfo.getHomePerson().getTitle().equals("1")) {
					cancelCard.setVisibility(View.GONE);
				} else {
					cancelCard.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Returns an empty list when ok is false (after toasting msg) or when "list" is missing or
	 * empty. Returns null when the body doesn't parse, when "data" is absent (the null subObject
	 * throws and is caught), or when any element isn't an object; callers handle both results.
	 */
	private ArrayList<VirtualHomeMember> parseMembers(String msg) {
		// A new local list that shadows the field of the same name; the field is untouched here.
		ArrayList<VirtualHomeMember> members = new ArrayList<VirtualHomeMember>();
		try {
			JSONObject jsonObject = new JSONObject(msg);
			boolean result = jsonObject.optBoolean("ok");
			String errorMsg = jsonObject.optString("msg");
			if (result) {
				JSONObject subObject = jsonObject.optJSONObject("data");
				JSONArray array = subObject.optJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						members.add(VirtualHomeMember
								.homePersonJson(obj));
					}
				}
			} else {
				showToast(errorMsg);
			}
		} catch (Exception e) {
			members = null;
		}
		return members;
	}

	private void initLabels() {
		List<String> labels = new ArrayList<String>();
		
		// Keywords are one string of space-separated labels; the view is cleared and restyled even
		// when there are none, so an empty keyword string leaves no stale labels.
		final boolean hasLabels = StringUtil.isNotEmpty(homeInfo.getKeywords()) ? true : false;
		if (hasLabels) {
			if (homeInfo.getKeywords().contains(" ")) {
				// Split on single spaces: "a b  c" gives ["a","b","","c"], and trailing spaces are
				// dropped. Arrays.asList is fixed-size, which is fine because nothing is added
				// afterwards.
				labels = Arrays.asList(homeInfo.getKeywords().split(" "));
			} else {
				labels.add(homeInfo.getKeywords());
			}
			labelLayout.setVisibility(View.VISIBLE);
		} else {
			labelLayout.setVisibility(View.GONE);
		}
		
        labelView.clearLabels();
        labelView.setAllowClick(false);
        labelView.setAddFlagNeedShown(false);
        labelView.setLineVerticalSpacingDp(5);
        labelView.setSingleCellHorizontalSpacingDp(10);
        labelView.setNeedWrapContentWidth(true);
        labelView.setCellExtWidthForPoint9Theme(6);
        labelView.setBodyTextSizeSp(14);
        labelView.setCellPaddingDp(5, 5);
        labelView.setCellStyle(Color.parseColor("#222222"), Color.parseColor("#222222"), R.drawable.cus_yellow_oval,
        		R.drawable.cus_yellow_oval);
        labelView.setLabels(labels);
	}

	/**
	 * Fetches one page of guests. Both callbacks dismiss the loading dialog and call
	 * showLoadingView. Later pages are appended unsorted; page 1 rebuilds the list and adds the
	 * action tiles.
	 */
	private void loadMembers() {
		HomeApi.getHomeGuestList(homeInfo.getId(), memberPage, pageSize, new HttpCallback() {

					@Override
					public void onSuccess(Object paramObject, String paramString) {
						dismissLoadingDialogIfShown();
						showLoadingView();

						// 解析失败时返回 null
						ArrayList<VirtualHomeMember> parsed = parseMembers(paramString);
						// Appending only when parsed is non-null means a failed parse leaves the
						// current list as it is, apart from the redraw.
						if (memberPage > 1) {
							if (parsed != null) {
								members.addAll(parsed);
							}
						} else {
							members.clear();
							if (parsed != null) {
								members.addAll(parsed);
							}

							// Sorting and counting happen before the synthetic tiles go in, so the
							// count covers real members only and the tiles are never reordered.
							sortMembers(members);
							
							guestSetting.setTailText(members.size()+"人");
							
							//判断是否有成员管理权限
							if (homeInfo.getHomePerson().getTitle().equals("1")) {
								if (members != null && members.size() > 1) {
									members.add(0, createRemoveMember());
								}
								members.add(0, createInviteMember());
							} else if (homeInfo.getHomePerson().getTitle().equals("3")) {
								members.add(0, createInviteMember());
							}
						}
						
						refreshAdapter();
					}

					@Override
					public void onFailure(Object paramObject, HTTPException paramHTTPException) {
						dismissLoadingDialogIfShown();
						showLoadingView();
					}
				});
	}

	/**
	 * Sends msg, the reason label picked in showReportDialog, as the report text; the outcome is
	 * only toasted and nothing local changes.
	 */
	private void reportVillage(String msg) {
		showWaiting();
		HomeApi.reportHome(homeInfo.getId(), msg, new HttpCallback() {

			@Override
			public void onSuccess(Object paramObject, String paramString) {
				dismissLoadingDialogIfShown();
				try {
					JSONObject jsonObject = new JSONObject(paramString);
					boolean result = jsonObject.optBoolean("ok");
					String msg = jsonObject.optString("msg");
					if (result) {
						showToast("举报成功！我们会尽快处理您的举报");
					} else {
						showToast(msg);
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}

			@Override
			public void onFailure(Object paramObject, HTTPException paramHTTPException) {
				dismissLoadingDialogIfShown();
				showToast("网络异常");
			}
		});

	}

	/**
	 * The first call, made in initViews before any data arrives, builds the adapter over the
	 * still-empty members list and attaches it; every later call only notifies it of the list's
	 * new contents.
	 */
	private void refreshAdapter() {
		if (personAdapter != null) {
			personAdapter.notifyDataSetChanged();
		} else {
			personAdapter = new QJInformationPersonAdapter(context,
					members);
			personAdapter
					.setItemClickListener(new QJInformationPersonAdapter.OnItemClickListener() {

						@Override
						public void onItemClick(View view, int position) {
							try {
								if ((position >= 0)
										&& (position <= members.size())) {
									VirtualHomeMember member = members
											.get(position);
									// Ids -1 and -2 mark the tiles from createInviteMember and
									// createRemoveMember: -1 opens the invite manager, -2 opens
									// the removal screen, and any other id opens that contact's
									// profile by accountId. Exceptions are printed and swallowed.
									if (member.getProfileSimple().getId() == -1) {
										// 调转到邀请成员
										ActivityNavigator
												.startInvitelManagerDefault(
														context, -1, homeInfo
																.getId(),1);
									} else if (member.getProfileSimple()
											.getId() == -2) {
										startWithHomeInfo(context, homeInfo,
												QJInfoGuestMemberRemoveAct.class);
									} else {
										ActivityNavigator
												.startPersonInfoForContact(
														context,
														member
																.getAccountId(),
														null);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			personList.setAdapter(personAdapter);
		}
	}
	
	/**
	 * voice is passed through to joinHome; showJoinDialog sends 0. On success the list-refresh
	 * intent is posted without a home extra, so this screen's own handler ignores it.
	 */
	private void joinVillage(int voice) {
		showWaiting();
		GroupApi.joinHome(homeInfo.getId(), voice,
						new RoomApi.ResponseCallback() {

							@Override
							public void onSuccess(Object obj,
									JSONObject json) {
								dismissLoadingDialogIfShown();
								eventBus.post(new Intent(
										"com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
								// item is the same object as homeInfo, so setting status 1, title
								// "5" and joinFlag 1 changes the shown home in place; refreshView
								// then switches to the member layout. Members are not reloaded.
								VirtualHomeInfo item = homeInfo;
								item.getHomePerson().setStatus(1);
								item.getHomePerson().setTitle(
										"5");
								item.setJoinFlag(1);
								HallListMsgDisplayHelper.postListRefresh();
								refreshView();
							}

							@Override
							public void onFailure(Object obj,
									String content) {
								dismissLoadingDialogIfShown();
								showToast(content);
							}
						});
	}
	
	/**
	 * Placeholder holding only id -1 and a label; no accountId is set, which is why the click
	 * handler tests the id before opening any profile.
	 */
	private VirtualHomeMember createInviteMember() {
		VirtualHomeMember fakeMember = new VirtualHomeMember();
		CloudContact pSimple = new CloudContact();
		pSimple.setId(-1);
		pSimple.setName("邀请");

		fakeMember.setProfileSimple(pSimple);
		return fakeMember;
	}
	
	private VirtualHomeMember createRemoveMember() {
		VirtualHomeMember fakeMember = new VirtualHomeMember();
		CloudContact pSimple = new CloudContact();
		pSimple.setId(-2);
		pSimple.setName("移除");

		fakeMember.setProfileSimple(pSimple);
		return fakeMember;
	}
	
	/**
	 * The chosen label is sent verbatim as the report reason; item is final so the listener can
	 * index it.
	 */
	private void showReportDialog() {
		final String[] item = { "垃圾营销", "有害信息", "违法信息", "淫秽色情" };
		final ListDialog listDialog = new ListDialog(this, item);
		listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

			@Override
			public void onItemClick(BaseAdapter baseAdapter, int position) {
				reportVillage(item[position]);
			}
		});
		listDialog.showDialog();
	}
	
	/**
	 * Non-members get the join dialog. Title "1" with more than one member must first pick a
	 * successor in QCInfoMemberListAct (request 1001, handled in onActivityResult). Title "1"
	 * alone confirms, then quits. Every other title quits at once without confirmation.
	 */
	private void showQuitDialog() {
		if (homeInfo.getHomePerson().getStatus() != 1) {
			showJoinDialog();
		} else {
			if (homeInfo.getHomePerson().getTitle().equals("1") && homeInfo.getTotalNum() > 1) {
				LXDialog_Deprecated dialog = new LXDialog_Deprecated(context,
						"提示", "退出圈子需转让村长身份");
				dialog.setNegativeText("再想想");
				dialog.setPositiveText("去转让");
				dialog.setDialogListener(new LXDialog_Deprecated.DialogListener() {

					@Override
					public void onPositive() {
						Intent intent = new Intent(context,QCInfoMemberListAct.class);
						intent.putExtra("homeInfo", homeInfo);
						intent.putExtra("isSelectCZ", true);
						startActivityForResult(intent, 1001);
					}

					@Override
					public void onNegative() {
					}
				});
				dialog.show();
			} else if (homeInfo.getHomePerson().getTitle().equals("1")) {
				LXDialog_Deprecated dialog = new LXDialog_Deprecated(context,
						"提示", "退出后村内所有数据都会清空");
				dialog.setNegativeText("再想想");
				dialog.setPositiveText("确定");
				dialog.setDialogListener(new LXDialog_Deprecated.DialogListener() {

					@Override
					public void onPositive() {
						quitVillage();
					}

					@Override
					public void onNegative() {
					}
				});
				dialog.show();

			} else {
				quitVillage();
			}
		}
	}

	private void showJoinDialog() {
		VillageJoinDialog dialog = new VillageJoinDialog(context);
		dialog.setListener(new VillageJoinDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				joinVillage(0);
			}
		});
		dialog.show();
	}
	
	@Override
	protected void initParams(Bundle paramBundle) {
		// homeInfo comes from the "homeInfo" extra its callers put in, else from the shared IM
		// manager. When it is null a toast is shown and the screen closes.
		if (paramBundle != null) {
			homeInfo = (VirtualHomeInfo) paramBundle.getSerializable("homeInfo");
		}
		if (homeInfo == null) {
			homeInfo = VirtualHomeImManager.getInstance().getHomeInfo();
		}
		if (homeInfo == null) {
			showToast("参数异常");
			finish();
		}
	}

	@Override
	protected void initViews(View paramView) {
		this.topbar = (Topbar) findView(R.id.topbar);
		this.titleView = (TextView) findView(R.id.tv_title);
		this.editView = (ImageView) findView(R.id.tv_edit);
		this.logoView = (CircularLogoImage) findView(R.id.iv_create_logo);
		this.nameView = (TextView) findView(R.id.tv_name);
		this.descView = (TextView) findView(R.id.tv_qun_desc);
		this.fansSetting = (CusSettingBar) findView(R.id.csb_qc_member_all);
		this.guestSetting = (CusSettingBar) findView(R.id.csb_qc_member_guest);
		this.personList = (RecyclerView) findView(R.id.rlv_person);
		this.labelView = (CustomLabelLayout) findView(R.id.cus_lable);
		this.labelLayout = (LinearLayout) findView(R.id.ll_label);
		this.qrCodeSetting = (CusSettingBar) findView(R.id.csb_qc_qr_code);
		this.settingLayout = (LinearLayout) findView(R.id.ll_set);
		this.searchSetting = (CusSettingBar) findView(R.id.csb_qc_search);
		this.topSetting = (CusSettingBar) findView(R.id.csb_qc_zd);
		this.noticeSetting = (CusSettingBar) findView(R.id.csb_qc_notice_disturb);
		this.traceLayout = (LinearLayout) findView(R.id.ll_trace);
		this.traceCheck = (CheckBox) findView(R.id.trace_check_btn);
		this.reportSetting = (CusSettingBar) findView(R.id.csb_qc_jb);
		this.cancelCard = (CardView) findView(R.id.cv_cancel);
		this.cancelText = (TextView) findView(R.id.tv_cancel);
		
		// Six-column vertical grid for the member tiles, set before refreshAdapter attaches the
		// adapter.
		GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		personList.setLayoutManager(layoutManager);
		
		refreshAdapter();

		this.editView.setOnClickListener(this);
		this.fansSetting.setOnClickListener(this);
		this.guestSetting.setOnClickListener(this);
		this.qrCodeSetting.setOnClickListener(this);
		this.searchSetting.setOnClickListener(this);
		this.topSetting.setOnClickListener(this);
		this.noticeSetting.setOnClickListener(this);
		this.reportSetting.setOnClickListener(this);
		this.cancelText.setOnClickListener(this);
		// The notice and pin bars also route clicks here, but onClick does nothing for them; their
		// work happens in the checkbox listeners that refreshView installs.
		this.traceLayout.setOnClickListener(this);

		// 初始化顶部栏
		initTopbar();
		// 更新视图
		refreshView();
		// 获取成员数据
		if (homeInfo != null) {
			loadMembers();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_qc_information;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				if (data != null
						&& StringUtil.isEmpty(data
								.getStringExtra("return_value"))) {
				}
				break;
			// Result of the successor picker opened by showQuitDialog. The picked member's profile
			// accountId is passed to transferLeader only after a confirmation dialog.
			case 1001:// 选择转让对象
				if (data != null) {
					final VirtualHomeMember selected = (VirtualHomeMember) data
							.getSerializableExtra("selectQZ");
					LXDialog_Deprecated dialog = new LXDialog_Deprecated(context,
							"提示", "确定转让后将退出圈子");
					dialog.setNegativeText("再想想");
					dialog.setPositiveText("确定");
					dialog.setDialogListener(new LXDialog_Deprecated.DialogListener() {

						@Override
						public void onPositive() {
							transferLeader(selected.getProfileSimple().getAccountId());
						}

						@Override
						public void onNegative() {
						}
					});
					dialog.show();
				}
				break;
			}

		}
	}

	/**
	 * Dispatches by view id. Following and unfollowing both go through tv_cancel, since
	 * showQuitDialog itself branches on membership.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.tv_edit) {
			Intent intent = new Intent(context, CreateVillageAct.class);
			intent.putExtra("mInfo", homeInfo);
			context.startActivity(intent);
		} else if (id == R.id.csb_qc_member_guest) {
			startWithHomeInfo(context, homeInfo, QJInfoGuestMemberAct.class);
		} else if (id == R.id.csb_qc_member_all) {
			startWithHomeInfo(context, homeInfo, QJInfoFansMemberAct.class);
		} else if (id == R.id.csb_qc_qr_code) {
			startWithHomeInfo(context, homeInfo, QCInfoQRCode.class);
		} else if (id == R.id.csb_qc_notice_disturb) {
			//update setting in cus setting bar
		} else if (id == R.id.ll_trace) {
			// Same membership gate as the checkbox listeners, but here nothing needs reverting
			// because the box only changes after the server replies.
			if (homeInfo.getHomePerson().getStatus() != 1) {
				showToast("暂未加入");
			} else {
				updateFeedSetting();
			}
		} else if (id == R.id.csb_qc_search) {
			Intent intent = new Intent(context, GroupRecordSearchNewAct.class);
			// Opens the record search scoped to this home's id, with jumping to the chat page
			// turned off.
			intent.putExtra("imGroupId", homeInfo.getId());
			intent.putExtra("canJumpToChatPage", false);
			ActivityNavigator.startActivity(context, intent);
		}else if (id == R.id.csb_qc_zd) {
			// update top setting in cus setting bar
		} else if (id == R.id.csb_qc_jb) {// 举报
			showReportDialog();
		} else if (id == R.id.tv_cancel) {// 取消关注
			showQuitDialog();
		}
	}
	
	/**
	 * The three actions are tested independently. qc_set only swaps the stored home; the views
	 * change at the next refreshView.
	 */
	@Override
	public void onEventMainThread(Intent intent) {
		if (intent != null) {
			if ("com.valleren.action.updata.qc_set".equals(intent.getAction())) {
				homeInfo = (VirtualHomeInfo) intent
						.getSerializableExtra("homeInfo");
			}
			// Only intents carrying "mInfo" take effect. The list-refresh intents this screen
			// posts itself (from join and quit) carry either no home or "homeInfo", so they are
			// ignored here.
			if ("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST".equals(intent.getAction())) {
				VirtualHomeInfo mInfo = (VirtualHomeInfo) intent
						.getSerializableExtra("mInfo");
				if (mInfo != null) {
					this.homeInfo = mInfo;
					refreshView();
				}
			}
			if ("com.valleren.action.updata.qc_member".equals(intent.getAction())) {
				// Reload is delayed by 1000 ms; resetting to page 1 makes it rebuild the list,
				// re-sort and re-add the action tiles.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						memberPage = 1;
						loadMembers();
					}
				}, 1000);
			}
		}
	}

	@Override
	public void initWidgetsAfter() {
		// Subscription must stay paired with the unregister in onRelease so that events stop
		// reaching this screen once it is released.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
