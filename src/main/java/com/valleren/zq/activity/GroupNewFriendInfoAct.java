/*
 * Shows the profile of one pending new-friend entry and lets the user accept its invitation.
 * initParams reads the account id and source string from the intent. initViews then looks that
 * account up in the locally stored new-friend map and, when found, fillContactInfo fills the
 * header, greeting lines, reputations and detail rows. Tapping the receiver row of a contact whose
 * type is 3 sends receiveInvite with this activity as callback, and a successful reply posts event
 * type 3000001, opens the personal page and finishes. The same event, delivered through the bus
 * registered in initWidgetsAfter and released in onRelease, hides the receiver row.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.util.ZqSingletonUtil;
import com.valleren.zq.view.SingleLineView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNewFriendInfoAct extends AbsBaseFragmentActivity implements View.OnClickListener,HttpCallback {
	
	/**
	 * Padding in pixels applied to all four sides of each greeting row built by
	 * createContentLayout.
	 */
	private static final int ITEM_EXTRA_HEIGHT = 3;
	private TextView nameView, seeMoreView,
			receiverView,briefView;
	private SingleLineView sourceView, birthdayView, addressView, genderView;
	private CircleImg headView;
	private LinearLayout  contentContainer;
	private Topbar topbar;
	private ScrollView scrollView;
	private ZqSingletonUtil zqUtil;
	private long accountId;
	private CloudContact contact;
	private CusFameLayout reputationLayout, reputationContainer;
	/**
	 * One shared params instance (full width, wrap height, weight 16) is set on every greeting row
	 * and on its text view, so changing it changes all of them at once.
	 */
	private static LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 16.0f);

	private boolean isSelf;
	private RelativeLayout receiverLayout;
	/**
	 * Holds a source in the form "type" or "type:id". initParams overwrites this default with the
	 * intent extra, which may be null, and getSourceDescription then yields an empty string.
	 */
	private String source = "2";

	private ChatGroup getChatGroup(long id){
		return ChatGroupManager.getInstance().getGroupById(id);
	}

	/**
	 * Maps a numeric source type to its label. Types 1 to 3 are fixed texts, and 4 names the chat
	 * group with id sourceId, or shows a bare group label when ChatGroupManager does not know it.
	 * Any other type gives an empty string.
	 */
	private String getSourceText(int source, long sourceId){
		String sourceStr = "";
		switch (source){
			case 1: sourceStr = "手机通讯录";
				break;
			case 2:
				sourceStr = "精确查找";
				break;
			case 3:
				sourceStr = "扫一扫";
				break;
			case 4:
				ChatGroup chatGroup = getChatGroup(sourceId);
				if (chatGroup != null){
					// The group type and name are joined with no separator inside the brackets,
					// followed by the group label.
					sourceStr = "[ " + chatGroup.getTypeB() + chatGroup.getName() +" ] 群";
				} else {
					sourceStr = "群";
				}
				break;
		}

		return sourceStr;
	}
	/**
	 * Returns value when it is non-empty and otherwise the not-set placeholder, so a blank field
	 * still shows text in its row.
	 */
	private String valueOrUnset(String value) {
		return StringUtil.isNotEmpty(value) ? value : "未设置";
	}
	/**
	 * Requires contact to be non-null; initViews only calls this after the lookup finds an entry.
	 */
	private void fillContactInfo(){
		ImageLoader.getInstance().display(this, headView, contact.getLogo());
		nameView.setText(contact.getName());
		bindReputations();
		bindSayHello();
		sourceView.getTvDesc().setText(getSourceDescription());
		addressView.getTvDesc().setText(valueOrUnset(contact.getAddress()));
		// With a birthday, the row shows the label from DateUtil, a space, then the raw birthday;
		// without one null is passed, so the placeholder is shown.
		birthdayView.getTvDesc().setText(valueOrUnset(StringUtil.isNotEmpty(contact.getBirthday())
				? DateUtil.getBirthdayLabel(contact.getBirthday()) + " "
				+ contact.getBirthday() : null));
		genderView.getTvDesc().setText(valueOrUnset(getGenderText(contact.getGender())));
		briefView.setText(valueOrUnset(contact.getSignature()));

		// Only types 3 and 2 change the receiver text; any other type keeps the text from the
		// layout. onClick sends the accept request only for type 3.
		int conType = contact.getContactType();
		if (conType == 3) {
			receiverView.setText("通过验证");
		} else if (conType == 2){
			receiverView.setText("等待验证");
		}
	}

	/**
	 * Splits a "type:id" source at the colon, so "4:1001" becomes getSourceText(4, 1001). A value
	 * without a colon is parsed as the type alone, with id 0. Integer.valueOf and Long.valueOf
	 * throw NumberFormatException on non-numeric parts, and nothing here catches it.
	 */
	private String getSourceDescription(){
		String singSource = "";
		if (StringUtil.isNotEmpty(source)){
			if (source.contains(":")){
				String[] sources = source.split(":");
				int fistSource = Integer.valueOf(sources[0]);
				long sourceId = Long.valueOf(sources[1]);

				singSource = getSourceText(fistSource, sourceId);
			} else {
				singSource = getSourceText(Integer.valueOf(source), 0);
			}
		}

		return  singSource;
	}

	/**
	 * Values 1 and 2 map to the two gender labels; any other value gives an empty string, which
	 * valueOrUnset turns into the placeholder.
	 */
	private String getGenderText(int gender){
		String _gender = "";
		if (gender == 1){
			_gender = "男";
		} else if (gender == 2){
			_gender = "女";
		}
		return _gender;
	}
	
	private void initTopbar() {
		// With isSelf the menu icon is 0, so no menu shows.
		topbar.setTitleWithAction("详细资料", isSelf ? 0 : R.drawable.top_point_menu_normal,
		        new Topbar.OnTopbarClickListener() {
		            @Override
		            public void onLeftClick(View v) {

						// initTopbar runs in initViews before contact is loaded, so the click
						// checks contact when it happens instead of at setup.
						if (!isSelf){
							if (contact != null) {
								ActivityNavigator.startFriendSetting(GroupNewFriendInfoAct.this, accountId, contact);
							}
						}
		            }
		
		            @Override
		            public void onRightClick(View v) {
		                finish();
		            }
		
		            @Override
		            public void onRight2Click(View v) {
		
		            }
		        });
	}
	
	/**
	 * reputationLayout and reputationContainer are both bound to the same view id. Only
	 * reputationLayout is filled here, right aligned, with the keys from getNonRecommendGroupKeys
	 * passed along.
	 */
	public void bindReputations() {
		reputationLayout.setChildGravity(Gravity.RIGHT);
		reputationLayout.setReputations(contact.getReputations(),ChatGroupManager.getInstance().getNonRecommendGroupKeys());
	}
	
	@Override
	protected void initParams(Bundle savedInstanceState) {
		super.initParams(savedInstanceState);
		
		// A missing extra gives 0, which the check below rejects with a toast and finish().
		accountId = getIntent().getLongExtra("showAccountId", 0);
		source = getIntent().getStringExtra("source");

		if (accountId <= 0) {
			LogToast.showToast(context, "无效的联系人");
			finish();
		}
	}

	@Override
	protected void initViews(View view) {
		zqUtil = ZqSingletonUtil.getSharedInstance();
		// This must be set before initTopbar, which uses it to pick the menu icon and to decide
		// whether the left click opens settings.
		isSelf = BaseApplication.getInstance().getAccountId() == accountId;
		topbar = (Topbar)findView(R.id.topbar);
		initTopbar();
		scrollView =(ScrollView)findView(R.id.scrollView);
		headView=(CircleImg)findView(R.id.iv_head);
		nameView=(TextView)findView(R.id.tv_name);
		sourceView = (SingleLineView)findView(R.id.sl_source);
		genderView=(SingleLineView)findView(R.id.sl_gender);
		birthdayView=(SingleLineView)findView(R.id.sl_birthday);
		addressView=(SingleLineView)findView(R.id.sl_address);
		seeMoreView = (TextView)findView(R.id.tv_see_more);
		contentContainer = (LinearLayout)findView(R.id.ll_content_container);
		reputationLayout = (CusFameLayout)findView(R.id.cusFameLayout);
		reputationContainer= (CusFameLayout) findView(R.id.cusFameLayout);
		briefView=(TextView)findView(R.id.tv_brief);
		receiverLayout = (RelativeLayout)findView(R.id.rl_receiver);
		receiverView = (TextView)findView(R.id.tv_receiver);
		receiverLayout.setOnClickListener(this);
		seeMoreView.setOnClickListener(this);


		// Loads the current user's new-friend entries keyed by account id; the contact shown on
		// this screen comes only from this map.
		LinkedHashMap<Long, CloudContact> newFriends = ContactController.loadNewFriends(context, BaseApplication.getInstance().getAccountId());
	    if (newFriends == null){
			finish();
			return;
		}
		// finish() does not return here, so the lookup below still runs. For a missing key get
		// returns null, and fillContactInfo is skipped.
		if (!newFriends.containsKey(accountId)){
			finish();
		}
		 contact = newFriends.get(accountId);
		if (contact != null){
			fillContactInfo();
		}

	}

	@Override
    public void onFailure(Object requestCode, HTTPException e) {
		showLoadingView();
		dismissLoadingDialogIfShown();
		showToast(getString(R.string.net_error));
    }

	@Override
    public void onSuccess(Object requestCode, String response) {
		// Either reply clears the loading dialog that onClick showed before sending the request.
		showLoadingView();
		dismissLoadingDialogIfShown();
		try {
			JSONObject jo = new JSONObject(response);
			String msg = jo.optString("msg");
			// The body is read as ok, code and msg. When ok is false, a generic failure toast is
			// shown and code and msg are logged. A body that is not JSON is only printed.
			boolean ok = jo.optBoolean("ok");
			int code = jo.optInt("code");
			if (ok) {
				// Only the receiveInvite request code is acted on; other successful replies change
				// nothing.
				if (requestCode.equals("receiveInvite")){
					// Event 3000001 tells every registered listener, including this activity's
					// onEventMainThread, that the invite was accepted.
					EventBus.getDefault().post(new TypedValue2(3000001));
					ActivityNavigator.startGroupPersonalFromSource(GroupNewFriendInfoAct.this,accountId, source);
					finish();
				}
			} else {
				showToast("操作失败，请稍后再试！");
				Log.e("TAG", "errorcode"+ code + "msg" + msg);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}


	@Override
	protected void onAfterCreate(boolean flag) {
		
	}

	/**
	 * 绑定打招呼内容
	 */
	public void bindSayHello(){

		String[] sayHelloContentArr = contact.getSayHelloContentArr();
        if (sayHelloContentArr != null && sayHelloContentArr.length>0){
        	contentContainer.setVisibility(View.VISIBLE);
        	// Clearing first keeps repeated calls from stacking duplicate rows.
        	contentContainer.removeAllViews();
        	for (int i = 0;i<sayHelloContentArr.length;i++){
        		String sayHelloContent = sayHelloContentArr[i];
        		LinearLayout reLayout = createContentLayout();
				TextView reTv = createContentText(ContextCompat.getColor(context,
						R.color.public_txt_color_777777));
        		// Each line is the contact name, then " : ", then the greeting text.
        		reTv.setText(contact.getName() + " : " + sayHelloContent);
        		reLayout.addView(reTv);
				contentContainer.addView(reLayout);
        	}
        }else{
        	// A null or empty greeting array hides the whole container.
        	contentContainer.setVisibility(View.GONE);
        }
	}
	/**
	 * 创建LinearLayout控件
	 */
	public LinearLayout createContentLayout() {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(contentLayoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(ITEM_EXTRA_HEIGHT, ITEM_EXTRA_HEIGHT, ITEM_EXTRA_HEIGHT, ITEM_EXTRA_HEIGHT);
		linearLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setClickable(true);

		return linearLayout;
	}
	/**
	 * 创建TextView控件
	 */
	public TextView createContentText(int textColor) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// setTextSize(float) takes scaled pixels, so this is 12sp.
		textView.setTextSize(12);
		textView.setLayoutParams(contentLayoutParams);
		textView.setTextColor(textColor);

		return textView;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_new_friend_info;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			List<ImageBean> imageBeans = new ArrayList<ImageBean>();
			ImageBean imageBean = new ImageBean();
			imageBean.setPath(contact.getLogo());
			imageBeans.add(imageBean);
			ActivityNavigator.startImageBrowser(this, imageBeans, 0, false, false, 0);
			break;
			case R.id.rl_receiver:
				// The request goes out only for contact type 3, and the reply arrives in onSuccess
				// or onFailure under the code receiveInvite.
				if (contact.getContactType() == 3) {
					showLoadingMessage(R.string.common_msg_dealing);
					GroupApi.receiveInvite(accountId + "", 1, this);
				}
			break;
			// This case has no break and falls through to default, which only breaks.
			case R.id.tv_see_more:
				ActivityNavigator.startGroupPersonalFromSource(GroupNewFriendInfoAct.this,accountId, source);
		default:
			break;
		}
		
	}
	@Override
	public void onEventMainThread(TypedValue2 iEvent) {
		if (iEvent == null){return; }
		int type = iEvent.getType();
		// Hides the receiver row once the accept event arrives, whichever screen posted it.
		if (type == 3000001 ){receiverLayout.setVisibility(View.GONE);}
	}

	@Override
	public void initWidgetsAfter() {
		// Pairs with the unregister in onRelease; this registration is what lets event 3000001
		// reach onEventMainThread.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
