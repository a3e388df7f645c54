/*
 * A null Uri gives null, and a file Uri gives its path directly. Any other Uri is queried for the
 * media DATA column. If no row comes back, the value is null or the query throws, the Uri string
 * itself is returned, so the result is not always a filesystem path.
 */
package com.valleren.zq.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 分享进来的 Uri 转为本地文件路径：file 直接取路径，content 查询媒体库的 DATA 列
 */
public class UriPathResolver {

    public static String resolvePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path != null ? path : uri.toString();
    }
}
