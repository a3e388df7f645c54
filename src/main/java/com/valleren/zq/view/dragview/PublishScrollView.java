/*
 * A ScrollView that passes every scroll position change on to one optional listener, after the
 * standard scroll handling has run.
 */
package com.valleren.zq.view.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**带滚动回调的ScrollView*/
public class PublishScrollView extends ScrollView {

    /**
     * Holds a single listener at a time; null means scroll changes are not reported.
     */
    private OnScrollViewListener scrollViewListener = null;

    public PublishScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PublishScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishScrollView(Context context) {
        super(context);
    }

    public interface OnScrollViewListener { //接口声明
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public void setScrollViewListener(OnScrollViewListener l) {
        this.scrollViewListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);//调用父类 完成其原始任务
        if (scrollViewListener != null) {//一旦接口被实例化  回调自己在接口里面定义的方法
            scrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

}
