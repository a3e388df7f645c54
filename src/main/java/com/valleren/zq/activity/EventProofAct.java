/*
 * Shows the user's proof of sign-up for one event. It fetches the event by the id in the launching
 * intent, then fills in the name, time, fee and address, the applicant's own name and mobile, and
 * a QR code built from the event's pingzheng value. initViews finds the views and then calls
 * initData, which wires the card click and starts loadEvent. bindEvent runs only from the success
 * callback, and the event field it sets is also read by the click listener; a failed request shows
 * the no-data layout.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi.ResponseCallback;
import com.valleren.util.DateUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Event;

import java.util.Date;

import org.json.JSONObject;

/**
 * 活动凭证
 */

public class EventProofAct extends AbsBaseFragmentActivity {

	private Topbar topbar;

	private TextView nameText;
	private TextView timeText;
	private TextView costText;
	private TextView addressText;
	private TextView applyNameText;
	private TextView qrCodeText;
	private ImageView qrImage;
	private ImageView qrBgImage;
	private TextView proofText;
	private TextView msgText;
	private RelativeLayout noDataLayout;
	private LinearLayout qrLayout;
	private RelativeLayout eventLayout;

	/**
	 * Null until loadEvent succeeds, so the card click checks it before reading the state.
	 */
	private Event event;
	private long eventId;

	@Override
	protected void initViews(View root) {
		findViews();
		initData();
	}

	private void findViews() {
		topbar = (Topbar) findView(R.id.topbar);
		nameText = (TextView) findView(R.id.tv_name);
		timeText = (TextView) findView(R.id.tv_time);
		costText = (TextView) findView(R.id.tv_cost);
		addressText = (TextView) findView(R.id.tv_address);
		applyNameText = (TextView) findView(R.id.tv_apply_name);
		qrCodeText = (TextView) findView(R.id.tv_qr_code);
		qrImage = (ImageView) findView(R.id.iv_qr);
		qrBgImage = (ImageView) findView(R.id.iv_qr_bg);
		proofText = (TextView) findView(R.id.tv_proof);
		msgText = (TextView) findView(R.id.tv_msg);
		qrLayout = (LinearLayout) findView(R.id.ll_qr);
		noDataLayout = (RelativeLayout) findView(R.id.rl_no_data);
		eventLayout = (RelativeLayout) findView(R.id.rl_event);
	}

	/**
	 * A rejected application hides the QR block and shows a rejection message. Otherwise state 2
	 * (cancelled, per its message) greys out the proof label and shows the QR background, and a
	 * signed-in event shows the background and hides the label. Every non-rejected case shows the
	 * proof number and its QR image.
	 */
	private void bindEvent(Event event) {
		if (event.isRejectFlag()) {
			qrLayout.setVisibility(View.GONE);
			msgText.setVisibility(View.VISIBLE);
			msgText.setText("" + event.getTitle() + "\"的主办方，已拒绝您的报名。如需帮助请及时与主办方联系");
		} else {
			if (event.getState() == 2) {
				msgText.setVisibility(View.VISIBLE);
				qrBgImage.setVisibility(View.VISIBLE);
				msgText.setText("" + event.getTitle() + "\"的主办方，已取消活动");
				proofText.setText("");
				proofText.setTextColor(Color.parseColor("#999999"));
				proofText.setBackgroundResource(R.color.transparent);

			} else if (event.isSignFlag()) {
				qrBgImage.setVisibility(View.VISIBLE);
				proofText.setVisibility(View.GONE);
			}
			qrCodeText.setText("" + event.getPingzheng());
			// A fresh EventSignAct is used here only for its bitmap builder. pingzheng must parse
			// as a long, or Long.parseLong throws NumberFormatException.
			EventSignAct sign = new EventSignAct();
			qrImage.setImageBitmap(sign.buildQrBitmap(Long.parseLong(event.getPingzheng())));
		}
		nameText.setText(event.getTitle());
		// The date, the weekday in parentheses and then the time from a second pattern are all
		// derived from the same start millis.
		timeText.setText("" + DateUtil.formatMillis(event.getStartTime(), "yyyy-MM-dd") + "(" + DateUtil.getWeekDay(new Date(event.getStartTime())) + ") " + DateUtil.formatMillis(event.getStartTime(), ""));
		// Pay types 2 and 3 get fixed labels, and any type outside 1 to 4 leaves the cost text as
		// the layout set it.
		if (event.getPayType() == 1) {
			costText.setText("");
		} else if (event.getPayType() == 2) {
			costText.setText("费用：现场支付");
		} else if (event.getPayType() == 3) {
			costText.setText("费用：活动后AA");
		} else if (event.getPayType() == 4) {
			costText.setText("");
		}
		// An empty or missing address hides the row instead of showing a blank line.
		if (StringUtil.isNotEmpty(event.getAddress())) {
			addressText.setText("" + event.getAddress());
		} else {
			addressText.setVisibility(View.GONE);
		}
		// The applicant's details come from the logged-in contact held by the application, not
		// from the event.
		CloudContact cloudMyself = BaseApplication.getInstance().getCloudContact();
		applyNameText.setText("" + cloudMyself.getName() + "(" + cloudMyself.getMobile() + ")");

	}

	private void initData() {
		// A missing id becomes -1 and is sent to the request as is.
		eventId = getIntent().getLongExtra("eventId", -1L);
		topbar.setTitle("");
		topbar.setSectionsVisible(true, false, false);
		eventLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 2 blocks opening the details with a toast. Before the event has loaded,
				// event is null, so a click opens the details by id.
				if (event != null && event.getState() == 2) {
					showToast("该活动已删除");
				} else {
					Intent intent = new Intent(activity, EventsDetailsActivity.class);
					intent.putExtra("eventId", eventId);
					activity.startActivity(intent);
				}
			}
		});
		loadEvent();
	}

	private void loadEvent() {
		// Both callbacks dismiss the waiting dialog before touching any views.
		showWaiting();
		GroupApi.getEvent(eventId, new ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject jo) {
				dismissLoadingDialog();
				event = new Event(jo);
				if (event != null) {
					bindEvent(event);
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Object tag, String error) {
				dismissLoadingDialog();
				noDataLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_event_proof;
	}
}
