/*
 * Lists the download tasks held by TasksManager in a RecyclerView and opens the media player for a
 * tapped task. When the download service connection changes, a message with code 100 goes through
 * a Handler, so the adapter refreshes on the looper the activity was created on. onDestroy
 * releases the manager and drops pending refreshes.
 */
package com.valleren.zq.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.downloader.BaseTasksManagerActivity;
import com.valleren.core.downloader.TasksManager;
import com.valleren.core.downloader.TasksManagerModel;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.adapter.TaskItemAdapter;

import java.lang.ref.WeakReference;

public class DownLoaderManagerActivity extends BaseTasksManagerActivity {

    private RecyclerView recyclerView;
    private Topbar topbar;
    private long userId;
    private TaskItemAdapter taskAdapter;

    /**
     * Created when the activity object is built, so it is bound to that thread's looper. Message
     * 100 is the only one handled and triggers a full adapter refresh.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (taskAdapter != null)
                        taskAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onServiceConnectionChanged() {
        // Skipped before initViews has created the adapter and after onDestroy has cleared it.
        if (taskAdapter != null && handler != null) {
            handler.sendEmptyMessage(100);
        }
    }

    @Override
    protected void initViews(View rootV) {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        userId = BaseApplication.getInstance().getAccountId();
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setSectionsVisible(true, false, false);
        topbar.setTitle("");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the manager's task list, and item clicks read that same list, so
        // positions on screen match indexes in getTasks().
        taskAdapter = new TaskItemAdapter(activity, userId, TasksManager.getInstance().getTasks());
        recyclerView.setAdapter(taskAdapter);
        // Passes a weak reference so the manager does not keep the activity alive; connection
        // changes come back through onServiceConnectionChanged.
        TasksManager.getInstance().connectService(new WeakReference<BaseTasksManagerActivity>(this));
        taskAdapter.notifyDataSetChanged();
        taskAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores a click whose position is past the end of the current task list.
                if (TasksManager.getInstance().getTasks().size() - 1 >= position) {
                    TasksManagerModel model = TasksManager.getInstance().getTasks().get(position);
                    // Task types 0 and 1 open the same player with the task's path, image and
                    // name; any other type does nothing.
                    if (model.getType() == 0) {
                        ActivityNavigator.startMediaPlayer(activity, model.getPath(), model.getImgPath(), model.getName());
                    } else if (model.getType() == 1) {
                        ActivityNavigator.startMediaPlayer(activity, model.getPath(), model.getImgPath(), model.getName());
                    }
                }
            }
        });
        taskAdapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_down_loader_manager;
    }

    @Override
    protected void onDestroy() {
        // Pending refresh messages are removed and the adapter cleared, so a late message finds a
        // null adapter and does nothing.
        TasksManager.getInstance().release();
        handler.removeMessages(100);
        taskAdapter = null;
        super.onDestroy();
    }
}
