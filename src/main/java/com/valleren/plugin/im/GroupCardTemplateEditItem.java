/*
 * List adapter for rows that edit GroupCardTemplate items. bind fills each row's text field,
 * select-button background and delete-button visibility from the item. It also forwards clicks and
 * text edits to two optional listeners, tagged with the row's current adapter position. The
 * listeners are read when an event fires, not when the row is bound, so they can be set or
 * replaced after binding. Each bind stores its TextWatcher in the EditText's tag so the next bind
 * of that recycled row can remove it first.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.AppResources;
import com.valleren.util.StringUtil;

public class GroupCardTemplateEditItem extends SwipeListAdapter {
    /**
     * Mirrors the three TextWatcher callbacks, with the row position appended so one listener can
     * serve every row.
     */
    public static interface TextChangeListener {
        public void beforeTextChanged(CharSequence s, int start, int count, int after, int position);

        public void onTextChanged(CharSequence s, int start, int before, int count, int position);

        public void afterTextChanged(Editable s, int position);
    }

    /**
     * Receives the position of the row whose select button, delete button or icon was tapped.
     */
    public static interface OnCardActionListener {
        public void onSelectClick(int pos);

        public void onDeleteClick(int pos);

        public void onIconClick(int pos);
    }

    private int position2 = -1;
    private OnCardActionListener actionListener;
    private TextChangeListener textListener;
    /**
     * These view fields are overwritten on every bind, so they point at the most recently bound
     * row's views only; the click handlers capture holder instead.
     */
    private EditText contentEdit;
    private TextView selectButton;
    private TextView deleteButton;
    private ImageView iconView;


    /**
     * The order matters: the old watcher is removed before the text is set, and the new watcher is
     * attached last, so filling the field fires no callbacks.
     */
    public void bind(final ViewHolder holder, GroupCardTemplate item) {
        contentEdit = (EditText) holder.findView(AppResources.PluginId.et_content);
        selectButton = (TextView) holder.findView(AppResources.PluginId.tv_select);
        deleteButton = (TextView) holder.findView(AppResources.PluginId.tv_del);
        iconView = (ImageView) holder.findView(AppResources.PluginId.iv_icon);
        // A recycled row drops the watcher of its last bind, so filling the field reports nothing.
        contentEdit.removeTextChangedListener((TextWatcher) contentEdit.getTag());
        // Empty descriptions still clear the text, or a recycled row would show the previous
        // item's text. The hint is reset for the same reason: type 1 gets a prompt and every other
        // type gets an empty hint.
        if (StringUtil.isNotEmpty(item.getDesc())) {
            contentEdit.setText(item.getDesc());
        } else {
            contentEdit.setText("");
            contentEdit.setHint(item.getType() == 1 ? "请输入提示文字，如地区" : "");
        }
        // Type 1 gets the custom background and every other type the fixed one; the button text is
        // cleared in both branches.
        if (item.getType() == 1) {
            selectButton.setText("");
            selectButton.setBackgroundResource(AppResources.KeyWordPicIds.template_custom_bg);
        } else {
            selectButton.setText("");
            selectButton.setBackgroundResource(AppResources.KeyWordPicIds.template_fixed_bg);

        }
        if (item.isDelete()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // holder.getPosition() is called inside onClick, so a row that moved after binding reports
        // where it is now.
        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSelectClick(holder.getPosition());
                }
            }

        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeleteClick(holder.getPosition());
                }
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onIconClick(holder.getPosition());
                }
            }
        });
        // Each callback checks textListener for null at call time, so a listener set later still
        // receives edits from rows bound earlier.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textListener != null) {
                    textListener.onTextChanged(s, start, before, count, holder.getPosition());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textListener != null) {
                    textListener.beforeTextChanged(s, start, count, after, holder.getPosition());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textListener != null) {
                    textListener.afterTextChanged(s, holder.getPosition());
                }
            }
        };
        // The tag is the hand-off to the next bind, which reads it back and removes this watcher.
        contentEdit.setTag(watcher);
        contentEdit.addTextChangedListener(watcher);

    }

    /**
     * Passing null is allowed; every click handler checks for it.
     */
    public void setActionListener(OnCardActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setTextListener(TextChangeListener textListener) {
        this.textListener = textListener;
    }

    public GroupCardTemplateEditItem(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId() {
        return AppResources.LayoutIds.view_group_card_template_edit_item;
    }

    /**
     * Every item given to this adapter must be a GroupCardTemplate, or the cast throws
     * ClassCastException.
     */
    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        bind(holder, (GroupCardTemplate) item);
    }


}
