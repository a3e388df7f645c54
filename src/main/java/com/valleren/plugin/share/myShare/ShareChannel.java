/*
 * Base for share channels; each subclass keeps the context given at construction and implements
 * share for one ShareData.
 */
package com.valleren.plugin.share.myShare;

import android.content.Context;

/**
 * 分享渠道的基类
 */
public abstract class ShareChannel
{
	protected Context context;
	
	public ShareChannel(Context context)
	{
		this.context = context;
	}
	
	public abstract void share(ShareData shareData);
}
