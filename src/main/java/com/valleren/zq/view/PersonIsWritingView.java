/*
 * Shows the avatar of someone typing in a virtual home by polling the server about once per
 * second. A Handler message with what 1 drives each poll. fetchWriters sends the end-writing
 * signal if this user was marked as typing, requests the writer list, and posts the next poll on
 * both success and failure. startWriting sends the begin signal once and shows the user's own
 * logo. stopWriting ends polling, and nothing in the class restarts it.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.RoomApi.ResponseCallback;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @note 显示虚拟家园内某人正在输入的Logo
 * 
 */
public class PersonIsWritingView extends LinearLayout {

	private ImageView logoView;

	private long homeId;

	private final long refreshInterval = 1000;

	private String currentLogo = null; //当前显示的logo

	private boolean isWriting = false;//是否在输入

	private boolean running = true; //是否在running

	public PersonIsWritingView(Context context) {
		super(context);
		initView();
	}

	public PersonIsWritingView(Context context, AttributeSet attr) {
		super(context, attr);
		initView();
	}

	public PersonIsWritingView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		initView();
	}

	/**
	 * An empty or null logo hides the whole view. Otherwise the logo is remembered, so the next
	 * poll can keep it while that person is still typing.
	 */
	private void showLogo(String logo) {
		if (TextUtils.isEmpty(logo)) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			currentLogo = logo;
			ImageLoader.getInstance().display(getContext(), logoView,
					ImageUrls.normalizeSuffix(currentLogo));
		}
	}

	private void initView() {
		LayoutInflater.from(getContext())
				.inflate(R.layout.layout_person_is_writing, this);

		AnimationDrawable drawable = (AnimationDrawable) ((ImageView) findViewById(R.id.anim))
				.getDrawable();
		drawable.start();

		logoView = (ImageView) findViewById(R.id.logo);

		setVisibility(View.GONE);
		// Starts the polling loop. Each request uses whatever homeId is set when it fires, and the
		// view stays hidden until a poll or startWriting supplies a logo.
		handler.sendEmptyMessageDelayed(1, refreshInterval);
	}

	/**
	 * Any message triggers a poll; all code here posts and removes only what 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			fetchWriters();
		}
	};

	private void fetchWriters() {

		if (!running) {
			return;
		}

		// The typing flag set by startWriting is cleared at the next poll. Because each
		// startWriting call pushes that poll a full second out, repeated calls delay the end
		// signal.
		if (isWriting) {
			GroupApi.endWriting(homeId, null); //停止输入信号
		}
		isWriting = false;
		// Clearing pending messages before the request keeps a single poll in flight; the next one
		// is posted only when this response arrives.
		handler.removeMessages(1);

		GroupApi.getWritingPersonList(homeId, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj, JSONObject json) {
				List<String> logoList = new ArrayList<String>();

				JSONArray array = json.optJSONArray("list");
				if (null != array && array.length() > 0) {
					try {
						for (int i = 0; i < array.length(); i++) {
							VirtualHomeMember vhm = VirtualHomeMember
									.homePersonJson(array.getJSONObject(i));
							logoList.add(vhm.getLogo());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				handler.sendEmptyMessageDelayed(1, refreshInterval);
				// Keeps the shown logo while that person is still in the list; otherwise picks one
				// at random. Example: with list [a, b] and current b, b stays; with current c,
				// either a or b is shown.
				if (logoList.isEmpty()) {
					showLogo(null);
				} else if (logoList.contains(currentLogo)) {
					showLogo(currentLogo);
				} else {
					int r = new Random().nextInt(logoList.size());
					showLogo(logoList.get(r));
				}
			}

			@Override
			public void onFailure(Object obj, String msg) {
				handler.sendEmptyMessageDelayed(1, refreshInterval);
			}
		});
	}

	/**
	 * 开始输入信号
	 */
	public void startWriting() {
		// The begin signal is sent only on the change from not writing to writing.
		if (!isWriting) {
			GroupApi.beginWriting(homeId, null); //开始输入信号
		}
		isWriting = true;
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, refreshInterval);
		
		showLogo(BaseApplication.getInstance().getAccountLogo());
	}

	/**
	 * 停止刷新
	 */
	public void stopWriting() {
		// With running false, any queued or later message makes fetchWriters return at once, so
		// the loop ends even if a response arrives afterwards.
		handler.removeMessages(1);
		running = false;
	}

	public void setHomeId(long homeId) {
		this.homeId = homeId;
	}
}
