/*
 * A chat-style input bar made of an edit field, a face panel and an image panel that take the
 * place of the soft keyboard. Each panel is sized to the last measured keyboard height, which is
 * kept in shared preferences. The constructor wires the buttons and builds a paged grid of emoji
 * faces with one indicator dot per page. Showing a panel hides the other panel and asks the input
 * method to hide the keyboard. Touching the field brings the keyboard back, hides both panels and
 * re-measures the keyboard height. Face taps insert text at the cursor or send a delete key, and
 * long presses show a preview popup.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.controller.ActivityStack;
import com.valleren.core.model.FaceObject;
import com.valleren.core.widget.adapter.FaceAdapter;
import com.valleren.core.widget.adapter.FaceViewPagerAdapter;
import com.valleren.core.widget.view.FixedViewPager;
import com.valleren.util.CacheManager;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.util.ArrayList;
import java.util.List;

public class CusInputBottomBar extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	protected Context context;
	private final ImageButton imageButton;
	private ImageButton faceButton;
	private Button sendButton;
	private final ImageView addImageView;
	private final ImageView tagImageView;
	private final ImageView cancelImageView;

	private EditText inputEdit;
	private final RelativeLayout imageLayout;
	private RelativeLayout faceLayout;
	private LinearLayout imageContainer;
	private FixedViewPager viewPager;
	/**
	 * One GridView per face page, in the order of the faces list, so an index here matches both
	 * the pager position and the index in dotViews.
	 */
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> dotViews;
	private InputImgClickListener imgClickListener;
	private OpenInputListener openInputListener;
	/**
	 * Created while the view is constructed, so the receivers built with it and the runnables
	 * posted to it run on that thread.
	 */
	private Handler handler = new Handler();
	private boolean keyboardFlag = false;
	/**
	 * Kept in step with the pager by the page-change listener; the click handlers use it to pick
	 * which page's list the tapped grid position indexes.
	 */
	private int currentPage = 0;
	private boolean longClicked = false;
	/**
	 * Holds the preview shown by onItemLongClick, replaced on each long press; the touch listeners
	 * and onItemClick dismiss it.
	 */
	public PopupWindow popupWindow;
	private List<FaceAdapter> gridAdapters;
	private ArrayList<ArrayList<FaceObject>> imageFaces;
	private ArrayList<ArrayList<FaceObject>> emojiFaces;
	private FaceViewPagerAdapter faceAdapter;
	private InputMethodManager inputMethodManager;
	/**
	 * Selects which face list the click handlers index: 1 for image faces and 2 for emoji faces.
	 * setupPageViews also reads it to pick the grid column count.
	 */
	private int faceType = 1;
	/**
	 * Keyboard height in pixels, 0 until a height has been stored or measured; the panels are
	 * resized only while it is positive.
	 */
	private int softInputHeight = 0;

	public CusInputBottomBar(Context c) {
		this(c, null);
	}

	public CusInputBottomBar(Context c, AttributeSet attrs) {
		super(c, attrs);

		this.context = c;
		// Must come after context is set, because getSoftInputHeight reads the preferences through
		// this.context.
		this.softInputHeight = this.getSoftInputHeight();

		this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

		LayoutInflater.from(c).inflate(R.layout.cus_input_bottom, this);

		this.imageButton = (ImageButton) findViewById(R.id.imgBtn);
		this.faceButton = (ImageButton) findViewById(R.id.ibtn_face);
		this.sendButton = (Button) findViewById(R.id.btn_send);
		this.addImageView = (ImageView) findViewById(R.id.addImg);
		this.tagImageView = (ImageView) findViewById(R.id.tagImg);
		this.cancelImageView = (ImageView) findViewById(R.id.cancelImg);
		this.inputEdit = (EditText) findViewById(R.id.comment_replay_text);
		// Drops any initial focus. Focus is requested again when the field is touched or the
		// keyboard is shown through setSoftInputShown.
		this.inputEdit.clearFocus();
		this.imageLayout = (RelativeLayout) findViewById(R.id.imgRl);
		this.faceLayout = (RelativeLayout) findViewById(R.id.rl_facechoose);
		this.imageContainer = (LinearLayout) findViewById(R.id.iv_image);
		this.viewPager = (FixedViewPager) findViewById(R.id.vp_contains);

		// With a stored height of 0 both panels keep the height given in the layout.
		adjustFaceLayoutHeight();
		adjustImageLayoutHeight();

		this.faceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePanel(true);
			}
		});

		this.imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePanel(false);
			}
		});

		this.addImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CusInputBottomBar.this.imgClickListener != null) {
					CusInputBottomBar.this.imgClickListener.onInputImgClick(0);
				}
			}
		});

		this.cancelImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add image is reset to its placeholder icon before the listener receives code
				// 1.
				ImageLoader.getInstance().displayResource(context, addImageView, R.drawable.ic_add_bottom);
				if (CusInputBottomBar.this.imgClickListener != null) {
					CusInputBottomBar.this.imgClickListener.onInputImgClick(1);
				}
			}
		});

		// While a long press is held, returning true keeps the pager from handling the touch. On
		// UP or CANCEL the popup closes, the flag clears and the pager is told via setLongClicked.
		// Otherwise false is returned so the pager pages as usual.
		this.viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean flag = true;
				if (longClicked) {
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							longClicked = false;
						}
					}
					viewPager.setLongClicked(longClicked);
				} else {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

					}
					flag = false;
				}
				return flag;
			}
		});

		this.inputEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus is requested on every touch event, but the keyboard is asked for only on
				// ACTION_UP.
				CusInputBottomBar.this.inputEdit.requestFocus();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A receiver built with a null handler is called on an arbitrary thread, so
					// the panel hiding is posted to the handler instead of touching views
					// directly.
					setSoftInputShown(true, new ResultReceiver(null) {
						@Override
						protected void onReceiveResult(int resultCode, Bundle resultData) {
							try {
								CusInputBottomBar.this.handler.post(new Runnable() {

									@Override
									public void run() {
										hideFaceLayout();
										hideImageLayout();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					// The 200 ms delay lets the keyboard open first, so the space measured under
					// the bar reflects it.
					CusInputBottomBar.this.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							updateSoftInputHeight();
						}
					}, 200);
					if (CusInputBottomBar.this.openInputListener != null) {
						CusInputBottomBar.this.openInputListener.onOpenInput();
					}
				}
				// Returning false lets the EditText still handle the touch itself, for example
				// placing the cursor.
				return false;
			}
		});

		this.imageFaces = CacheManager.getInstance().getImageFaces();
		this.emojiFaces = CacheManager.getInstance().getEmojiFaces();

		// Set before setupPageViews, which reads the field rather than its type argument when
		// choosing the column count.
		this.faceType = 2;
		setupPageViews(this.emojiFaces, faceType);

	}

	private void switchViewPair(View hideView, View showView) {
		if (hideView != null) {
			hideView.setVisibility(View.GONE);
		}
		if (showView != null) {
			showView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds one GridView per inner list of faces. The adapter receives the keyboard height
	 * through setWidth. Columns come from the faceType field: 1 gives 6, 2 gives 9, and anything
	 * else gives 4. For example, emoji pages use 9 columns.
	 */
	private void setupPageViews(ArrayList<ArrayList<FaceObject>> faces, int type) {
		this.pageViews = new ArrayList<View>();
		View nullView1 = new View(this.context);
		nullView1.setBackgroundColor(Color.TRANSPARENT);

		for (int i = 0; i < faces.size(); i++) {

			GridView view = new GridView(context);
			FaceAdapter adapter = new FaceAdapter(this.context, faces.get(i), type);
			adapter.setWidth(this.softInputHeight);
			view.setAdapter(adapter);
			view.setOnItemClickListener(this);
			// Any DOWN, OUTSIDE or UP touch on a grid closes an open preview. Returning false
			// keeps item click and long click working.
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_OUTSIDE
							|| event.getAction() == MotionEvent.ACTION_UP) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					}
					return false;
				}
			});

			view.setOnItemLongClickListener(this);
			if (this.faceType == 1) {
				view.setNumColumns(6);
			} else if (this.faceType == 2) {
				view.setNumColumns(9);
			} else if (this.faceType == 3) {
				view.setNumColumns(4);
			} else {
				view.setNumColumns(4);
			}

			view.setHorizontalSpacing(0);
			view.setVerticalSpacing(0);
			view.setCacheColorHint(0);
			view.setLongClickable(true);
			view.setPadding(0, 0, 0, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			view.setGravity(Gravity.CENTER);
			this.pageViews.add(view);
		}

		View nullView2 = new View(this.context);
		nullView2.setBackgroundColor(Color.TRANSPARENT);

		Log.i("IMG", "pageViews size " + this.pageViews.size());
		// Old dots are cleared first, because setupDots adds one per entry in pageViews. Dots must
		// be built after pageViews is filled, and before the pager resets to page 0.
		this.imageContainer.removeAllViews();
		setupDots();
		setupFacePager();
	}

	/**
	 * Accepts only heights from 200 to 370 dp converted to pixels; at density 3 that is 600 to
	 * 1110 px. Outside this range it only logs. An accepted value resizes every grid adapter and
	 * is written with a synchronous commit under the key that getSoftInputHeight reads.
	 */
	private void saveSoftInputHeight(int softInputHeight) {
		int minH = DensityUtil.dip2px(context, 200);
		int maxH = DensityUtil.dip2px(context, 370);
		if (softInputHeight >= minH && softInputHeight <= maxH) {
			if (gridAdapters != null) {
				for (int i = 0; i < gridAdapters.size(); i++) {
					gridAdapters.get(i).setWidth(softInputHeight);
					gridAdapters.get(i).notifyDataSetChanged();
				}
			}
			SharedPreferences sp = this.context.getSharedPreferences("sp_lx_base_frame_data", Context.MODE_PRIVATE);
			SharedPreferences.Editor se = sp.edit();
			se.putInt("soft_input_height", softInputHeight);
			se.commit();
		} else {
			Log.e("BottomIMBar", "Softinput : " + DensityUtil.px2dip(context, softInputHeight)
					+ "dip, height < minimum(200dip) or height > maximum(370dip)");
		}
	}

	private void toggleViewPair(View zeroVisiable, View oneVisiable) {
		if (zeroVisiable != null) {
			zeroVisiable.setVisibility(View.GONE);
		}
		if (oneVisiable != null) {
			oneVisiable.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * true targets the face panel and false targets the image panel. A hidden panel is shown. A
	 * visible panel is swapped for the keyboard: it hides when the input method answers, or at
	 * once if showSoftInput returns false.
	 */
	private void togglePanel(boolean toggle) {
		if (toggle) {
			if (this.faceLayout.getVisibility() == View.VISIBLE) {
				if (!setSoftInputShown(true, new ResultReceiver(handler) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						try {
							hideFaceLayout();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})) {
					hideFaceLayout();
				}
				return;
			} else {
				showFaceLayout();
				return;
			}
		} else {
			if (this.imageLayout.getVisibility() == View.VISIBLE) {
				if (!setSoftInputShown(true, new ResultReceiver(handler) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						try {
							hideImageLayout();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})) {
					hideImageLayout();
				}
				return;
			} else {
				showImageLayout();
				return;
			}
		}
	}

	// Measures the space below this bar (the keyboard height) and stores it when it changed
	private void updateSoftInputHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Uses the top activity's display metrics, so an activity must be on the ActivityStack
		// when this runs.
		ActivityStack.getInstance().getTopActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		int[] location = new int[2];
		getLocationOnScreen(location);
		// Space between the bar's bottom edge and the screen bottom. For example, with a 1920 px
		// screen, a bar top at 1100 and a bar height of 150, the result is 1920 - 1250 = 670 px.
		int height = screenHeight - (location[1] + getHeight());
		// Zero or negative space means the keyboard is not below the bar. An unchanged value skips
		// the relayout and the preferences write.
		if (height > 0 && this.softInputHeight != height) {
			this.softInputHeight = height;
			adjustFaceLayoutHeight();
			adjustImageLayoutHeight();
			Log.e("TEST", "\u8bbe\u7f6e\u9ad8\u5ea6 " + this.softInputHeight);
			saveSoftInputHeight(this.softInputHeight);
		}
	}

	private void setupFacePager() {
		// A new adapter is built over the current pageViews, and the page is reset to 0 to match
		// the first dot that setupDots highlights.
		this.faceAdapter = new FaceViewPagerAdapter(this.pageViews);
		this.viewPager.setAdapter(this.faceAdapter);
		this.viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.viewPager.setCurrentItem(0);
		this.currentPage = 0;

		this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int postion) {
				currentPage = postion;
				selectDot(postion);
			}
		});
	}

	/**
	 * Each dot is 10 by 10 raw pixels with 10 px side margins, not scaled by density. d2 marks the
	 * selected dot and d1 the others; the first dot starts selected.
	 */
	private void setupDots() {
		this.dotViews = new ArrayList<ImageView>();
		for (int i = 0; i < this.pageViews.size(); i++) {
			ImageView dotView = new ImageView(this.context);
			dotView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			margin.leftMargin = 10;
			margin.rightMargin = 10;
			margin.width = 10;
			margin.height = 10;
			this.imageContainer.addView(dotView, margin);
			if (i == 0) {
				dotView.setBackgroundResource(R.drawable.d2);
			}
			this.dotViews.add(dotView);
		}
	}

	private void adjustFaceLayoutHeight() {
		if (this.faceLayout != null && this.softInputHeight > 0) {
			// The cast requires the panel's parent to supply RelativeLayout parameters.
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) this.faceLayout.getLayoutParams();
			lp.height = this.softInputHeight;
			faceLayout.setLayoutParams(lp);
		}
	}

	private void adjustImageLayoutHeight() {
		if (this.softInputHeight > 0) {
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) this.imageLayout.getLayoutParams();
			lp.height = this.softInputHeight;
			imageLayout.setLayoutParams(lp);
		}
	}

	/**
	 * Returns 0 when no height was ever saved; mode 0 is MODE_PRIVATE.
	 */
	public int getSoftInputHeight() {
		SharedPreferences sp = this.context.getSharedPreferences("sp_lx_base_frame_data", 0);
		return sp.getInt("soft_input_height", 0);
	}

	public void selectDot(int position) {
		for (int i = 0; i < dotViews.size(); i++) {
			if (position == i) {
				((View) dotViews.get(i)).setBackgroundResource(R.drawable.d2);
			} else {
				((View) dotViews.get(i)).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	/**
	 * Dispatches only the key-down of KEYCODE_DEL to the field, which handles it like a backspace
	 * press at the cursor.
	 */
	public void sendDeleteKey(EditText textView) {
		KeyEvent downEvent = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		textView.dispatchKeyEvent(downEvent);
	}

	/**
	 * While either panel is visible the window pans instead of resizing, so the layout behind the
	 * panel is not resized. If showSoftInput returns false, it falls back to toggleSoftInput.
	 */
	public void setSoftInputShown(boolean shown) {
		if (shown) {
			if (faceLayout.getVisibility() != View.VISIBLE && imageLayout.getVisibility() != View.VISIBLE) {
				ActivityStack.getInstance().getTopActivity().getWindow()
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			} else {
				ActivityStack.getInstance().getTopActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
			if (!this.inputMethodManager.showSoftInput(this.inputEdit, 0)) {
				this.inputMethodManager.toggleSoftInput(2, 1);
			}
		} else {
			this.inputMethodManager.hideSoftInputFromWindow(this.inputEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Returns the input method's result. Callers treat false as meaning no callback will come, and
	 * update the panels themselves.
	 */
	public boolean setSoftInputShown(boolean shown, ResultReceiver resultReceiver) {
		boolean result;
		if (shown) {
			this.inputEdit.requestFocus();
			result = this.inputMethodManager.showSoftInput(this.inputEdit, 0, resultReceiver);
		} else {
			result = this.inputMethodManager.hideSoftInputFromWindow(this.inputEdit.getWindowToken(), 0, resultReceiver);
		}
		return result;
	}

	/**
	 * Returns true only when the panel was visible and is now gone.
	 */
	public boolean hideFaceLayout() {
		boolean result = true;
		if (this.faceLayout.getVisibility() == View.VISIBLE) {
			this.faceLayout.setVisibility(View.GONE);

		} else {
			result = false;
		}
		return result;
	}

	/**
	 * The image panel is hidden first so that at most one panel shows. The face panel appears in
	 * the hide-keyboard callback, or at once if the hide request returns false. The open listener
	 * fires 200 ms later. Returns true only when the face panel was not already visible.
	 */
	public boolean showFaceLayout() {
		boolean result = false;
		if (this.imageLayout.getVisibility() == View.VISIBLE) {
			this.imageLayout.setVisibility(View.GONE);
		}
		if (this.faceLayout.getVisibility() != View.VISIBLE) {
			result = true;
			if (!setSoftInputShown(false, new ResultReceiver(handler) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					try {
						switchViewPair(null, faceLayout);
					} catch (Exception e) {
					}
				}
			})) {
				switchViewPair(null, faceLayout);
			}
			this.faceLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (CusInputBottomBar.this.openInputListener != null) {
						CusInputBottomBar.this.openInputListener.onOpenInput();
					}
				}
			}, 200L);
		}
		return result;
	}

	public boolean hideImageLayout() {
		boolean result = true;
		if (this.imageLayout.getVisibility() == View.VISIBLE) {
			this.imageLayout.setVisibility(View.GONE);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Mirror of showFaceLayout for the image panel. The delayed listener call is still posted
	 * through faceLayout's queue.
	 */
	public boolean showImageLayout() {
		boolean result = false;
		if (this.faceLayout.getVisibility() == View.VISIBLE) {
			this.faceLayout.setVisibility(View.GONE);
		}
		if (this.imageLayout.getVisibility() != View.VISIBLE) {
			result = true;
			if (!setSoftInputShown(false, new ResultReceiver(handler) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					try {
						toggleViewPair(null, imageLayout);
					} catch (Exception e) {
					}
				}
			})) {
				toggleViewPair(null, imageLayout);
			}
			this.faceLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (CusInputBottomBar.this.openInputListener != null) {
						CusInputBottomBar.this.openInputListener.onOpenInput();
					}
				}
			}, 200L);
		}
		return result;
	}

	public String getEditString() {
		// Returns the trimmed text, or an empty string when StringUtil.isEmpty reports the raw
		// text as empty.
		return StringUtil.isEmpty(this.inputEdit.getText().toString()) ? "" : this.inputEdit.getText().toString().trim();
	}

	public int getFaceviewVisibility() {
		return this.faceLayout.getVisibility();
	}

	public EditText getIM_Text_Edit() {
		return this.inputEdit;
	}

	public int getImgviewVisibility() {
		return this.imageLayout.getVisibility();
	}

	public ImageView getAddImg() {
		return this.addImageView;
	}

	/**
	 * position indexes the face list of currentPage. The delete entry sends a backspace. For image
	 * faces, the character code is inserted as a span at the cursor. For emoji faces, the emoji
	 * text itself is inserted. Any open preview is then closed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.faceType == 1) {
			FaceObject faceEntity = ((FaceObject) ((ArrayList) this.imageFaces.get(this.currentPage)).get(position));
			if (faceEntity.getResourceId() == R.drawable.selector_face_delete) {
				sendDeleteKey(this.inputEdit);
			}
			if (!TextUtils.isEmpty(faceEntity.getCharacter())) {
				SpannableString spannableString = CacheManager.getInstance().getFaceSpannable(getContext(), faceEntity.getResourceId(), faceEntity.getCharacter(),
						this.inputEdit);
				this.inputEdit.getText().insert(this.inputEdit.getSelectionStart(), spannableString);
			}
			if (this.popupWindow != null && this.popupWindow.isShowing()) {
				this.popupWindow.dismiss();
			}
		} else if (this.faceType == 2) {
			FaceObject faceEntity = ((FaceObject) ((ArrayList) this.emojiFaces.get(this.currentPage)).get(position));
			if (faceEntity.getResourceId() == R.drawable.selector_face_delete) {
				sendDeleteKey(this.inputEdit);
			}
			if (!TextUtils.isEmpty(faceEntity.getEmoji())) {
				CacheManager.getInstance().getFaceSpannable(getContext(), faceEntity.getResourceId(), faceEntity.getCharacter(), this.inputEdit);
				this.inputEdit.getText().insert(this.inputEdit.getSelectionStart(), faceEntity.getEmoji());
			}
			if (this.popupWindow != null && this.popupWindow.isShowing()) {
				this.popupWindow.dismiss();
			}
		}
	}

	/**
	 * Image faces with resource 0 or the delete resource get no preview, and a name such as
	 * "[smile]" is shown as "smile". The 65 by 55 dp popup is centred over the cell with its
	 * bottom at the cell's top. For example, cell x 100, popup width 195 and cell width 120 give x
	 * = 100 - 37 = 63.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.faceType == 1) {
			FaceObject faceEntity = ((FaceObject) ((ArrayList) this.imageFaces.get(this.currentPage)).get(position));
			if ((faceEntity.getResourceId() != 0) && (faceEntity.getResourceId() != R.drawable.selector_face_delete)) {
				LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
				View popUpView = layoutInflater.inflate(R.layout.popup_face, null);
				TextView nameView = (TextView) popUpView.findViewById(R.id.popup_face_name);
				nameView.setText(faceEntity.getCharacter().replace("[", "").replace("]", ""));
				this.popupWindow = new PopupWindow(popUpView, DensityUtil.dip2px(this.context, 65.0F), DensityUtil.dip2px(this.context, 55.0F));

				int[] arrayOfInt = new int[2];
				view.getLocationOnScreen(arrayOfInt);

				this.popupWindow.setFocusable(false);
				this.popupWindow.setOutsideTouchable(true);
				this.popupWindow.setBackgroundDrawable(new BitmapDrawable(this.context.getResources()));
				this.popupWindow.showAtLocation(view, 0, arrayOfInt[0] - (this.popupWindow.getWidth() - view.getWidth()) / 2,
						arrayOfInt[1] - this.popupWindow.getHeight());
			}

		} else {
			if (this.faceType == 2) {
				FaceObject faceEntity = (emojiFaces.get(currentPage)).get(position);

				if (faceEntity.getResourceId() == R.drawable.selector_face_delete) {

				} else {
					LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
					View popUpView = layoutInflater.inflate(R.layout.popup_face, null);
					TextView nameView = (TextView) popUpView.findViewById(R.id.popup_face_name);
					nameView.setText(faceEntity.getEmoji());

					popupWindow = new PopupWindow(popUpView, DensityUtil.dip2px(context, 65F), DensityUtil.dip2px(context, 55F));

					int[] location = new int[2];
					view.getLocationOnScreen(location);
					popupWindow.setFocusable(false);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
					popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - (popupWindow.getWidth() - view.getWidth()) / 2,
							location[1] - popupWindow.getHeight());
				}
			} else if (this.faceType == 3) {
			}
		}
		return false;
	}

	/**
	 * The tag image always follows the cancel image's visibility.
	 */
	public void setCancelImgVisibility(int vi) {
		this.cancelImageView.setVisibility(vi);
		this.tagImageView.setVisibility(vi);
	}

	public void setEditString(Spannable spannable) {
		this.inputEdit.setText(spannable);
		// Places the cursor at the end of the new text.
		this.inputEdit.setSelection(spannable.length());
	}

	public void setEditString(String e) {
		this.inputEdit.setText(e);
		this.inputEdit.setSelection(e.length());
	}

	/**
	 * Replaces the field that every method here uses; the touch listener set in the constructor
	 * stays on the original field.
	 */
	public void setIM_Text_Edit(EditText edit) {
		this.inputEdit = edit;
	}

	public void setOnInputImgClickListener(InputImgClickListener listener) {
		this.imgClickListener = listener;
	}

	public void setOnOpenInputListener(OpenInputListener listener) {
		this.openInputListener = listener;
	}

	/**
	 * Both panels are hidden whenever a send listener is installed.
	 */
	public void setSendListener(OnClickListener listener) {
		hideFaceLayout();
		hideImageLayout();
		this.sendButton.setOnClickListener(listener);
	}

	/**
	 * onInputImgClick receives 0 when the add image is tapped and 1 when the cancel image is tapped.
	 */
	public static abstract interface InputImgClickListener {
		public abstract void onInputImgClick(int args);
	}

	/**
	 * Called 200 ms after a face or image panel is shown, and when the edit field is touched.
	 */
	public static abstract interface OpenInputListener {
		public abstract void onOpenInput();
	}

}
