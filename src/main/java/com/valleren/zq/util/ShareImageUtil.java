/*
 * Renders a view into an ARGB_8888 bitmap and writes bitmaps out as JPEG files. A file goes either
 * into a per-account album folder, followed by a media scan, or into a "share" folder under the
 * cache directory. Both save paths end in writeJpeg and report failure as an empty string rather
 * than null.
 */
package com.valleren.zq.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享用图片：把视图画成图片，保存到相册或临时文件
 */
public class ShareImageUtil {

    /**
     * 按视图当前的大小绘制；未测量时按自身内容测量布局后绘制
     */
    public static Bitmap getViewBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            // A view that has not been laid out is measured with no size limit, so it takes its
            // full content size, and is then laid out at the origin.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap rejects a zero width or height, so a view that still measures 0 becomes a 1
        // by 1 bitmap.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存到相册目录并通知图库，返回文件路径，失败返回 ""
     */
    public static String saveToAlbum(Context context, Bitmap bitmap) {
        String dir = StorageUtils.rootPath + "/" + BaseApplication.getInstance().getAccountId() + "/tixa";
        String path = writeJpeg(new File(dir), bitmap);
        if (path.length() > 0) {
            // The scan broadcast lets the gallery list the new file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
        return path;
    }

    /**
     * toAlbum 时保存到相册，否则保存到缓存目录（供分享时附带），返回文件路径，失败返回 ""
     */
    public static String saveBitmap(Context context, Bitmap bitmap, boolean toAlbum) {
        if (toAlbum) {
            return saveToAlbum(context, bitmap);
        }
        // The external cache is used when it is available; otherwise the internal cache directory
        // is used.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return writeJpeg(new File(dir, "share"), bitmap);
    }

    private static String writeJpeg(File dir, Bitmap bitmap) {
        if (bitmap == null || !(dir.exists() || dir.mkdirs())) {
            return "";
        }
        // The file is named by the current time in milliseconds plus ".jpg".
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The image is compressed at quality 90. A false return from compress falls through to
            // the empty-string result, and the stream is closed in every case.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
