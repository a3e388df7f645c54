package com.valleren.zq.view.allAngleExpandableButton;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs a bitmap with RenderScript's intrinsic blur and passes the result to a callback on the
 * main thread. Callers set the callback, context, source and radius with setParams and then call
 * execute. The stored Runnable reads those fields each time it runs, so one task can be reused
 * with new parameters.
 */
public class BitmapBlurTask {

	private Thread thread;
	private BlurCallback callback;
	private Context context;
	private Bitmap sourceBitmap;
	private float radius;

	public BitmapBlurTask() {
		initThread();
	}

	public interface BlurCallback {
		public void onBlurred(Bitmap blurredBitmap);
	}

	private Bitmap blur(Context context, Bitmap sourceBitmap, float blurRadius) {
		if (context == null || sourceBitmap == null) {
			// Thrown when setParams was not called, or was given a null context or bitmap.
			throw new IllegalArgumentException(
					"have not called setParams() before call execute()");
		}
		// Blurring at 40% size cuts the work: a 1000x500 source is blurred at 400x200, and the
		// callback receives that smaller bitmap.
		float scaleFactor = 0.4f;
		Bitmap compressedBitmap = Bitmap
				.createScaledBitmap(sourceBitmap,
						Math.round(sourceBitmap.getWidth() * scaleFactor),
						Math.round(sourceBitmap.getHeight() * scaleFactor),
						false);
		Bitmap outputBitmap = Bitmap.createBitmap(compressedBitmap);
		RenderScript rs = RenderScript.create(context);
		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
				Element.U8_4(rs));
		Allocation tmpIn = Allocation.createFromBitmap(rs, compressedBitmap);
		Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
		// ScriptIntrinsicBlur accepts radii above 0 and up to 25, and throws otherwise.
		theIntrinsic.setRadius(blurRadius);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.forEach(tmpOut);
		tmpOut.copyTo(outputBitmap);

		// The allocations, the script and the RenderScript context are destroyed once the result
		// has been copied, so only the bitmap outlives the call.
		tmpIn.destroy();
		tmpOut.destroy();
		theIntrinsic.destroy();
		rs.destroy();
		return outputBitmap;
	}

	private void initThread() {
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final Bitmap blurredBitmap = blur(context, sourceBitmap, radius);
				// Posting to the main looper queues the callback, so it runs on the UI thread
				// after the current message finishes, even when execute was called on the main
				// thread.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null)
							callback.onBlurred(blurredBitmap);
					}
				});
			}
		});
	}

	/** 在调用线程上执行模糊，结果回调到主线程 */
	public void execute() {
		thread.run();
	}

	public void setParams(BlurCallback callback, Context context,
			Bitmap sourceBitmap, float radius) {
		this.callback = callback;
		this.context = context;
		this.sourceBitmap = sourceBitmap;
		this.radius = radius;
	}
}
