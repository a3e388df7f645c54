/*
 * Makes a clickable text span that, when tapped, first notifies an optional listener and then
 * starts an activity from the held intent if one is set. It also draws the span text in a resolved
 * color with no underline.
 */
package com.valleren.core.widget.normal;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.valleren.core.AppResources;

public class ClickableIntentSpan extends ClickableSpan {
	private Intent intent;
	private int colorRes = -1;
	private OnSpanClickListener listener;
	private Context context;

	public ClickableIntentSpan(Context context,OnSpanClickListener listener) {
		this.listener = listener;
		this.context=context;
	}

	@Override
	public void onClick(View widget) {
		if (listener != null)
			listener.onSpanClick();
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		
		// A colorRes of zero or below means no custom color, so the shared name color resource is
		// used instead.
		if(colorRes <= 0){
			ds.setColor(context.getResources().getColor(AppResources.Color.text_name_color));
		}else{
			ds.setColor(context.getResources().getColor(colorRes));
		}
		ds.setUnderlineText(false);
	}

	public static interface OnSpanClickListener {
		public void onSpanClick();
	}

}
