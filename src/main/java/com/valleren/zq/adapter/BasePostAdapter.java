/*
 * Abstract base for post list adapters that records each bound post as viewed. convert casts the
 * item to VirtualHomePostInfo and passes it to recordView. Subclasses that override convert need
 * to call this one to keep the recording. The display type, the compact flag and the item listener
 * are only stored here for subclasses.
 */
package com.valleren.zq.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.util.PostViewRecorder;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.List;

public abstract class BasePostAdapter extends BaseQuickAdapter {
    protected int displayType;
    private boolean compact = false;

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    protected void recordView(BaseViewHolder holder, VirtualHomePostInfo bean) {
        // Posts with mtype 4 are never recorded; every other post has its id sent to
        // PostViewRecorder on each bind.
        if (bean.getMtype() != 4) {
            PostViewRecorder.getInstance().record(new long[]{bean.getId()});
        }
    }

    protected OnPostItemListener listener;

    public void setListener(OnPostItemListener listener) {
        this.listener = listener;
    }

    public BasePostAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    public interface OnPostItemListener {
        /**
         * Called with the row position and an action id chosen by the subclass.
         */
        void onItemAction(int position, int actionid);
    }


    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        VirtualHomePostInfo bean = (VirtualHomePostInfo) item;
        recordView(helper, bean);
    }
}
