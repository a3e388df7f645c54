/*
 * Keeps the download-task list for the current account, stored in the tasksmanger table through
 * the nested TasksManagerDao, along with live FileDownloader tasks kept in a SparseArray keyed by
 * task id. The single instance is reached through getInstance. Most list accessors call
 * reloadTasks first, which re-queries the table for BaseApplication's account id and replaces
 * tasksList, so reads follow the database. connectService binds the FileDownloader service and
 * registers a listener that forwards both connect and disconnect to an activity held by
 * WeakReference; release removes that listener and clears the task map.
 */
package com.valleren.core.downloader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valleren.core.widget.session.BaseApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TasksManager {


    /**
     * Rows for the current account in reverse cursor order; reloadTasks replaces the whole list,
     * and it is null until the first reload.
     */
    private ArrayList<TasksManagerModel> tasksList;

    //按id存储下载任务
    private SparseArray<BaseDownloadTask> downloaders = new SparseArray<>();

    //和数据库交互
    private TasksManagerDao dao = new TasksManagerDao();

    /**
     * Each method opens the database through helper.getWritableDatabase for that call only.
     */
    public static class TasksManagerDao {
        private TasksDbHelper helper;

        public TasksManagerDao() {
            // Uses the application context, so the helper is not tied to any activity's lifetime.
            helper = new TasksDbHelper(BaseApplication.getInstance().getApplicationContext());
        }


        public int deleteById(long id) {
            SQLiteDatabase db = helper.getWritableDatabase();
            int count = 0;
            // An id of 0 means no task: nothing is deleted and 0 is returned.
            if (id != 0) {
                // Returns the number of rows removed, which is at most 1 because id is the primary
                // key.
                count = db.delete("tasksmanger", "id=?", new String[]{id + ""});
                db.close();
            }
            return count;
        }

        public TasksManagerModel insert(long aid, int type, String name, String imgUrl, String url, String filePath) {
            long rowId = -1;
            // Returns null without touching the database unless aid is non-negative and url,
            // filePath and name are all non-empty; imgUrl may be empty.
            if (0 <= aid && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(name)) {
                final SQLiteDatabase db = helper.getWritableDatabase();

                // The same url and path always give the same id, so this row id matches the id
                // used by getStatus and the downloaders map.
                final int id = FileDownloadUtils.generateId(url, filePath);

                TasksManagerModel model = new TasksManagerModel();

                model.setId(id);
                model.setAid(aid);
                model.setType(type);
                model.setName(name);
                model.setUrl(url);
                model.setImgPath(imgUrl);
                model.setPath(filePath);

                ContentValues cv = new ContentValues();
                cv.put("id", id);
                cv.put("aid", aid);
                cv.put("type", type);
                cv.put("name", name);
                cv.put("url", url);
                cv.put("imgPath", imgUrl);
                cv.put("fPath", filePath);
                // insert returns -1 on failure, for example a duplicate primary key; the caller
                // then gets null even though a model was built.
                rowId = db.insert("tasksmanger", null, cv);
                db.close();
                return rowId != -1L ? model : null;
            }
            return null;
        }

        public ArrayList<TasksManagerModel> queryTasks(long aid) {
            Cursor cursor = null;
            SQLiteDatabase db = helper.getWritableDatabase();
            // An aid of 0 lists every row; any other value lists only that account's rows.
            if (aid == 0) {
                cursor = db.rawQuery("select * from tasksmanger", null);
            } else {
                cursor = db.rawQuery(String.format("select * from %s where %s=?", "tasksmanger", "aid"), new String[]{aid + ""});
            }
            ArrayList<TasksManagerModel> list = new ArrayList<>();
            try {
                // Walks from the last row back to the first, so the list comes out in reverse
                // cursor order; an empty cursor yields an empty list.
                if (!cursor.moveToLast()) {
                    return list;
                }
                do {
                    TasksManagerModel model = new TasksManagerModel();
                    model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    model.setAid(cursor.getLong(cursor.getColumnIndex("aid")));
                    model.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    model.setName(cursor.getString(cursor.getColumnIndex("name")));
                    model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    model.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
                    model.setPath(cursor.getString(cursor.getColumnIndex("fPath")));

                    list.add(model);
                } while (cursor.moveToPrevious());
            } catch (Exception e) {
                e.printStackTrace();
                // Any read error discards the partial results and returns an empty list.
                return new ArrayList<>();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            db.close();
            return list;
        }
    }

    /**
     * Class initialisation creates the instance once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final TasksManager instance = new TasksManager();
    }

    private TasksManager() {
    }

    public static TasksManager getInstance() {
        return SingletonHolder.instance;
    }

    private FileDownloadConnectListener listener;

    /**
     * Removes any earlier listener before registering a new one, so only one is active; the
     * WeakReference lets the activity be collected, which is why both callbacks check get() for
     * null.
     */
    private void bindActivity(final WeakReference<BaseTasksManagerActivity> activityRef) {
        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
        }
        // 监听下载服务的连接状态
        listener = new FileDownloadConnectListener() {
            @Override
            public void connected() {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().onServiceConnectionChanged();
                }
            }

            @Override
            public void disconnected() {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().onServiceConnectionChanged();
                }
            }
        };
        FileDownloader.getImpl().addServiceConnectListener(listener);

    }

    /**
     * Pass the result to isCompleted to test for a finished download.
     */
    public int getStatus(int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public TasksManagerModel addTask(long aid, int type, String name, String imgUrl, String url) {
        // The path comes from buildPath, so an empty url gives a null path and this returns null.
        return addTask(aid, type, name, imgUrl, url, buildPath(url));
    }

    public TasksManagerModel addTask(long aid, int type, String name, String imgUrl, String url, String filePath) {
        // Reloads first so that the duplicate check sees the current database rows for this
        // account.
        reloadTasks();
        TasksManagerModel model = null;
        if (0 <= aid && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(name)) {
            int id = FileDownloadUtils.generateId(url, filePath);
            // Adding the same url and path twice returns the existing model instead of inserting;
            // a row with that id under another account is not found here, so the insert then fails
            // on the primary key and null is returned.
            model = findTaskById(id);
            if (model == null) {
                model = dao.insert(aid, type, name, imgUrl, url, filePath);
                if (model != null) {
                    // Keeps the in-memory list in step until the next reload replaces it.
                    tasksList.add(model);
                }
            }
        }
        return model;
    }

    public String buildPath(String url) {
        return TextUtils.isEmpty(url) ? null : FileDownloadUtils.getDefaultSaveFilePath(url);
    }

    /**
     * Drops only the in-memory handle; the database row stays, and deleteTask removes it.
     */
    public void removeDownloader(int id) {
        reloadTasks();
        downloaders.remove(id);
    }

    /**
     * Does nothing when no downloader is registered for the id.
     */
    public void setTag(int id, Object tag) {
        final BaseDownloadTask baseDownloadTask = downloaders.get(id);
        if (baseDownloadTask != null) {
            baseDownloadTask.setTag(tag);
        }
    }

    public void addDownloader(BaseDownloadTask downloader) {
        putDownloader(downloader);
    }

    public void addRunningTask(BaseDownloadTask downloader) {
        putDownloader(downloader);
    }

    public void removeRunningTask(int id) {
        removeDownloader(id);
    }

    /**
     * Keyed by downloader.getId(), so a later task with the same id replaces the earlier one.
     */
    public void putDownloader(BaseDownloadTask downloader) {
        downloaders.put(downloader.getId(), downloader);
    }

    /**
     * Binds and registers the listener only when the service is not yet connected; if it already
     * is connected, activityRef is ignored and the current listener stays.
     */
    public void connectService(final WeakReference<BaseTasksManagerActivity> activityRef) {
        reloadTasks();
        if (!FileDownloader.getImpl().isServiceConnected()) {
            // 连接fileService服务
            FileDownloader.getImpl().bindService();
            bindActivity(activityRef);
        }
    }

    public BaseDownloadTask getDownloader(int id) {
        final BaseDownloadTask downloader = downloaders.get(id);
        return downloader == null ? null : downloader;
    }

    /**
     * The account id decides the scope: 0 loads every row, per queryTasks.
     */
    public void reloadTasks() {
        tasksList = dao.queryTasks(BaseApplication.getInstance().getAccountId());
    }

    /**
     * The index refers to the freshly reloaded list; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public TasksManagerModel getTaskAt(int index) {
        reloadTasks();
        return tasksList.get(index);
    }

    /**
     * Returns the list object itself; a later reload swaps in a new list rather than changing this
     * one.
     */
    public ArrayList<TasksManagerModel> getTasks() {
        reloadTasks();
        return tasksList;
    }

    /**
     * Does a linear scan of the reloaded list and returns null when no id matches.
     */
    public TasksManagerModel findTaskById(int id) {
        reloadTasks();
        for (TasksManagerModel model : tasksList) {
            if (model.getId() == id) {
                return model;
            }
        }
        return null;
    }

    public void clearDownloaders() {
        downloaders.clear();
    }

    /**
     * connectService must run again, while the service is disconnected, for connection events to
     * reach an activity.
     */
    public void unregisterListener() {
        FileDownloader.getImpl().removeServiceConnectListener(listener);
        listener = null;
    }

    public boolean isCompleted(int status) {
        return status == FileDownloadStatus.completed? true: false;
    }

    /**
     * Byte count downloaded so far for the id, as reported by FileDownloader.
     */
    public long getDownloadedBytes(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    /**
     * Leaves the service binding and the database rows untouched.
     */
    public void release() {
        unregisterListener();
        clearDownloaders();
    }

    public long getTotalBytes(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public boolean isServiceConnected() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /**
     * Removes only the database row; the downloaders map and tasksList keep the task until it is
     * removed or reloaded.
     */
    public int deleteTask(int id) {
        return dao == null ? 0 : dao.deleteById(id);
    }

}
