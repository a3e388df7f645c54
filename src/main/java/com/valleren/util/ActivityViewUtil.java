package com.valleren.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.valleren.core.widget.view.TranslucentListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ActivityViewUtil
{

	public static int getScrollDuration(int duration)
	{
		int d = duration * 10 + 500;
		if (d > 2000)
		{
			d = 2000;
		}
		if (d < 500)
			d = 500;
		return d;
	}

	/**
	 * Returns the {@link View} with a matching position inside the
	 * {@link AdapterView}, <code>null</code> if not any.
	 * 
	 * @param adapter
	 * @param position
	 * @return The desired view
	 */
	public static View getChildViewAtPosition(AdapterView adapter, int position)
	{
		int index = position - adapter.getFirstVisiblePosition();

		if (index >= 0 && index < adapter.getChildCount())
		{
			return adapter.getChildAt(index);
		}

		return null;
	}

	public static void exitTranslucent(Activity aty)
	{
		try
		{
			Activity.class.getDeclaredClasses();

			// Get the method for converting to opaque status.
			Method convertFromTranslucentMethod = Activity.class.getDeclaredMethod("convertFromTranslucent");
			convertFromTranslucentMethod.setAccessible(true);
			convertFromTranslucentMethod.invoke(aty);
		}
		catch (Throwable e)
		{
		}
	}

	public static void setTranslucent(final Activity aty, final TranslucentListener listener)
	{

		try
		{
			// These are the inner classes of Android SDK related to
			// activity.
			Class<?>[] declaredClasses = Activity.class.getDeclaredClasses();

			// SDK's Class of this inner class.
			Class<?> translucentConversionListenerClazz = null;

			// Find the inner classes one-by-one.
			for (Class<?> clazz : declaredClasses)
			{

				// Find the class we need.
				if (clazz.getSimpleName().contains("TranslucentConversionListener"))
				{

					// Got it and break immediately.
					translucentConversionListenerClazz = clazz;
					break;
				}
			}

			// Build a inner class according to the inner class of
			// SDK.
			Object sdkTranslucentConversionListener = null; // Instance
															// of inner
															// class.
			if (null != translucentConversionListenerClazz)
			{

				// Construct a new instance of inner class according to
				// it's type.
				// And use a dynamic proxy instance.
				sdkTranslucentConversionListener = Proxy.newProxyInstance(translucentConversionListenerClazz
						.getClassLoader(), new Class<?>[] { translucentConversionListenerClazz },
						new InvocationHandler() {

							@Override
							public Object invoke(Object proxy, Method method, Object[] args) {

								// When the conversion has completed, notify
								// the listener.
								try
								{
									if ((boolean) args[0])
									{
										if (listener != null)
											listener.onTranslucentComplete();
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								return null;
							}

						});
			}

			// Get the method for converting to translucent status.
			Method convertToTranslucentMethod;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{

				// API >= 21 ( Android 5.0 )
				convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent",
						translucentConversionListenerClazz, ActivityOptions.class);
				convertToTranslucentMethod.setAccessible(true);
				convertToTranslucentMethod.invoke(aty, sdkTranslucentConversionListener, null);
			}
			else
			{

				// API < 21 ( Android 5.0 )
				convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent",
						translucentConversionListenerClazz);
				convertToTranslucentMethod.setAccessible(true);
				convertToTranslucentMethod.invoke(aty, sdkTranslucentConversionListener);
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	public static void smoothScrollToPosition(final AbsListView listView, final int position){
		
				        smoothScrollToPositionFromTop(listView,position,200);
	}
	
	public static void smoothScrollTo(final AbsListView listView, final int position, final int duration) {
		smoothScrollToPositionFromTop(listView, position, duration);
	}

	// 使用 smoothScrollToPositionFromTop 将指定位置滚动到顶部.
	 public static void smoothScrollToPositionFromTop(final AbsListView view,final int position, final int duration) {
		 		final AdapterView adapterView=(AdapterView)view;
		 		
		          View child = ActivityViewUtil.getChildViewAtPosition(adapterView, position);
		          if (child == null 
		            || (child.getTop()!= 0
		            && (child.getTop()<=0 || adapterView.canScrollVertically(1)))) { // 可以继续向下滚动.
		        	  
		              new Handler().post(new Runnable() {
		                  @Override
		                  public void run() {
		                	  view.smoothScrollToPositionFromTop(position, 0, duration);
		                  }
		              });
		          }
		 }
	 
	 public static int getStatusBarHeight(Activity activity){
		  Rect frame = new Rect();
		  activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		  return frame.top;
	 }
	 
	 public static int getScreenWidth(Activity activity){
		 DisplayMetrics dm = new DisplayMetrics();
	 	 activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	 	 return dm.widthPixels;
	 }
	 
	 public static int getScreenHeight(Activity activity){
		 DisplayMetrics dm = new DisplayMetrics();
	 	 activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		 return dm.heightPixels;
	 }
}
