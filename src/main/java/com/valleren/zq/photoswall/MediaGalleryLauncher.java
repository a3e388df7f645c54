/*
 * Wraps a list of path strings into MediaResource objects and starts TouchGalleryActivity with
 * them through SystemSettingsJumper; also compares an account id with the account of the running
 * application.
 */
package com.valleren.zq.photoswall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.activity.TouchGalleryActivity;

import java.util.ArrayList;

public class MediaGalleryLauncher {

    public static void openGallery(Context context, ArrayList<String> imgList, int clickIndex, int isMember) {
        ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();
        // A null list still opens the gallery with an empty mediaList; each path becomes one
        // resource with file type 1, kept in list order so clickIndex still points at the same
        // entry.
        if (imgList != null) {
            for (String imgPath : imgList) {
                MediaResource mr = new MediaResource();
                mr.setFileType(1);
                mr.setFilePath(imgPath);
                mediaList.add(mr);
            }
        }
        Intent intent = new Intent(context, TouchGalleryActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("mediaList", mediaList);
        b.putInt("clickIndex", clickIndex);
        // isMember travels under the key "type", not under a key of its own name.
        b.putInt("type", isMember);
        intent.putExtras(b);
        SystemSettingsJumper.startActivityWithContext(context, intent);
    }

    public static boolean isCurrentUser(long accountId) {
        boolean result = false;
        long ownerId = BaseApplication.getInstance().getAccountId();
        if (accountId == ownerId) {
            result = true;
        }
        return result;
    }

}
