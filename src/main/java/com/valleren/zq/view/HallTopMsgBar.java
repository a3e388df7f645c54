/*
 * A top bar for a hall that shows one of three states. It shows a private notice with an optional
 * button to open the hall (startState 2), or the current topic with its end time, or it hides
 * itself. setHallInfo stores the hall and calls refresh(), which picks the state and, for a topic,
 * starts a TimerManager countdown keyed by hall id, topic id and end time. Each tick updates the
 * shared remainingMillis and remainingText fields and posts the text update through the handler.
 * In the last ten minutes the end time is replaced by an mm:ss countdown.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.controller.TimerManager;
import com.valleren.core.log.LogToast;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.DateUtil;
import com.valleren.util.TimeUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.Topic;
import com.valleren.zq.util.VirtualHomeImManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HallTopMsgBar extends RelativeLayout {

	private Context context;
	private View topicFrame, normalMsgFrame;
	private TextView topicContent, topicEndTime, msgContent, msgButton;
	private Hall hall;
	/**
	 * Created with the view, so posted runnables run on the thread that built the bar, normally
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	private TopicDetailDialog topicDialog;
	private long remainingMillis;
	private String remainingText;
	private boolean showEndTopic = true;

	public HallTopMsgBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HallTopMsgBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HallTopMsgBar(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_hall_top_msg_bar,
				this);
		topicFrame = findViewById(R.id.topic_frame);
		normalMsgFrame = findViewById(R.id.normal_msg_frame);
		topicContent = (TextView) findViewById(R.id.topic_content);
		topicEndTime = (TextView) findViewById(R.id.topic_end_time);
		msgContent = (TextView) findViewById(R.id.msg_content);
		msgButton = (TextView) findViewById(R.id.msg_btn);
		msgButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		msgButton.getPaint().setAntiAlias(true);
	}

	private void updateCountdownText() {
		// The threshold is 600,000 ms. With 9 minutes left the countdown text is shown; with 11
		// minutes left the clock-style end time is shown instead.
		if (remainingMillis < 1000 * 60 * 10) { // 十分钟内显示倒计时
			topicEndTime.setText("" + remainingText);
		} else {
			showEndTime();
		}
	}

	/**
	 * Splits the milliseconds into whole minutes and leftover seconds. For example, 125,000 ms
	 * gives min = 2 and second = (125,000 − 120,000) / 1000 = 5, which are joined as two padded
	 * parts with a colon. Negative input yields an empty string, and minutes are not capped at 59.
	 */
	private String formatCountdown(long time) {
		String text = "";
		if (time < 0) { // 时间到结束显示
			text = "";
		} else {
			int ss = 1000;
			int mi = ss * 60;
			long min = time / mi;
			long second = (time - min * mi) / 1000;
			text = DateUtil.padTwoDigits((int) min) + ":" + DateUtil.padTwoDigits((int) second);
		}
		return text;
	}

	private void startCountdown() {
		if (hall.getNowTopic() != null) {
			final long endTime = hall.getNowTopic().getNowTopicEndTime();
			long now = System.currentTimeMillis(); // 现在的时间
			final String key = "" + hall.getId() + "_"
					+ hall.getNowTopic().getId() + "_"
					+ hall.getNowTopic().getNowTopicEndTime();
			// An end time that has already passed cancels any timer under this key and schedules
			// nothing.
			if (endTime <= now) { // 结束时间早于现在，则去掉timer
				TimerManager.bindUser(context).cancelTimer(context, key);
				return;
			}
			long duration = endTime - now;
			TimerManager.bindUser(context).scheduleTimer(context, key, duration,
					false, -1, new TimerManager.TimerCallback() {
						@Override
						public void onTick(String name, long time) {
							// 去除topicId
							long tid = Long.parseLong(name.split("_")[2]);
							// 去除对应的topic的结束时间
							long keyEndTime = Long.parseLong(name.split("_")[3]);
							Topic t = hall.getNowTopic();
							if (t != null && t.getId() == tid
									&& t.getNowTopicEndTime() == keyEndTime) {
								remainingMillis = time;
								// At zero the topic is cleared from the hall, and remainingText
								// keeps its last value.
								if (time == 0) {
									hall.clearTopic(tid);
								} else {
									if (tid == t.getId()) {
										remainingText = formatCountdown(time);
									}
								}
								// The TextView is not touched inside the timer callback; the
								// update is posted through the handler instead.
								handler.post(new Runnable() {
									@Override
									public void run() {
										updateCountdownText();
									}
								});
							}
						}
					});
		}
	}

	/**
	 * Dereferences getNowTopic(), so it is called only while a current topic exists.
	 */
	private void showEndTime() {
		String time = TimeUtil.formatHourMinute(hall.getNowTopic()
				.getNowTopicEndTime());
		topicEndTime.setText("" + time);
	}

	public void refresh() {
		// The private state takes precedence over a current topic.
		if (hall.getStartState() == 2) {
			setVisibility(View.VISIBLE);
			topicFrame.setVisibility(View.GONE);
			normalMsgFrame.setVisibility(View.VISIBLE);
			msgContent.setText("当前圈董未公开，聊天不会被围观");
			if (canShowEndTopic()) {
				msgButton.setText("");
				msgButton.setVisibility(View.VISIBLE);
			} else {
				msgButton.setVisibility(View.GONE);
			}
			// The listener is attached even when the button is hidden, because hidden views
			// receive no clicks.
			msgButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startTopicRoom();
				}
			});
		} else if (hall.getNowTopic() != null) {
			setVisibility(View.VISIBLE);
			topicFrame.setVisibility(View.VISIBLE);
			normalMsgFrame.setVisibility(View.GONE);
			topicContent.setText(hall.getNowTopic().getContent());
			if (hall.getNowTopic().getNowTopicEndTime() == 0) {
				// INVISIBLE instead of GONE keeps the layout space, and showEndTime below still
				// runs for the zero end time.
				topicEndTime.setVisibility(View.INVISIBLE); // 没有结束时间的话隐藏，
			} else {
			topicEndTime.setVisibility(View.VISIBLE);
			}
			showEndTime();
			topicFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					topicDialog = new TopicDetailDialog(context,
							hall.getNowTopic());
					topicDialog.setupWindow();
				}
			});
			// Called on every refresh, so timers are rescheduled whenever hall info changes; the
			// key ties each timer to one topic and end time.
			startCountdown();
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * The button needs the external flag, a joined room (roomId > 0) and a member level of 2 or
	 * lower.
	 */
	private boolean canShowEndTopic() {
		return showEndTopic && VirtualHomeImManager.getInstance().getRoomId() > 0
				&& VirtualHomeImManager.getInstance().getHomeMemberLevel() <= 2;
	}

	private void startTopicRoom() {
		// On success the state is set to 1 locally, so refresh() leaves the private branch. An
		// "OPEN_DEF_ROOM" Intent is then posted on the default EventBus for subscribers.
		GroupApi.changeStartState(hall.getId(), 1, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject json) {
				hall.setStartState(1);
				refresh();
				EventBus.getDefault().post(new Intent("OPEN_DEF_ROOM"));
			}

			@Override
			public void onFailure(Object tag, String msg) {
				LogToast.showToast(context, msg);
			}
		});
	}

	public void setHallInfo(Hall hall) {
		// Must be called before any other method, since refresh() and the timer dereference hall.
		this.hall = hall;
		refresh();
	}

    public void setShowEndTopic(boolean showEndTopic) {
        // Takes effect on the next refresh() only.
        this.showEndTopic = showEndTopic;
    }
}
