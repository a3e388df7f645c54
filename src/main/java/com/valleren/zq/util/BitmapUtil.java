/*
 * Copies a view's drawing cache into a standalone bitmap, and writes a bitmap as a JPEG under a
 * per-account folder before asking the media scanner to index it. The two methods do not depend on
 * each other: saveBitmapToGallery accepts any bitmap, including a null one from captureView, and
 * then returns false.
 */
package com.valleren.zq.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.valleren.util.StorageUtils;
import com.valleren.zq.application.GroupApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description:截屏存储工具类
 */
public class BitmapUtil {
    
    public static Bitmap captureView(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap cache = v.getDrawingCache();
        // The cache is copied before the next step disables it, because disabling the drawing
        // cache can free the cache bitmap, so only the copy is safe to return; a null cache gives
        // a null result.
        Bitmap b = cache == null ? null : Bitmap.createBitmap(cache);
        v.setDrawingCacheEnabled(false);
        if (b == null) {
            return null;
        } else {
            return b;
        }

    }

    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        boolean saved = false;

        if (bitmap == null) {
            return false;
        }
        String rootDir = StorageUtils.rootPath + "/"+GroupApplication.getInstance().getAccountId()+"/"+"tixa";
        File rootFile = new File(rootDir);
        if (rootFile.exists() || rootFile.mkdirs()) {
            // The file is named after the current millisecond, so two saves in the same
            // millisecond share one file, and because an existing file is accepted, the second
            // overwrites the first.
            File file = new File(rootFile, System.currentTimeMillis() + ".jpg");
            try {
                if (file.exists() || file.createNewFile()) {


                    FileOutputStream out;
                    out = new FileOutputStream(file);
                    // JPEG quality is 60; the scan broadcast below is sent whether or not
                    // compression succeeded, and only the return value reflects the result.
                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                    out.flush();
                    out.close();
                    // 发送广播，通知刷新图库的显示
                    Uri uri = Uri.fromFile(file);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                    if (compressed) {
                        saved = true;
                    }

                }
            } catch (IOException e) {
                // A failure to create or write the file is only logged, so the method returns
                // false.
                e.printStackTrace();
            }
        }

        return saved;

    }

}
