/*
 * Arranges reaction icons as ProvokeImageViews in three overlapping rows of numbered slots, each
 * icon in a shuffled slot with a random tilt. setCounts resets the children, caps each of the six
 * counts at maxNum and picks how many slots to generate. It then either builds shuffled slot
 * indices on the handler or reuses the existing ones, and message 100 runs addPendingViews, which
 * spends the counts in type order, one view per slot. setMemberInfo adds delta views of one type
 * as hidden children, first extending the index list when it is too short, and reports each slot
 * through PositionListener before setImgVisibility reveals it. onLayout places every child at the
 * bounds stored on it.
 */
package com.valleren.zq.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valleren.util.ActivityViewUtil;
import com.valleren.util.DensityUtil;
import com.valleren.zq.model.ProvokeMemberInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * WrongCall is suppressed because this class calls its own onLayout directly, placing new children
 * at once instead of waiting for a layout pass.
 */
@SuppressLint("WrongCall")
public class ProvokeImgLayout extends ViewGroup
{

	// Data
	private long kissCount, loveCount, flowerCount, bombCount, eggCount, shitCount, totalCount;

	private int maxWidth, maxHeight;

	private long maxNum = 6;// 传进来的每项最大数目或默认的

	/**
	 * Child size in pixels; the constructor replaces these defaults with 30 dp.
	 */
	private int childWidth = 30, childHeight = 30, previousTotal;

	private int maxCount = 60;// 容器内最多容纳数
	/**
	 * Exclusive end of the slot numbers generated so far. It starts at 0 and is later set to
	 * maxCount/3+1, maxCount/3*2+2, maxCount or maxCount+3.
	 */
	private int filledIndex = 0;
	private Context context;
	/**
	 * One shared LayoutParams object that is given to every child view.
	 */
	private ViewGroup.LayoutParams childParams;

	// 图片布局角度参数
	private int minAngle = -20, maxAngle = 20, angle;

	// Members
	private ArrayList<Integer> indices = new ArrayList<Integer>();
	/**
	 * indices holds the shuffled slot numbers, read by position: the i-th view uses indices[i].
	 * angles holds one random tilt per generated slot, and addPendingViews uses angles[i] for the
	 * i-th view.
	 */
	private ArrayList<Integer> angles = new ArrayList<Integer>();
	/**
	 * Views in creation order; a view's position here is what PositionListener reports and what
	 * setImgVisibility takes.
	 */
	private ArrayList<ProvokeImageView> views = new ArrayList<ProvokeImageView>();

	private int layoutLeft, layoutTop;

	public ProvokeImgLayout(Context context)
	{
		this(context, null);
	}

