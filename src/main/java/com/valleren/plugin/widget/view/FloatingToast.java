/*
 * Shows a text message in its own window near the bottom of the screen, in the manner of a system
 * toast. makeText builds a LinearLayout holding a padded TextView on a drawable background. show
 * adds that view through the WindowManager and removes it after the given delay. Removal clears
 * the view and window manager, so an instance is shown at most once.
 */
package com.valleren.plugin.widget.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.plugin.AppResources;

public class FloatingToast {
	
	private Context context;
	private View view;
	private WindowManager windowManager;
	private int duration;
	
	public FloatingToast( Context context ) {
		// Keeps the application context, which show also uses for the dp conversion.
		this.context = context.getApplicationContext();
		this.windowManager = (WindowManager) this.context.getSystemService( Context.WINDOW_SERVICE );
	}
	
	/**
	 * dp转px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dpToPx( Context context, float dpValue ) {
		
		final float scale = context.getResources().getDisplayMetrics().density;  
		
	    // Adds 0.5 before truncating to round to the nearest pixel, e.g. density 1.5 and 10dp give
	    // 15.5, so 15; 15dp give 23.
	    return (int) ( scale * dpValue + 0.5f );  
	}
	
	/**
	 * 和系统一样{@link android.widget.Toast#makeText(Context, CharSequence, int)}
	 * 
	 * @param context
	 * @param content	提示内容
	 * @param duration	显示时长
	 * @return
	 */
	public static FloatingToast makeText( Context context, CharSequence content, int duration ) {
		
		FloatingToast ft = new FloatingToast( context );
		
		LinearLayout root = new LinearLayout( context );
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		root.setLayoutParams( lp );
		root.setBackgroundResource( AppResources.Drawables.bg_toast );
		
		TextView text = new TextView( context );
		lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		// Pads the text inside the background by 15dp left and right and 10dp top and bottom.
		lp.setMargins( dpToPx( context, 15 ), dpToPx( context, 10 ), dpToPx( context, 15 ), dpToPx( context, 10 ) );
		text.setLayoutParams( lp );
		text.setText( content );
		text.setTextColor( context.getResources().getColor( AppResources.Colors.white ) );
		root.addView( text );
		
		ft.view = root;
		ft.duration = duration;
		
		return ft;
	}
	
	public void show() {
		
		// Does nothing if the view was already removed or is still attached, so a second call
		// before the delay ends does not add it twice.
		if( null != view && null == view.getParent() ) {
			WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
			wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			
			wlp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					  | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					  | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wlp.format = PixelFormat.TRANSLUCENT;
			
			wlp.windowAnimations = AppResources.Styles.Animation_Toast;
			// With BOTTOM gravity, y lifts the toast 64dp above the bottom edge.
			wlp.y = dpToPx( context, 64 );
			wlp.type = WindowManager.LayoutParams.TYPE_TOAST;
			
			windowManager.addView( view, wlp );
			
			// duration is the delay in milliseconds; the Handler posts to the looper of the thread
			// calling show, so that thread needs a Looper.
			new Handler().postDelayed( new Runnable() {
				
				@Override
				public void run() {
					
					// Clearing view and windowManager makes any later show() do nothing.
					if( null != view ) {
						windowManager.removeView( view );
						view = null;
						windowManager = null;
					}
				}
			}, duration );
		}
	}
}
