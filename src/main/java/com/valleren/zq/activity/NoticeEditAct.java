/*
 * Composes a new group notice, or edits the one passed in the Intent, with a title, content text
 * and at most one image. Publishing hides the keyboard, shows a waiting dialog, then either
 * submits at once (no image, or an image path that is not a local file) or uploads the local file
 * first. A successful upload sends message 100 carrying the returned file path; the handler stores
 * it in picUrl and calls submit, which creates when notice is null and updates otherwise.
 * Successful create and update send message 200 to dismiss the dialog and finish. The header shows
 * the current account's member for a new notice, or the notice creator when editing.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.log.LogToast;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.Notice;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.util.TempConfig;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.view.dragview.CusPicLayout;

import io.upload.progress.core.UploadProgressListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**	
 * 公告编辑页面 
 */
public class NoticeEditAct extends AbsBaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = NoticeEditAct.class.getSimpleName();
	
	// 常量
	/** 上传图片的API地址 **/
	protected final String uploadUrl = ServerConfig.baseUrlWithSlash + "file/upload";
	/** 公告标题对于的字符串最小值  **/
	private final int minTitleLength = 4;
	/** 公告标题对于的字符串最大值  **/
	private final int maxTitleLength = 40;
	/** 公告说明对于的字符串最小值  **/
	private final int minContentLength = 15;
	/** 公告说明对于的字符串最大值  **/
	private final int maxContentLength = 500;  
	/** 选择图片的请求值  **/
	private final int requestCodePick = 99;
	
	// 数据
	/** 房间id  **/
	private long roomId;
	/** 公告图片地址  **/
	private String picUrl = "";
	/** 公告对象 **/
	private Notice notice;
	/** 待发布或修改图片 **/
	private ImageBean selectedImage;
	
	// 组件
	/** 标题栏，返回按钮和发布按钮 **/
	private Topbar topBar;
	/** 输入标题的控件 **/
	private EditText titleEdit;
	/** 输入内容的控件 **/
	private EditText contentEdit;
	/** 添加图片的布局 **/
	private LinearLayout addPicLayout;
	/** 已添加图片的布局 **/
	private CusPicLayout picLayout;
	
	/**
	 * 100：图片上传完成后提交公告；200：发布完成后关闭页面
	 */
	private Handler handler = new Handler() {
		// Handler bound to the thread that created the activity, so the upload and request
		// callbacks hand their results back to that thread through it.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				// An empty file path leaves picUrl as it was, and submit still runs.
				if (StringUtil.isNotEmpty((String) msg.obj)) {
					picUrl = (String) msg.obj;  
				} 
				submit();
			} else if (msg.what == 200) {
				dismissLoadingDialog();
				finish();
			}
		}
	};
	
	
	/**
	 *  显示图片
	 *  
	 * @param arrayList 图片列表 <ImageBean>
	 */
	private void showPics(List<ImageBean> arrayList) {
		// CusPicLayout takes path strings, so each bean is reduced to its path before the layout
		// is refreshed.
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < arrayList.size(); i++) {
			paths.add(arrayList.get(i).getPath());
		}
		
		picLayout.setImgUrlList(paths);
		picLayout.refresh();
	}
	
	/**
	 * 提交公告
	 */
	private void submit() {
		if (notice == null) {
			createNotice();
		} else {
			updateNotice();
		}
	}
	
	/**
	 * 创建新公告
	 */
	private void createNotice() {
		// Create success is judged by the boolean "ok" field, while update and upload check for
		// code 200.
		GroupApi.createNotice(roomId, getTitleText(), getContentText(), picUrl, new HttpCallback() {
			
			@Override
			public void onSuccess(Object tag, String result) {
				LogToast.logDebug(TAG, result);
				try {
					JSONObject json = new JSONObject(result);
					if (json.optBoolean("ok")) {
						LogToast.showToast(context, "公告创建成功");
						// Message 200 closes the page right away; on a failed create the page
						// stays open for another try, and the finally block dismisses the dialog
						// either way.
						handler.obtainMessage(200).sendToTarget();
					} else {
						LogToast.showToast(context, "公告创建失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dismissLoadingDialog();
				}
			}
			
			@Override
			public void onFailure(Object tag, HTTPException error) {
				error.printStackTrace();
				LogToast.showToast(context, "网络错误");
				dismissLoadingDialog();
			}
		});
	}
	
	/**
	 * 上传图片
	 * 
	 * @param imgpath 图片路径
	 */
	private void uploadImage(String imgpath) {
		showWaiting();
		try {
			HttpRequest.uploadAsyncChecked(getUploadUrl(), imgpath, new HttpCallback() {

				@Override
				public void onSuccess(Object tag, String result) {
					dismissLoadingDialogIfShown();
					LogToast.logError(TAG, "上传完成");
					try {
						JSONObject json = new JSONObject(result);
						// On code 200 the "data" object's filePath goes to the handler as message
						// 100, which continues with submit.
						if (json.optInt("code") == 200) {
							JSONObject obj = json.optJSONObject("data");
							
							handler.obtainMessage(100, obj.optString("filePath")).sendToTarget();
						} else {
							LogToast.showToast2(context, "图片上传失败");
							dismissLoadingDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dismissLoadingDialog();
					}
				}

				@Override
				public void onFailure(Object tag, HTTPException error) {
					showToast("图片上传失败");
					dismissLoadingDialog();
				}
			}, new UploadProgressListener() {

				@Override
				public void onProgress(long total, long current, float currentSpeed, float avgSpeed) {

				}
			});

		} catch (IOException e1) {
			// A request that cannot be started only dismisses the dialog; no toast is shown.
			e1.printStackTrace();
			dismissLoadingDialogIfShown();
		}
	}
	
	/**
	 * 修改公告
	 */
	private void updateNotice() {
		showWaiting();
		GroupApi.updateNotice(notice.getId(), getTitleText(), getContentText(), picUrl, new HttpCallback() {
			
			@Override
			public void onSuccess(Object tag, String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.optInt("code") == 200) {
						// The list-update action carries needRefreshDetail=true so a listener can
						// tell that the detail also changed.
						Intent intent = new Intent("com.valleren.zq.ACTION_UPDATE_GROUP_NOTICE_LIST");
						intent.putExtra("needRefreshDetail", true);
						eventBus.post(intent);
						// Message 200 is delayed by 1000 ms, so the page closes one second after
						// the success toast appears.
						handler.sendEmptyMessageDelayed(200, 1000);
						LogToast.showToast(context, "公告修改成功");
					} else {
						LogToast.showToast(context, "公告修改失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dismissLoadingDialog();
				}
			}
			
			@Override
			public void onFailure(Object tag, HTTPException error) {
				error.printStackTrace();
				dismissLoadingDialog();
				LogToast.showToast(context, "网络错误");
			}
		});
	}
	
	/**
	 * 获取编辑的公告标题
	 * 
	 * @return String 空串，或长度在[minTitleLength, maxTitleLength]之间
	 */
	private String getTitleText() {
		// Trims by length: empty text or fewer than 4 characters returns ""; more than 40 keeps
		// the first 40, e.g. a 45-character title is cut to 40; anything from 4 to 40 is returned
		// as typed.
		String text = "";
		if (titleEdit != null) {
			text = titleEdit.getText().toString();
			if (StringUtil.isEmpty(text)) {
				text = "";
			} else if (text.length() < minTitleLength) {
				text = "";
			} else if (text.length() > maxTitleLength) {
				text = text.substring(0, maxTitleLength);
			} 
		}
		return text;
	}
	
	/**
	 * 获取公告说明
	 * 
	 * @return String 长度不足minContentLength时返回空串
	 */
	private String getContentText() {
		// Under 15 characters returns "" and shows a toast; above 500 it shows a toast but returns
		// the text unchanged; otherwise the text is returned as typed.
		String text = "";
		if (contentEdit != null) {
			text = contentEdit.getText().toString();
			if (StringUtil.isEmpty(text)) {
				text = "";
			} else if (text.length() < minContentLength) {
				text = "";
				LogToast.showToast2(context, "内容至少15字");
			} else if (text.length() > maxContentLength) {
				LogToast.showToast2(context, "内容不能多于500字");
			} 
		}
		return text;
	}
	
	/**
	 * 发布公告
	 */
	private void publish() {
		showWaiting();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the content field's window token before the request starts.
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		// Three cases: no image sends an empty picUrl; a non-local path, such as the URL of an
		// existing notice's picture, is reused without uploading; a local file is uploaded first
		// and submit runs from the handler.
		if (selectedImage == null) {
			picUrl = "";
			submit();
		} else if (!ImageUrls.isLocalFile(selectedImage.getPath())) {
			picUrl = selectedImage.getPath();
			submit();
		} else {
			uploadImage(selectedImage.getPath());
		}
	}
	
	/**
	 * 上传图片地址
	 * 
	 * @return String
	 */
	private String getUploadUrl() {
		// The query carries the application's apiCode, uploadType=1 and spaceId=5. uploadImage
		// uses this string as the upload URL and passes the image path separately.
		String url = uploadUrl + "?apiCode=" + BaseApplication.getInstance().getApiCode2() + "&uploadType=1&spaceId=5";
		LogToast.logDebug("UILLogo", "上传URL -- " + url);
		return url;
	}

	@Override
	protected void initParams(Bundle extras) {
		super.initParams(extras);
		// A missing roomId defaults to 0; a null notice puts the page in create mode.
		roomId = context.getIntent().getLongExtra("roomId", 0);
		notice = (Notice) context.getIntent().getSerializableExtra("notice");
	}

	@Override
	protected void initViews(View parentView) {
		topBar = (Topbar) parentView.findViewById(R.id.topbar);
		topBar.setTitle("群公告");
		topBar.setTexts("", "", "发布");
		topBar.setmListener(new Topbar.OnTopbarClickListener() {
			
			@Override
			public void onRightClick(View view) {
				finish();
			}

			@Override
			public void onRight2Click(View view) {
				
				
			}

			@Override
			public void onLeftClick(View view) {
				// getContentText returns "" for empty or too-short content, so the tap is refused
				// with a toast instead of publishing.
				if (StringUtil.isEmpty(getContentText())) {
					LogToast.showToast2(context, "请按要求填写公告内容");
				} else {
					publish();
				}
			}
		});
		
		picLayout = (CusPicLayout) findView(R.id.cus_pic_layout);
		picLayout.setOnItemImgListener(new CusPicLayout.OnItemImgListener() {
			
			// Tapping any shown image removes all images and clears selectedImage, so the next
			// publish sends no picture.
			@Override
			public void onItemImgClick(View view, int posotion) {
				// 点击图片移除已选图片
				picLayout.clearImages();
				selectedImage = null;
			}
		});
		
		titleEdit = (EditText) parentView.findViewById(R.id.et_title);
		contentEdit = (EditText) parentView.findViewById(R.id.et_content);
		addPicLayout = (LinearLayout) parentView.findViewById(R.id.ll_add_pic);
		addPicLayout.setOnClickListener(this);
		
		// In edit mode the fields are prefilled; an existing picture URL becomes selectedImage so
		// that publish reuses it without uploading.
		if (notice != null) {
			titleEdit.setText(notice.getTitle());
			contentEdit.setText(notice.getDetail());
			// 图片
			if (StringUtil.isNotEmpty(notice.getPicUrl())) {
				selectedImage = new ImageBean();
				selectedImage.setPath(notice.getPicUrl());
				List<ImageBean> arrayList = new ArrayList<ImageBean>();
				arrayList.add(selectedImage);
				showPics(arrayList);
			} else {
				addPicLayout.setVisibility(View.VISIBLE);
			}
		}
		ChatGroup group = null;
		GroupMember groupMember;
		// Any exception in this block, such as no cached group for roomId or no matching member,
		// closes the page.
		try {
			group = ChatGroupManager.getInstance().getGroupById(roomId);
			if (notice == null) {
				groupMember = group.findMember(BaseApplication.getInstance().getAccountId());
			} else {
				groupMember = notice.getCreator();
			}
			
			// A current member record for that account replaces the chosen member when one is
			// found.
			GroupMember aMember = ChatGroupManager.getInstance().findMember(roomId, groupMember.getAccountId());
			if (null != aMember) {
				groupMember = aMember;
			}
			ImageLoader.getInstance().display(context, (ImageView) findView(R.id.logo), groupMember.getLogo());
			((TextView) findView(R.id.name)).setText(groupMember.getName());
			((CusFameLayout) findView(R.id.reputation)).setReputations(groupMember.getReputations(), ChatGroupManager.getInstance().getNonRecommendGroupKeys());
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_notice_edit;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (null == data) {
			return;
		}
		// Only a successful pick with this page's request code is used; the first image of the
		// returned list becomes selectedImage and the whole list is shown.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == requestCodePick)) {
			Object objs = data.getSerializableExtra("images");
			List<ImageBean> arrayList = (List<ImageBean>) objs;
			selectedImage = ((ArrayList<ImageBean>) data.getSerializableExtra("images")).get(0);
			showPics(arrayList);
		}
	}
	
	/**
	 * 实现点击选择图片
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_add_pic: // 选择图片
			// maxThreads is set to 1 just before the picker opens and back to 9 in onResume when
			// this page returns to the front.
			TempConfig.maxThreads = 1;
			ActivityNavigator.startPicSelectGif(this, false, requestCodePick);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TempConfig.maxThreads = 9;
	}
}
