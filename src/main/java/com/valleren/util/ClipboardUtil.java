/*
 * Copies text to the clipboard and shows a long confirmation toast.
 */
package com.valleren.util;

import android.content.Context;
import android.text.ClipboardManager;
import android.widget.Toast;

public class ClipboardUtil {
	public static void copyText(Context context, String text) {
		ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipBoard.setText(text);
		Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_LONG).show();
	}
}
