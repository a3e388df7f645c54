/*
 * Lists contacts of any AbsModel type; each row has a highlighted name, an avatar and a checkbox.
 * bindPerson runs these three steps in order, and each step skips a view the layout lacks. The
 * name is highlighted against keyword, and an OnPersonCheckListener can take over the checkbox.
 * setItems keeps its own copy of the list in items3 and also passes the list to the base adapter.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人列表适配器
 */
public class RecentPersonAdapter<T extends AbsModel> extends SwipeListAdapter {
    /**
     * Starts empty and is passed to ContactController.highlightContactName on every bind. It is
     * protected, so subclasses can change it.
     */
    protected String keyword = "";

    /**
     * setItems runs this class's override, which copies into items3 and also hands the list to
     * the base adapter. A null list throws in addAll.
     */
    public RecentPersonAdapter(Context context, ArrayList<T> items) {
        super(context);
        setItems(items);
    }

    private void applyCheckBox(ViewHolder h, T model, CheckBox check) {
        // A listener that returns true has handled the checkbox itself, and nothing else is done.
        // With no listener, or a false return, the box is just made visible; nothing here ever
        // hides it.
        if (listener == null || !listener.onBindCheckBox(h, model, check)) {
            if (check != null) {
                check.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadLogo(ViewHolder holder, T model, ImageView logo) {
        if (logo != null) {
            // Loads the medium-size image URL, with no check for an empty logo.
            String url = ImageUrls.getMediumUrl(model.getLogo());
            ImageLoader.getInstance().display(context, logo, url);
        }
    }

    private void bindName(ViewHolder h, T model, TextView name) {
        if (name != null) {
            ContactController.highlightContactName(context, model, name, keyword);

        }
    }

    public void bindPerson(ViewHolder h, T model) {
        TextView name = (TextView) h.findView(R.id.name);
        bindName(h, model, name);
        //加载头像
        CircularImage logo = (CircularImage) h.findView(R.id.logo);
        loadLogo(h, model, logo);

        CheckBox check = (CheckBox) h.findView(R.id.check_box);
        applyCheckBox(h, model, check);

    }

    protected OnPersonCheckListener<T> listener;

    public interface OnPersonCheckListener<T> {
        boolean onBindCheckBox(ViewHolder h, T model, CheckBox check);
    }

    public void setListener(OnPersonCheckListener<T> listener) {
        this.listener = listener;
    }

    private ArrayList<T> items3 = new ArrayList<T>();

    @Override
    public void setItems(List contactItems) {
        // Clearing first means each call replaces the list rather than appending to it. addAll
        // copies the references, so later edits to the caller's list don't show up in items3.
        items3.clear();
        items3.addAll(contactItems);
        super.setItems(contactItems);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_list_recently_person;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object object) {
        T model = (T) object;
        bindPerson(holder, model);

    }

}
