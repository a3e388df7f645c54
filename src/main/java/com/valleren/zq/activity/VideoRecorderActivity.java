package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.activity.VideoRecordAct;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.VirtualHomePostInfo;

/**
 * Records a short video for a post: the camera screen (VideoRecordAct) first, then the post
 * editor with the clip. The published post goes back to the caller as postInfo, with the type.
 * Leaving either step without a result closes this screen.
 */
public class VideoRecorderActivity extends AbsBaseFragmentActivity {

    private static final int REQUEST_RECORD = 1000;
    private static final int REQUEST_EDIT = 1001;

    private long contentId;
    private int contentType;

    @Override
    protected void initParams(Bundle bundle) {
        contentId = getIntent().getLongExtra("id", 0);
        contentType = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        Intent intent = new Intent(this, VideoRecordAct.class);
        // 15 seconds at most, as configured by the caller's recorder settings.
        intent.putExtra("cMaxRecordDurationInMs", 15 * 1000);
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            finish();
            return;
        }
        if (requestCode == REQUEST_RECORD) {
            String videoPath = data.getStringExtra("videoPath");
            ActivityNavigator.startEditDynamicRecycler(activity, contentId, contentType, 1, videoPath, "", REQUEST_EDIT);
        } else if (requestCode == REQUEST_EDIT) {
            VirtualHomePostInfo postInfo = (VirtualHomePostInfo) data.getSerializableExtra("postInfo");
            Intent intent = new Intent();
            intent.putExtra("postInfo", postInfo);
            intent.putExtra("type", contentType);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
