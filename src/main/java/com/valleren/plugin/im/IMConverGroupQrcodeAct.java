/*
 * Shows a chat group's QR code, generated from the group id and privacy at 300 pixels, beside the
 * group's logos and a title built from its type label and name, and lets the user save or share
 * the image. initParams must run before initViews, because showGroupQrcode reads the group and
 * privacy that initParams stores. Save and share both write the same PNG, named from the group id,
 * into an image/qr folder under the storage root. Share then hands that file to a system chooser
 * through an ACTION_SEND intent.
 */
package com.valleren.plugin.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.qrcode.CaptureActivity;
import com.valleren.util.BitmapUtil;
import com.valleren.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;

public class IMConverGroupQrcodeAct extends AbsBaseFragmentActivity{

	private Topbar topBar;
	private TextView titleText;
	private TextView shareButton;
	private TextView saveButton;
	private TextView descText;

	private ImageView qrImage;
	private Bitmap qrBitmap;
	private MultiLogoView logoView;

	private ChatGroup group;
	/**
	 * The path ends with a separator so file names can be appended directly; for example, group id
	 * 42 gives the file .../image/qr/qrcode_42.png.
	 */
	private final String savePath = StorageUtils.getStorageRoot() + File.separator + "image" + File.separator + "qr" + File.separator;

	/**
	 * Stays 0 when no extras arrive; only the value 1 selects the card-style title in
	 * showGroupQrcode.
	 */
	private int privacy = 0;

	@Override
	protected void initParams(Bundle parames) {
		if(parames != null){
			// The group comes from the "group" extra; privacy is copied so the title can be chosen
			// in showGroupQrcode.
			group = (ChatGroup) parames.getSerializable("group");
			privacy = group.getPrivacy();
		}
	}

	@Override
	protected int getLayoutId(){
		return AppResources.LayoutIds.im_groupim_qrcode;
	}

	@Override
	protected void initViews(View view) {
		topBar = (Topbar) findView(AppResources.PluginId.topbar);
		logoView = (MultiLogoView)findView(AppResources.PluginId.logoView);
		titleText = (TextView) findView(AppResources.PluginId.tv_title);
		qrImage = (ImageView) findView(AppResources.PluginId.groupqrcode);
		saveButton = (TextView) findView(AppResources.PluginId.tv_save);
		shareButton = (TextView) findView(AppResources.PluginId.tv_share);
		descText = (TextView) findView(AppResources.PluginId.desc);
		showGroupQrcode();
	}

	private void showGroupQrcode() {
		// Privacy 1 chooses the first title and any other value chooses the group title.
		topBar.setTitle((privacy == 1)? "二维码名片" : "群二维码");
		topBar.setupButtons(0, 0, 0);
		topBar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View v) {
				// Only the right button acts, closing the screen; the left and second right
				// handlers are empty.
				finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onLeftClick(View v) {
			}
		});

		logoView.setImage(group.getChatGroupLogos());
		showTitle();
		// If generation throws, the exception is printed, qrBitmap stays null and the image view
		// shows nothing.
		try {
			qrBitmap = CaptureActivity.generateGroupQrBitmap(group.getId(),group.getPrivacy(), 300);
			qrImage.setImageBitmap(qrBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareQrcode();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveQrcode();
			}
		});
	}

	/**
	 * Creates any missing directories and the file, then overwrites the file with the bytes
	 * BitmapUtil produces from the bitmap. Returns true only when every step completes, and false
	 * when any step throws.
	 */
	private boolean saveBitmap(Bitmap bmp, String path, String fileName){
		boolean result = false;
		try {
			File saveDir = new File(path);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}

			File qrcodeFile = new File(path,fileName);
			if (!qrcodeFile.exists()) {
				qrcodeFile.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(qrcodeFile);
			byte[] buff = BitmapUtil.bitmapToBytes(bmp);
			fos.write(buff);
			fos.flush();
			fos.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The title is the group's type label tinted with the public_bottom_menu colour, then an empty
	 * grey span, then the group name in the default text colour.
	 */
	private void showTitle(){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String tag = group.getTypeB();
		SpannableString ss = new SpannableString(tag);
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(AppResources.PluginColor.public_bottom_menu)),0,tag.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(ss);

		tag = "";
		ss = new SpannableString(tag);
		ss.setSpan(new ForegroundColorSpan(0xffb2b1b1),0,tag.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(ss);

		builder.append(group.getName());
		titleText.setText(builder);
	}

	private void saveQrcode(){
		// The toast appears only when saveBitmap reports success; a failed save shows nothing.
		boolean isSave = saveBitmap(qrBitmap, savePath, "qrcode_"+group.getId()+".png");
		if(isSave){
			Toast.makeText(context, "文件存储到 ："+savePath + "qrcode_"+group.getId()+".png",Toast.LENGTH_SHORT).show();
		}
	}

	private void shareQrcode(){
		// Writes the PNG before building the intent so that the file URI below points at the image
		// just written.
		saveBitmap(qrBitmap, savePath, "qrcode_"+group.getId()+".png");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savePath + "qrcode_"+group.getId()+".png")));
		intent.putExtra(Intent.EXTRA_SUBJECT, "联系名片");
		intent.putExtra(Intent.EXTRA_TEXT, "扫一扫下面的二维码图案，加入该群会话。");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "分享"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
