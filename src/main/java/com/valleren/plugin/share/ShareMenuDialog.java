/*
 * Bottom sheet dialog that shows share targets in a grid and turns a tap into a share action. Each
 * constructor stores or builds a ShareData; onCreate then inflates the layout, builds the grid and
 * binds the click handler, so bindItemClick depends on the gridView that setupGrid sets. A tap
 * dismisses the dialog, picks a channel name from the tapped cell's label and stores it as the
 * content's page URL, and only a non-empty page URL reaches ShareHelper.share. The copy and
 * save-image items act directly instead.
 */
package com.valleren.plugin.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.share.myShare.ShareData;
import com.valleren.plugin.share2.WechatShare;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.StringUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享界面
 * 
 */
public class ShareMenuDialog extends Dialog
{
	/**
	 * Passed to setupGrid and on to the adapter as its share_type; 1 gives three grid columns, 2
	 * gives four, and other values keep the layout's column count.
	 */
	private int columns = 0;
	/**
	 * When non-empty, the SMS and copy items use it in place of the content's target URL.
	 */
	private String link = null;
	private Context context;
	private ShareMenuAdapter adapter;
	private NoScrollGridView gridView;
	private View anchorView;
	private ShareData content;
	/**
	 * 活动id
	 */
	private long eventId;

	public ShareMenuDialog(Context context, ShareData content, int columns, View anchorView)
	{
		super(context, AppResources.StyleIds.DialogMenu_STYLE);
		// The cast requires an Activity context; any other context throws ClassCastException here.
		setOwnerActivity((Activity) context);
		this.context = context;
		this.columns = columns;
		this.anchorView = anchorView;
		this.content = content;
		setOwnerActivity((Activity) context);
	}

	/**
	 * The content is built from link with ShareHelper.createContent(String).
	 */
	public ShareMenuDialog(Context context, String link)
	{
		super(context, AppResources.StyleIds.DialogMenu_STYLE);
		setOwnerActivity((Activity) context);
		this.link = link;
		this.context = context;
		this.content = ShareHelper.createContent(link);
		setOwnerActivity((Activity) context);
	}

	/**
	 * 分享指定链接
	 * 
	 * @param link
	 * @param myShare
	 * @param columns
	 */
	public ShareMenuDialog(Context context, String link, ShareData myShare, int columns)
	{
		super(context, AppResources.StyleIds.DialogMenu_STYLE);
		setOwnerActivity((Activity) context);
		this.link = link;
		this.context = context;
		this.columns = columns;
		this.content = myShare;
		setOwnerActivity((Activity) context);
	}

	/**
	 * The content comes from ShareHelper.createContent(long), which is empty when eventId is 0.
	 */
	public ShareMenuDialog(Context context, long eventId)
	{
		super(context, AppResources.StyleIds.DialogMenu_STYLE);
		setOwnerActivity((Activity) context);
		this.context = context;
		this.eventId = eventId;
		this.content = ShareHelper.createContent(eventId);
		setOwnerActivity((Activity) context);
	}

