/*
 * A bar under a home's chat with two logo strips and two head counts: one for guests, and one for
 * fans plus visitors. setHomeInfo must run first. It keeps the home info, highlights the creator's
 * logo among the guest logos and writes both counts with the number coloured. The change methods
 * then adjust the counts held in that same info object, never letting them drop below zero. The
 * add methods pass member logos on to the strips.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

public class HomeIMDetailsLogosBarView extends RelativeLayout {
	private QuanGuessTalkLogosView guessTalkLogos;
	private TextView guestNumView;
	private QuanFansCirclePlayLogosView fansCircleLogos;
	private TextView personNumView;

	private VirtualHomeInfo homeInfo;

	public HomeIMDetailsLogosBarView(Context context) {
		super(context);

		initView(context);
	}

	public HomeIMDetailsLogosBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HomeIMDetailsLogosBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_home_im_details_logos_bar, this);
		guessTalkLogos = (QuanGuessTalkLogosView) findViewById(R.id.quan_guest_logos);
		guestNumView = (TextView) findViewById(R.id.quan_guest_num);
		fansCircleLogos = (QuanFansCirclePlayLogosView) findViewById(R.id.quan_fans_logos);
		personNumView = (TextView) findViewById(R.id.quan_person_num);
	}

	public void changeGuestNum(int changeCount) {
		if (homeInfo != null) {
			// The count is clamped at zero, so a count of 3 changed by -5 becomes 0. Before
			// setHomeInfo has run, this call does nothing.
			homeInfo.setWatchGuestNum(Math.max(0, homeInfo.getWatchGuestNum() + changeCount));
			guestNumView.setText(homeInfo.getWatchGuestNum() + "人");
		}
	}

	public void addGuestLogo(String logo) {
		// Null logos are skipped.
		if (logo != null)
			guessTalkLogos.showKey(logo);
	}

	public void addGuestLogos(VirtualHomeMember... members) {
		// Each member in the array is read directly, so none of them may be null.
		if (members != null) {
			for (int i = 0; i < members.length; i++) {
				addGuestLogo(members[i].getLogo());
			}
		}
	}

	public void changeFansNum(int changeCount) {
		if (homeInfo != null) {
			homeInfo.setWatchFansNum(Math.max(0, homeInfo.getWatchFansNum() + changeCount));
			// The two ints are added before the string is joined, so 5 fans and 2 visitors show as
			// "7人". Only the fans part is changed here.
			personNumView.setText(homeInfo.getWatchFansNum() + homeInfo.getWatchVisitorNum() + "人");
		}
	}


	public void addFansLogo(String logo) {
		if (logo != null)
			fansCircleLogos.showKey(logo);
	}

	public void addFansLogos(VirtualHomeMember... members) {
		if (members != null) {
			for (int i = 0; i < members.length; i++) {
				addFansLogo(members[i].getLogo());
			}
		}
	}

	public void setDisableAnim(boolean disableAnim) {
		if (guessTalkLogos != null) {
			guessTalkLogos.setDisableAnim(disableAnim);
		}
		if (fansCircleLogos != null) {
			fansCircleLogos.setDisableAnim(disableAnim);
		}
	}

	public void setHomeInfo(VirtualHomeInfo homeInfo) {
		this.homeInfo = homeInfo;

		// homeInfo must not be null and must have a creator, since both are dereferenced here.
		this.guessTalkLogos.setHighLightKey(homeInfo.getCreator().getLogo());
		SpannableString span = new SpannableString(homeInfo.getWatchGuestNum() + "人");
		// The span covers only the digits. For 12 guests the text is "12人" and the colour runs
		// over indices 0 to 2.
		span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.public_txt_color_f0853d)), 0, (homeInfo.getWatchGuestNum() + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.guestNumView.setText(span);


		// The fan and visitor counts are summed as numbers first, and the coloured span covers
		// only the digits of that sum.
		span = new SpannableString(homeInfo.getWatchFansNum() + homeInfo.getWatchVisitorNum() + "人");
		span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.public_txt_color_f0853d)), 0, ((homeInfo.getWatchFansNum() + homeInfo.getWatchVisitorNum()) + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.personNumView.setText(span);


	}

}
