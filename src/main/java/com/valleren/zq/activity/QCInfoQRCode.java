/*
 * Displays a QR code card either for a circle or for a single contact, and lets the user share or
 * save that card as an image. When a VirtualHomeInfo is passed, the QR content is a URL fetched
 * from the server through GroupApi.inviteFans. Otherwise it encodes a locally built page URL
 * carrying the contact's id. Sharing and saving both capture the CardView as a bitmap, so the
 * image includes the avatar, name and hint text. Saving starts from an event-bus intent, which
 * requests storage and camera permissions and writes the capture in handlePermissionResult; the
 * bus registration lasts from initWidgetsAfter to onRelease.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.qrcode.CaptureActivity;
import com.valleren.plugin.share.ShareHelper;
import com.valleren.plugin.share.ShareMenuDialog;
import com.valleren.plugin.share.myShare.ShareData;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StorageUtils;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.util.BitmapUtil;

import org.json.JSONObject;

public class QCInfoQRCode extends AbsBaseFragmentActivity implements View.OnClickListener{
	private Topbar topbar;
	private CardView cardView;//保存view
	private RoundRectImage avatarImage;
	private TextView nameText;
	private TextView signText;
	private ImageView qrImage;
	
	private VirtualHomeInfo homeInfo;
	/**
	 * Used only when homeInfo is absent; if both are passed, the circle mode is taken.
	 */
	private CloudContact contact;
	private Bitmap qrBitmap;
	/**
	 * Set only by a successful inviteFans response; in contact mode it stays null.
	 */
	private String shareUrl;
	/**
	 * Side of the square QR bitmap in pixels, converted from 140 dp, so 420 px at density 3.
	 */
	private int qrSize;//二维码大小
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_qc_info_qr_code;
	}

	@Override
	protected void initParams(Bundle params) {
		if(params != null){
			homeInfo = (VirtualHomeInfo) params.getSerializable("homeInfo");
			contact = (CloudContact) params.getSerializable("showContact");
		}
		if(homeInfo == null && contact == null){
			showToast("参数异常");
		}
	}

	@Override
	protected void initViews(View root) {
		topbar = (Topbar) findView(R.id.topbar);
		cardView=(CardView) findView(R.id.cv_cv);
		avatarImage=(RoundRectImage) findView(R.id.iv_img);
		nameText=(TextView) findView(R.id.tv_name);
		signText=(TextView) findView(R.id.tv_sign);
		qrImage=(ImageView) findView(R.id.iv_qr_code);
		qrImage.setOnClickListener(this);

		initTopbar();
		setupViews();
	}

	private void initTopbar() {
		// The title follows the same choice as setupViews: circle when homeInfo is present,
		// personal otherwise.
		if(homeInfo != null){
			topbar.setTitleFlags("圈二维码", true, false, true);
		}else{
			topbar.setTitleFlags("我的二维码", true, false, true);
		}
		topbar.setIconRes(R.drawable.bg_share,4);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			
			@Override
			public void onRightClick(View v) {
				QCInfoQRCode.this.finish();
			}
			
			@Override
			public void onRight2Click(View v) {
			}
			
			@Override
			public void onLeftClick(View v) {
				ShareData shareData = new ShareData();
				shareData.setTargetUrl(shareUrl);
				shareData.setTitle("123");
				shareData.setSummary("456");
				// The snapshot is taken at click time, so it shows whatever QR image has loaded by
				// then.
				shareData.setBitmap(BitmapUtil.captureView(cardView));
				shareData.setImageUrl(ShareHelper.logoUrl);
				new ShareMenuDialog(mContext, shareData, 1,cardView).showAtBottom();
			}
		});
	}

	

	private void setupViews() {
		qrSize= DensityUtil.dip2px(mContext, 140f);
		
		if(homeInfo != null){
			nameText.setText(homeInfo.getName()+"圈");
			ImageLoader.getInstance().display(mContext, avatarImage, homeInfo.getLogo());
			avatarImage.setBorderColor(Color.WHITE);
			avatarImage.setBorderWidth(R.dimen.image_border_size);
			signText.setText("扫描二维码加入圈子 同大咖一起玩转圈际");
			
			requestQrCode("");
		}else{
			nameText.setText(contact.getName());
			avatarImage.setOval(true);
			avatarImage.setBorderColor(Color.WHITE);
			avatarImage.setBorderWidth(R.dimen.image_border_size);
			ImageLoader.getInstance().display(mContext, avatarImage, contact.getLogo());
			signText.setText("扫描二维码关注我 同我一起玩转圈际");
			
			// Contact mode needs no network call: type=3 and the contact id are added as query
			// parameters and the URL is encoded at once; an encoding error is only logged, leaving
			// the QR image empty.
			try {
				// the page host depends on the server environment
				String scanUrl = "http://web.example/quanliao/focus-on.html";
				// Environments 1 and 2 switch the host to ServerConfig.baseUrl; any other value
				// keeps the default page URL.
				if(ServerConfig.environment==1)
					scanUrl = ServerConfig.baseUrl + "/quanliao/focus-on.html";
				else if(ServerConfig.environment==2)
					scanUrl = ServerConfig.baseUrl + "/quanliao/focus-on.html";				
				qrBitmap = CaptureActivity.encodeQrBitmap(scanUrl+"?type=3&showAccountId="+contact.getId(), qrSize, qrSize);
				qrImage.setImageBitmap(qrBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void requestQrCode(String thirdDeptName) {
		showLoadingDialog();
		// The loading dialog stays up until the server answers, and the response's "url" field
		// becomes both the QR content and the share link.
		GroupApi.inviteFans(homeInfo.getId(),1, thirdDeptName,1, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object result, JSONObject data) {
				shareUrl = data.optString("url");
				dismissLoadingDialog();
				
				try {
					qrBitmap = CaptureActivity.encodeQrBitmap(shareUrl , qrSize, qrSize);
					qrImage.setImageBitmap(qrBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Object result, String errorMsg) {
				dismissLoadingDialog();
				showToast(errorMsg);
				// Without the URL there is no code to show, so the page closes after the message.
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_qr_code:
			break;

		default:
			break;
		}
	}

	@Override
	public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
		// The card is saved only when checkPermissions accepts the results; the method returns
		// true either way.
		if (checkPermissions(grantResults)) {
			if(BitmapUtil.saveBitmapToGallery(mContext, BitmapUtil.captureView(cardView))){
				showToast("图片保存在"+StorageUtils.rootPath+"/"+GroupApplication.getInstance().getAccountId()+"/tixa");
			}else{
				showToast("保存失败，请重新保存");
			}
		}
		return true;
	}

	@Override
	public void onEventMainThread(Intent event) {
		// Only the save-to-gallery action is handled; any other intent posted on the bus is
		// ignored.
		if(event != null && event.getAction().equals("com.valleren.action_save_img_to_gallery")){
			requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE,IPermissionEnum.PERMISSION.CAMERA});
		}
	}

	@Override
	public void initWidgetsAfter() {
		mEventBus.register(this);
	}

	@Override
	public void onRelease() {
		mEventBus.unregister(this);
	}
}
