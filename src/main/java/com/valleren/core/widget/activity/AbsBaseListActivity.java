/*
 * Base activity built around one AdapterView and its BaseAdapter: subclasses give the list id and
 * build and bind the adapter, while this class finds the list, makes the activity its item click
 * listener and calls the hooks in order.
 */
package com.valleren.core.widget.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import org.greenrobot.eventbus.EventBus;

public abstract class AbsBaseListActivity<T extends AdapterView, A extends BaseAdapter> extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {
    private T listView;
    private A adapter;

    protected abstract void bindViews(View root);

    //初始化Adapter
    protected abstract A createAdapter(T listView);

    protected abstract void bindAdapter(T listView, A adapter);

    protected abstract int getListId();

    protected T findListView(View root) {
        return (T) root.findViewById(getListId());
    }

    /**
     * 用于在绑定Adapter之前修改列表属性 比如添加header,footers之类的
     */
    protected void onListReady(T listView) {

    }

    @Override
    protected void initViews(View root) {
        bindViews(root);
        listView = findListView(root);
        if (listView != null) listView.setOnItemClickListener(this);
        // createAdapter is called even when no list was found and then receives null; onListReady
        // and bindAdapter run only for a found list, and bindAdapter only with a non-null adapter.
        adapter = createAdapter(listView);
        if (listView != null) {
            onListReady(listView);
            if (adapter != null) {
                bindAdapter(listView, adapter);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = View.inflate(this, getLayoutId(), null);
        setContentView(root);
        //initParams
        Bundle bundle = getIntent().getExtras();
        initParams(bundle);
        //eventBus初始
        eventBus = EventBus.getDefault();
        // 对界面的view进行初始化
        initViews(root);
    }
}
