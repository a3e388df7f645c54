/*
 * Lays out image URLs in two horizontal rows of square items, sized from the view's measured
 * height and width, with an optional overlay on each item and a corner badge on each top item.
 * setImages and setImagesWithOverlays turn the lists into arrays, adding a marker slot when the
 * add button must always show, and hand them to bindImages. bindImages wraps the whole build in a
 * Runnable that computes sizes, creates the shared layout params once, rebuilds the cells when the
 * counts change, resets every item, binds images, overlays and badges, and sets visibility. The
 * Runnable runs at once if a width is known; otherwise it is posted and also run from the first
 * global layout callback.
 */
package com.valleren.core.widget.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valleren.core.AppResources;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;

import java.util.ArrayList;

/**
 * 布局顶部和底部的一组展示logo或对应图片的自定义布局 Top: [ {image1} {image2} {image3} {+} ]
 * Bottom: [ {image4} {image5} {image6} ]
 */
public class TwoLinesLogoView extends LinearLayout {
	
	/**
	 * Used for every child view created here. bindImages casts it to Activity for ImageLoader, so
	 * it must be an Activity when images are bound.
	 */
	private Context context;
	// 能展示的最大上下行的个数
	public  int topMaxCount = 10;
	/**
	 * Has no setter; it sets how many bottom cells buildViews creates.
	 */
	public  int bottomMaxCount = 10;
	// dp为单位
	public  int horizontalPaddingDp =  5;
	// 根据宽度计算，每行只能展示这么多item了
	private int maxPerRow;

	// 单位为px像素
	private int measuredWidth;
	/**
	 * Filled by onMeasure, or by ensureSizes when still zero. A zero width is what makes
	 * bindImages defer its work.
	 */
	private int measuredHeight;
	/**
	 * Item side length in px, computed by computeSizes from the height and capped at 40dp.
	 */
	private int itemWidth;
	private int itemHeight;
	// 图标对应的overlay的大小
	private int overlayWidth;
	/**
	 * Overlay side length, 4.5/7 of the item side.
	 */
	private int overlayHeight;
	
	private boolean autoCenterChildren = false;
	private boolean allowClick = true;
	private boolean circleCutEnabled = false;
	
	private LinearLayout topRow;
	private LinearLayout bottomRow;
	
	/**
	 * Each list is index-aligned with the cells of its row, and holds exactly topMaxCount or
	 * bottomMaxCount entries after buildViews.
	 */
	private ArrayList<ImageView> topImages;
	private ArrayList<ImageView> topOverlays; // top图标对应的覆盖层
	private ArrayList<ImageView> topFooters; // top图标右下角的角标
	private ArrayList<ImageView> bottomImages;
	private ArrayList<ImageView> bottomOverlays; // bottom图标对应的覆盖层
	
	// ----为定义一行的ui而声明的变量--------
	private RelativeLayout.LayoutParams itemParams; // 标准的item的显示布局
	/**
	 * After createLayoutParams this refers to the same object as itemParams, so the first item is
	 * laid out like the others.
	 */
	private RelativeLayout.LayoutParams leadItemParams; // 首个item的显示布局
	private RelativeLayout.LayoutParams overlayParams; // 覆盖层的布局
	private RelativeLayout.LayoutParams footerParams; // 角标的布局
	// ----------------

	// 延迟的运行
	private Runnable pendingLayout;
	
	/**
	 * Receives onShowMore(0) when an add-button item is clicked.
	 */
	private OnShowMoreListener onShowMoreListener;

	
	/**==为更加精细的设置而添加的变量== **/
	private boolean rightButtonAlwaysShow = false; //右边加号按钮的显示开关（永远显示）

	/**
	 * When set, the view and both rows are switched to WRAP_CONTENT width after binding.
	 */
	private boolean autoCutWidth = false;		 //是否自动按比例截宽
	
	/**
	 * Applies only when rightButtonAlwaysShow is false: the last possible slot of a row then shows
	 * the add icon.
	 */
	private boolean needRightButton = true;		 //是否需要右边的加号按钮
	
