/*
 * Shows up to six village entries in fixed slots inflated from a layout. initView inflates the
 * layout into this FrameLayout and caches the six slot views in display order, and setDataList
 * then binds each slot to the list item with the same index.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeInfo;

import java.util.ArrayList;

/**
 * 虚拟村列表View
 */
public class CusVillageListView extends FrameLayout {
    private Context context;
    /**
     * Slot i shows list item i; the size 6 has to agree with the six ids looked up in initView and
     * with the loop bound in setDataList.
     */
    private CusVillageListNodeView[] nodeViews = new CusVillageListNodeView[6];
    private ArrayList<VirtualHomeInfo> villageList = new ArrayList<>();

    public CusVillageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusVillageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_main_page_quan_village_list, this);

        nodeViews[0] = (CusVillageListNodeView) findViewById(R.id.village_frame_1);
        nodeViews[1] = (CusVillageListNodeView) findViewById(R.id.village_frame_2);
        nodeViews[2] = (CusVillageListNodeView) findViewById(R.id.village_frame_3);
        nodeViews[3] = (CusVillageListNodeView) findViewById(R.id.village_frame_4);
        nodeViews[4] = (CusVillageListNodeView) findViewById(R.id.village_frame_5);
        nodeViews[5] = (CusVillageListNodeView) findViewById(R.id.village_frame_6);
    }

    /**
     * _list must not be null, since addAll and size both throw NullPointerException on null; items
     * past the sixth are kept in villageList but never shown.
     */
    public void setDataList(ArrayList<VirtualHomeInfo> _list) {
        villageList.clear();
        villageList.addAll(_list);

        int j = 0;
        // All six slots are bound on every call, so a shorter list also clears old data: with 4
        // items, slots 0 to 3 get items 0 to 3 and slots 4 and 5 get null.
        for (int i = 0; i < 6; i++) {
            VirtualHomeInfo model = null;
            if (i < _list.size()) {
                model = _list.get(i);
            }
            nodeViews[j].bind(model, j);
            j++;
        }
    }

}
