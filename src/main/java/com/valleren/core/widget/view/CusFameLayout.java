/*
 * Shows a one-line row of reputation labels, with an image that appears when the labels do not all
 * fit. Callers pass a list through setReputations, and refresh then configures the label
 * container. A posted runnable then builds the label texts, for one room or for all rooms. A null
 * or empty list instead gives the whole view the visibility set through setNoContentVisibility,
 * which is GONE by default. Gravity and no-content visibility are only read in refresh, so they
 * apply from the next setReputations call.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valleren.core.AppResources;
import com.valleren.core.model.Reputation;

import java.util.ArrayList;
import java.util.List;

public class CusFameLayout extends RelativeLayout {
	private Context mContext;
	private CustomLabelLayoutUseCusViewHighPerformance<CusLabelView> labelContainer;
	private List<Reputation> reputations;
	/**
	 * A value of 0 or less selects labels from every reputation; a positive value selects only the
	 * first reputation whose room id matches.
	 */
	private long roomId = 0L;
	private int childGravity = Gravity.LEFT;
	private int noContentVisibility = View.GONE;
	private ImageView moreView;
	private ArrayList<String> extraLabels = new ArrayList<String>();

	public CusFameLayout(Context context) {
		super(context);
		initView(context);
	}

	public CusFameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CusFameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void refresh() {
		if (reputations != null && reputations.size() > 0) {
			setVisibility(View.VISIBLE);
			labelContainer.setVisibility(View.VISIBLE);
			labelContainer.prepareViews(CusLabelView.class);
			// The container is capped at one line of at most four labels, so longer lists overflow
			// and show moreView.
			labelContainer.setMaxLines(1);
			labelContainer.setMaxCountPerLine(4);
			labelContainer.setTouchEnable(false);// 关闭点击事件
			labelContainer.setListAdapterMode(true);// 开启列表模式
			labelContainer.setAutoCutWidth(true);
			labelContainer.setAllowClick(false);
			labelContainer.setChildGravity(childGravity);
			// On overflow moreView is shown, and when everything fits it becomes INVISIBLE rather
			// than GONE, so the row keeps the space of the image.
			labelContainer
					.setOnDataFillingListener(new CustomLabelLayout.OnDataFillingListener() {

						@Override
						public boolean onOverflow(int childCountInOneLine) {
							moreView.setVisibility(View.VISIBLE);
							return true;
						}

						@Override
						public void onAllShown() {
							moreView.setVisibility(View.INVISIBLE);
						}
					});
			
			// With a 0 ms delay, the label list is built on a later pass of the container's
			// message queue, after this call and the container settings above have returned.
			labelContainer.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ArrayList<CharSequence> list = new ArrayList<CharSequence>();
					for (int i = 0; i < reputations.size(); i++) {
						// For example, with roomId 12 and reputations for rooms 5, 12, 12, only
						// the first room-12 description is added, and a room with no match gives
						// an empty list. With roomId 0, all three descriptions are added in order.
						if (roomId > 0) {// 获取当前房间的称号，并设置
							if (roomId == reputations.get(i).getRoomId()) {
								list.add(reputations.get(i).getReputationDesc());
								break;
							}
						} else {// 获取所有房间称号，并设置
							list.add(reputations.get(i).getReputationDesc());
						}
					}
					labelContainer
							.setLabels(list);
					
				}
			}, 0);
			
		} else {
			setVisibility(noContentVisibility);
		}

	}

	private void initView(Context context) {
		mContext = context;
		// The layout is inflated with this view as parent, so the container and image are found
		// inside this view's own hierarchy.
		View layout = LayoutInflater.from(mContext).inflate(
				AppResources.Layout.cus_fame_layout, this);

		labelContainer = (CustomLabelLayoutUseCusViewHighPerformance<CusLabelView>) layout
				.findViewById(AppResources.Id.fame_container);
		moreView = (ImageView) layout.findViewById(AppResources.Id.iv_more);

	}

	public void setReputations(List<Reputation> reputations, long roomId, ArrayList<String> extraLabels) {
		this.reputations = reputations;
		this.roomId = roomId;
		// A null extraLabels keeps the labels stored earlier instead of clearing them.
		if (extraLabels != null) {
			this.extraLabels.clear();
			this.extraLabels.addAll(extraLabels);
		}
		refresh();
	}
	
	public void setReputations(List<Reputation> reputations, ArrayList<String> extraLabels) {
		// A room id of 0 makes refresh take the descriptions of every room.
		setReputations(reputations, 0, extraLabels);
	}

	/**
	 * The value is only stored, and the shown labels change on the next setReputations call.
	 */
	public void setChildGravity(int l) {
		if (childGravity != l) {
			childGravity = l;
		}
	}

	public void setNoContentVisibility(int visibility) {
		noContentVisibility = visibility;
	}

}
