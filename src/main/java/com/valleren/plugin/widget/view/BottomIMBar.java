/*
 * A chat input bar that switches between typed text and press-to-talk voice input, with a paged
 * face/emoji picker, a paged panel of share actions below the input and a slide-in edit panel for
 * selected messages. The keyboard height is read from shared preferences at start and measured
 * again 200 ms after the text field is tapped. That height sizes the face panel, the share panel
 * frame, the anonymous voice board and each share cell. Keyboard and panels are coordinated
 * through InputMethodManager calls with a ResultReceiver: the keyboard is hidden and the panel is
 * shown in the callback, or the reverse, with a direct call when the request returns false. Most
 * actions are not carried out here: they are posted to EventBus as Intents, or handed to listeners
 * and runnables that the host sets. Anonymous mode replaces the voice button with a voice-changer
 * recording board and cuts the share panel down to a single item.
 */
package com.valleren.plugin.widget.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.AppResources;
import com.valleren.core.manager.AppManager;
import com.valleren.core.controller.ActivityStack;
import com.valleren.core.controller.AnimatorTracker;
import com.valleren.core.model.FaceObject;
import com.valleren.core.log.LogToast;
import com.valleren.core.voice.VoiceRecorder;
import com.valleren.core.voice2.VoiceCacheFiles;
import com.valleren.core.voice2.VoiceChanger;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.FaceAdapter;
import com.valleren.core.widget.adapter.FaceViewPagerAdapter;
import com.valleren.core.widget.view.CusEditableLayout;
import com.valleren.core.widget.view.FixedViewPager;
import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.core.widget.view.im.SideGiftIcon;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtils;
import com.valleren.util.CacheManager;
import com.valleren.util.CustomFaceManager;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageCaptureHelper;
import com.valleren.util.SdCardUtil;
import com.valleren.util.StringUtil;
import com.valleren.util.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NewApi")
public class BottomIMBar extends LinearLayout implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Index of the face page now shown. onItemClick and onItemLongClick use it to pick the page
	 * list, so it must follow facePager: setupFacePager resets it to 0 and onPageSelected updates
	 * it.
	 */
	private int currentPage = 0;// 当前显示的页码数
	/**
	 * Which face set is loaded: 1 picks faceList, 2 emojiList, 3 customFaceList. It also decides
	 * the grid's column count and how clicks are handled. The constructor leaves it at 2 through
	 * showDefaultEmojiPage.
	 */
	private int faceMode = 1;

	private InputMethodManager inputMethodManager;
	/**
	 * Preview popup of the last long-pressed face. The grid and pager touch listeners dismiss it
	 * when the finger lifts.
	 */
	public PopupWindow popupWindow;
	private ViewGroup editPanel;
	private ViewGroup textBottomLine;
	/**
	 * True while the text field is shown. The toggle button reads it to choose the direction of
	 * the switch, and switchToVoiceMode sets it to false as its last step.
	 */
	public boolean textInputMode = true;
	/**
	 * File the camera is told to write to. getCFilePath returns its path only once the file
	 * exists.
	 */
	private File photoFile;

	/** 是否允许切换输入模式 */
	private boolean inputSwitchable = true;

	/** 缓存软键盘高度，用于设置面板高度 */
	private int softInputHeight = 0;
	/**
	 * While true, the facePager touch listener consumes every event. It clears the flag when it
	 * dismisses the popup on up or cancel.
	 */
	private boolean longClicked = false;
	/**
	 * Makes showSilentTips only update the text when the cover is already shown, and makes
	 * hideSilentTips act just once.
	 */
	private boolean tipShowing;
	/**
	 * Set through setFirstInit. While true, onTextInputAttempt skips one contact selection and
	 * then clears the flag.
	 */
	private boolean firstInit = false;
	private Handler handler = new Handler();

	/**
	 * Items of the share panel. Each set...ShareWays method clears and refills it, and
	 * buildSharePager must run afterwards for the pages to show the change.
	 */
	private ArrayList<IMShareWay> shareWays = new ArrayList<IMShareWay>();
	/**
	 * Whether the panel button is drawn rotated open. It keeps the open and close rotations from
	 * repeating when they are asked for twice.
	 */
	private boolean panelOpen = false;
	protected boolean showSendGiftButton = true;
	/**
	 * Set by updateInputButtons. While true the panel button is not rotated, because the send
	 * button takes its place.
	 */
	private boolean hasText = false;

	/** Root folder of the app's files; recorded videos are cached in its "video_cache" folder. */
	public final static String FILE_ROOT = StorageUtils.getStorageRoot() + File.separator;

	/**
	 * Folder the camera photo is written to. handleMediaRequest creates it when it is missing.
	 */
	public final static String VIDEO_TMP_DIR = StorageUtils.getStorageRoot()
			+ File.separator + "video" + File.separator + "tmp"
			+ File.separator;

	/**
	 * onSoftInputHeightChanged resizes each adapter in this list and refreshes it when the list is
	 * set.
	 */
	private List<FaceAdapter> gridAdapters;
	protected Context context;
	protected RelativeLayout faceChooseLayout;
	private ArrayList<ImageView> dotViews;
	private ViewPager shareWayPager;
	private FaceViewPagerAdapter faceAdapter;
	private RadioGroup faceRadioGroup;
	private RadioButton faceRadio;
	private RadioButton emojiRadio;
	private RadioButton customRadio;

	private TextView functionText;

	private LinearLayout selectLayout;

	private LinearLayout indicatorLayout;
	/**
	 * Set to 1 when the toggle switches to voice and to 2 when it switches back to text. Read and
	 * written through getFlagMode and setFlagMode.
	 */
	public int flagMode;

	private ArrayList<View> pageViews;
	private RelativeLayout textInputLayout;

	/**
	 * When true, the voice button only changes its look on press and release and never calls
	 * voiceHandler.
	 */
	protected boolean noRecordAction = false;
	private CusEditableLayout editableLayout;
	private LinearLayout voiceInputLayout;
	private SideGiftIcon sideGiftIcon;
	private RelativeLayout silentCover;
	private ImageButton returnToTextButton;
	private EditText editText;

	/**
	 * Gates the switch to voice mode and picks the icon of the toggle button.
	 */
	protected boolean voiceAllowed = true;
	/**
	 * Whether setSoftInputVisible(true) changes the soft input mode of the top activity's window.
	 */
	protected boolean changeAdjustStyle = true;
	private FixedViewPager facePager;
	private ImageButton panelButton;
	private ImageView picSelectButton;
	private TextView sendButton;
	protected boolean panelButtonEnabled = true;
	protected boolean picButtonEnabled = true;
	private ImageButton transmitButton;// 编辑面板转发按钮
	private ImageButton deleteButton;// 编辑面板删除按钮

	private int savedSelection = 0;
	/**
	 * Frame below the input that holds the share pager, and the voice-change grid when that is
	 * shown. Its height follows softInputHeight.
	 */
	private FrameLayout hideFrame;// 面板

	protected RelativeLayout simpleVoiceBoard;
	protected ImageButton simpleVoiceButton;
	protected TextView simpleVoiceTip;
	protected TextView silentTips;
	/**
	 * Shown together with the silent tips and returned from showSilentTips, so the caller can work
	 * with it.
	 */
	protected View notTouchCover;

	protected TextWatcher textWatcher;
	private LinearLayout changeVoicePanel;
	private Button changeVoiceCancel;
	private Button changeVoiceSend;

	/**
	 * Passed to BitmapUtils.isConfigLocked in setupShareWays. setConfig and setSessionIds ignore
	 * 0, so an earlier value stays in place.
	 */
	private long config;
	private long chatRoomId;
	private long extraId;
	/**
	 * Set when a chatRoomId above 0 arrives. It selects the longer share list and allows
	 * onTextInputAttempt to ask for a contact.
	 */
	private boolean hasChatRoom = false;// 是否有聊天室
	/**
	 * Each inner list is one page of the face grid, so currentPage indexes the outer list and the
	 * grid position indexes the inner one.
	 */
	private ArrayList<ArrayList<FaceObject>> faceList;
	private ArrayList<ArrayList<FaceObject>> emojiList;
	private ArrayList<ArrayList<FaceObject>> customFaceList;

	/**
	 * Press-to-talk recorder used in normal voice mode. All touches on voiceInputLayout are routed
	 * to it.
	 */
	protected com.valleren.core.voice.VoiceRecorder voiceHandler;

	/**
	 * Voice changer used in anonymous mode. It is fetched on the first press of the simple voice
	 * button.
	 */
	private VoiceChanger voiceRecorder;

	private TouchInterceptor touchInterceptor;

	private ModuleClickListener moduleClickListener;

	private CustomFaceClickListener customFaceListener;

	private FaceItemClickListener faceItemClickListener;

	private AfterTextChangedListener afterTextChangedListener;
	private OpenInputListener openInputListener;

	private Chronometer recordTimer;
	/**
	 * Index into VoiceCacheFiles.EFFECT_PARAMS of the last effect chosen. Its grid item is
	 * voiceIndex + 1, because item 0 is the random choice.
	 */
	int voiceIndex = 0;
	private ImageButton faceButton;

	protected ContactSelectListener contactSelectListener;

	private RotateAnimation rotateOpenAnim;

	private RotateAnimation rotateCloseAnim;

	private TranslateAnimation slideInAnim;

	private TranslateAnimation slideOutAnim;

	/**
	 * Tracks the fade animators started on each view, so that cancelAnimation can end a running
	 * fade on a given view.
	 */
	private com.valleren.core.controller.AnimatorTracker animationHelper;

	private boolean anonymous;
	/**
	 * Work run by the transmit button of the edit panel. It is set by the host through
	 * setTransmitRunnable.
	 */
	private Runnable transmitRunnable;


	public BottomIMBar(Context context) {
		this(context, null);
	}

	public BottomIMBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The saved keyboard height is loaded before any view is found, so the first
		// applyFacePanelHeight and refreshPanels already size the panels from it.
		softInputHeight = loadSoftInputHeight();
		initAnimations();
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated into this bar, so each findViewById below searches the bar's own
		// children.
		inflater.inflate(AppResources.Layout.bottom_im_bar, this);
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		voiceHandler = new com.valleren.core.voice.VoiceRecorder(this.context);

		recordTimer = (Chronometer) findViewById(AppResources.Id.chronometer);
		editPanel = (ViewGroup) findViewById(AppResources.Id.im_edit_panel);
		transmitButton = (ImageButton) findViewById(AppResources.Id.im_edit_panel_btn_transmit);
		deleteButton = (ImageButton) findViewById(AppResources.Id.im_edit_panel_btn_delete);
		textBottomLine = (ViewGroup) findViewById(AppResources.Id.IM_Text_BottomLine);
		silentTips = (TextView) findViewById(AppResources.Id.silent_tips);
		notTouchCover = findViewById(AppResources.Id.not_touch_cover);

		transmitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onTransmitClick();
			}
		});
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteClick();
			}
		});
		// Found early, because hideBottomPanels and the mode switches read simpleVoiceBoard.
		findSimpleVoiceViews();
		sideGiftIcon  = (SideGiftIcon) findViewById(AppResources.Id.gift_side_icon_view);
		sideGiftIcon.hide();
		panelButton = (ImageButton) findViewById(AppResources.Id.panel);
		picSelectButton = (ImageView) findViewById(AppResources.Id.pic_select);
		picSelectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picture button takes the picker branch of handleMediaRequest, which is
				// request code 8002.
				handleMediaRequest(8002);
			}
		});
		sendButton = (TextView) findViewById(AppResources.Id.IM_Text_Send);
		editableLayout = (CusEditableLayout) findViewById(AppResources.Id.IM_Text_Edit);
		editText = editableLayout.getEditText();
		// The field starts without focus. Its touch listener asks for focus again on the first
		// touch.
		editText.clearFocus();
		textInputLayout = (RelativeLayout) findViewById(AppResources.Id.text_input);
		silentCover = (RelativeLayout) findViewById(AppResources.Id.silent_cover);
		voiceInputLayout = (LinearLayout) findViewById(AppResources.Id.voice_input);
		voiceInputHint = (TextView) findViewById(AppResources.Id.input_voice_hint);
		returnToTextButton = (ImageButton) findViewById(AppResources.Id.return_to_text);
		selectLayout = (LinearLayout) findViewById(AppResources.Id.select_lay);
		faceChooseLayout = (RelativeLayout) findViewById(AppResources.Id.ll_facechoose);
		// Runs as soon as faceChooseLayout is found. It changes nothing while the saved height is
		// 150 dp or less.
		applyFacePanelHeight();
		faceButton = (ImageButton) findViewById(AppResources.Id.im_button_face);
		faceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFacePanel();
			}
		});
		faceRadioGroup = (RadioGroup) findViewById(AppResources.Id.rg_face);
		faceRadio = (RadioButton) findViewById(AppResources.Id.rb_face);
		emojiRadio = (RadioButton) findViewById(AppResources.Id.rb_emoji);
		customRadio = (RadioButton) findViewById(AppResources.Id.rb_custom);
		functionText = (TextView) findViewById(AppResources.Id.tv_function);
		indicatorLayout = (LinearLayout) findViewById(AppResources.Id.iv_image);
		facePager = (FixedViewPager) findViewById(AppResources.Id.vp_contains);
		// While longClicked is set, every event is consumed and the popup closes on up or cancel.
		// Otherwise an up with the popup showing closes it, and down or move calls the
		// onInputClick hook. Returning false in those cases lets the pager keep scrolling.
		facePager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (longClicked) {
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							longClicked = false;
						}
					}
					facePager.setLongClicked(longClicked);
					return true;
				} else {
					if (event.getAction() == MotionEvent.ACTION_UP && popupWindow != null
							&& popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE
							|| event.getAction() == MotionEvent.ACTION_DOWN) {
						onInputClick();
					}
				}
				return false;
			}
		});
		hideFrame = (FrameLayout) findViewById(AppResources.Id.hide_frame);
		// From text mode the bar switches to voice only when voiceAllowed is set. In anonymous
		// mode the panels are left for switchToVoiceMode to handle. From voice mode it always
		// returns to text with both panels closed. Nothing happens while inputSwitchable is false.
		returnToTextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputSwitchable) {
					if (textInputMode) {
						if (voiceAllowed) {
							flagMode = 1;
							if (!anonymous) {
								hideBottomPanels();
								hideFacePanel();
							}
							switchToVoiceMode();
						}
					} else {
						flagMode = 2;
						hideBottomPanels();
						hideFacePanel();
						switchToTextMode();
					}
				}
			}
		});
		// There are three cases. When the share panel is open it closes; in text mode the keyboard
		// is shown first and the panel hidden in the callback. When the face panel is open,
		// closeFacePanel swaps it for the share panel. Otherwise the keyboard is hidden and the
		// share panel opens in the callback. A false return from requestSoftInput takes the direct
		// path, so the panel still changes.
		panelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (hideFrame.getVisibility() == View.VISIBLE) {
					if (!textInputMode) {
						hideBottomPanels();
					} else {
						boolean result = requestSoftInput(true, new ResultReceiver(handler) {
							protected void onReceiveResult(int resultCode, android.os.Bundle resultData) {
								try {
									hideBottomPanels();
								} catch (Exception e) {

								}
							}
						});
						if (!result) {
							hideBottomPanels();
						}
					}
				} else if (faceChooseLayout.getVisibility() == View.VISIBLE) {
					closeFacePanel();
				} else {
					boolean result = requestSoftInput(false, new ResultReceiver(handler) {
						protected void onReceiveResult(int resultCode, android.os.Bundle resultData) {
							try {
								showBottomPanel();
							} catch (Exception e) {

							}
						}
					});
					if (!result) {
						closeFacePanel();
					}
					// In anonymous mode the share panel is rebuilt each time it opens, so it holds
					// only the item for leaving anonymous mode.
					if (anonymous) {
						setAnonymousShareWays();
						buildSharePager();
					}
				}
			}
		});
		// Every change updates the send and panel buttons. When exactly one character was added
		// (count == 1), the text up to the end of that insert is checked with isValidText, and a
		// failure calls onTextInputAttempt.
		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = editText.getText().toString();
				updateInputButtons(text);
				if (count == 1) {
					try {
						if (!isValidText(s.subSequence(0, start + count))) {
							onTextInputAttempt();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (afterTextChangedListener != null) {
					afterTextChangedListener.onTextEdited(s);
				}
			}
		};
		editText.addTextChangedListener(textWatcher);
		// Focus is requested on every event. On up, the keyboard is shown and both panels close in
		// its callback. 200 ms later the layout has moved above the keyboard, so
		// updateSoftInputHeight can measure the space below the bar. Returning false lets the
		// EditText still place the cursor.
		editText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				editText.requestFocus();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					requestSoftInput(true, new ResultReceiver(handler) {
						protected void onReceiveResult(int resultCode, android.os.Bundle resultData) {
							try {
								hideFacePanel();
								hideBottomPanels();
							} catch (Exception e) {

							}
						}
					});
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							updateSoftInputHeight();
						}
					}, 200L);
					if (openInputListener != null) {
						openInputListener.onInputOpened();
					}
				}
				return false;
			}
		});

		// The interceptor gets the first look at each event. Down enters the pressed state, but
		// only when there is enough free space. Move asks to cancel or resume sending by drag
		// distance, up returns to idle, and cancel ends the recording. Returning true keeps the
		// whole gesture on this view.
		voiceInputLayout.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (touchInterceptor != null && touchInterceptor.intercept(event)) {
					return true;
				}
				final int cancelAreaHeight = DensityUtil.dpToPx(context, 80.0f);
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (SdCardUtil.hasMinimumFreeSpace()) {
						Runnable setPressedRunner = new Runnable() {
							@Override
							public void run() {
								setVoicePressedState();
							}
						};
						// Without a recorder the look changes at once. Otherwise postWhenIdle lets
						// voiceHandler run the change when it is ready.
						if (noRecordAction) {
							setPressedRunner.run();
						} else {
							voiceHandler.postWhenIdle(setPressedRunner);
						}
						event.getY();
					} else {
						SdCardUtil.logNoSpaceWarning();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (!noRecordAction) {
						// getY is relative to the top of voiceInputLayout, so a finger above it
						// gives a negative value. At density 3 the cancel area is 240 px, and a
						// finger at y = -300 gives 300 > 240, so prepareCancel is called.
						float moveY = event.getY() - 0;
						// 移动距离为负值，则向上移动，正值向下移动
						if (-moveY > cancelAreaHeight) {
							// 超出指定区域则准备取消发送
							voiceHandler.prepareCancel();
						} else {
							// 可以发送
							voiceHandler.resumeSending();
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					Runnable setIdleRunner = new Runnable() {
						@Override
						public void run() {
							setVoiceIdleState();
						}
					};
					// postAfterStop leaves the idle look until voiceHandler has stopped recording.
					if (noRecordAction) {
						setIdleRunner.run();
					} else {
						voiceHandler.postAfterStop(setIdleRunner);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					cancelVoiceRecord();
					break;
				}
				return true;
			}
		});
		changeVoicePanel = (LinearLayout) findViewById(AppResources.Id.ll_change_voice_panel);
		changeVoiceCancel = (Button) findViewById(AppResources.Id.btn_change_voice_cancle);
		changeVoiceSend = (Button) findViewById(AppResources.Id.btn_change_voice_send);

		// The face lists must be loaded before initFaceTabs and showDefaultEmojiPage. The emoji
		// pages are built last, so the bar opens on faceMode 2.
		faceList = CacheManager.getInstance().getFaceList();
		emojiList = CacheManager.getInstance().getEmojiList();
		customFaceList = CustomFaceManager.paginateFaces(this.context);

		refreshPanels();
		initFaceTabs();
		showDefaultEmojiPage();
	}

	/**
	 * The button is made unclickable while the runnable runs so it cannot be pressed again. Both
	 * branches make it clickable again.
	 */
	private void onTransmitClick() {
		transmitButton.setClickable(false);
		if (transmitRunnable != null) {
			transmitRunnable.run();
			transmitButton.setClickable(true);
		} else {
			transmitButton.setClickable(true);
		}
	}

	private void onDeleteClick() {
		deleteButton.setClickable(false);
		if (deleteRunnable != null) {
			deleteRunnable.run();
			deleteButton.setClickable(true);
		} else {
			deleteButton.setClickable(true);
		}
	}

	/**
	 * Hides the face panel and opens the share panel. The face icon is reset after 200 ms, the
	 * same delay used for the other icon and rotation changes.
	 */
	private void closeFacePanel() {
		faceButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				faceButton.setImageResource(AppResources.Drawable.img_face_button);
			}
		}, 200);
		if (faceChooseLayout.getVisibility() == View.VISIBLE) {
			faceChooseLayout.setVisibility(View.GONE);
		}
		showBottomPanel();
	}

	/**
	 * Builds both rotations (0 to 225 degrees and back, around the centre, 400 ms) and both 200 ms
	 * slides. fillAfter holds the end pose. Each rotation's end listener resets the view's
	 * rotation property and turns fillAfter off 50 ms later. The slides move by the view's own
	 * height: slideInAnim from one height down up to rest, slideOutAnim from rest down by one
	 * height.
	 */
	private void initAnimations() {
		rotateOpenAnim = new RotateAnimation(0, 225, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateOpenAnim.setDuration(400);
		rotateOpenAnim.setFillAfter(true);
		rotateOpenAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画结束时重置rotate值
				panelButton.setRotation(0);
				// 动画结束0.05s后，取消fillAfter
				panelButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						rotateOpenAnim.setFillAfter(false);
					}
				}, 50);
			}
		});

		rotateCloseAnim = new RotateAnimation(225, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateCloseAnim.setDuration(400);
		rotateCloseAnim.setFillAfter(true);
		rotateCloseAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画结束时重置rotate值
				panelButton.setRotation(0);
				// 动画结束0.05s后，取消fillAfter
				panelButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						rotateCloseAnim.setFillAfter(false);
					}
				}, 50);
			}
		});
		slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		slideOutAnim.setDuration(200);
		slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideInAnim.setDuration(200);
		animationHelper = new AnimatorTracker();
	}

	/**
	 * Rotates only when the panel is not already open and the field is empty. The 200 ms delay
	 * matches the other panel changes.
	 */
	private void animatePanelButtonOpen() {
		if (!panelOpen && !hasText) {
			panelOpen = true;
			rotateOpenAnim.setFillAfter(true);
			panelButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					panelButton.startAnimation(rotateOpenAnim);
				}
			}, 200);
		}
	}

	/**
	 * Mirrors animatePanelButtonOpen: it runs only when the button is open and the field is empty.
	 */
	private void animatePanelButtonClose() {
		if (panelOpen && !hasText) {
			panelOpen = false;
			rotateCloseAnim.setFillAfter(true);
			panelButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					panelButton.startAnimation(rotateCloseAnim);
				}
			}, 200);
		}
	}

	/**
	 * 更新当前最新软键盘高度，以重置相关面板高度
	 */
	private void updateSoftInputHeight() {
		// The space below the bar is the screen height minus (bar top + bar height). Once the
		// keyboard is up, that space is the keyboard height. Example: a 1920 px screen, bar top
		// 1000 and bar height 120 give 800. Only a positive height that differs from the current
		// one is applied and passed on. The top activity must exist.
		DisplayMetrics outMetrics = new DisplayMetrics();
		ActivityStack.getInstance().getTopActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int screenHeight = outMetrics.heightPixels;// 获取屏幕高度
		int[] location = new int[2];// 存放当前布局的位置
		this.getLocationOnScreen(location);// 获取布局左上角在屏幕上的位置
		int availableHeight = screenHeight - (location[1] + this.getHeight());
		if (availableHeight > 0 && softInputHeight != availableHeight) {
			softInputHeight = availableHeight;
			applyFacePanelHeight();
			Log.e("TEST", "设置高度 " + softInputHeight);
			onSoftInputHeightChanged(softInputHeight);
		}
	}

	/**
	 * 从本地读取软键盘缓存高度，默认为0
	 * 
	 * @return 软键盘缓存高度
	 */
	private int loadSoftInputHeight() {
		// Returns 0 when nothing was saved. Every apply method skips 0, so the layout's own
		// heights stay in place.
		return context.getSharedPreferences("sp_lx_base_frame_data",
				Context.MODE_PRIVATE).getInt("soft_input_height", 0);
	}

	private void applyFacePanelHeight() {
		// Heights of 150 dp or less are ignored, so a partial measurement does not shrink the face
		// panel.
		if (faceChooseLayout != null && softInputHeight > DensityUtil.dpToPx(context, 150)) {
			RelativeLayout.LayoutParams faceInputParams = (RelativeLayout.LayoutParams) faceChooseLayout
					.getLayoutParams();
			faceInputParams.height = softInputHeight;
			faceChooseLayout.setLayoutParams(faceInputParams);
		}
	}

	/**
	 * When the face panel is open, the keyboard is shown and the panel hidden in the callback, or
	 * hidden at once on a false return. Otherwise switchToFacePanel opens it.
	 */
	private void toggleFacePanel() {
		if (faceChooseLayout.getVisibility() == View.VISIBLE) {
			boolean result = requestSoftInput(true, new ResultReceiver(handler) {
				protected void onReceiveResult(int resultCode, android.os.Bundle resultData) {
					try {
						hideFacePanel();
					} catch (Exception e) {

					}
				}
			});
			if (!result) {
				hideFacePanel();
			}
		} else {
			switchToFacePanel();
		}
	}

	private void initFaceTabs() {
		selectLayout.setVisibility(VISIBLE);

		// Each tab reloads pages only when faceMode actually changes. The custom tab also shows
		// functionText, which opens a view intent for managing custom faces.
		faceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if (radioButtonId == AppResources.Id.rb_face) {
					if (faceMode != 1) {
						faceMode = 1;
						loadFacePages(faceList, faceMode);
						functionText.setVisibility(View.GONE);
					}
				} else if (radioButtonId == AppResources.Id.rb_emoji) {

					if (faceMode != 2) {
						faceMode = 2;
						loadFacePages(emojiList, faceMode);
						functionText.setVisibility(View.GONE);
					}

				} else if (radioButtonId == AppResources.Id.rb_custom) {
					if (faceMode != 3) {
						faceMode = 3;
						loadFacePages(customFaceList, faceMode);
						functionText.setText("整理");
						functionText.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		functionText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.valleren.action.view");
				intent.setData(Uri.parse("lianxizq://group/custom_face"));
				getContext().startActivity(intent);
			}
		});
	}

	/**
	 * Only a measured height (above 0) is applied, so the frame keeps its layout height until the
	 * keyboard has been seen.
	 */
	private void applyHideFrameHeight() {
		if (softInputHeight > 0) {
			ViewGroup.LayoutParams params = hideFrame.getLayoutParams();
			params.height = softInputHeight;
			hideFrame.setLayoutParams(params);
			hideFrame.requestLayout();
		}
	}

	private void applyVoiceBoardHeight() {
		if (softInputHeight > 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) simpleVoiceBoard.getLayoutParams();
			params.height = softInputHeight;
			simpleVoiceBoard.setLayoutParams(params);
			simpleVoiceBoard.requestLayout();
		}
	}


	private void openChatRoomSetting() {
		BitmapUtils.openChatRoomSetting(getContext(), chatRoomId);
	}

	/**
	 * 点击更换名片风格
	 */
	private void postSelectVirtualHomeCardAction() {
		Intent modify = new Intent("com.valleren.calendar.ACTION_SELECT_VIRTUAL_HOME_CARD");
		EventBus.getDefault().post(modify);
	}


	/**
	 * 点击发送心意
	 */
	private void postPlayGameHeartAction() {
		Intent intent = new Intent("com.valleren.calendar.action.im.ACTION_IM_WHEN_LIANYI_PLAY_GAME_HEART");
		EventBus.getDefault().post(intent);
	}
	/**
	 * 点击创建动态
	 */
	private void postCreateDynamicAction() {
		Intent intent = new Intent("com.valleren.calendar.action.im.create.dynamic");
		EventBus.getDefault().post(intent);
	}

	private void postCreateDiscussAction() {
		Intent intent = new Intent("com.valleren.calendar.action.im.create.discuss");
		EventBus.getDefault().post(intent);
	}

	private void openChatRoomInfo() {
		BitmapUtils.openChatRoomInfo(getContext(), chatRoomId);
	}

	private void postLocationAction() {
		Intent intent = new Intent("com.valleren.calendar.action.im.location");
		EventBus.getDefault().post(intent);
	}

	private void postQuitHideNameAction() {
		Intent intent = new Intent("com.valleren.calendar.action.im.quit.hide.name");
		EventBus.getDefault().post(intent);
	}

	private void postHideNameAction() {
		Intent intent = new Intent("com.valleren.calendar.action.im.hide.name");
		EventBus.getDefault().post(intent);
	}

	/**
	 * Either argument may be null and is then skipped. Callers pass null to only show a view.
	 */
	private void swapVisibility(View hideView, View showView) {
		if (hideView != null) {
			hideView.setVisibility(View.GONE);
		}
		if (showView != null) {
			showView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds one GridView per page of the list and then rebuilds the indicator dots and the pager,
	 * which starts again at page 0. The column count reads the field faceMode, so each caller sets
	 * faceMode before the call. Modes 1, 2 and 3 give 6, 9 and 4 columns; mode 3 adds 10 px
	 * spacing. Each adapter also gets softInputHeight as its width value.
	 */
	private void loadFacePages(ArrayList<ArrayList<FaceObject>> list, int mode) {
		pageViews = new ArrayList<View>();
		View nullView = new View(context);
		// 设置透明背景
		nullView.setBackgroundColor(Color.TRANSPARENT);
		for (int i = 0; i < list.size(); i++) {
			GridView view = new GridView(context);
			FaceAdapter adapter = new FaceAdapter(context, list.get(i), mode);
			adapter.setWidth(softInputHeight);
			view.setAdapter(adapter);
			view.setOnItemClickListener(this);
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any down, outside or up touch on a grid closes an open preview popup. Down
					// also calls the onInputClick hook. Returning false lets the grid handle the
					// click.
					if (event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_OUTSIDE
							|| event.getAction() == MotionEvent.ACTION_UP) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						onInputClick();
					}
					return false;
				}
			});
			view.setOnItemLongClickListener(this);
			if (faceMode == 1) {
				view.setNumColumns(6);
				view.setHorizontalSpacing(0);
				view.setVerticalSpacing(0);
			} else if (faceMode == 2) {
				view.setNumColumns(9);
				view.setHorizontalSpacing(0);
				view.setVerticalSpacing(0);
			} else if (faceMode == 3) {
				view.setNumColumns(4);
				view.setHorizontalSpacing(10);
				view.setVerticalSpacing(10);
			} else {
				view.setNumColumns(4);
			}

			view.setCacheColorHint(0);
			view.setLongClickable(true);
			view.setPadding(0, 0, 0, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);

		}
		View startView = new View(context);
		// 设置透明背景
		startView.setBackgroundColor(Color.TRANSPARENT);
		Log.i("IMG", "pageViews size " + pageViews.size());
		indicatorLayout.removeAllViews();
		buildIndicatorDots();
		setupFacePager();
	}

	/**
	 * The whole text must match either optional non-word characters, then word characters, then
	 * "@" (as in "abc@"), or any text that ends in a character other than "@". So "hi" and "abc@"
	 * pass, while "hi @" fails both patterns and leads onTextInputAttempt to ask for a contact.
	 */
	private boolean isValidText(CharSequence input) {
		boolean isFiltered = false;
		Pattern atPattern = Pattern.compile("[^a-zA-Z_0-9]*[a-zA-Z_0-9]+@|[\\s\\S]*[^@]");
		isFiltered = atPattern.matcher(input).matches();
		return isFiltered;
	}

	/**
	 * 点击创建待办
	 */
	private void postTaskAction() {
		Intent intent = new Intent("com.valleren.calendar.action.im.task");
		EventBus.getDefault().post(intent);
	}

	/**
	 * 点击创建日程
	 */
	private void postScheduleAction() {
		Intent intent = new Intent("com.valleren.calendar.action.im.schedule");
		EventBus.getDefault().post(intent);
	}

	/**
	 * 点击创建约会
	 */
	private void postAppointmentAction() {
		Intent intent = new Intent("com.valleren.calendar.action.im.appointment");
		EventBus.getDefault().post(intent);
	}

	private void closePanels() {
		hideBottomPanels();
	}

	private void onEmptyAction() {

	}

	private void showDefaultEmojiPage() {
		faceMode = 2;
		loadFacePages(emojiList, faceMode);
	}

	private void clearAnonymous() {
		anonymous = false;
	}

	private void refreshSharePanel() {
		if (anonymous) {
			setAnonymousShareWays();
			buildSharePager();
		} else {
			setupShareWays();
			buildSharePager();
		}
	}

	/**
	 * Builds a three-column grid of voice effects and puts it in shareWayPager as the only page;
	 * refreshSharePanel puts the share items back. Item 0 picks a random effect index from 0 to 4,
	 * and any other item uses position - 1, so item 3 gives index 2. While the changer is
	 * processing, a 500 ms poll marks item voiceIndex + 1 as done and posts itself again.
	 */
	private void showVoiceChangePanel() {
		final VoiceChangeAdapter voiceAdapter = new VoiceChangeAdapter();
		final NoScrollGridView view = new NoScrollGridView(context);
		view.setNumColumns(3);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				float[] vValues;
				if (!voiceRecorder.isProcessing()) {
					if (position == 0) {
						voiceIndex = new Random().nextInt(5);
						vValues = VoiceCacheFiles.EFFECT_PARAMS[voiceIndex];
					} else {
						voiceIndex = position - 1;
						vValues = VoiceCacheFiles.EFFECT_PARAMS[voiceIndex];
					}
					if (voiceRecorder != null) {
						voiceRecorder.startVoiceChange(VoiceCacheFiles.getFinalWavPath(), vValues[0],
								vValues[1], vValues[2]);
					}
				} else {
					LogToast.showToast2(getContext(), "请稍后再试");
				}
				if (voiceRecorder.isProcessing()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							voiceAdapter.updateVoiceItems(voiceIndex + 1);
							LogToast.logError("turn", "..........");
							if (voiceRecorder.isProcessing()) {
								handler.postDelayed(this, 500);
							}
						}
					}, 500);
				}
			}
		});

		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 0, 0, 0);
		view.setSelector(AppResources.Color.transparent);
		view.setAdapter(voiceAdapter);
		ArrayList<View> views = new ArrayList<View>();
		views.add(view);
		PanelPagerAdapter shareAdapter = new PanelPagerAdapter(context, views);
		applyHideFrameHeight();
		shareWayPager.setAdapter(shareAdapter);

	}

	/**
	 * Adds one 10 px dot with 10 px side margins for each page in pageViews. The first dot is
	 * drawn as current, which matches setupFacePager starting at page 0.
	 */
	private void buildIndicatorDots() {
		dotViews = new ArrayList<ImageView>();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(AppResources.Drawable.d1);
			LayoutParams layoutParams = new LayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 10;
			layoutParams.height = 10;
			indicatorLayout.addView(imageView, layoutParams);
			if (i == 0) {
				imageView.setBackgroundResource(AppResources.Drawable.d2);
			}
			dotViews.add(imageView);
		}
	}

	/**
	 * A new adapter is set on each call. Page 0 is selected and currentPage reset with it, so the
	 * dots and the item lookups agree.
	 */
	private void setupFacePager() {
		faceAdapter = new FaceViewPagerAdapter(pageViews);
		facePager.setAdapter(faceAdapter);
		facePager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		facePager.setCurrentItem(0);
		currentPage = 0;
		facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				currentPage = arg0;
				updatePageIndicator(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * The tag records the last fade direction. TRUE means the view has already faded in, so a
	 * repeat call only clears the old animation. The view is made visible at once, and alpha and
	 * scale go from 0 and 0.5 up to 1 over 200 ms.
	 */
	private void fadeInView(final View view) {
		view.clearAnimation();
		if (view.getTag() != Boolean.TRUE) {
			view.setTag(Boolean.TRUE);
			ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
			fadeAnim.setDuration(200);
			ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1.0f);
			scaleXAnim.setDuration(200);
			ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1.0f);
			scaleYAnim.setDuration(200);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(fadeAnim, scaleXAnim, scaleYAnim);
			animatorSet.start();
			animationHelper.animate(animatorSet, view);
			view.setVisibility(View.VISIBLE);
		}
	}

	private void setEditButtonsEnabled(boolean enabled) {
		transmitButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
	}

	/**
	 * Only heights from 200 to 370 dp are accepted. At density 3 that is 600 to 1110 px, so 800 px
	 * is used and 1200 px is only logged. An accepted height resizes the grid adapters and the
	 * share frame, and is saved under the key loadSoftInputHeight reads.
	 */
	private void onSoftInputHeightChanged(int height) {
		int defaultPanelHeight = DensityUtil.dpToPx(context, 200);
		int maxPanelHeight = DensityUtil.dpToPx(context, 370);
		if (height >= defaultPanelHeight && height <= maxPanelHeight) {
			if (gridAdapters != null && gridAdapters.size() > 0) {
				for (int i = 0; i < gridAdapters.size(); i++) {
					gridAdapters.get(i).setWidth(height);
					gridAdapters.get(i).notifyDataSetChanged();
				}
			}
			applyHideFrameHeight();
			SharedPreferences.Editor editor = context.getSharedPreferences("sp_lx_base_frame_data",
					Context.MODE_PRIVATE).edit();
			editor.putInt("soft_input_height", height);
			editor.commit();
		} else {
			Log.e("BottomIMBar", "Softinput : " + DensityUtil.pxToDp(context, height)
					+ "dip, height < minimum(200dip) or height > maximum(370dip)");
		}
	}

	/**
	 * A FALSE tag means the view has already faded out. The view turns GONE only when the 200 ms
	 * animation ends, so it stays visible while it fades.
	 */
	private void fadeOutView(final View view) {
		view.clearAnimation();
		if (view.getTag() != Boolean.FALSE) {
			view.setTag(Boolean.FALSE);
			ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
			fadeAnim.setDuration(200);
			ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.5f);
			scaleXAnim.setDuration(200);
			ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.5f);
			scaleYAnim.setDuration(200);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(fadeAnim, scaleXAnim, scaleYAnim);
			animatorSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					view.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			animatorSet.start();
			animationHelper.animate(animatorSet, view);
		}
	}

	/**
	 * TextUtils.isEmpty treats null as empty, which is how the voice states call it. Empty text
	 * fades in the panel button, or the picture button when the panel is off, and fades send out.
	 * Text fades send in and the panel or picture button out. Send is only faded when one of the
	 * two buttons is enabled.
	 */
	private void updateInputButtons(String text) {
		if (TextUtils.isEmpty(text)) {
			hasText = false;
			if (panelButtonEnabled) {
				fadeInView(panelButton);
			} else if (picButtonEnabled) {
				fadeInView(picSelectButton);
			}
			if (picButtonEnabled || panelButtonEnabled) {
				fadeOutView(sendButton);
			}
		} else {
			hasText = true;
			if (picButtonEnabled || panelButtonEnabled) {
				fadeInView(sendButton);
			}
			if (panelButtonEnabled) {
				fadeOutView(panelButton);
			} else {
				fadeOutView(picSelectButton);
			}
		}
	}

	private TextView voiceInputHint;

	/**
	 * After 100 ms the change panel replaces the voice board inside hideFrame. Cancel and send
	 * both close it, restore the share items and go back to voice mode. Send first passes the
	 * recorded duration and the final AMR path to the voiceHandler listener.
	 */
	private void showChangeVoicePanel(final int duration) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideFrame.setVisibility(View.VISIBLE);
				changeVoicePanel.setVisibility(View.VISIBLE);
				simpleVoiceBoard.setVisibility(View.GONE);
			}
		}, 100);
		changeVoiceCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVoicePanel.setVisibility(View.GONE);
				refreshSharePanel();
				switchToVoiceMode();
			}
		});
		changeVoiceSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (voiceRecorder != null) {
					voiceHandler.getListener().onFinish(duration, VoiceCacheFiles.getFinalAmrPath());
				}
				changeVoicePanel.setVisibility(View.GONE);
				refreshSharePanel();
				switchToVoiceMode();
			}
		});
		showVoiceChangePanel();
	}

	private void openUserCard(int requestCode) {
		BitmapUtils.selectUserCard(ActivityStack.getInstance().getTopActivity(), requestCode);
	}

	/**
	 * The quote-clear event is posted for every request code. Codes 8001 and 8003 start the camera
	 * with the same request code and an output file in VIDEO_TMP_DIR; 8001 first checks that a
	 * camera is available. Code 8002 opens the picker for up to 9 items. Any other code only posts
	 * the clear event. Each path needs the free-space check to pass.
	 */
	private void handleMediaRequest(int request) {
		// 清空之前的引用消息
		EventBus.getDefault().post(new Intent("com.valleren.action_clear_quote_im"));
		switch (request) {
		case 8001:
			if (!AndroidSysUtil.isCameraAvailable()) {
				Toast.makeText(context, "相机不存在或拍摄权限被禁止", Toast.LENGTH_SHORT).show();
				return;
			} else if (SdCardUtil.hasMinimumFreeSpace()) {
				try {
					Intent avatarIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File file = new File(VIDEO_TMP_DIR);
					if (!file.exists())
						file.mkdirs();
					photoFile = new File(VIDEO_TMP_DIR, getPhotoFileName());
					avatarIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					ActivityStack.getInstance().getTopActivity()
							.startActivityForResult(avatarIntent, 8001);
				} catch (Exception e) {
					LogToast.showToast(ActivityStack.getInstance().getTopActivity(), "系统相机不可用", Toast.LENGTH_SHORT);
				}
			} else {
				SdCardUtil.logNoSpaceWarning();
			}
			break;

		case 8002:
			if (SdCardUtil.hasMinimumFreeSpace()) {
				AppManager.getInstance().onSwitchAccount(context, "clk_im_bottombar_uploadpic");
				ImageCaptureHelper.getInstance().openMediaWithPermission((AbsBaseFragmentActivity)context, true, 9);
			} else {
				SdCardUtil.logNoSpaceWarning();
			}
			break;
		case 8003:
			if (SdCardUtil.hasMinimumFreeSpace()) {
				try {
					Intent avatarIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File file = new File(VIDEO_TMP_DIR);
					if (!file.exists())
						file.mkdirs();
					photoFile = new File(VIDEO_TMP_DIR, getPhotoFileName());
					avatarIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					ActivityStack.getInstance().getTopActivity()
							.startActivityForResult(avatarIntent, 8003);
				} catch (Exception e) {
					LogToast.showToast(ActivityStack.getInstance().getTopActivity(), "系统相机不可用", Toast.LENGTH_SHORT);
				}
			} else {
				SdCardUtil.logNoSpaceWarning();
			}
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public boolean isPanelVisible() {
		return (panelButton.getVisibility() == View.VISIBLE || faceChooseLayout.getVisibility() == View.VISIBLE);
	}

	/**
	 * Restores the press-to-talk look and resets the buttons as for an empty field.
	 */
	public void setVoiceIdleState() {
		voiceInputLayout.setBackgroundResource(AppResources.Drawable.im_voice_bg_nor);
		voiceInputHint.setTextColor(0xFF306EAB);
		voiceInputHint.setText("按住 说话");
		updateInputButtons(null);
	}

	protected void setVoicePressedState() {
		voiceInputLayout.setBackgroundResource(AppResources.Drawable.im_voice_bg_pressed);
		voiceInputHint.setTextColor(0xFF306EAB);
		voiceInputHint.setText("松开 结束");
		updateInputButtons(null);
	}

	/**
	 * Reloads custom faces. The pages are rebuilt only when the custom tab is the one shown.
	 */
	public void refreshCustomFaces() {
		customFaceList.clear();
		customFaceList = CustomFaceManager.paginateFaces(this.context);
		if (faceMode == 3) {
			loadFacePages(customFaceList, faceMode);
		}
	}

	/**
	 * Returns the first item with the id, or null when there is none.
	 */
	public IMShareWay findShareWay(long id) {
		if (shareWays != null) {
			for (int i = 0; i < shareWays.size(); i++) {
				IMShareWay shareWay = shareWays.get(i);
				if (shareWay.getId() == id) {
					return shareWay;
				}
			}
		}
		return null;
	}

	/**
	 * 保存当前光标位置
	 */
	public void saveEditSelection() {
		// getSelectionStart gives -1 when there is no selection, and restoreEditSelection skips
		// that value.
		savedSelection = editText.getSelectionStart();
	}

	/**
	 * 设置页码指示点
	 * 
	 * @param positon
	 */
	public void updatePageIndicator(int positon) {
		for (int i = 0; i < dotViews.size(); i++) {
			if (positon == i) {
				dotViews.get(i).setBackgroundResource(AppResources.Drawable.d2);
			} else {
				dotViews.get(i).setBackgroundResource(AppResources.Drawable.d1);
			}
		}
	}

	/**
	 * 初始化时传入chatRoomId、config和extraId
	 * 
	 * @param chatRoomId
	 * @param config
	 *            为0时不变
	 * @param extraId
	 */
	public void setSessionIds(long chatRoomId, long config, long extraId) {
		// A config of 0 keeps the earlier value. A chatRoomId above 0 marks a chat room and hides
		// the gift button; a lower id leaves both flags as they were. The share panel is rebuilt
		// afterwards.
		if (config != 0) {
			this.config = config;
		}
		this.extraId = extraId;
		this.chatRoomId = chatRoomId;
		if (chatRoomId > 0) {
			hasChatRoom = true;
			showSendGiftButton = false;
		}
		this.refreshPanels();
	}

	public void appendSpannable(SpannableString spannable) {
		Editable editable = editText.getEditableText();
		// Inserts at the current end of the text, so the span goes after the last character.
		insertSpannable(spannable, editable.length());
	}

	public void insertSpannable(SpannableString spannable, int start) {
		Editable editable = editText.getEditableText();
		editable.insert(start, spannable);
	}

	public void addHeaderView(View v) {
		ViewGroup header = (ViewGroup) findViewById(AppResources.Id.header);
		header.addView(v);
	}

	public void sendBackspace(EditText txtEdit) {
		// Sends a single down event for the delete key, so the field deletes the character or span
		// before the cursor, as a soft keyboard would.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD
				| KeyEvent.FLAG_KEEP_TOUCH_MODE);
		txtEdit.dispatchKeyEvent(event);
	}

	public void appendText(String str) {
		Editable edit = editText.getEditableText();
		edit.insert(edit.length(), str);
	}

	public void setSoftInputVisible(boolean show) {
		if (show) {
			// With the face panel open the window pans; otherwise it resizes, so the input stays
			// above the keyboard. Nothing changes when changeAdjustStyle is false.
			if (changeAdjustStyle) {
				if (faceChooseLayout.getVisibility() == View.VISIBLE) {
					ActivityStack
							.getInstance()
							.getTopActivity()
							.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				} else {
					ActivityStack
							.getInstance()
							.getTopActivity()
							.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}
			}
			if (panelButton.getVisibility() == View.GONE) {
			}
			inputMethodManager.showSoftInput(editText, 0);
		} else {
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public void setButtonVisibility(boolean panelEnabled, boolean picEnabled) {
		// Panel wins over picture. With both off, the send button is shown at full alpha so text
		// can still be sent.
		panelButtonEnabled = panelEnabled;
		picButtonEnabled = picEnabled;
		if (panelEnabled) {
			panelButton.setVisibility(View.VISIBLE);
			picSelectButton.setVisibility(View.GONE);
		} else {
			panelButton.setVisibility(View.GONE);
			if (picButtonEnabled) {
				picSelectButton.setVisibility(View.VISIBLE);
				picSelectButton.setAlpha(255);
				sendButton.setVisibility(View.GONE);
			} else {
				sendButton.setVisibility(View.VISIBLE);
				sendButton.setAlpha(1.0f);
				picSelectButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns what InputMethodManager returns. When it is false, callers run their panel change
	 * directly. Showing the keyboard while the panel button is gone also posts
	 * INTENT_CHANGE_LOWER.
	 */
	public boolean requestSoftInput(boolean show, ResultReceiver resultReceiver) {
		if (show) {
			editText.requestFocus();
			if (panelButton.getVisibility() == View.GONE) {
				Intent intent = new Intent("INTENT_CHANGE_LOWER");
				EventBus.getDefault().post(intent);
			}
			return inputMethodManager.showSoftInput(editText, 0, resultReceiver);
		} else {
			return inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0, resultReceiver);
		}
	}

	public View showSilentTips(String text) {
		// A repeat call only swaps the text. The first call leaves anonymous mode, closes the
		// keyboard and both panels, empties the field and makes it unfocusable before showing the
		// covers.
		if (tipShowing) {
			silentTips.setText(text);
			return notTouchCover;
		}
		tipShowing = true;
		if (anonymous) {
			anonymous = false;
			postQuitHideNameAction();
		}
		setSoftInputVisible(false);
		hideFacePanel();
		hideBottomPanels();
		switchToTextInput();
		editText.setText("");
		editText.clearFocus();
		editText.setFocusable(false);
		silentTips.setText(text);
		silentTips.setVisibility(View.VISIBLE);
		silentCover.setVisibility(View.VISIBLE);
		notTouchCover.setVisibility(View.VISIBLE);
		return notTouchCover;
	}

	/**
	 * 设置光标位置
	 */
	public void restoreEditSelection() {
		if (savedSelection >= 0) {
			editText.setSelection(savedSelection);
		}
	}

	public void updateSendEnabled(int selectedCount) {
		try {
			// The edit panel's buttons are enabled only when at least one item is selected.
			if (selectedCount > 0) {
				setEditButtonsEnabled(true);
			} else {
				setEditButtonsEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hook called when the face grids or the pager are touched. It is empty here.
	 */
	protected void onInputClick() {
	}

	/**
	 * 清除当前输入框焦点
	 */
	public void clearEditFocus() {
		editText.clearFocus();
	}

	public void showEditPanel() {
		// Panels and keyboard close first. Then the edit panel slides in while the input line
		// slides out and is set GONE when its slide ends. The listener is set on the shared
		// slideOutAnim each time, replacing the one left by hideEditPanel.
		hideBottomPanels();
		hideFacePanel();
		setSoftInputVisible(false);
		editPanel.setVisibility(View.VISIBLE);
		editPanel.startAnimation(slideInAnim);
		setEditButtonsEnabled(false);
		slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				textBottomLine.setVisibility(View.GONE);
			}
		});
		textBottomLine.startAnimation(slideOutAnim);
	}

	public void hideEditPanel() {
		// The reverse of showEditPanel: the edit panel turns GONE when its slide ends, while the
		// input line is shown at once and slides in.
		slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				editPanel.setVisibility(View.GONE);
			}
		});
		editPanel.startAnimation(slideOutAnim);
		textBottomLine.setVisibility(View.VISIBLE);
		textBottomLine.startAnimation(slideInAnim);
	}

	protected void onTextInputAttempt() {
		// The contact selection runs only in a chat room with a listener set and firstInit clear.
		// Otherwise firstInit is just cleared.
		if (hasChatRoom && contactSelectListener != null && !firstInit) {
			contactSelectListener.onContactSelect();
		} else {
			firstInit = false;
		}
	}

	public ArrayList<IMShareWay> getButtonList() {
		return shareWays;
	}

	public String getCFilePath() {
		if (photoFile != null && photoFile.exists()) {
			return photoFile.getAbsolutePath();
		}
		return "";
	}

	public CusEditableLayout getCusEditableLayout() {
		return editableLayout;
	}

	public String getEditString() {
		// The text is returned trimmed, or "" when empty.
		return StringUtil.isEmpty(editText.getText().toString()) ? "" : editText.getText().toString().trim();
	}

	public int getFlagMode() {
		return flagMode;
	}

	public EditText getIM_Text_Edit() {
		return editText;
	}

	public CustomFaceClickListener getOnClickCustomFaceListener() {
		return customFaceListener;
	}

	public ModuleClickListener getOnClickModule() {
		return moduleClickListener;
	}

	public FaceItemClickListener getOnDFaceItemClickListener() {
		return faceItemClickListener;
	}

	public ImageButton getReturn_to_text() {
		return returnToTextButton;
	}

	public SideGiftIcon getSideGiftIcon() {
		return sideGiftIcon;
	}

	public int getSoftInputViewHeight() {
		return softInputHeight;
	}

	public TextWatcher getTextWatcher() {
		return textWatcher;
	}

	public com.valleren.core.voice.VoiceRecorder getVoiceHandler() {
		return voiceHandler;
	}

	public void cancelVoiceRecord() {
		// The idle look is restored before voiceHandler is asked to send.
		setVoiceIdleState();
		voiceHandler.requestSend();
	}

	public void checkVoiceCancel() {
		// Acts only while recording. The idle look comes back after the recorder stops.
		if (voiceHandler.isRecording()) {
			Runnable cancelRunnable = new Runnable() {
				@Override
				public void run() {
					setVoiceIdleState();
				}
			};
			voiceHandler.postAfterStop(cancelRunnable);
		}
	}

	public boolean hideBottomPanels() {
		// Returns true only when the share frame or the voice board was visible and is now hidden.
		animatePanelButtonClose();
		if (hideFrame.getVisibility() == VISIBLE || simpleVoiceBoard.getVisibility() == VISIBLE) {
			hideFrame.setVisibility(View.GONE);
			simpleVoiceBoard.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/** Whether a panel below the input (share ways, voice board or faces) is open. */
	public boolean isInputPanelOpen() {
		return hideFrame.getVisibility() == VISIBLE || simpleVoiceBoard.getVisibility() == VISIBLE
				|| faceChooseLayout.getVisibility() == VISIBLE;
	}

	/** Opens (true) or closes (false) the panel of share ways. */
	public void setMenuShown(boolean shown) {
		if (shown) {
			showBottomPanel();
		} else {
			hideBottomPanels();
		}
	}

	/**
	 * Starts in text input with the keyboard closed. The send button's fade ends here, so the
	 * buttons a chat then asks for with setButtonVisibility are the ones shown.
	 */
	public void initInputPanel() {
		switchToTextInput();
		animationHelper.cancelAnimation(sendButton);
		setSoftInputVisible(false);
	}

	/** Fills the panel of share ways for the current chat. */
	public void initExtraPanel() {
		setupShareWays();
		buildSharePager();
	}

	/**
	 * Shows the send or the panel/picture button again for the text now in the input. The send
	 * button's fade ends here, so the buttons then asked for with setButtonVisibility are the ones
	 * shown.
	 */
	public void refreshInputState() {
		updateInputButtons(editText.getText().toString());
		animationHelper.cancelAnimation(sendButton);
	}

	/** Removes the picture button. */
	public void hideMediaBar() {
		picButtonEnabled = false;
		picSelectButton.setVisibility(View.GONE);
	}

	/** Removes the panel and face buttons, leaving plain text input. */
	public void hideExtraKeys() {
		panelButtonEnabled = false;
		panelButton.setVisibility(View.GONE);
		faceButton.setVisibility(View.GONE);
	}

	/** Nothing can be typed or picked any more. */
	public void disableInput() {
		hideBottomPanels();
		setSoftInputVisible(false);
		editText.setEnabled(false);
		faceButton.setEnabled(false);
		panelButton.setEnabled(false);
		picSelectButton.setEnabled(false);
	}

	public void disableSend() {
		sendButton.setEnabled(false);
	}

	/** Disables the input and shows why in place of the hint. */
	public void setDisabledHint(String text) {
		disableInput();
		editText.setText("");
		editText.setHint(text);
	}

	public boolean showBottomPanel() {
		// Returns true only when the frame was hidden before. The open-input listener runs 200 ms
		// later in either case.
		animatePanelButtonOpen();
		hideFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (openInputListener != null) {
					openInputListener.onInputOpened();
				}
			}
		}, 200);
		if (hideFrame.getVisibility() != VISIBLE) {
			hideFrame.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	public boolean hideFacePanel() {
		// INTENT_CHANGE_HIGHER is posted only when the panel was really visible, so it pairs with
		// the LOWER event from switchToFacePanel.
		animatePanelButtonClose();
		faceButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				faceButton.setImageResource(AppResources.Drawable.img_face_button);
			}
		}, 200);
		if (faceChooseLayout.getVisibility() == VISIBLE) {
			faceChooseLayout.setVisibility(View.GONE);
			Intent intent = new Intent("INTENT_CHANGE_HIGHER");
			EventBus.getDefault().post(intent);
			return true;
		}
		return false;
	}

	public boolean switchToFacePanel() {
		// Does nothing and returns false when the face panel is already open. Otherwise it posts
		// INTENT_CHANGE_LOWER, hides the keyboard and shows the faces in the callback (or at once
		// on a false return), closes the share frame and leaves voice input.
		if (faceChooseLayout.getVisibility() != VISIBLE) {
			Intent intent = new Intent("INTENT_CHANGE_LOWER");
			EventBus.getDefault().post(intent);
			animatePanelButtonOpen();
			faceButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					faceButton.setImageResource(AppResources.Drawable.img_keyboard_button);
				}
			}, 200);
			boolean result = requestSoftInput(false, new ResultReceiver(handler) {
				protected void onReceiveResult(int resultCode, android.os.Bundle resultData) {
					try {
						swapVisibility(null, faceChooseLayout);
					} catch (Exception e) {

					}
				}
			});
			hideFrame.setVisibility(View.GONE);
			if (voiceInputLayout.getVisibility() == View.VISIBLE) {
				switchToTextInput();
			}
			if (!result) {
				swapVisibility(null, faceChooseLayout);
			}
			faceChooseLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (openInputListener != null) {
						openInputListener.onInputOpened();
					}
				}
			}, 200);
			return true;
		}
		return false;
	}

	public void setAnonymousShareWays() {
		// Replaces the share list with the single item -105, which buildSharePager maps to leaving
		// anonymous mode. The change-voice panel is hidden too.
		changeVoicePanel.setVisibility(View.GONE);
		shareWays.clear();
		IMShareWay leave = new IMShareWay();
		leave.setIcon(AppResources.Drawable.selector_bottomimbar_app_panel_hide_name_enable);
		leave.setName("退出匿名");
		leave.setId(-105L);
		shareWays.add(leave);
	}

	public void setPhotoLocationShareWays() {
		shareWays.clear();
		IMShareWay pic = new IMShareWay();
		pic.setIcon(AppResources.Drawable.selector_bottomimbar_app_panel_pic);
		pic.setName("拍摄");
		pic.setId(-99L);
		shareWays.add(pic);

		IMShareWay location = new IMShareWay();
		location.setIcon(AppResources.Drawable.selector_bottomimbar_app_panel_location);
		location.setName("位置");
		location.setId(-95L);
		shareWays.add(location);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Asks parents not to intercept, so the press-to-talk drag and the pager swipes inside the
		// bar keep their events.
		this.requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Mode 1: the delete cell sends a backspace, and a face with a character inserts its image
		// span at the cursor. Mode 2 inserts the emoji text at the cursor instead. Mode 3 passes
		// the face to the listener only when it has a file path. Each mode then closes the preview
		// popup.
		if (faceMode == 1) {
			FaceObject faceInfo = faceList.get(currentPage).get(position);
			if (faceInfo.getResourceId() == AppResources.Drawable.selector_face_delete) {
				sendBackspace(editText);
			}
			if (!TextUtils.isEmpty(faceInfo.getCharacter())) {
				SpannableString spannableString = CacheManager.getInstance().buildFaceSpan(getContext(),
						faceInfo.getResourceId(), faceInfo.getCharacter(), editText);
				editText.getText().insert(editText.getSelectionStart(), spannableString);
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} else if (faceMode == 2) {
			FaceObject faceInfo = emojiList.get(currentPage).get(position);
			if (faceInfo.getResourceId() == AppResources.Drawable.selector_face_delete) {
				sendBackspace(editText);
			}
			if (!TextUtils.isEmpty(faceInfo.getEmoji())) {
				CacheManager.getInstance().buildFaceSpan(getContext(),
						faceInfo.getResourceId(), faceInfo.getCharacter(), editText);
				editText.getText().insert(editText.getSelectionStart(), faceInfo.getEmoji());
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} else if (faceMode == 3) {
			FaceObject faceInfo = customFaceList.get(currentPage).get(position);
			if (customFaceListener != null && StringUtil.isNotEmpty(faceInfo.getFilePath())) {
				customFaceListener.onCustomFaceClick(faceInfo);
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Shows a preview popup centred over the cell. x = cellX - (popupWidth - cellWidth) / 2
		// and y = cellY - popupHeight. Example at density 3: a 195 px popup over a 120 px cell at
		// x 300 gives 300 - 37 = 263. Empty cells and the delete cell get no popup in mode 1, and
		// mode 3 shows none at all.
		if (faceMode == 1) {
			FaceObject faceInfo = faceList.get(currentPage).get(position);
			if (faceInfo.getResourceId() != 0 && faceInfo.getResourceId() != AppResources.Drawable.selector_face_delete) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View contentView = inflater.inflate(AppResources.Layout.popup_face, null);
				TextView tv = (TextView) contentView.findViewById(AppResources.Id.popup_face_name);
				tv.setText(faceInfo.getCharacter().replace("[", "").replace("]", ""));
				int popupWindow_width = DensityUtil.dpToPx(context, 65);
				int popupWindow_height = DensityUtil.dpToPx(context, 55);
				popupWindow = new PopupWindow(contentView, popupWindow_width, popupWindow_height);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				popupWindow.setFocusable(false);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
				popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
						location[0] - (popupWindow.getWidth() - view.getWidth()) / 2,
						location[1] - popupWindow.getHeight());
			}
		} else if (faceMode == 2) {
			FaceObject faceInfo = emojiList.get(currentPage).get(position);
			if (faceInfo.getResourceId() != AppResources.Drawable.selector_face_delete) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View contentView = inflater.inflate(AppResources.Layout.popup_face, null);
				TextView tv = (TextView) contentView.findViewById(AppResources.Id.popup_face_name);
				tv.setText(faceInfo.getEmoji());
				int popupWindow_width = DensityUtil.dpToPx(context, 65);
				int popupWindow_height = DensityUtil.dpToPx(context, 55);
				popupWindow = new PopupWindow(contentView, popupWindow_width, popupWindow_height);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				popupWindow.setFocusable(false);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
				popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
						location[0] - (popupWindow.getWidth() - view.getWidth()) / 2,
						location[1] - popupWindow.getHeight());
			}
		} else if (faceMode == 3) {

		} else {
			FaceObject faceInfo = faceList.get(currentPage).get(position);
			TextView tTextView = new TextView(context);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tTextView.setGravity(Gravity.CENTER);
			tTextView.setLayoutParams(layoutParams);
			tTextView.setText(faceInfo.getCharacter().replace("[", "").replace("]", ""));
			tTextView.setTextColor(getResources().getColor(AppResources.Color.black));
			tTextView.setTextSize(18);
			int popupWindow_width = DensityUtil.dpToPx(context, 64);
			int popupWindow_height = DensityUtil.dpToPx(context, 64);
			popupWindow = new PopupWindow(tTextView, popupWindow_width, popupWindow_height);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
			Drawable drawable = getResources().getDrawable(AppResources.Drawable.icon_face_background);
			popupWindow.setBackgroundDrawable(drawable);
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
		}
		return false;
	}

	public void setPhotoLocationShareWaysDefault() {
		shareWays.clear();
		IMShareWay pic = new IMShareWay();
		pic.setIcon(AppResources.Drawable.selector_bottomimbar_app_panel_pic);
		pic.setName("拍摄");
		pic.setId(-99L);
		shareWays.add(pic);

		IMShareWay location = new IMShareWay();
		location.setIcon(AppResources.Drawable.selector_bottomimbar_app_panel_location);
		location.setName("位置");
		location.setId(-95L);
		shareWays.add(location);
	}

	public void setupShareWays() {
		// A locked config gives only the picture item. A chat room gives picture, location, card
		// and post items (ids -99, -95, -94, -108). Anything else gives picture and location.
		shareWays.clear();
		IMShareWay shareWay = new IMShareWay();
		if (BitmapUtils.isConfigLocked(config)) {// 拍摄
			shareWay = new IMShareWay();
			shareWay.setIcon(AppResources.Drawable.selector_bottomimbar_app_panel_pic);
			shareWay.setName("拍摄");
			shareWay.setId(-99L);
			shareWays.add(shareWay);
		} else if (hasChatRoom) {
			shareWay = new IMShareWay();
			shareWay.setIcon(AppResources.Drawable.selector_bottomimbar_app_panel_pic);
			shareWay.setName("拍摄");
			shareWay.setId(-99L);
			shareWays.add(shareWay);

			// 位置
			shareWay = new IMShareWay();
			shareWay.setIcon(AppResources.Drawable.selector_bottomimbar_app_panel_location);
			shareWay.setName("位置");
			shareWay.setId(-95L);
			shareWays.add(shareWay);
			// 个人名片
			IMShareWay card = new IMShareWay();
			card.setIcon(AppResources.Drawable.selector_bottomimbar_app_panel_card);
			card.setName("个人名片");
			card.setId(-94L);
			shareWays.add(card);

			// 沉淀帖子
			IMShareWay dynamic = new IMShareWay();
			dynamic.setIcon(AppResources.Drawable.selector_bottomimbar_app_panel_create_dynamic);
			dynamic.setName("沉淀帖子");
			dynamic.setId(-108L);
			shareWays.add(dynamic);
		} else {
			setPhotoLocationShareWays();
		}
	}

	protected void refreshPanels() {
		changeVoicePanel.setVisibility(View.GONE);
		applyHideFrameHeight();
		setupShareWays();
		buildSharePager();
	}

	public void buildSharePager() {
		// 8 items per page, shown in 3 columns. pagerSize rounds up: 4 items give 1 page, and 9
		// items give 2 pages of 8 and 1.
		int size = 8;
		int pagerSize = (int) Math.ceil(((float) shareWays.size()) / size);
		ArrayList<View> panelPages = new ArrayList<View>();
		for (int i = 0; i < pagerSize; i++) {
			final ArrayList<IMShareWay> shareWayList = new ArrayList<IMShareWay>();
			for (int j = 0; j < size; j++) {
				int printPosition = i * size + j;
				if (printPosition <= (shareWays.size() - 1)) {
					shareWayList.add(shareWays.get(printPosition));
				}
			}
			// 创建视图
			NoScrollGridView gv = new NoScrollGridView(context);
			gv.setNumColumns(3);
			gv.setGravity(Gravity.CENTER);
			gv.setPadding(0, 0, 0, 0);
			gv.setSelector(AppResources.Color.transparent);
			gv.setAdapter(new ShareWayAdapter(context, shareWayList));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each item id maps to one action. Media ids go to handleMediaRequest, -94
					// opens the card picker, -101 closes the panel, and most others post an
					// EventBus intent. An unknown id shows a toast.
					if (shareWayList.get(position).getId() == -100L) {
						swapVisibility(null, faceChooseLayout);
						hideFrame.setVisibility(View.GONE);
						if (voiceInputLayout.getVisibility() == View.VISIBLE) {
							switchToTextInput();
						}
						return;
					} else if (shareWayList.get(position).getId() == -99L) {
						handleMediaRequest(8002);
						return;
					} else if (shareWayList.get(position).getId() == -98L) {
						handleMediaRequest(8001);
						return;
					} else if (shareWayList.get(position).getId() == -97L) {
						onOtherAction();
						return;
					} else if (shareWayList.get(position).getId() == -93L) {
						onEmptyAction();
						return;
					} else if (shareWayList.get(position).getId() == -92L) {
						handleMediaRequest(8004);
						return;
					} else if (shareWayList.get(position).getId() == -94L) {
						// 名片
						openUserCard(8007);
						return;
					} else if (shareWayList.get(position).getId() == -101L) {
						// 关闭面板
						closePanels();
						return;
					} else if (shareWayList.get(position).getId() == -80L) {
						// 约会
						postAppointmentAction();
						return;
					} else if (shareWayList.get(position).getId() == -102L) {
						// 日程
						postScheduleAction();
						return;
					} else if (shareWayList.get(position).getId() == -103L) {
						// 待办
						postTaskAction();
						return;
					} else if (shareWayList.get(position).getId() == -104L) {
						// 匿名
						postHideNameAction();
						return;
					} else if (shareWayList.get(position).getId() == -105L) {
						clearAnonymous();
						postQuitHideNameAction();
						return;
					} else if (shareWayList.get(position).getId() == -95L) {
						// 位置
						postLocationAction();
						return;
					} else if (shareWayList.get(position).getId() == -106L) {
						openChatRoomInfo();
						return;
					}  else if (shareWayList.get(position).getId() == -107L) {
						postCreateDiscussAction();
						return;
					} else if (shareWayList.get(position).getId() == -108L) {
						postCreateDynamicAction();
						return;
					} else if (shareWayList.get(position).getId() == -110L){
						openChatRoomSetting();
						return;
					}else if (shareWayList.get(position).getId() == -109L){
								postPlayGameHeartAction();
						return;
					}else if (shareWayList.get(position).getId() == -111L){
						postSelectVirtualHomeCardAction();
						return;
					}else {
						Toast.makeText(context, "暂未开通", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			});
			panelPages.add(gv);
		}
		// The pager is looked up again here. refreshPanels in the constructor sets it before
		// showVoiceChangePanel needs it.
		PanelPagerAdapter shareAdapter = new PanelPagerAdapter(context, panelPages);
		shareWayPager = (ViewPager) findViewById(AppResources.Id.pager);
		shareWayPager.setAdapter(shareAdapter);
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public void setChangeAdjustStyle(boolean setChangeAdjustStyle) {
		changeAdjustStyle = setChangeAdjustStyle;
	}

	public void setChatRoomId(long chatRoomId) {
		if (chatRoomId != 0) {
			this.chatRoomId = chatRoomId;
		}
	}

	public void setConfig(long config) {
		if (config != 0) {
			this.config = config;
		}
	}

	private Runnable deleteRunnable;

	public void setDeleteRunnable(Runnable deleteRunnable) {
		this.deleteRunnable = deleteRunnable;
	}

	public void setEditString(Spannable spaned) {
		// Puts the cursor after the new text.
		editText.setText(spaned);
		editText.setSelection(spaned.length());
	}

	public void setEditString(String str) {
		editText.setText(str);
		editText.setSelection(str.length());
	}

	public void setFirstInit(boolean isik) {
		firstInit = isik;
	}

	public void setFlagMode(int mode) {
		flagMode = mode;
	}

	public void setHintText(String text) {
		if (editText != null) {
			editText.setHint(text);
		}
	}

	public void setIM_Text_Edit(EditText editText) {
		this.editText = editText;
	}

	public void setIsNoRecordAction(boolean isShowRecord) {
		noRecordAction = isShowRecord;
	}

	public void setOnAfterTextChangedListener(AfterTextChangedListener listener) {
		afterTextChangedListener = listener;
	}

	public void setOnClickCustomFaceListener(CustomFaceClickListener listener) {
		customFaceListener = listener;
	}

	public void setOnClickModule(ModuleClickListener listener) {
		moduleClickListener = listener;
	}

	public void setOnDFaceItemClickListener(FaceItemClickListener listener) {
		faceItemClickListener = listener;

	}

	public void setOnOpenInputListener(OpenInputListener listener) {
		openInputListener = listener;
	}

	public void setOnSendGiftClickListener(SendGiftClickListener listener) {
		sendGiftListener = listener;
	}

	public void setOnTouchEventInterceptor(TouchInterceptor interceptor) {
		touchInterceptor = interceptor;
	}

	public void setSendListener(OnClickListener listener) {
		sendButton.setOnClickListener(listener);
	}

	public void setShowContactSelectListener(ContactSelectListener listener) {
		contactSelectListener = listener;
	}

	public void setShowSendGiftButton(boolean showButton) {
		showSendGiftButton = showButton;
		this.refreshPanels();
	}

	private SendGiftClickListener sendGiftListener;

	public void setTransmitRunnable(Runnable transmitRunnable) {
		this.transmitRunnable = transmitRunnable;
	}

	public void setVoiceHandlerListener(VoiceRecorder.RecordListener listener) {
		voiceHandler.setListener(listener);
	}

	public void setVoiceRecordMaxTime(int maxTime) {
		voiceHandler.setMaxDuration(maxTime);
	}

	class ShareWayAdapter extends BaseAdapter {
		/**
		 * Lays out one share item per cell. When a keyboard height is known, each cell is
		 * softInputHeight / 2 - 20 dp tall. At density 3 and 800 px that is 400 - 60 = 340 px. The
		 * icon shrinks to half the cell height when 1.3 times its height exceeds the cell: a 300
		 * px icon needs 390 px, so it becomes 170 px.
		 */
		private ArrayList<BottomIMBar.IMShareWay> shareWays;
		private LayoutInflater inflater;

		public ShareWayAdapter(Context context, ArrayList<BottomIMBar.IMShareWay> sh) {
			shareWays = sh;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return shareWays.size();
		}

		@Override
		public Object getItem(int type) {
			return shareWays.get(type);
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int postion, View v, ViewGroup parent) {
			View view = inflater.inflate(AppResources.Layout.im_layout_panel_item, null);
			LinearLayout layout = (LinearLayout) view.findViewById(AppResources.Id.im_panel_board);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
			int parentHeight = layoutParams.height;
			if (softInputHeight > 0) {
				layoutParams.height = (softInputHeight / 2) - DensityUtil.dpToPx(context, 40f / 2);
				parentHeight = (softInputHeight / 2) - DensityUtil.dpToPx(context, 40f / 2);
				layout.setLayoutParams(layoutParams);
			}
			TextView txt = (TextView) view.findViewById(AppResources.Id.name);
			ImageView img = (ImageView) view.findViewById(AppResources.Id.icon);
			ViewGroup.LayoutParams params = img.getLayoutParams();
			int hh = (int) (parentHeight - (params.height * 1.3f));
			if (hh < 0) {
				params.width = parentHeight / 2;
				params.height = parentHeight / 2;
				img.setLayoutParams(params);
			}
			txt.setText(shareWays.get(postion).getName());
			img.setImageResource(shareWays.get(postion).getIcon());
			return view;
		}
	}

	public void findSimpleVoiceViews() {
		simpleVoiceBoard = (RelativeLayout) findViewById(AppResources.Id.simply_voice_board);
		simpleVoiceButton = (ImageButton) findViewById(AppResources.Id.btn_simple_voice);
		simpleVoiceTip = (TextView) findViewById(AppResources.Id.txt_simple_voice_tip);
	}

	public void enableVoiceToggle() {
		// The toggle button changes only in text mode. In voice mode the button shows the keyboard
		// icon.
		voiceAllowed = true;
		if (textInputMode) {
			returnToTextButton.setVisibility(View.VISIBLE);
			returnToTextButton.setImageResource(AppResources.Drawable.im_voice_mode);
		}
	}

	public void disableVoiceToggle() {
		voiceAllowed = false;
		if (textInputMode) {
			returnToTextButton.setVisibility(View.GONE);
			returnToTextButton.setImageResource(AppResources.Drawable.im_voice_mode_not_allowed);
		}
	}

	public void switchToVoiceMode() {
		// 清空之前的引用消息
		EventBus.getDefault().post(new Intent("com.valleren.action_clear_quote_im"));
		setSoftInputVisible(false);
		returnToTextButton.setImageResource(AppResources.Drawable.img_keyboard_button);
		inputSwitchable = false;
		textInputLayout.setVisibility(View.INVISIBLE);
		inputSwitchable = true;
		if (anonymous) {
			voiceInputLayout.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					applyVoiceBoardHeight();
					hideFrame.setVisibility(View.INVISIBLE);
					recordTimer.setVisibility(View.GONE);
					recordTimer.stop();
					simpleVoiceTip.setVisibility(View.VISIBLE);
					simpleVoiceTip.setText("按住变声");
					simpleVoiceBoard.setVisibility(View.VISIBLE);
					textInputLayout.setVisibility(View.VISIBLE);
				}
			}, 100);
			simpleVoiceButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Down starts the changer if it is not already recording and starts the timer
					// 100 ms later. Up works out the duration in whole seconds from the timer base
					// (4700 ms gives 4), opens the change panel and stops recording.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						simpleVoiceTip.setText("recording ...");
						if (voiceRecorder == null) {
							voiceRecorder = VoiceChanger.getInstance();
						}
						if (!voiceRecorder.isRecording()) { // 开始录音
							voiceRecorder.startRecording();
						}
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								recordTimer.setVisibility(View.VISIBLE);
								recordTimer.setBase(SystemClock.elapsedRealtime());
								recordTimer.start();
								simpleVoiceTip.setVisibility(View.GONE);
							}
						}, 100);
						break;
					case MotionEvent.ACTION_UP:
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								int duration = (int) (SystemClock.elapsedRealtime() - recordTimer.getBase()) / 1000;
								showChangeVoicePanel(duration);
								simpleVoiceTip.setVisibility(View.VISIBLE);
								recordTimer.setVisibility(View.GONE);
								recordTimer.stop();
								simpleVoiceTip.setText("录音完成");
								voiceRecorder.stopRecording();
							}
						}, 0);
						break;
					}
					return true;
				}
			});
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					simpleVoiceBoard.setVisibility(View.GONE);
					hideFrame.setVisibility(View.GONE);
					textInputLayout.setVisibility(View.INVISIBLE);
					voiceInputLayout.setVisibility(View.VISIBLE);
				}
			}, 0);
		}
		updateInputButtons(null);
		textInputMode = false;
	}

	/**
	 * The cover over the input that showSilentTips shows, which a screen may fill with its own
	 * content in place of the input; hideSilentTips takes it away and the input shows again.
	 */
	public RelativeLayout getContentLayout() {
		return silentCover;
	}

	public void hideSilentTips() {
		// Makes the field focusable by touch again, since showSilentTips turned focus off.
		if (tipShowing) {
			tipShowing = false;
			silentCover.setVisibility(View.GONE);
			editText.setFocusableInTouchMode(true);
			silentTips.setVisibility(View.GONE);
			notTouchCover.setVisibility(View.GONE);
		}
	}

	public void switchToTextMode() {
		// Shows the text line and opens the keyboard. switchToTextInput does the same but only
		// asks for focus.
		if (voiceAllowed) {
			returnToTextButton.setImageResource(AppResources.Drawable.im_voice_mode);
		} else {
			returnToTextButton.setImageResource(AppResources.Drawable.im_voice_mode_not_allowed);
		}
		voiceInputLayout.setVisibility(View.GONE);
		simpleVoiceBoard.setVisibility(View.GONE);
		textInputLayout.setVisibility(View.VISIBLE);
		setSoftInputVisible(true);
		updateInputButtons(editText.getText().toString());
		textInputMode = true;
	}

	public void switchToTextInput() {
		// Returns to text input without opening the keyboard, so callers that close panels can
		// keep it hidden.
		if (voiceAllowed) {
			returnToTextButton.setImageResource(AppResources.Drawable.im_voice_mode);
		} else {
			returnToTextButton.setImageResource(AppResources.Drawable.im_voice_mode_not_allowed);
		}
		inputSwitchable = false;
		voiceInputLayout.setVisibility(View.GONE);
		simpleVoiceBoard.setVisibility(View.GONE);
		inputSwitchable = true;
		textInputLayout.setVisibility(View.VISIBLE);
		editText.requestFocus();
		updateInputButtons(editText.getText().toString());
		textInputMode = true;
	}

	private void onOtherAction() {
	}

	public interface AfterTextChangedListener {
		/**
		 * Receives each change to the text after it has been applied.
		 */
		public void onTextEdited(Editable input);
	}

	public interface ContactSelectListener {
		/**
		 * Asked to select a contact when typed text fails isValidText in a chat room.
		 */
		public void onContactSelect();
	}

	public interface CustomFaceClickListener {
		/**
		 * Receives a clicked custom face that has a file path.
		 */
		public void onCustomFaceClick(FaceObject object);
	}

	public interface FaceItemClickListener {
	}

	public interface ModuleClickListener {
	}

	public interface OpenInputListener {
		public void onInputOpened();
	}

	public interface SendGiftClickListener {
	}

	public interface TouchInterceptor {
		/**
		 * Returning true stops the press-to-talk handling of that event.
		 */
		public boolean intercept(MotionEvent event);
	}
	/**
	 * Grid adapter for the voice effects. Item 0 is the random choice and item n is effect n - 1.
	 * itemViews keeps the last view inflated for each position, so the progress poll can relabel
	 * the items.
	 */
	class VoiceChangeAdapter extends BaseAdapter {
		private String[] voiceNames;
		private int[] voiceIcons;
		private HashMap<Integer, View> itemViews = new HashMap<>();

		public VoiceChangeAdapter() {
			voiceNames = context.getResources().getStringArray(AppResources.Array.change_voice);
			voiceIcons = new int[] {
					AppResources.Drawable.anonymous_random,
					AppResources.Drawable.anonymous_luoli,
					AppResources.Drawable.anonymous_uncle,
					AppResources.Drawable.anonymous_wired,
					AppResources.Drawable.anonymous_speedup,
					AppResources.Drawable.anonymous_tom
			};
		}

		/**
		 * Labels the item whose key equals number as done and resets the others to their names. It
		 * skips the update when number is larger than the count of built views.
		 */
		public void updateVoiceItems(int number) {
			if (number <= itemViews.size()) {
				Iterator it = itemViews.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					Integer key = (Integer) entry.getKey();
					View view = (View) entry.getValue();
					TextView tv = (TextView) view.findViewById(AppResources.Id.item_tv_mode);
					if (key == number) {
						tv.setText("转化完成");
						LogToast.logError("turn", "ing ing ing");
					} else {
						tv.setText(voiceNames[key]);
					}
				}
			}
		}

		@Override
		public int getCount() {
			return voiceNames.length;
		}

		@Override
		public Object getItem(int position) {

			return voiceNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated each time and stored in itemViews, so the map holds the views
			// on screen.
			convertView = LayoutInflater.from(context).inflate(AppResources.Layout.im_btmbar_changevoice, null);
			TextView tv = (TextView) convertView.findViewById(AppResources.Id.item_tv_mode);
			ImageView iv = (ImageView) convertView.findViewById(AppResources.Id.item_iv_mode);
			iv.setImageDrawable(context.getResources().getDrawable(voiceIcons[position]));
			tv.setText(voiceNames[position]);
			itemViews.put(position, convertView);
			return convertView;
		}
	}
	/**
	 * One share item: icon resource, name and the negative id that buildSharePager matches.
	 */
	public class IMShareWay implements Serializable {
		private static final long serialVersionUID = 7803673013323198726L;
		private int icon;
		private long id;
		private String name;

		public int getIcon() {
			return icon;
		}

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setIcon(int res) {
			icon = res;
		}

		public void setId(long i) {
			id = i;
		}

		public void setName(String na) {
			name = na;
		}
	}
	/**
	 * Pages are prebuilt views. instantiateItem adds the page to the pager, destroyItem removes
	 * it, and the page itself is the key, so isViewFromObject compares identity.
	 */
	class PanelPagerAdapter extends PagerAdapter {
		private ArrayList<View> pageViews = null;

		public PanelPagerAdapter(Context cxt, ArrayList<View> views) {
			pageViews = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
