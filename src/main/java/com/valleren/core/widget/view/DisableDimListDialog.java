/*
 * A ListDialog that uses the no-dim style and is filled from the given item labels and per-row
 * colour codes.
 */
package com.valleren.core.widget.view;

import android.app.Activity;
import android.content.Context;

import com.valleren.core.AppResources;

public class DisableDimListDialog extends ListDialog {

	/**
	 * context must be an Activity, because it is cast.
	 */
	public DisableDimListDialog(Context context, String[] items, int[] colors) {
		super(context, AppResources.Styles.DialogMenu_disable_dim_STYLE);
		this.setOwnerActivity((Activity) context);
		this.context = context;
		this.items = items;
		this.colors = colors;
		this.setOwnerActivity((Activity) context);
	}

}