	public ProvokeImgLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ProvokeImgLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		// The context must be an Activity, because it is cast to get the screen width that
		// maxWidth starts from.
		maxWidth = ActivityViewUtil.getScreenWidth((Activity) context);
		childWidth = DensityUtil.dpToPx(context, 30);
		childHeight = DensityUtil.dpToPx(context, 30);
		childParams = new ViewGroup.LayoutParams(childWidth, childHeight);
	}

	/**
	 * @param min
	 *            最小值
	 * @param max
	 *            最大值
	 * @return [min,max]之间的随机数
	 */
	public static int randomInt(int min, int max)
	{
		// Inclusive on both ends: for -20 and 20 the remainder is 0 to 40, which gives -20 to 20.
		// A new Random is made on every call.
		int bt = Math.abs((new Random()).nextInt()) % (max - min + 1);
		return min + bt;
	}

	/**
	 * 重新添加数据图片
	 */
	private void addPendingViews()
	{
		if (indices == null)
		{
			return;
		}

		// Builds one view per counted icon from the start of indices and angles, so both lists
		// must hold at least totalCount entries.
		for (int i = 0; i < totalCount; i++)
		{
			int index = indices.get(i);
			ProvokeImageView imageView = new ProvokeImageView(context);
			imageView.setLayoutParams(childParams);
			// Set random angle.
			imageView.setAngle(angles.get(i));
			// Slot ranges with maxCount 72 (12 children across) are as follows. Slots 1 to 24 form
			// the row at y childHeight, 26 to 49 the row at half a child height, and 51 upward the
			// row at y 0. Slots 25 and 50 are never generated, so each row's first slot starts at
			// left 0, and neighbouring slots overlap by half a child width.
			if (index < maxCount / 3 + 1)
			{
				// 上层
				int left = (index - 1) * childWidth / 2;
				imageView.setImgBounds(left, childHeight, left + childWidth, childHeight * 2);
			}
			else if (index > maxCount / 3 && index < (maxCount / 3) * 2 + 2)
			{
				// 中层
				int left = (index - maxCount / 3 - 1 - 1) * childWidth / 2;
				imageView.setImgBounds(left, (int) (childHeight * 0.5), left + childWidth, (int) (childHeight * 1.5));
			}
			else
			{
				// 下层
				int left = (index - 2 * (maxCount / 3) - 2 - 1) * childWidth / 2;
				imageView.setImgBounds(left, 0, left + childWidth, childHeight);
			}
			// Types are handed out in a fixed order, kiss first, and each view decrements its
			// type's count, so this loop uses up these fields.
			if (kissCount > 0)
			{
				kissCount -= 1;
				imageView.setType(0);
			}
			else if (loveCount > 0)
			{
				loveCount -= 1;
				imageView.setType(1);
			}
			else if (flowerCount > 0)
			{
				flowerCount -= 1;
				imageView.setType(2);
			}
			else if (bombCount > 0)
			{
				bombCount -= 1;
				imageView.setType(3);
			}
			else if (eggCount > 0)
			{
				eggCount -= 1;
				imageView.setType(4);
			}
			else if (shitCount > 0)
			{
				shitCount -= 1;
				imageView.setType(5);
			}
			else
			{
				// All counts are spent, so the remaining slots get no view.
				return;
			}
			addView(imageView);
			views.add(imageView);
		}
	}

	/**
	 * 添加图片
	 * @param start 放置的起位置
	 * @param type 表情包表情种类
	 * @param delta 从起位置向后放置的图片数量
	 */
	private void addViews(int start ,final int type ,final int delta)
	{
		for (int i = 0; i < delta; i++)
		{
			// New views take the list positions after the previousTotal ones already in use. For
			// example, previousTotal 8 and delta 3 use indices[8] to indices[10].
			int index = indices.get(start + i);
			final ProvokeImageView imageView = new ProvokeImageView(context);
			imageView.setLayoutParams(childParams);

			/**
			 * maxCount = (maxWidth / childWidth) * 6
			 */
			if (index < maxCount / 3 + 1)
			{
				// 上层
				int left = (index - 1) * childWidth / 2;
				imageView.setImgBounds(left, childHeight, (left + childWidth), (childHeight * 2));
			}
			else if (index > maxCount / 3 && index < (maxCount / 3) * 2 + 2)
			{
				// 中层
				int left = (index - maxCount / 3 - 1 - 1) * childWidth / 2;
				imageView.setImgBounds(left, (int) (childHeight * 0.5), left + childWidth, (int) (childHeight * 1.5));
			}
			else
			{
				// 下层
				int left = (index - 2 * (maxCount / 3) - 2 - 1) * childWidth / 2;
				imageView.setImgBounds(left, 0, (left + childWidth), childHeight);
			}
			// A fresh tilt is drawn and appended to angles, instead of being read from angles as
			// addPendingViews does.
			angle = randomInt(minAngle, maxAngle);
			angles.add(angle);
			imageView.setAngle(angle);
			imageView.setType(type);
			views.add(imageView);
			// The view stays hidden until setImgVisibility. The listener gets the slot's top-left
			// corner and the view's position in views before the view is attached.
			imageView.setVisibility(View.GONE);
			if (callback != null)
			{
				int position[] = new int[2];
				position[0] = imageView.getImgLeft();
				position[1] = imageView.getImgTop();
				callback.onViewAdded(position, views.size() - 1, angle);
			}
			addView(imageView);
		}
		// Lays the new children out immediately at their stored bounds.
		onLayout(true, getLeft(), getTop(), getRight(), getBottom());
	}

	/**
	 * 向后重新初始化角标
	 */
	private void scheduleIndices(final int start ,final int count)
	{
		// Posted, so the indices are built after the caller returns, on the looper of the thread
		// that created this layout. Message 100 then adds the views in a later step.
		handler.post(new Runnable()
		{
			public void run()
			{
				// Skips 0 and the two row breaks maxCount/3+1 and maxCount/3*2+2, and count is an
				// exclusive end: for count 25 and maxCount 72 this yields slots 1 to 24. One angle
				// is drawn per slot in the same pass.
				for(int i= start; i < count; i++)
				{
					// maxCount/3+1 --上层末尾
					if(i != 0 && i != maxCount / 3 + 1 && i != maxCount / 3 * 2 + 2)
					{
						indices.add(new Integer(i));
						angle = randomInt(minAngle, maxAngle);
						angles.add(angle);
					}
				}
				// Shuffling scatters the icons randomly over the generated slots.
				Collections.shuffle(indices);
				handler.sendEmptyMessage(100);
			}
		});
	}

	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 100:
				if (indices != null)
				{
					addPendingViews();
					onLayout(true, getLeft(), getTop(), getRight(), getBottom());
				}
				break;
			}
			return false;
		}
	});

	public void setCounts(long kiss, long love, long flower, long bomb, long egg, long shit)
	{
		// Every call starts from an empty layout, so later visibility positions and listener
		// indices refer only to views made after this.
		removeAllViews();
		views.clear();
		// Each count is capped at maxNum; for example, kiss 10 with the default 6 becomes 6.
		kissCount = kiss > maxNum ? maxNum : kiss;
		loveCount = love > maxNum ? maxNum : love;
		flowerCount = flower > maxNum ? maxNum : flower;
		bombCount = bomb > maxNum ? maxNum : bomb;
		eggCount = egg > maxNum ? maxNum : egg;
		shitCount = shit > maxNum ? maxNum : shit;
		// 容器内最多容纳数目
		maxCount = 6 * (maxWidth / childWidth);
		totalCount = kissCount + loveCount + flowerCount + bombCount + eggCount + shitCount;
		if (totalCount == 0)
		{
			// With nothing to show, the layout stays empty and filledIndex keeps its previous
			// value.
			return;
		}
		// maxCount is six slots per child width across maxWidth; for example, 1080 / 90 = 12 gives
		// 72. A total under a third fills the first row only (filledIndex 25 for 72), a total
		// under two thirds adds the second row (50), and anything larger generates slots up to
		// maxCount.
		if (totalCount < maxCount / 3)
		{
			filledIndex = maxCount / 3 + 1;
		}
		else if (totalCount < (maxCount / 3) * 2 && totalCount >= maxCount / 3)
		{
			filledIndex = maxCount / 3 * 2 + 2;
		}
		else
		{
			//下层会填满
			filledIndex = (maxCount - 3) + 3;
		}

		// Indices are built when too few exist. Otherwise later calls reuse the same shuffled slots.
		if (indices.size() < totalCount)
		{
			// There are too few slots, so both lists are rebuilt from scratch and slot positions
			// and tilts change.
			indices.clear();
			angles.clear();
			scheduleIndices(0, filledIndex);
		}
		else
		{
			// There are enough slots, so views are built from the existing order through the
			// handler queue.
			handler.sendEmptyMessage(100);
		}
	}

	public void setMemberInfo(ProvokeMemberInfo memberInfo, final int type, final int delta)
	{
		// delta is added to the count of the given type, and these counts are not capped by maxNum.
		kissCount = memberInfo.getKiss() + (type == 0 ? delta : 0);
		loveCount = memberInfo.getLove() + (type == 1 ? delta : 0);
		flowerCount = memberInfo.getFlower() + (type == 2 ? delta : 0);
		bombCount = memberInfo.getBomb() + (type == 3 ? delta : 0);
		eggCount = memberInfo.getEgg() + (type == 4 ? delta : 0);
		shitCount = memberInfo.getShit() + (type == 5 ? delta : 0);
		// previousTotal is the total from the previous call, which is how many index positions are
		// already taken.
		previousTotal = (int) totalCount;
		totalCount = (int) (kissCount + loveCount + flowerCount + bombCount + eggCount + shitCount);
		// Past maxCount nothing is added, but the counts and totalCount above are already updated.
		if (totalCount > maxCount)
		{
			return;
		}

		// The list needs one slot per view already placed plus one per new view.
		if (indices.size() < previousTotal + delta)
		{
			/*
			 * Check if we should reschedule indices. For example, we are 8 images now, and we want to add 4 more images to this layout.
			 * But we have no indices spare to use now. In this case, we need to reschedule the indices.
			 */
			handler.post(new Runnable()
			{
				public void run()
				{
					List<Integer> newIndices = new ArrayList<Integer>();
					int index = 0;
					// New end bound. For maxCount 72, totals under 23 stop at 25, totals from 23
					// to 45 stop at 50, and larger totals stop at 75.
					if (totalCount < maxCount / 3 - 1)
					{
						index = maxCount / 3 + 1;
					}
					else if (totalCount < (maxCount / 3) * 2 - 2
							&& totalCount > maxCount / 3 - 2)
					{
						index = maxCount / 3 * 2 + 2;
					}
					else
					{
						// 底层会填满
						index = (maxCount) + 3;
					}
					// Only slots past filledIndex are added, and they are shuffled among
					// themselves, so slots already in use keep their positions.
					for (int i = filledIndex + 1; i < index; i++)
					{
						if (i != 0 && i != maxCount / 3 + 1 && i != maxCount / 3 * 2 + 2)
						{
							newIndices.add(new Integer(i));
						}
					}

					Collections.shuffle(newIndices);
					indices.addAll(newIndices);

					// Add pending views.
					filledIndex = index;
					// Runs inside the posted task, after the list has grown.
					addViews(previousTotal, type, delta);
				}
			});
		}
		else
		{
			// Add pending views.
			addViews(previousTotal, type, delta);
		}
	}

	/*********************************************************************************************
	 ***************************************** Listener *****************************************
	 *********************************************************************************************/

	public interface PositionListener
	{
		/**
		 * position holds the slot's left and top in this layout, index is the view's position in
		 * views, and angle is its tilt in degrees.
		 */
		public void onViewAdded(int[] position, int index, int angle);
	}

	private PositionListener callback;

	public void setListener(PositionListener l)
	{
		callback = l;
	}

	public int getLayoutLeft()
	{
		return layoutLeft;
	}

	public int getLayoutTop()
	{
		return layoutTop;
	}

	public long getMaxNum()
	{
		return maxNum;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<ProvokeImageView> getViewList()
	{
		return views;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (views == null || views.size() == 0)
		{
			return;
		}

		for (ProvokeImageView imgView : views)
		{
			// Each child is placed at its own stored bounds; the bounds passed in are ignored.
			imgView.layout(imgView.getImgLeft(), imgView.getImgTop(), imgView.getImgRight(), imgView.getImgBottom());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		// 计算自定义的ViewGroup中所有子控件的测量值
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		// Only an EXACTLY spec gives a size; AT_MOST or UNSPECIFIED measures as 0, so the layout
		// needs fixed dimensions.
		int widthSize = modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : 0;
		int heightSize = modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : 0;

		setMeasuredDimension(widthSize, heightSize);
	}

	public void setImgVisibility(int position)
	{
		// A position past the last view reveals all views; otherwise only the view at that
		// position is shown.
		if (position > views.size() - 1)
		{
			for (ProvokeImageView imageView : views)
			{
				imageView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			views.get(position).setVisibility(View.VISIBLE);
		}

		onLayout(true, getLeft(), getTop(), getRight(), getBottom());
	}

	public void setLayoutLeft(int layoutLeft)
	{
		this.layoutLeft = layoutLeft;
	}

	public void setLayoutTop(int layoutTop)
	{
		this.layoutTop = layoutTop;
	}

	public void setMaxHeight(int maxHeight)
	{
		this.maxHeight = maxHeight;
	}

	public void setMaxNum(long maxNum)
	{
		this.maxNum = maxNum;
	}

	public void setMaxWidth(int maxWidth)
	{
		this.maxWidth = maxWidth;
	}
}