	private void setupGrid(int columns)
	{
		// With nonzero detail_share ids, columns picks the arrays: 0 loads the detail_share
		// arrays, 1 the _down arrays shown in three columns, and 2 the default arrays shown in
		// four columns.
		adapter = new ShareMenuAdapter(context, AppResources.ArrayIds.detail_share_names,
				AppResources.ArrayIds.detail_share_icons, AppResources.ArrayIds.detail_share_links, columns);
		gridView = (NoScrollGridView) findViewById(AppResources.PluginId.share_gridview);
		findViewById(AppResources.PluginId.btn_cancle).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ShareMenuDialog.this.dismiss();
			}
		});
		if (columns == 1)
			gridView.setNumColumns(3);
		else if (columns == 2)
			gridView.setNumColumns(4);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initContentView()
	{
		setContentView(AppResources.LayoutIds.cus_group_sharemenu);
		setupGrid(columns);
	}

	/**
	 * 在底部显示
	 */
	public void showAtBottom()
	{
		Window window = getWindow();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int srceenWidth = dm.widthPixels;
		int srceenHeight = dm.heightPixels;
		// Widens the window to the full display width and pins it to the bottom with the menu
		// animation; the later setLayout(-1, -2) sets MATCH_PARENT width and WRAP_CONTENT height
		// before show.
		window.setWindowAnimations(AppResources.StyleIds.share_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = -1;
		wl.y = -1;
		wl.width = srceenWidth;
		window.setAttributes(wl);
		window.setGravity(Gravity.BOTTOM);
		this.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		this.setCanceledOnTouchOutside(true);
		getWindow().setLayout(-1, -2);
		show();
	}

	public void bindItemClick()
	{
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The channel is chosen by the cell's trimmed label text, so the labels in the
				// name arrays must match these case strings exactly; the adapter's link values are
				// not read here.
				TextView itemShareWay = (TextView) view.findViewById(AppResources.PluginId.share_way);
				String itemName = itemShareWay.getText().toString().trim();
				ShareMenuDialog.this.dismiss();
				// Cleared first so a channel from an earlier tap is not reused; cases that set
				// nothing (a missing app, copy, save image) then skip the share call.
				content.setPageUrl(null);
				switch (itemName)
				{
					case "微信好友":
						boolean isWeChatInstalled = WechatShare.isWeChatInstalled(context);
						if (isWeChatInstalled)
						{
							content.setPageUrl("Wechat");
						} else
						{
							Toast.makeText(context, "请先安装微信~", Toast.LENGTH_SHORT).show();
						}
						break;
					case "朋友圈":
						isWeChatInstalled = WechatShare.isWeChatInstalled(context);
						if (isWeChatInstalled)
						{
							content.setPageUrl("WechatMoments");
						} else
						{
							Toast.makeText(context, "请先安装微信~", Toast.LENGTH_SHORT).show();
						}
						break;
					case "手机QQ":
						boolean isQQInstalled = WechatShare.isQQInstalled(context);
						if (isQQInstalled)
						{
							content.setPageUrl("QQ");
						} else
						{
							Toast.makeText(context, "请先安装QQ~", Toast.LENGTH_SHORT).show();
						}
						break;
					// With a link, the link and a tag are appended to the summary. The tag is 【圈子】
					// when the summary contains "圈子", otherwise 【圈董】. Without a link, the content's
					// target URL is used instead; for example, the event dialog for eventId 42 has
					// eventUrlPrefix + "42".
					case "短信":
						content.setPageUrl("ShortMessage");
						if (StringUtil.isNotEmpty(link))
						{
							if (StringUtil.isNotEmpty(content.getSummary()))
							{
								if (content.getSummary().contains("圈子"))
								{
									content.setSummary(content.getSummary() + " " + link + " 【圈子】");
								} else
								{
									content.setSummary(content.getSummary() + " " + link + " 【圈董】");
								}
							} else
							{
								content.setSummary(context.getString(AppResources.StringIds.share_to_sms) + ":"
										+ link);
							}
						} else
						{
							content.setSummary(context.getString(AppResources.StringIds.share_to_sms) + ":"
									+ content.getTargetUrl());
						}
						break;
					case "复制链接":
						if (StringUtil.isNotEmpty(link))
						{
							AndroidSysUtil.copyToClipboard(context, link);
						} else
						{
							AndroidSysUtil.copyToClipboard(context, content.getTargetUrl());
						}
						break;
					case "保存图片":
						// Posts an Intent object as an EventBus event, not as a system broadcast,
						// so only an EventBus subscriber for Intent receives it.
						EventBus.getDefault().post(new Intent("com.valleren.action_save_img_to_gallery"));
				}
				if (StringUtil.isNotEmpty(content.getPageUrl()))
				{
					ShareHelper.share(context, content.getPageUrl(), false, content);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView in initContentView, or the window
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initContentView();
		// After setContentView: installing the content resets a floating window to wrap_content.
		getWindow().setLayout(-1, -2);
		bindItemClick();
	}

}
