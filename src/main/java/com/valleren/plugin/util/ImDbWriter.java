/*
 * Inserts IM messages into the local message table on a background pool, skipping any whose imid
 * is already stored. saveAsync only queues the work; the lookup and the insert both run on one of
 * the pool's threads through the application ContentResolver.
 */
package com.valleren.plugin.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImContentUri;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImDbWriter {

    /**
     * Three fixed threads with a queue capped at 1024 tasks; once that queue is full, execute
     * rejects new tasks with RejectedExecutionException.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(3,
            3,
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(1024));

    private static ImDbWriter instance = new ImDbWriter();

    private ImDbWriter(){

    }

    public static ImDbWriter getInstance(){
        return instance;
    }

    /**
     * 消息不在本地库中时写入
     */
    public void saveAsync(final IM im){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Context context = BaseApplication.getInstance();
                long id = im.getImId();
                // Messages whose imid is 0 are dropped without any query or insert.
                if(id == 0){
                    return;
                }
                Cursor cursor = context.getContentResolver().query(ImContentUri.buildImUri(context),
                        new String[]{"imid"},
                        "imid =? ",
                        new String[]{id + ""},
                        null);
                if(cursor == null){
                    return;
                }
                if(cursor.getCount()>0){
                    cursor.close();
                }else{
                    // The cursor is closed on both branches before any insert, so a row is added
                    // only when the imid query returned no rows.
                    cursor.close();
                    ContentValues cv = im.toDB();
                    Uri uri = ImContentUri.buildImUri(context);
                    context.getContentResolver().insert(uri,cv);
                }
            }
        });
    }

}
