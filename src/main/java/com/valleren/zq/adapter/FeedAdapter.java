/*
 * Renders a feed of ActiveGZ events, using the type to choose which of four embedded sections to
 * fill: a post (types 1 and 5), a followed person (2), a joined home (3) or a followed hall (4).
 * bindActivity first binds the shared header (sender avatar, name and formatted time) and sets
 * each section's visibility. It then calls the matching private binder, which looks up its views
 * inside that section's root view. For types 2 to 4 the header name is rewritten into a sentence
 * naming both the sender and the target. The hall binder parses a JSON member array and a
 * comma-separated icon list carried by the Hall.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.model.CloudContact;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.image.RoundedImageView;
import com.valleren.plugin.im.MultiLogoView;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.ActiveGZ;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现-圈子-动态列表
 * ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
 * 消息类型做区分和过滤
 * type:
 * 1 对村子的帖子
 * 2 对人的关注
 * 3 圈子加入
 * 4 圈聊的关注
 * 5 帖子
 * ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
 */
public class FeedAdapter extends SwipeListAdapter {
	public FeedAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_find_qc_concent_list;
	}

	@Override
	public void bindItemView(ViewHolder holder, Object item) {
		bindActivity(holder, (ActiveGZ) item);
	}

	public void bindActivity(ViewHolder holder, final ActiveGZ activeGZ) {
		RoundedImageView iv_head = (RoundedImageView) holder.findView(R.id
				.iv_head);
		TextView tv_name = (TextView) holder
				.findView(R.id.tv_name);
		TextView tv_time = (TextView) holder
				.findView(R.id.tv_time);
		View view_tiezi = holder.findView(R.id
				.view_tiezi);
		View view_figure = holder
				.findView(R.id.view_figure);
		View view_coilchat = holder.findView
				(R.id.view_coilchat);
		View view_qc = holder.findView(R.id.view_qc);

		//绑定头像
		ImageLoader.getInstance().display(context, iv_head, activeGZ
				.getSender().getLogo());
		//绑定名字
		tv_name.setText(activeGZ.getSender().getName());
		//绑定时间
		tv_time.setText(DateUtil.formatTime(activeGZ.getCreateTime()));
		// Every section's visibility is set on each call, so for types 1 to 5 exactly one section
		// shows. For any other type none shows, while the header is still bound.
		view_tiezi.setVisibility(activeGZ.getType() == 1 || activeGZ.getType() == 5 ? View
				.VISIBLE : View.GONE);
		view_figure.setVisibility(activeGZ
				.getType() == 2 ? View.VISIBLE : View.GONE);
		view_coilchat.setVisibility(activeGZ.getType
				() == 4 ? View.VISIBLE : View.GONE);
		view_qc.setVisibility(activeGZ.getType() == 3 ? View
				.VISIBLE : View.GONE);

		//绑定帖子的内容
		if (activeGZ.getType() == 1 || activeGZ.getType() ==
				5) {
			// Only types 1 and 5 read getInfo(), so other event types need no post data.
			bindPostInfo(context, view_tiezi, activeGZ.getInfo());
		}

		// For type 2 the header reads "sender 关注了 person", for example "A 关注了 B". The target comes
		// from getLikelikePerson(), not from the sender.
		if (activeGZ.getType() == 2) {
			tv_name.setText(activeGZ.getSender().getName() + " 关注了 " + activeGZ.getLikelikePerson().getName());
			bindContactInfo(context, view_figure, activeGZ.getLikelikePerson());
		}

		if (activeGZ.getType() == 4) {
			// Type 4 uses the same "关注了" sentence with the hall's name, and fills the hall
			// section.
			tv_name.setText(activeGZ.getSender().getName() + " 关注了 " + activeGZ.getHallInfo().getName());
			bindHallInfo(context, view_coilchat, activeGZ.getHallInfo());
		}

		// Type 3 uses "加入了" with the home's name, for example "A 加入了 H".
		if (activeGZ.getType() == 3) {
			tv_name.setText(activeGZ
					.getSender().getName() + " 加入了 " + activeGZ.getHomeInfo().getName());
			bindHomeInfo(context, view_qc, activeGZ.getHomeInfo());
		}

		// Tapping the avatar opens the sender's profile by account id, whatever the event type.
		iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.startPersonInfoForContact(context, activeGZ
						.getSender().getAccountId(), null);
			}
		});
	}

	//绑定村子
	private void bindHomeInfo(Context context, View rootview,
							  VirtualHomeInfo virtualhomeinfo) {
		RoundedImageView iv_head = (RoundedImageView) rootview
				.findViewById(R.id.iv_head);
		TextView tv_name = (TextView) rootview
				.findViewById(R.id.tv_name);
		TextView tv_des = (TextView) rootview
				.findViewById(R.id.tv_des);
		//绑定头像
		ImageLoader.getInstance().display(context, iv_head,
				virtualhomeinfo.getLogo());
		//绑定名字
		tv_name.setText(virtualhomeinfo.getName());
		// An empty description gets the placeholder sentence; the line stays visible either way.
		if (StringUtil.isEmpty(virtualhomeinfo.getDes())) {

			tv_des.setText("村长很懒，还没有介绍哦");
			tv_des.setVisibility(View.VISIBLE);
		} else {

			tv_des.setVisibility(View.VISIBLE);
			tv_des.setText(virtualhomeinfo.getDes());
		}
	}

	//绑定圈聊
	private void bindHallInfo(Context context, View rootview, Hall hall) {
		MultiLogoView logoView = (MultiLogoView) rootview.findViewById(R.id
				.logoView);
		TextView title = (TextView) rootview.findViewById(R.id.title);
		TextView member = (TextView) rootview.findViewById
				(R.id.member);
		TextView topic = (TextView) rootview.findViewById(R.id.topic);

		// The logo and the member line are bound first; each hides or clears its own view when its
		// source text is empty.
		bindLogo(hall, logoView);
		bindMembers(hall, member);
		title.setText(hall.getName());
		Topic availableTopic = hall.getAvailableTopic();
		// When there is no available topic, the topic line is hidden entirely.
		if (availableTopic == null) {
			topic.setVisibility(View.GONE);
		} else {
			topic.setVisibility(View.VISIBLE);

			int state = availableTopic.getState();
			String start = "提问";
			// Each known state replaces the default prefix; a state outside 1 to 4 keeps "提问" with
			// no colon, so the content follows it directly. State 2 embeds the topic time: a time
			// of "20:00" gives "20:00\n开始:" with the content right after the colon.
			switch (state) {
				case 1:
					start = "未开始提问:";
					break;
				case 2:
					start = String.format("%s\n开始", availableTopic.getTime()) +
							":";
					break;
				case 3:
					start = "热聊提问:";
					break;
				case 4:
					start = "已结束提问:";
					break;
			}
			topic.setText(start + availableTopic.getContent());
		}
	}

	//绑定人
	private void bindContactInfo(Context context, View rootview,
								 CloudContact user) {
		// Fills the person section like a CloudContactAdapter row, but without a follow button.
		RoundedImageView iv_head = (RoundedImageView) rootview
				.findViewById(R.id.iv_head);
		TextView tv_name = (TextView) rootview
				.findViewById(R.id.tv_name);
		TextView tv_des = (TextView) rootview
				.findViewById(R.id.tv_des);

		//绑定头像
		ImageLoader.getInstance().display(context, iv_head, user.getLogo());
		//绑定名字
		tv_name.setText(user.getName());
		if (StringUtil.isEmpty(user.getSignature())) {

			tv_des.setText("Ta还没有介绍自己");
			tv_des.setVisibility(View.VISIBLE);
		} else {

			tv_des.setVisibility(View.VISIBLE);
			tv_des.setText(user.getSignature());
		}
	}

	//绑定帖子
	private void bindPostInfo(Context context, View rootview,
							  VirtualHomePostInfo virtualhomePostInfo) {
		ImageView iv_img = (ImageView) rootview
				.findViewById(R.id.iv_img);
		TextView tv_title = (TextView) rootview
				.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) rootview
				.findViewById(R.id.tv_content);
		ImageView iv_tag_cost = (ImageView) rootview
				.findViewById(R.id.iv_tag_cost);
		TextView tv_public_to = (TextView) rootview
				.findViewById(R.id.tv_public_to);
		LinearLayout ll_content = (LinearLayout) rootview
				.findViewById(R.id.ll_content);
		ImageView iv_video = (ImageView) rootview
				.findViewById(R.id.iv_video);

		// The first media item's file path is shown as a default. The switch below may replace it,
		// and post types outside 1 to 4 keep this default.
		if (virtualhomePostInfo.getMediaList() != null && virtualhomePostInfo.getMediaList().size() > 0) {
			ImageLoader.getInstance().display(context, iv_img,
					((MediaResource) virtualhomePostInfo.getMediaList().get(0))
							.getFilePath());
		} else {
			//没有图片资源时绑定空数据
			ImageLoader.getInstance().display(context, iv_img, "");
		}
		// The video marker is hidden first and shown again only for type 4.
		iv_video.setVisibility(View.GONE);

		// Types 1 and 2 show the first media file or the bg_feed_img placeholder. Type 4 shows the
		// first media's preview image path instead, and type 3 always shows the voice placeholder.
		switch (virtualhomePostInfo.getType()) {
			case 1:
				if (virtualhomePostInfo.getMediaList()
						== null || virtualhomePostInfo
						.getMediaList().size() == 0) {
					ImageLoader.getInstance()
							.displayResource(context, iv_img, R.drawable
									.bg_feed_img);
				} else {
					ImageLoader.getInstance().display(context, iv_img,
							((MediaResource) virtualhomePostInfo.getMediaList().get
									(0))
									.getFilePath());
				}
				break;
			case 2:
				if (virtualhomePostInfo.getMediaList() == null ||
						virtualhomePostInfo.getMediaList()
								.size() == 0) {
					ImageLoader.getInstance()
							.displayResource(context, iv_img, R.drawable
									.bg_feed_img);
				} else {
					ImageLoader.getInstance().display(context, iv_img,
							((MediaResource) virtualhomePostInfo.getMediaList().get
									(0))
									.getFilePath());
				}
				break;
			case 4:
				iv_video.setVisibility(View.VISIBLE);
				if (virtualhomePostInfo.getMediaList() != null && virtualhomePostInfo.getMediaList().size() != 0) {
					ImageLoader.getInstance().display(context, iv_img,
							((MediaResource) virtualhomePostInfo.getMediaList().get
									(0))
									.getFileImagePath());
				} else {
					ImageLoader.getInstance()
							.displayResource(context, iv_img, R.drawable
									.bg_feed_img);
				}
				break;
			case 3:
				ImageLoader.getInstance().displayResource(context, iv_img, R.drawable.bg_feed_voice);
				break;
		}
		tv_title.setText(virtualhomePostInfo.getTitle());
		tv_content.setText(virtualhomePostInfo.getContent());
		// INVISIBLE rather than GONE keeps the tag's space, so free and paid posts line up the
		// same way.
		iv_tag_cost.setVisibility(virtualhomePostInfo.getPrice()
				> 0 ? View.VISIBLE : View.INVISIBLE);
		String hangtag = "";
		if (null != virtualhomePostInfo.getPostSources() && virtualhomePostInfo.getPostSources().size() > 0) {
			// Each source name is prefixed with " · ". For sources A and B this builds " · A · B",
			// and substring(3) drops the three-character leading separator to give "A · B".
			for (Object source : virtualhomePostInfo.getPostSources()) {
				hangtag = hangtag + " · " + ((VirtualHomeInfo) source).getName();
			}
			if (StringUtil.isNotEmpty(hangtag)) {
				hangtag = hangtag.substring(3);
			}
		} else {
			// With no post sources, the post's own home name is shown instead.
			hangtag = virtualhomePostInfo.getHomeInfo().getName();
		}

		tv_public_to.setText(hangtag);
	}


	/**
	 * Builds the "圈董:" summary from the hall's JSON member array. It keeps members whose title
	 * parses to 3 or less and lists at most the first two kept names. The "等N人" suffix is added
	 * when the raw array has more than two entries, and N counts only the kept members. Example:
	 * titles 1, 2, 5, 3 for A, B, C, D keep A, B and D, so the names A and B are listed, followed
	 * by "等3人".
	 */
	private void bindMembers(Hall hall, TextView tvMembers) {
		String arr = hall.getMemberArrStr();
		if (TextUtils.isEmpty(arr)) {
			tvMembers.setVisibility(View.GONE);
		} else {
			try {
				JSONArray msgArry = new JSONArray(arr);
				if (msgArry != null && msgArry.length() > 0) {
					tvMembers.setVisibility(View.VISIBLE);

					ArrayList<VirtualHomeMember> temp = new ArrayList<>();
					for (int i = 0; i < msgArry.length(); i++) {
						final JSONObject jo = msgArry.getJSONObject(i);
						final VirtualHomeMember virtualhomemember = new VirtualHomeMember(jo);
						int appointmentNo = Integer.valueOf(virtualhomemember.getTitle());
						if (appointmentNo <= 3) {
							temp.add(virtualhomemember);
						}
					}
					String member = "圈董:";
					for (int i = 0; i < temp.size(); i++) {
						if (i < 2) {
							member += temp.get(i).getName() + ",";
						}
					}
					member = StringUtil.removeTrailingComma
							(member);
					if (msgArry.length() > 2) {
						member += "等" + temp.size() + "人";
					}
					member = StringUtil.removeTrailingComma(member);
					tvMembers.setText(member);
				} else {
					tvMembers.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				// Text that org.json cannot parse as an array hides the member line instead of
				// showing partial text.
				e.printStackTrace();
				tvMembers.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * An empty icon string clears the logo view with null. Otherwise each comma-separated entry
	 * ("a,b" gives two) is mapped through ImageUrls.getSmallUrl, keeping its order.
	 */
	private void bindLogo(Hall hall, MultiLogoView logoView) {
		String roomIcon = hall.getRoomIcon();
		if (TextUtils.isEmpty(roomIcon)) {
			logoView.setImage(null);
		} else {
			ArrayList<String> logos = new ArrayList<>();
			String[] list = roomIcon.split(",");
			for (int i = 0; i < list.length; i++) {
				logos.add(ImageUrls.getSmallUrl(list[i]));
			}
			logoView.setImage(logos);
		}
	}
}
