/*
 * Shows the download tasks kept by TasksManager as rows, each with a name, an image, a status
 * label, a progress bar and an action button, and keeps each row in step with FileDownloader.
 * bindTask ties a row's ViewHolder to its task id, reattaches downloadListener to any live task
 * for that id, and draws the row's current state from TasksManager. After that, downloadListener
 * callbacks redraw the row through the holder read back from the task's tag. The action button's
 * label decides what a tap does: pause, start a new task, or delete the finished file. The
 * holder's taskId is the shared key, and callbacks whose task id no longer matches it are dropped
 * because the row has since been bound to another task.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.valleren.core.downloader.TasksManager;
import com.valleren.core.downloader.TasksManagerModel;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;

import java.io.File;
import java.util.ArrayList;

public class TaskItemAdapter extends BaseQuickAdapter {
    /**
     * Context handed to ImageLoader when each row's image is loaded.
     */
    private Context context;
    /**
     * taskId holds the model id passed to setTaskInfo. position is the
     * adapter position at the last bind.
     */
    class ViewHolder extends BaseViewHolder {
        public int position;
        public int taskId;
        public TextView taskNameText;
        public TextView taskStatusText;
        public ProgressBar taskProgressBar;
        public Button taskActionButton;
        public Button deleteButton;
        public ImageView imageView;
        public ViewHolder(View view) {
            super(view);
            bindViews();
        }
        private View findView(int resId) {
            return itemView.findViewById(resId);
        }

        /**
         * Looks up the child views once per holder, so later binds and download callbacks reuse
         * them; each cast relies on the ids in item_tasks_manager being these widget types.
         */
        private void bindViews() {
            imageView = (ImageView) findView(R.id.img);
            deleteButton = (Button) findView(R.id.deleteBtn);
            taskNameText = (TextView) findView(R.id.task_name_tv);
            taskStatusText = (TextView) findView(R.id.task_status_tv);
            taskProgressBar = (ProgressBar) findView(R.id.task_pb);
            taskActionButton = (Button) findView(R.id.task_action_btn);
        }

        /**
         * Marks the row finished. With max 1 and progress 1 the bar is full whatever the byte
         * counts, and the button label becomes delete, which actionClickListener reads to pick its
         * delete branch.
         */
        public void showCompleted() {
            taskProgressBar.setMax(1);
            taskProgressBar.setProgress(1);
            taskStatusText.setText(R.string.tasks_manager_demo_status_completed);
            taskActionButton.setText(R.string.delete);
        }

        /**
         * The id is stored in taskId, and getHolder compares task.getId() against that field.
         */
        public void setTaskInfo(int id, int position) {
            this.taskId = id;
            this.position = position;

        }

        /**
         * Draws a stopped state and always leaves the button on start, so the next tap starts a
         * download.
         */
        public void updateStatus(int status, long sofar, long total) {
            // A bar is drawn only when both counts are positive. For example, 512 of 2048 bytes
            // gives 0.25 * 100 = 25 percent; otherwise max 1 with progress 0 shows an empty bar.
            if (sofar > 0 && total > 0) {
                taskProgressBar.setMax(100);
                // The float cast avoids integer division; with long division 512 / 2048 would give
                // 0.
                int percent = (int) (((float) sofar / total) * 100);
                taskProgressBar.setProgress(percent);
            } else {
                taskProgressBar.setMax(1);
                taskProgressBar.setProgress(0);
            }

            // Only error and paused get their own label. Every other status, including the 0
            // passed by the delete branch, shows the not-downloaded label.
            switch (status) {
                case FileDownloadStatus.error:
                    taskStatusText.setText(R.string.tasks_manager_demo_status_error);
                    break;
                case FileDownloadStatus.paused:
                    taskStatusText.setText(R.string.tasks_manager_demo_status_paused);
                    break;
                default:
                    taskStatusText.setText(R.string.tasks_manager_demo_status_not_downloaded);
                    break;
            }
            taskActionButton.setText(R.string.start);
        }

        /**
         * Used for the pending, connected, progress and active states drawn by bindTask; the
         * button becomes pause so the next tap pauses the task.
         */
        public void showDownloading(int status, long sofar, long total) {
            taskProgressBar.setMax(100);
            int percent = (int) (((float) sofar / total) * 100);
            taskProgressBar.setProgress(percent);

            switch (status) {
                case FileDownloadStatus.started:
                    taskStatusText.setText(R.string.tasks_manager_demo_status_started);
                    break;
                case FileDownloadStatus.pending:
                    taskStatusText.setText(R.string.tasks_manager_demo_status_pending);
                    break;
                case FileDownloadStatus.connected:
                    taskStatusText.setText(R.string.tasks_manager_demo_status_connected);
                    break;
                case FileDownloadStatus.progress:
                    taskStatusText.setText(R.string.tasks_manager_demo_status_progress);
                    break;
                default:
                    // Other statuses fall back to a formatted label that takes the numeric status
                    // as its argument, read through the application context because the holder
                    // keeps none.
                    taskStatusText.setText(BaseApplication.getInstance().getApplicationContext().getString(R.string.tasks_manager_demo_status_downloading, status));
                    break;
            }
            taskActionButton.setText(R.string.pause);
        }
    }

    /**
     * Only the layout and the task list reach the base adapter; the context is kept for image
     * loading.
     */
    public TaskItemAdapter(Context context, long userId, ArrayList<TasksManagerModel> tasks) {
        super(R.layout.item_tasks_manager, tasks);
        this.context=context;
    }

    /**
     * Builds this class's own ViewHolder, so the casts to ViewHolder in convert, getHolder and the
     * click handler hold.
     */
    protected ViewHolder buildViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    // 状态改变监听
    public FileDownloadLargeFileListener downloadListener = new FileDownloadLargeFileListener() {
        // 根据 taskId 获取对应的 task 的 holder
        private ViewHolder getHolder(BaseDownloadTask task) {
            // The holder comes from the task's tag. If that row has since been bound to another
            // task, its taskId differs and null makes every callback return early, so a stale
            // download never draws over another task's row.
            ViewHolder holder = (ViewHolder) task.getTag();
            if (holder.taskId != task.getId()) {
                return null;
            }
            return holder;
        }
        //  任务开始执行
        @Override
        protected void started(BaseDownloadTask task) {
            // Only the label changes here; the bar keeps what the last bind or callback drew.
            super.started(task);
            ViewHolder holder = getHolder(task);
            if (holder == null) {
                return;
            }
            holder.taskStatusText.setText(R.string.tasks_manager_demo_status_started);
        }
        //  任务等待中
        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            ViewHolder holder = getHolder(task);
            if (holder == null) {
                return;
            }
            holder.showDownloading(FileDownloadStatus.pending, soFarBytes, totalBytes);
            holder.taskStatusText.setText(R.string.tasks_manager_demo_status_pending);
        }
        //  与服务端建立连接开始接收数据
        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
            // super runs first, before the check for whether a row still shows this task.
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            ViewHolder holder = getHolder(task);
            if (holder == null) {
                return;
            }

            holder.showDownloading(FileDownloadStatus.connected, soFarBytes, totalBytes);
            holder.taskStatusText.setText(R.string.tasks_manager_demo_status_connected);
        }

        // 报错监听
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            ViewHolder holder = getHolder(task);
            if (holder == null) {
                return;
            }
            // This callback carries no byte counts, so the task's own large-file counters are
            // read. The row then shows the error label with a start button for a retry.
            holder.updateStatus(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
            // Error, completed and paused each remove the task id from TasksManager's running
            // tasks, the set that the start branch and bindTask add to.
            TasksManager.getInstance().removeRunningTask(task.getId());
        }
        // 执行中的状态
        @Override
        protected void progress(BaseDownloadTask task, long sofarBytes, long totalBytes) {
            ViewHolder holder = getHolder(task);
            if (holder == null) {
                return;
            }

            // setCallbackProgressTimes(100) in the start branch caps how many of these progress
            // calls one download makes.
            holder.showDownloading(FileDownloadStatus.progress, sofarBytes, totalBytes);
        }

        // 结束后监听
        @Override
        protected void completed(BaseDownloadTask task) {
            ViewHolder holder = getHolder(task);
            if (holder == null) {
                return;
            }

            holder.showCompleted();
            TasksManager.getInstance().removeRunningTask(task.getId());
        }

        // 暂停监听
        @Override
        protected void paused(BaseDownloadTask task, long sofarBytes, long totalBytes) {
            ViewHolder holder = getHolder(task);
            if (holder == null) {
                return;
            }

            // The button returns to start, and a tap then creates a fresh task for the same url
            // and path rather than resuming this object.
            holder.updateStatus(FileDownloadStatus.paused, sofarBytes, totalBytes);
            holder.taskStatusText.setText(R.string.tasks_manager_demo_status_paused);

            TasksManager.getInstance().removeRunningTask(task.getId());
        }

        // Warn events leave the row as it is.
        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };
    // 按钮监听 暂停下载、开始下载或删除文件
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row's ViewHolder, set in bindTask; a button with no tag has not been
            // bound yet, and the tap is ignored.
            if (v.getTag() == null) {
                return;
            }

            ViewHolder holder = (ViewHolder) v.getTag();
            // The action is chosen by comparing the visible label with the pause, start and delete
            // strings. The label set by showDownloading, updateStatus or showCompleted therefore
            // acts as the row's state.
            CharSequence action = ((TextView) v).getText();
            if (action.equals(v.getResources().getString(R.string.pause))) {
                // to pause
                FileDownloader.getImpl().pause(holder.taskId);
            } else if (action.equals(v.getResources().getString(R.string.start))) {
                // to start

                final TasksManagerModel model = TasksManager.getInstance().getTaskAt(holder.position);
                // The model is found by the position saved at bind time. The new task downloads
                // the model's url to its path and reports to the shared downloadListener.
                final BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                        .setPath(model.getPath())
                        .setCallbackProgressTimes(100)
                        .setListener(downloadListener);

                // The new task is registered and the holder tagged before task.start(), the same order
                // bindTask uses.
                TasksManager.getInstance().addRunningTask(task);

                TasksManager.getInstance().setTag(holder.taskId, holder);
                task.start();

            } else if (action.equals(v.getResources().getString(R.string.delete))) {
                // to delete
                TasksManagerModel model = TasksManager.getInstance().getTaskAt(holder.position);
                // Removes only the downloaded file; the task stays in TasksManager's list, unlike
                // with the row's separate delete button.
                final File file = new File(model.getPath());
                if (file.exists()) file.delete();

                holder.taskActionButton.setEnabled(true);
                // Status 0 matches neither error nor paused, so the row resets to not downloaded,
                // with an empty bar and a start button.
                holder.updateStatus(0, 0L, 0L);
            }

        }

    };

    /**
     * The row's model is read from TasksManager at the holder's current position, and that
     * position is saved in the holder for the click handler's later lookups.
     */
    protected void bindTask(final ViewHolder holder,  TasksManagerModel model1){

        // One click listener serves every row and tells rows apart by the holder placed in the
        // button's tag just below.
        holder.taskActionButton.setOnClickListener(actionClickListener);
        final TasksManagerModel model = TasksManager.getInstance().getTaskAt(holder.getPosition());
        holder.setTaskInfo(model.getId(), holder.getPosition());
        holder.taskActionButton.setTag(holder);

        holder.taskNameText.setText(model.getName());

        // An existing downloader for this id is reattached to the listener. Otherwise a task found
        // through FileDownloadList.get is adopted into the running set, so a recycled row keeps receiving
        // callbacks.
        TasksManager.getInstance().setTag(holder.taskId, holder);
        BaseDownloadTask task = TasksManager.getInstance().getDownloader(holder.taskId);
        if (task != null) {
            task.setListener(downloadListener);
        }else {
            // A task for this id that is already in the library's own list gets the listener and
            // is added to TasksManager's running tasks, so later callbacks reach this row.
            BaseDownloadTask runningTask = (BaseDownloadTask) FileDownloadList.getImpl().get(model.getId());
            if (runningTask != null) {
                runningTask.setListener(downloadListener);
                TasksManager.getInstance().addRunningTask(runningTask);
                TasksManager.getInstance().setTag(holder.taskId, holder);
            }
        }
        // An empty image path shows the bundled placeholder drawable instead.
        if(TextUtils.isEmpty(model.getImgPath())){
            ImageLoader.getInstance().displayResource(context, holder.imageView, R.drawable.bg_feed_voice);
        }else {
            ImageLoader.getInstance().display(context, holder.imageView, model.getImgPath());
        }
        // Re-enabled on each bind, because a reused row may have been disabled while the service
        // was not yet connected.
        holder.taskActionButton.setEnabled(true);

        // Deletes the file, removes the task from TasksManager, clears FileDownloader's stored
        // data for the id and path, then reloads the adapter from TasksManager.getTasks(), so
        // adapter positions again match the positions used by getTaskAt.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final File file = new File(model.getPath());
                if (file.exists()) {
                    file.delete();
                }
                TasksManager.getInstance().deleteTask(holder.taskId);
                FileDownloader.getImpl().clear(holder.taskId,model.getPath());
                setNewData(TasksManager.getInstance().getTasks());
                notifyDataSetChanged();
            }
        });

        // Before the download service connects, the status query is skipped: the row shows loading
        // and its button stays disabled until a later bind.
        if (!TasksManager.getInstance().isServiceConnected()) {
            holder.taskStatusText.setText(R.string.tasks_manager_demo_status_loading);
            holder.taskActionButton.setEnabled(false);
        } else {
            int status = TasksManager.getInstance().getStatus(model.getId(), model.getPath());

            // Pending, started and connected are drawn as active. Any other status first checks
            // for a file on disk, either at the model path or at its temp path; with neither, the
            // status label is shown over an empty bar. Otherwise a completed status shows the
            // finished row, progress shows the saved byte counts as active, and anything else is
            // drawn as stopped with those counts.
            if (status != FileDownloadStatus.pending && status != FileDownloadStatus.started && status != FileDownloadStatus.connected) {
                // When neither the model path nor the temp path exists, the row shows the
                // state's label with an empty bar.
                if (!new File(model.getPath()).exists() && !new File(FileDownloadUtils.getTempPath(model.getPath())).exists()) {
                    // 文件已经不存在了
                    holder.updateStatus(status, 0L, 0L);
                } else if (TasksManager.getInstance().isCompleted(status)) {
                    // 已经完成了
                    holder.showCompleted();
                } else if (status == FileDownloadStatus.progress) {
                    // 刚刚启动，有一点点下载的进度
                    holder.showDownloading(status,
                            TasksManager.getInstance().getDownloadedBytes(model.getId()),
                            TasksManager.getInstance().getTotalBytes(model.getId()));
                } else {
                    // 没有在下载也没有完成，当做待下载状态。
                    holder.updateStatus(status,
                            TasksManager.getInstance().getDownloadedBytes(model.getId()),
                            TasksManager.getInstance().getTotalBytes(model.getId()));
                }
            } else {
                // 等待、已开始或已连接
                holder.showDownloading(status,
                        TasksManager.getInstance().getDownloadedBytes(model.getId()),
                        TasksManager.getInstance().getTotalBytes(model.getId()));
            }
        }

    }
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item is cast to TasksManagerModel and every holder to this class's ViewHolder.
        bindTask((ViewHolder)helper,(TasksManagerModel)item);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // Routes the base adapter's holder creation through buildViewHolder.
        return buildViewHolder(view);
    }


}
