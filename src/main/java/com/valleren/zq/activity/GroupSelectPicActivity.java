package com.valleren.zq.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.util.ZqSingletonUtil;

/**
 * @title 图片选择
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GroupSelectPicActivity extends AbsBaseFragmentActivity implements
		View.OnClickListener
{
	/**
	 * 图片选择
	 */
	private RelativeLayout rootLayout;
	/**
	 * 拍照
	 */
	private TextView takePhotoView;
	/**
	 * 相册
	 */
	private TextView galleryView;
	/**
	 * 取消
	 */
	private TextView cancelView;
	/**
	 * 选择空间推荐的背景
	 */
	private LinearLayout recommendLayout;
	private int random;
	private String imagePath;
	private Bitmap[] bitmaps;

	{
		bitmaps = new Bitmap[8];
	}

	/**
	 * 初始化页面控件
	 */
	private void findViews()
	{
		rootLayout = (RelativeLayout) findView(R.id.rl_main);
		takePhotoView = (TextView) findView(R.id.tv_take_photo);
		galleryView = (TextView) findView(R.id.tv_gallery);
		cancelView = (TextView) findView(R.id.tv_cancel);
		recommendLayout = (LinearLayout) findView(R.id.ll_recommend);

	}

	private void initListeners()
	{
		random = this.getIntent().getIntExtra("radom", 0);
		rootLayout.setOnClickListener(this);
		takePhotoView.setOnClickListener(this);
		galleryView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
	}

	@Override
	protected void initViews(View rootView)
	{
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);// 设置窗口的显示区域
		findViews();
		initListeners();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.act_group_select_pic;
	};

	@Override
	public void finish()
	{
		super.finish();
		// This runs after super.finish, so every exit path, including cancel, a tap on the root
		// and each returned result, leaves with anim_at_act_exit and no enter animation.
		overridePendingTransition(0, R.anim.anim_at_act_exit);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch (v.getId())
		{
		case R.id.tv_gallery:
			ZqSingletonUtil.getSharedInstance().openMediaWithPermission(context, false);
			break;
		case R.id.tv_take_photo:
			ZqSingletonUtil.getSharedInstance().takePhoto(context);
			break;
		case R.id.tv_cancel:
			finish();
			break;
		// The root layout gets taps that land outside the option views, so those taps dismiss the
		// picker just like cancel.
		case R.id.rl_main:
			finish();
			break;
		case R.id.ll_recommend:
			intent.setClass(context, HomelandRecommendImgAct.class);
			ActivityNavigator.startActivityForResult( context, intent, 1003 );
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled camera or crop, are ignored and the
		// picker stays open.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 7014:// 拍照
				// The camera writes to the file held by the shared ZqSingletonUtil, so the photo
				// is checked there rather than in data. That path is cropped with request code
				// 7011, whose result lands in the crop case below.
				if (ZqSingletonUtil.getSharedInstance().getImageFile() == null
						|| !ZqSingletonUtil.getSharedInstance().getImageFile().exists())
				{
					LogToast.showToast(context, "");
					return;
				}
				String filePath = ZqSingletonUtil.getSharedInstance().getImageFile()
						.getPath();
				ZqSingletonUtil.getSharedInstance().cropPhoto(context, null, filePath,
						7011);
				break;
			case 7011:
			case 7012:// 裁剪成功
				if (data == null)
				{
					LogToast.showToast(context, "");
					return;
				}
				String tempFilePath = data.getStringExtra("image-path");
				Log.v("test", "PHOTO_CROP path =" + tempFilePath);
				if (!StringUtil.isNotEmpty(tempFilePath))
				{
					return;
				}
				if (!tempFilePath.startsWith("file://"))
				{
					tempFilePath = "file://" + tempFilePath;
				}
				imagePath = tempFilePath;
				Intent intent = new Intent();
				intent.putExtra("ivStr", imagePath);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 1003:
				String path = data.getStringExtra("ivStr");
				// Switch cases share one scope, so this assigns the intent declared in the crop
				// case. The recommended path is passed on unchanged under the same "ivStr" key.
				intent = new Intent();
				intent.putExtra("ivStr", path);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 102:
				if (data == null)
				{
					return;
				}
				// Closes without setting a result when data is present; a null data leaves the
				// picker open.
				finish();

				break;
			case 7015:// 局部裁剪
				if (data == null)
				{
					LogToast.showToast(context, "");
					return;
				}
				String tempFilePath111 = data
						.getStringExtra("back_with_photo");
				if (!StringUtil.isNotEmpty(tempFilePath111))
				{
					LogToast.showToast(context, "");
					return;
				}
				Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath111);
				// The partially cropped file is cropped again with request code 7012, so its final
				// path is returned by the crop case above.
				ZqSingletonUtil.getSharedInstance().cropPhoto(context, null,
						tempFilePath111, 7012);

				break;
			}
		}

	}

}