	private boolean placeHolderEnabled = false;  //是否用默认图片占位图
	
	
	public TwoLinesLogoView(Context context) {
		super(context);
		init(context);
	}

	public TwoLinesLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TwoLinesLogoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 为了使得对圆形cut图像和跟普通图片的共存
	 */
	private <T extends ImageView> T createItemView(Class<T> clazz, int position) {
		// Builds an item through the class's public (Context) constructor; returns null if no such
		// constructor exists or construction throws. Every item gets the same id, so the overlay
		// and footer rules inside each cell align to the image in that cell.
		ImageView imageView = null;
		try {
			imageView = clazz.getConstructor(Context.class).newInstance(context);
			imageView.setLayoutParams(position == 0 ? leadItemParams : itemParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setId(AppResources.Id.two_lines_logo_id);
		} catch (Exception e) {
			imageView = null;
		}
		
		return (T) imageView;
	}
	
	
	/**
	 * Shows the first min(maxPerRow, length) cells of each list and hides the rest. For example,
	 * with maxPerRow 6 and 8 top URLs, slots 0 to 5 are visible and 6 to 9 are gone. The loops run
	 * to the max counts, so the lists must already hold that many entries.
	 */
	private void updateVisibility(int topLength, int bottomLength) {
		int topLimit = Math.min(maxPerRow, topLength);
		int bottomLimit = Math.min(maxPerRow, bottomLength);
		
		// ensure image visibility
		for (int i = 0; i < topMaxCount; i++) {
			topImages.get(i).setVisibility(i < topLimit ? View.VISIBLE : View.GONE);
		}
		for (int i = 0; i < bottomMaxCount; i++) {
			bottomImages.get(i).setVisibility(i < bottomLimit ? View.VISIBLE : View.GONE);
		}
		// ensure overlay visibility
		for (int i = 0; i < topMaxCount; i++) {
			topOverlays.get(i).setVisibility(i < topLimit ? View.VISIBLE : View.GONE);
		}
		
		// ensure footer visibility
		for (int i = 0; i < topMaxCount; i++) {
			topFooters.get(i).setVisibility(i < topLimit ? View.VISIBLE : View.GONE);
		}
		
		// ensure bottom overlay visibility
		for (int i = 0; i < bottomMaxCount; i++) {
			bottomOverlays.get(i).setVisibility(i < bottomLimit ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * 布局初始化的函数
	 */
	private void init(Context context) {
		// The rows are created empty here; their cells are built only when images are bound and
		// sizes are known.
		this.context = context;
		this.setOrientation(VERTICAL);
		// 创建上下2个LinearLayout，每个里面的孩子是RelativeLayout，每个RelativeLayout里面孩子有ImageView和Overlay
		createLayouts();
	}
	
	/**
	 * 创建上下行的item，概念上的item包括 ImageView、overlay、footer （下行没有footer），封装为RelativeLayout
	 */
	private <T extends ImageView> void buildViews(Class<T> clazz) {
		// 检查是否需要重绘
		if (topRow.getChildCount() != topMaxCount
				|| bottomRow.getChildCount() != bottomMaxCount) {
			// Cells are rebuilt only when a row's child count differs from its max count, so a new
			// clazz with unchanged counts reuses the existing item views.
			topRow.removeAllViews();
			bottomRow.removeAllViews();

			topImages.clear();
			bottomImages.clear();
			topOverlays.clear();
			topFooters.clear();
			bottomOverlays.clear();

			try {
				// Fails before anything is added if clazz lacks a (Context) constructor. The
				// exception is caught below and the rows are left empty.
				clazz.getConstructor(Context.class);

				// top 上行部分
				for (int i = 0; i < topMaxCount; i++) {
					RelativeLayout fl = new RelativeLayout(context);
					// Top cells take the full measured height of this view, while bottom cells
					// wrap their content.
					fl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, measuredHeight));
					
					ImageView iv = createItemView(clazz, i);
					fl.addView(iv);
					topImages.add(iv);
					
					ImageView overlay = new ImageView(context);
					overlay.setLayoutParams(overlayParams);
					overlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
					fl.addView(overlay);
					
					ImageView footer = new ImageView(context);
					footer.setLayoutParams(footerParams);
					footer.setScaleType(ImageView.ScaleType.FIT_CENTER);
					fl.addView(footer);
					topOverlays.add(overlay);
					topFooters.add(footer);
					
					topRow.addView(fl);
				}

				// bottom 下行部分
				for (int i = 0; i < bottomMaxCount; i++) {
					RelativeLayout fl = new RelativeLayout(context);
					fl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					ImageView iv = createItemView(clazz, i);
					fl.addView(iv);
					bottomImages.add(iv);
					
					ImageView overlay = new ImageView(context);
					overlay.setLayoutParams(overlayParams);
					overlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
					fl.addView(overlay);
					bottomOverlays.add(overlay);
					
					bottomRow.addView(fl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void applyCircleCut(String src, ImageView imageView) {
		if (circleCutEnabled) {
			// Taken together, the conditions call loadDrawable only on a CircularImage whose
			// source differs from the account logo image.
			if ((!ImageUrls.isSameImage(src, BaseApplication.getInstance().getAccountLogo()) || !(imageView instanceof CircularImage))) {
				if (imageView instanceof CircularImage) {
					((CircularImage) imageView).loadDrawable();
				}
			}
		}
	}
	
	
	/**
	 * 在绘制完成后，把下面的显示选项全部 0 透明
	 */
	private synchronized <T extends ImageView> void bindImages(final String[] top, final String[] bottom, final Class<T> clazz,
	final int[] topIconList, final int[] bottomIconList, final int[] topBadgeList) {
		// Every call builds a fresh Runnable and stores it in pendingLayout, replacing any one
		// still waiting. Callers from setImagesWithOverlays always pass non-null arrays, so this
		// branch is always taken.
		if ((top != null) || (bottom != null)) {
			
			pendingLayout = new Runnable() {
				@Override
				public void run() {
					ensureSizes();

					createLayoutParams();
					buildViews(clazz);
					// Resets every item to alpha 0 with no listener. Only the slots bound below
					// get alpha 255 again, so stale images from a previous bind stay invisible.
					resetItems();

					// top
					if (top != null) {
						// The loop stops at the data length, topMaxCount and maxPerRow, whichever
						// is smallest.
						for (int i = 0; i < top.length && i < topMaxCount && i < maxPerRow; i++) {
							ImageView iv = topImages.get(i);
							ImageView overlay = topOverlays.get(i);
							ImageView footer = topFooters.get(i);

							int topOptLength = Math.min(top.length, topMaxCount);
							int topLength = Math.min(topOptLength, maxPerRow);
							// limitIndex is the last slot that will show, and indexPosition the
							// last slot the row could ever show. With 3 URLs plus the always-show
							// marker (length 4), maxPerRow 6 and topMaxCount 10, limitIndex is 3,
							// so the marker slot gets the add icon. Without always-show,
							// indexPosition is 5, so the add icon replaces the sixth image only
							// when there are at least 6 entries.
							int limitIndex = topLength - 1;
							int indexLength = Math.min(topMaxCount, maxPerRow);
							int indexPosition = indexLength - 1;
							
							// 加号按钮的显示与最后一个元素以及点击事件的添加
							if ((rightButtonAlwaysShow && i == limitIndex) 
									|| (!rightButtonAlwaysShow && needRightButton && i == indexPosition)) {
								iv.setImageResource(AppResources.CalendarResources.public_add_icon);
								// Setting a click listener also makes the view clickable, even
								// when resetItems applied allowClick false.
								iv.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (onShowMoreListener != null) {
											onShowMoreListener.onShowMore(0);
										}
									}
								});
								overlay.setVisibility(View.GONE);
							} 
							// 默认显示图像
							else {
								// overlay
								if (topIconList != null && topIconList.length >= i + 1) {
									// An overlay or badge is applied only when its array has an
									// entry at this index; otherwise it stays at the alpha 0 set
									// by resetItems.
									overlay.setImageResource(topIconList[i]);
									overlay.setAlpha(255);
								}
								// footer
								if (topBadgeList != null && topBadgeList.length >= i + 1) {
									footer.setImageResource(topBadgeList[i]);
									footer.setAlpha(255);
								}
								applyCircleCut(top[i], iv);
								ImageLoader.getInstance().display((Activity)context, iv, top[i]);
							}
							iv.setAlpha(255);
						}
					}
					// bottom
					if (bottom != null) {
						// Unlike the top loop, this bound does not include maxPerRow, but the
						// add-button check and updateVisibility still use it.
						for (int i = 0; i < bottom.length && i < bottomMaxCount; i++) {
							ImageView iv = bottomImages.get(i);
							ImageView overlay = bottomOverlays.get(i);
							int bottomOptLength = Math.min(bottom.length, bottomMaxCount);
							int bottomLength = Math.min(bottomOptLength, maxPerRow);
							int limitIndex = bottomLength - 1;
							int indexLength = Math.min(bottomMaxCount, maxPerRow);
							int indexPosition = indexLength - 1;
							// 加号按钮的显示与最后一个元素以及点击事件的添加
							if ((rightButtonAlwaysShow && i == limitIndex) 
									|| (!rightButtonAlwaysShow && needRightButton && i == indexPosition)) {
								iv.setImageResource(AppResources.CalendarResources.public_add_icon);
								iv.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (onShowMoreListener != null) {
											onShowMoreListener.onShowMore(0);
										}
									}
								});
								overlay.setVisibility(View.GONE);
							} 
							else {
								// overlay
								if (bottomIconList != null && bottomIconList.length >= i + 1) {
									overlay.setImageResource(bottomIconList[i]);
									overlay.setAlpha(255);
								}
								
								applyCircleCut(bottom[i], iv);
								ImageLoader.getInstance().display((Activity)context, iv, bottom[i]);
							}
							iv.setAlpha(255);
						}
					}

					// 如果top为[]或null则隐藏top//////
					if (top == null || top.length == 0) {
						// null and empty lists are treated alike: the whole row is hidden.
						topRow.setVisibility(View.GONE);
					} else {
						topRow.setVisibility(View.VISIBLE);
					}
					// 如果bottom为[]或null则隐藏bottom//////
					if (bottom == null || bottom.length == 0) {
						bottomRow.setVisibility(View.GONE);
					} else {
						bottomRow.setVisibility(View.VISIBLE);
					}
					
					
					// 是否需要最宽截断
					if (autoCutWidth) {
						// Requires this view to already have layout params from its parent.
						ViewGroup.LayoutParams cutParentParams = TwoLinesLogoView.this.getLayoutParams();
						cutParentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						TwoLinesLogoView.this.setLayoutParams(cutParentParams);

						ViewGroup.LayoutParams cutTopParams = topRow.getLayoutParams();
						cutTopParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						topRow.setLayoutParams(cutTopParams);

						ViewGroup.LayoutParams cutBottomParams = bottomRow.getLayoutParams();
						cutBottomParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						bottomRow.setLayoutParams(cutBottomParams);
					}
					// 外层需要居中的话
					if (autoCenterChildren) {
						TwoLinesLogoView.this.setGravity(Gravity.CENTER);

						ViewGroup.LayoutParams cutTopParams = topRow.getLayoutParams();
						cutTopParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						topRow.setLayoutParams(cutTopParams);

						ViewGroup.LayoutParams cutBottomParams = bottomRow.getLayoutParams();
						cutBottomParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						bottomRow.setLayoutParams(cutBottomParams);
					}
					
					// ensure image&overlay visibility
					int topLength = (top == null) ? 0 : top.length;
					int bottomLength = (bottom == null) ? 0 : bottom.length;
					updateVisibility(topLength, bottomLength);
				}
			};
			
			// A width cached by onMeasure lets the build run right away; otherwise the current
			// width is tried once before deferring.
			if (measuredWidth != 0) {
				pendingLayout.run();
				pendingLayout = null;
			} else {
				measuredWidth = getWidth();
				if (measuredWidth != 0) {
					pendingLayout.run();
					pendingLayout = null;
				}
			}

			if (measuredWidth != 0) {
				// Refreshes the cached width from the laid-out size after a successful run.
				measuredWidth = getWidth();
			}
			// Without a width, the build waits on the message queue. The global layout listener
			// below may run it first; whichever runs first clears the field.
			if (measuredWidth == 0 && pendingLayout != null) {
				// 宽度未知时放到消息队列中稍后执行
				this.post(pendingLayout);
			}

			// A new listener is added on every bind and removes itself on its first callback. It
			// runs whatever Runnable is then in pendingLayout, so it always runs the latest one.
			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							if (getViewTreeObserver().isAlive()) {
								// removeGlobalOnLayoutListener is the older name for this call;
								// removeOnGlobalLayoutListener exists from JELLY_BEAN on.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}
								if (pendingLayout != null) {
									pendingLayout.run();
									pendingLayout = null;
								}
							}
						}
					});
		}
	}

	private void createLayouts() {
		topImages = new ArrayList<ImageView>();
		bottomImages = new ArrayList<ImageView>();

		// Both rows fill the width by default; autoCutWidth or autoCenterChildren switch them to
		// wrap content after binding.
		topRow = new LinearLayout(context);
		bottomRow = new LinearLayout(context);
		// 设置布局界面
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		topRow.setLayoutParams(topParams);
		
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomParams.setMargins(0, DensityUtil.dpToPx(context, 0), 0, 0);
		bottomRow.setLayoutParams(bottomParams);
		
		createOverlayLists();
		
		this.addView(topRow);
		this.addView(bottomRow);
	}
	
	private void createOverlayLists() {
		topOverlays = new ArrayList<ImageView>();
		topFooters = new ArrayList<ImageView>();
		bottomOverlays = new ArrayList<ImageView>();
	}
	
	/**
	 * The params are created only on the first bind. Later changes to padding or measured size do
	 * not reach the item margins, though computeSizes still uses them for maxPerRow. Every cell
	 * shares these same instances.
	 */
	private void createLayoutParams() {
		if (itemParams == null || leadItemParams == null ) {
			int horizontalPadding = DensityUtil.dpToPx(context, horizontalPaddingDp);
			int topMargin = DensityUtil.dpToPx(context, 0);
			itemParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			itemParams.setMargins(0, topMargin, horizontalPadding * 2, topMargin);
			leadItemParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			leadItemParams = itemParams;
			
			overlayParams = new RelativeLayout.LayoutParams(overlayWidth, overlayHeight);
			overlayParams.addRule(RelativeLayout.ALIGN_BOTTOM, AppResources.Id.two_lines_logo_id);
			overlayParams.addRule(RelativeLayout.ALIGN_RIGHT, AppResources.Id.two_lines_logo_id);
			// The negative right and bottom margins push the overlay out past the image's corner
			// by one padding width.
			overlayParams.setMargins(0, 0, - horizontalPadding,(-horizontalPadding));
			
			// 角标的布局
			footerParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 40), 22);
			footerParams.addRule(RelativeLayout.ALIGN_BOTTOM, AppResources.Id.two_lines_logo_id);
			footerParams.addRule(RelativeLayout.ALIGN_RIGHT, AppResources.Id.two_lines_logo_id);
			footerParams.setMargins(0, 0, 0, - DensityUtil.dpToPx(context, 5));
		}
	}

	/**
	 * 根据高度来为视图进行等比的缩放,图像尽量紧凑
	 */
	private void computeSizes() {
		// 根据测量的界面来缩放
		itemHeight = measuredHeight - DensityUtil.dpToPx(context, 0) * 2;
		// The item is square: its side is the measured height, capped at 40dp.
		itemWidth = itemHeight;
		
		if (itemWidth > DensityUtil.dpToPx(context, 40)) {
			itemHeight = itemWidth = DensityUtil.dpToPx(context, 40);
		}
		// Each item takes its side plus twice the padding. At density 3, 40dp = 120 px and 5dp =
		// 15 px, so each item needs 150 px, and a width of 1080 gives 7 per row. The overlay is
		// then 120*4.5/7 = 77 px.
		maxPerRow = measuredWidth
				/ (itemWidth + DensityUtil.dpToPx(context, horizontalPaddingDp) * 2);
		overlayWidth = (int) (itemWidth * 4.5f / 7);
		overlayHeight = (int) (itemWidth * 4.5f / 7);
	}

	private void ensureSizes() {
		// Reads the laid-out size only when a cached dimension is still zero. Sizes are recomputed
		// on every build either way.
		if (measuredHeight == 0 || measuredWidth == 0) {
			measuredWidth = getWidth();
			measuredHeight = getHeight();
			computeSizes();
		} else {
			computeSizes();
		}
	}

	/**
	 * Caches the measured size so a later bind can run immediately instead of waiting for layout.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
	}

	/**
	 * 通过list表生成 下面所有item的透明度皆为0
	 * 
	 * @param topList
	 *            显示的资源
	 * @param clazz
	 *            资源控件样式
	 * @param topIconList 上层每个元素的覆盖层
	 * @param bottomIconList 下层每个元素的覆盖层
	 */
	public synchronized <T extends ImageView> void setImages(ArrayList<String> topList, ArrayList<String> bottomList, Class<T> clazz, int[] topIconList, int[] bottomIconList) {
		// Binds without corner badges.
		setImagesWithOverlays(topList, bottomList, clazz, topIconList, bottomIconList, null);
	}
	
	
	/**
	 * 添加的重载方法，此方法还可以对topList的每个元素添加右下角的角标
	 * 
	 * @param topIconList 上层每个元素的覆盖层
	 * @param bottomIconList 下层每个元素的覆盖层
	 * @param topBadgeList 上层每个元素的角标
	 */
	public synchronized <T extends ImageView> void setImagesWithOverlays(ArrayList<String> topList, ArrayList<String> bottomList, Class<T> clazz, int[] topIconList, int[] bottomIconList, int[] topBadgeList) {
		// When rightButtonAlwaysShow is set, each array gets one extra last slot holding a marker
		// string. That slot becomes limitIndex in bindImages and receives the add icon instead of
		// an image. A null list becomes an empty array, which hides that row.
		String[] topCancernList;
		// 能展示的所有list资源转数组
		if (topList != null) {
			int topCancernLength1 = topList.size();
			int topCancernLength2 = topCancernLength1 + (rightButtonAlwaysShow ? 1:0);
			topCancernList = new String[topCancernLength2];
            for (int i = 0; i < topList.size(); i++) {
                topCancernList[i] = topList.get(i);
            }
            if (rightButtonAlwaysShow == true) {
            	int index = topCancernLength2 - 1;
            	topCancernList[index] = "[RIGHT_BUTTON]";
            }
		} else {
			topCancernList = new String[0];
		}

		String[] bottomCancernList;
		// 能展示的所有list资源转数组
		if (bottomList != null) {
			int bottomCancernLength1 = bottomList.size();
			int bottomCancernLength2 = bottomCancernLength1 + (rightButtonAlwaysShow ? 1:0);
			bottomCancernList = new String[bottomCancernLength2];
			
			for (int i = 0; i < bottomList.size(); i++) {
				bottomCancernList[i] = bottomList.get(i);
			}
			if (rightButtonAlwaysShow == true) {
            	int index = bottomCancernLength2 - 1;
            	bottomCancernList[index] = "[RIGHT_BUTTON]";
            }
		} else {
			bottomCancernList = new String[0];
		}
        bindImages(topCancernList, bottomCancernList, clazz, topIconList, bottomIconList, topBadgeList);
	}

	@Override
	public void setGravity(int gravity) {
		// The rows are null for calls made before init builds them, so the gravity is passed on
		// only once they exist.
		super.setGravity(gravity);
		if (topRow != null && bottomRow != null) {
			topRow.setGravity(gravity);
			bottomRow.setGravity(gravity);
		}
	}

	/**
	 * Resetting overlays and footers to VISIBLE leaves updateVisibility to decide which cells are
	 * hidden. allowClick sets clickability here, before the add-button items get their listener.
	 */
	public void resetItems() {
		// 把所有的top imageview 透明度设为0，并移除onClickListener,allowClick为 false当disable点击时
		for (int i = 0; i < topImages.size(); i++) {
			ImageView imageView = topImages.get(i);
			imageView.setAlpha(0);
			imageView.setOnClickListener(null);
			// 限制点击时使用
			imageView.setClickable(allowClick);
		}
		// 把所有的bottom imageview 透明度设为0，并移除onClickListener,allowClick为 false当disable点击时
		for (int i = 0; i < bottomImages.size(); i++) {
			ImageView iv = bottomImages.get(i);
			iv.setAlpha(0);
			iv.setOnClickListener(null);
			//  限制点击时使用
			iv.setClickable(allowClick);
		}
		for (int i = 0; i < topOverlays.size(); i++) {
			ImageView iv = topOverlays.get(i);
			iv.setAlpha(0);
			iv.setOnClickListener(null);
			//  限制点击时使用
			iv.setClickable(allowClick);
			iv.setVisibility(View.VISIBLE);
			// 还原可见性
		}
		for (int i = 0; i < topFooters.size(); i++) {
			ImageView iv = topFooters.get(i);
			iv.setAlpha(0);
			iv.setOnClickListener(null);
			// 	限制点击时使用
			iv.setClickable(allowClick);
			// 显示可见性
			iv.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < bottomOverlays.size(); i++) {
			ImageView iv = bottomOverlays.get(i);
			iv.setAlpha(0);
			iv.setOnClickListener(null);
			// 限制点击时使用
			iv.setClickable(allowClick);
			// 状态显示可见
			iv.setVisibility(View.VISIBLE);
		}
	}

	public void setAutoCenterChildren(boolean autoCenterChildren) {
		this.autoCenterChildren = autoCenterChildren;
	}

	public void setAllowClick(boolean allow) {
		this.allowClick = allow;
	}
	
	public interface OnShowMoreListener {
		public void onShowMore(int textColor);
	}

	public void setTopMaxCount(int topMaxLength) {
		// Takes effect on the next bind, because buildViews rebuilds the cells once the row's
		// child count no longer matches.
		this.topMaxCount = topMaxLength;
	}

	public void setHorizontalPaddingDp(int horizontalPaddingDp) {
		// On the next bind this changes maxPerRow. The item margins keep the padding from the
		// first bind, since createLayoutParams builds them only once.
		this.horizontalPaddingDp = horizontalPaddingDp;
	}

	public void setOnShowMoreListener(OnShowMoreListener onShowMoreListener) {
		this.onShowMoreListener = onShowMoreListener;
	}
	
	public void setIsAutoCutWidth(boolean isAutoCutWidth) {
		this.autoCutWidth = isAutoCutWidth;
	}
	
	public void setIsRightButtonAlwaysShow(boolean rightButtonAlwaysShow) {
		this.rightButtonAlwaysShow = rightButtonAlwaysShow;
	}
	
	public void setNeedRightButton(boolean need) {
		this.needRightButton = need;
	}
	
	public void enableCircleCut() {
		circleCutEnabled = true;
	}
	
	public void setEnablePlaceHolder(boolean enable) {
		placeHolderEnabled = enable;
	}

}
