/*
 * Coalesces content-change notifications into one delayed refresh. Each onChange drops any pending
 * message 1 and schedules it again 300 ms later, so a burst of changes ends in a single
 * notifyDataSetChanged on the adapter, followed by the listener callback.
 */
package com.valleren.zq.api;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

public class AdapterRefreshObserver extends ContentObserver {
    private RefreshListener listener;
    private RecyclerView.Adapter adapter;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the observer, so
     * the refresh runs there and not on the handler passed to super.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }
    };

    public AdapterRefreshObserver(Handler handler) {
        super(handler);
    }



    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 300);
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
