/*
 * Collects a new group event from a form and sends it to the server through GroupApi.createEvent.
 * Taps on the rows open a date-time picker or start sub-screens under request codes 1001 to 1004
 * (location search, sign-up fields, fee settings and cover), and onActivityResult copies their
 * results into the activity's fields. Preview and create both run validateInput first, which also
 * reads the text boxes into title, content and mobile. On create, a non-empty logoPath is wrapped
 * as a MediaResource and uploaded. The upload callback then stores the uploaded path and the
 * resource list as JSON and calls createEvent, so the request carries the uploaded cover.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.upload.MediaUploader;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.activity.SearchLocationAct;
import com.valleren.plugin.widget.view.DateTimePickerDialog;
import com.valleren.util.BitmapUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Event;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GroupCreateEventsActivity extends AbsBaseFragmentActivity implements View.OnClickListener {

	private Topbar topbar;

	private ImageView coverImage;// 背景
	private TextView coverText;// 设置封面

	private EditText titleEdit;// 标题
	private LinearLayout startTimeLayout;// 开始时间
	private TextView startTimeText;
	private LinearLayout endTimeLayout;// 结束时间
	private TextView endTimeText;

	private LinearLayout locationLayout;// 活动位置
	private TextView locationText;

	private LinearLayout moneyLayout;
	private TextView moneyText;

	private EditText contentEdit;// 内容

	private EditText phoneEdit;// 联系电话

	private LinearLayout applyLayout;// 报名资料
	private TextView applyText;

	private LinearLayout bottomLayout;
	private LinearLayout previewLayout;// 预览
	private LinearLayout createLayout;// 创建
	private String[] payTypeNames;

	/** DATA **/
	private DateTimePickerDialog timePicker;
	private long startTime; // 开始时间
	private long endTime; // 结束时间
	private String content; // 活动内容
	private String title; // 活动主题
	private String mobile; // 联系电话

	private int onlineType = 1; // 1:线上，2：线下
	private long homeId;
	private String address; // 活动地址
	private double longitude; // 经度
	private double latitude; // 纬度
	private String remark;
	private int payType = 1; // 支付类型
	private int limit = 0;
	private double average = 0;// 平均消费

	private String mediaJson = "";// 媒资资源信息,json格式的MediaResource列表
	/**
	 * Flags use 1 and 2; name and mobile start at 1, and any flag missing from the sign-up
	 * screen's result becomes 2.
	 */
	private int nameFlag = 1; // 是否需要填写姓名
	private int mobileFlag = 1; // 是否需要填写手机号

	private int emailFlag = 2;// 邮箱
	private int jiezhiFlag = 2;// 截止
	private long jiezhi = 0;
	/**
	 * Set only from the first uploaded item's file path, and sent to the server as the event
	 * cover.
	 */
	private String imagePath;// 封面图片
	/**
	 * Local cover path: filled by the background copy of the default asset, replaced by the cover
	 * screen's result (1004), uploaded on create and used as-is in preview.
	 */
	private String logoPath = "";
	/**
	 * Folder for the default cover copy; copyDefaultCover deletes this path and writes
	 * event_cover.png inside it.
	 */
	private String cropDir = StorageUtils.getRootDir() + File.separator + "image" + File.separator + "crop"
			+ File.separator;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_create_events;
	}

	@Override
	protected void initParams(Bundle savedInstanceState) {
		// homeId and the fee type labels are read only when a saved-state bundle exists.
		if (savedInstanceState != null) {
			homeId = savedInstanceState.getLong("homeId");
			payTypeNames = getResources().getStringArray(R.array.events_money_select);
		}
	}

	@Override
	protected void initViews(View parentView) {
		topbar = (Topbar) findViewById(R.id.topbar);// 标题栏
		topbar.setSectionsVisible(true, false, false);
		topbar.setTitle("");
		coverImage = (ImageView) findView(R.id.iv_cover);// 背景
		coverText = (TextView) findView(R.id.tv_cover);
		titleEdit = (EditText) findView(R.id.et_title);
		startTimeLayout = (LinearLayout) findView(R.id.startTimeLl);
		startTimeText = (TextView) findView(R.id.startTimeTxt);
		endTimeLayout = (LinearLayout) findView(R.id.endTimeLl);
		endTimeText = (TextView) findView(R.id.endTimeTxt);

		locationLayout = (LinearLayout) findView(R.id.locLl);
		locationText = (TextView) findView(R.id.tv_position);

		moneyLayout = (LinearLayout) findView(R.id.moneyLl);
		moneyText = (TextView) findView(R.id.tv_num);

		contentEdit = (EditText) findView(R.id.et_content);// 内容

		phoneEdit = (EditText) findView(R.id.et_phone);// 手机

		applyLayout = (LinearLayout) findView(R.id.applyLl);
		applyText = (TextView) findView(R.id.tv_apply);

		bottomLayout = (LinearLayout) findView(R.id.ll_bottom);
		previewLayout = (LinearLayout) findView(R.id.ll_preview);// 预览
		createLayout = (LinearLayout) findView(R.id.ll_create);// 创建

		// Prepares a default cover on a worker thread, so logoPath has a value once that thread
		// finishes even if the user never picks a cover.
		copyDefaultCover();

		initListeners();
	}

	private void initListeners() {
		coverImage.setOnClickListener(this);
		coverText.setOnClickListener(this);

		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);

		locationLayout.setOnClickListener(this);
		moneyLayout.setOnClickListener(this);

		applyLayout.setOnClickListener(this);

		previewLayout.setOnClickListener(this);
		createLayout.setOnClickListener(this);

		// Only the right button acts: it closes the screen without saving anything.
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onLeftClick(View v) {

			}
		});
	}

	/**
	 * On success the callback records the first item's path and the whole list as JSON, then
	 * creates the event; on failure it only hides the loading dialog, so no event is sent.
	 */
	private void uploadMedia(ArrayList<MediaResource> list) {
		MediaUploader uploader = new MediaUploader();
		uploader.setCallback(new MediaUploader.MediaCallback() {
			@Override
			public void onItemUploaded(ArrayList<MediaResource> uploadItems) {
				dismissLoadingDialogIfShown();
				// An empty result leaves imagePath and mediaJson unchanged, yet createEvent still
				// runs.
				if (uploadItems != null && uploadItems.size() > 0) {
					imagePath = uploadItems.get(0).getFilePath();
					Gson gson = new Gson();
					String json = gson.toJson(uploadItems);
					mediaJson = json;
				}
				createEvent();
			}

			@Override
			public void onFailed() {
				dismissLoadingDialogIfShown();
			}

			@Override
			public void onComplete() {
			}
		});
		String imageUrl = ImageUrls.buildUploadUrl(1, 2, 0);
		String audioUrl = ImageUrls.buildUploadUrl(1, 1, 0);
		uploader.uploadMediaResources(imageUrl, audioUrl, list);
	}

	private ArrayList<MediaResource> buildMediaResources(ArrayList<String> paths) {
		ArrayList<MediaResource> resources = new ArrayList<MediaResource>();
		if (paths != null && paths.size() > 0) {
			for (int i = 0; i < paths.size(); i++) {
				String path = paths.get(i).replace("file://", "");
				if (!ImageUrls.isLocalFile(path)) {
					continue;

				}
				byte[] bytes = StorageUtils.readBytes(path);
				// Width and height stay 0 when the file could not be read, giving an image size of
				// "0,0".
				int width = 0;
				int height = 0;
				if (bytes != null) {
					Bitmap bitmap = BitmapUtil.decodeBitmap(path, bytes);
					height = bitmap.getHeight();
					width = bitmap.getWidth();
				}
				MediaResource model = new MediaResource();
				// 2: 动图, 1: 普通图片
				int type = StorageUtils.isAnimatedFile(path, null) ? 2 : 1;
				model.setFileName("");
				model.setFilePath(paths.get(i));
				model.setFileSize(new File(path).length());
				model.setFileTime(0);
				// Stored as "width,height", for example "750,420".
				model.setImageSize(width + "," + height);
				model.setFileImagePath("");
				model.setSourcePathType(0);
				model.setFileType(type);
				model.setPageJSon("");
				model.setFileImagePath("");
				resources.add(model);
			}
		}
		return resources;
	}

	/**
	 * Returns true when a check fails, after showing a toast, and false when every check passes.
	 * It also copies the trimmed text into title, content and mobile, which preview and create
	 * read afterwards.
	 */
	private boolean validateInput() {
		title = titleEdit.getText().toString().trim();
		content = contentEdit.getText().toString().trim();
		mobile = phoneEdit.getText().toString().trim();
		if (StringUtil.isEmpty(title)) {
			showToast("请设置活动主题");
			return true;
		}
		if (title.length() > 35) {
			showToast("活动主题不能超过35个字");
			return true;
		}
		if (StringUtil.isEmpty(mobile)) {
			showToast("");
			return true;
		}
		if (startTime <= 0) {
			showToast("请设置开始时间");
			return true;
		}
		// The start is compared with the clock at validation time, so a start that was valid when
		// picked can fail later.
		if (startTime < System.currentTimeMillis()) {
			showToast("开始时间不能早于当前时间");
			return true;
		}

		// An endTime of 0 means no end was set. With a start at 10:00:00, an end at 10:00:30 is
		// rejected and one at 10:01:00 passes.
		if ((endTime > 0) && (endTime < startTime + 1000 * 60)) {
			// 结束时间至少晚于开始时间1分钟
			showToast("结束时间不能早于开始时间");
			return true;
		}
		if (onlineType == 2) {
			if (StringUtil.isEmpty(address)) {
				// 如果是线下活动则需要有地址
				showToast("线下活动请设置活动地点");
				return true;
			}
		}
		return false;
	}

	/**
	 * 提交活动
	 */
	private void submitEvent() {
		// Continues only when validateInput reports no failure.
		if (!validateInput()) {
			showWaiting();
			submitWithCover(logoPath);
		}

	}

	/**
	 * With no cover path the upload is skipped and the event is created with imagePath and
	 * mediaJson as they stand.
	 */
	private void submitWithCover(String path) {
		showWaiting();
		if (StringUtil.isNotEmpty(path)) {
			ArrayList<String> imageList = new ArrayList<String>();
			imageList.add(path);
			ArrayList<MediaResource> mediaResources = buildMediaResources(imageList);
			uploadMedia(mediaResources);
		} else {
			createEvent();
		}
	}

	/**
	 * @Description 日期选择器
	 * @param isStart
	 *            是否为 开始时间选择
	 */
	private void showTimePicker(final boolean isStart) {
		// A new dialog is built only when none is showing, so repeated taps do not stack pickers;
		// it opens at the current time.
		if (timePicker == null || !timePicker.isShowing()) {
			Calendar c = Calendar.getInstance();
			long time = new Date(System.currentTimeMillis()).getTime();
			c.setTimeInMillis(time);
			timePicker = new DateTimePickerDialog.Builder(activity, c).setRightButton("", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Calendar c = timePicker.getDateTime();
					// A start time is stored as picked; an end time earlier than the start keeps
					// the dialog open with a toast, and the end label is not updated.
					if (isStart) {
						startTime = DateTimePickerDialog.toMillis(c);
						String dateStr = DateUtil.formatDate(new Date(startTime), "yyyy年MM月dd日 HH:mm");
						startTimeText.setText(dateStr + "");
					} else {
						endTime = DateTimePickerDialog.toMillis(c);

						if (startTime > endTime) {
							showToast("结束时间要小于开始时间");
							return;
						}
						String dateStr = DateUtil.formatDate(new Date(endTime), "yyyy年MM月dd日 HH:mm");
						endTimeText.setText(dateStr + "");
					}
					timePicker.dismiss();
				}
			}).setLeftButton("", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timePicker.dismiss();
				}
			}).setTitle("").setHourVisible(true).setYearVisible(false).create();
			timePicker.show();
		}
	}

	/**
	 * Returns null when the asset cannot be opened or decoded.
	 */
	private Bitmap loadAssetBitmap(String fileName) {
		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			inputStream = getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Refuses to delete the external storage root (with trailing separator); a path that does not
	 * exist is ignored.
	 */
	private void deleteLocalFile(String mPath) {
		if (StringUtil.isNotEmpty(mPath)) {
			if (mPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator))
				return;
			File delFile = new File(mPath);
			if (delFile.exists()) {
				delFile.delete();
			}
		}
	}

	/**
	 * Sends every form field in one request. On success it returns RESULT_OK to the caller and
	 * closes; on failure it only hides the loading dialog and the form stays as filled.
	 */
	private void createEvent() {
		GroupApi.createEvent(homeId, startTime, endTime, latitude, longitude, address, remark, onlineType, payType, limit,
				average, title, content, imagePath, mediaJson, nameFlag, mobileFlag, emailFlag, mobile, jiezhiFlag, jiezhi,
				new HttpCallback() {
					@Override
					public void onFailure(Object t, HTTPException e) {
						dismissLoadingDialogIfShown();
					}

					@Override
					public void onSuccess(Object t, String response) {
						dismissLoadingDialogIfShown();
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}

				});
	}

	/**
	 * Builds an Event from the current fields and opens the preview screen; nothing is uploaded or
	 * sent, and the cover is the local logoPath.
	 */
	private void previewEvent() {
		if (validateInput() == false) {
			Event previewEvent = new Event();
			previewEvent.setHome_id(homeId);
			previewEvent.setStartTime(startTime);
			previewEvent.setEndTime(endTime);
			previewEvent.setLat(latitude);
			previewEvent.setLng(longitude);
			previewEvent.setAddress(address);
			previewEvent.setOnlineType(onlineType);
			previewEvent.setPayType(payType);
			previewEvent.setLimit(limit);
			previewEvent.setAverage(average);
			previewEvent.setTitle(title);
			previewEvent.setContent(content);
			previewEvent.setLogo(logoPath);
			previewEvent.setNameFlag(nameFlag);
			previewEvent.setMobileFlag(mobileFlag);
			previewEvent.setEmailFlag(emailFlag);
			previewEvent.setJiezhiFlag(jiezhiFlag);
			previewEvent.setJiezhi(jiezhi);
			previewEvent.setMobile(mobile);
			Intent intent = new Intent(activity, EventsCreatePreviewDetailsActivity.class);
			intent.putExtra("event", previewEvent);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled sub-screens change nothing; each request code writes only its own fields.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				address = data.getStringExtra("key_return_title2");
				// -180 marks a missing coordinate; then a toast is shown and the location label is
				// left unchanged.
				latitude = data.getDoubleExtra("key_return_position_lat", -180);
				longitude = data.getDoubleExtra("key_return_position_lng", -180);
				if ((latitude == -180) || (longitude == -180)) {
					LogToast.showToast(activity, "");
					return;
				}
				locationText.setText(address);
			}
			if (requestCode == 1002) {
				nameFlag = data.getIntExtra("nameFlag", 2);
				mobileFlag = data.getIntExtra("mobileFlag", 2);
				emailFlag = data.getIntExtra("emailFlag", 2);
				jiezhiFlag = data.getIntExtra("jiezhiFlag", 2);
				jiezhi = data.getLongExtra("jiezhi", 0);
			}
			if (requestCode == 1003) {
				payType = data.getIntExtra("payType", 1);
				limit = data.getIntExtra("limit", 0);
				average = data.getDoubleExtra("average", 0.0);
				// Label is the fee type name plus the limit; payType 2 with limit 30 gives
				// payTypeNames[1] + ",30", and limit 0 leaves a trailing comma.
				String limitText = limit > 0 ? limit + "" : "";
				String str = payTypeNames[payType - 1] + "," + limitText;
				moneyText.setText(str);
			}
			if (requestCode == 1004) {
				// The chosen cover replaces the default path and is shown in the cover image.
				logoPath = data.getStringExtra("mPath");
				ImageLoader.getInstance().display(activity, coverImage, logoPath);
			}
		}
	}

	private void openCoverSettings() {
		Intent intent = new Intent(activity, EventsCoverSettingActivity.class);
		SystemSettingsJumper.startActivityWithSlideAt(activity, intent, 1004);
	}

	private void copyDefaultCover() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteLocalFile(cropDir);
				String savePath = cropDir + "event_cover.png";
				BitmapUtil.saveBitmap(loadAssetBitmap("event_cover_1.png"), savePath);
				if (!savePath.startsWith("file://")) {
					savePath = "file://" + savePath;
				}
				logoPath = savePath;
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.locLl:
			// Choice 0 makes the event online and clears any address and coordinates; choice 1
			// makes it offline and opens location search, whose result arrives under 1001.
			String[] items = { "", "" };
			ListDialog listDialog = new ListDialog(activity, items);
			listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(BaseAdapter adapter, int position) {
					switch (position) {
					case 0:
						onlineType = 1;
						address = "";
						latitude = 0;
						longitude = 0;
						locationText.setText("");
						break;
					case 1:
						onlineType = 2;
						locationText.setText("线下活动，请设置活动地点");
						Intent intent = new Intent(activity, SearchLocationAct.class);
						intent.putExtra("key_need_right_button", true);
						SystemSettingsJumper.startActivityWithSlideAt(activity, intent, 1001);
						break;
					default:
						break;
					}
				}
			});
			listDialog.show();
			break;
		case R.id.applyLl:// 报名资料
			// Current sign-up flags are passed in so the screen opens with them; its result comes
			// back under 1002.
			Intent it = new Intent(activity, EventsApplySettingActivity.class);
			it.putExtra("nameFlag", nameFlag);
			it.putExtra("mobileFlag", mobileFlag);
			it.putExtra("emailFlag", emailFlag);
			it.putExtra("jiezhiFlag", jiezhiFlag);
			it.putExtra("jiezhi", jiezhi);
			SystemSettingsJumper.startActivityWithSlideAt(activity, it, 1002);
			break;
		case R.id.ll_preview:
			previewEvent();
			break;
		case R.id.ll_create:
			submitEvent();
			break;
		case R.id.iv_cover:
			openCoverSettings();
			break;
		case R.id.tv_cover:
			openCoverSettings();
			break;
		case R.id.startTimeLl:
			showTimePicker(true);
			break;
		case R.id.endTimeLl:
			showTimePicker(false);
			break;
		case R.id.moneyLl:
			// Current fee type, limit and average are passed in so the fee screen opens with them;
			// its result comes back under 1003.
			Intent moneyIntent = new Intent(activity, EventsMoneyActivity.class);
			moneyIntent.putExtra("payType", payType);
			moneyIntent.putExtra("limit", limit);
			moneyIntent.putExtra("average", average);
			SystemSettingsJumper.startActivityWithSlideAt(activity, moneyIntent, 1003);
			break;
		default:
			break;
		}
	}
}
