package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.widget.view.selectphoto.entity.VideoBean;
import com.valleren.plugin.widget.view.selectphoto.media.VideoScanner;
import com.valleren.util.StorageUtils;
import com.valleren.zq.adapter.SelectVideoAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * The short videos saved earlier (under StorageUtils.rootDir/save) in a three-column grid. One
 * can be picked; "完成" returns its path as back_with_sight.
 */
public class VideoListActivity extends AbsBaseFragmentActivity {

    private final ArrayList<VideoBean> videos = new ArrayList<VideoBean>();
    private SelectVideoAdapter adapter;
    private VideoBean selected;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleTopbar.add(this, layout, "小视频", "完成", new Runnable() {
            @Override
            public void run() {
                if (selected == null) {
                    showToast("请选择一个视频");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("back_with_sight", selected.getPath());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new SelectVideoAdapter(this, videos);
        adapter.setOnVideoCheckedListener(new SelectVideoAdapter.OnVideoCheckedListener() {
            @Override
            public void onCheckedChanged(VideoBean video, boolean check) {
                selected = check ? video : null;
            }
        });
        recyclerView.setAdapter(adapter);
        layout.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        loadVideos();
    }

    private void loadVideos() {
        final Handler handler = new Handler(Looper.getMainLooper());
        runInBackground(new Runnable() {
            @Override
            public void run() {
                File dir = new File(StorageUtils.rootDir + "/save");
                final ArrayList<VideoBean> found = dir.exists()
                        ? VideoScanner.getInstance(activity).scanVideos(dir) : new ArrayList<VideoBean>();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        videos.clear();
                        videos.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
