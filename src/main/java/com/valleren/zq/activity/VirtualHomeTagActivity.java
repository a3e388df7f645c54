/*
 * Edits a person's tags across two label layouts. haveLabelLayout shows the tags passed in as
 * "tagList". addLabelLayout shows tags loaded from the server that aren't already chosen. Picks in
 * the lower layout gather in newTags. Tapping a current tag that is selected removes it from
 * selectedTags and puts it back into the lower layout. Each layout's selection cap is five minus
 * the size of the other list, and saving returns selectedTags with newTags appended.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.PersonTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualHomeTagActivity extends AbsBaseFragmentActivity {

    /**
     * Starts as the "tagList" argument and shrinks as current tags are removed.
     */
    private ArrayList<String> selectedTags;// 我的标签
    /**
     * Tags picked in addLabelLayout during this screen; they are merged into selectedTags only on
     * save.
     */
    private ArrayList<String> newTags;
    private Topbar topbar;
    private CustomLabelLayout addLabelLayout;
    private CustomLabelLayout haveLabelLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_virtual_home_tag;
    }

    @Override
    protected void initParams(Bundle parms) {
        super.initParams(parms);
        // The lists are created only when arguments exist, and selectedTags is then replaced by
        // the passed list.
        if (parms != null) {
            initTagLists();
            selectedTags = parms.getStringArrayList("tagList");
        }
    }

    @Override
    protected void initViews(View parent) {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setSectionsVisible(true, false, true);
        topbar.setTitle("标签");
        topbar.setRightText("保存", 4);
        haveLabelLayout = (CustomLabelLayout) findViewById(R.id.haveLable);
        addLabelLayout = (CustomLabelLayout) findViewById(R.id.addLable);
        haveLabelLayout.setLabels(selectedTags);

        styleLabelLayout(haveLabelLayout);
        styleLabelLayout(addLabelLayout);
        // The two layouts use the same colour and background pairs in reverse order, so their
        // selected and unselected looks are inverted relative to each other.
        haveLabelLayout.setLabelTheme(Color.parseColor("#999999"), Color.parseColor("#09c6d2"), R.drawable.bg_group_comment_label, R.drawable.bg_group_comment_label_select);
        addLabelLayout.setLabelTheme(Color.parseColor("#09c6d2"), Color.parseColor("#999999"), R.drawable.bg_group_comment_label_select, R.drawable.bg_group_comment_label);
        // For example, three current tags leave room for two more picks.
        addLabelLayout.setMaxSelectCount(5 - selectedTags.size());
        addLabelLayout.setOuterBodyClickListener(new CustomLabelLayout.OnLabelClickListener() {

            @Override
            public void onLabelClick(CustomLabelLayout.Label button) {
                String name = button.getLabelText().toString();
                // A selected label is added to newTags and a deselected one is removed, so newTags
                // follows the lower layout's selection.
                if (button.isLabelSelected()) {
                    // 添加进去
                    newTags.add(name);
                } else {
                    // 清除
                    newTags.remove(name);
                }
                // The upper layout's cap is five minus the number of new picks.
                haveLabelLayout.setMaxSelectCount(5 - newTags.size());
            }
        });
        haveLabelLayout.setOuterBodyClickListener(new CustomLabelLayout.OnLabelClickListener() {

            @Override
            public void onLabelClick(CustomLabelLayout.Label button) {
                String name = button.getLabelText().toString();
                if (button.isLabelSelected()) {
                    // 删除掉
                    selectedTags.remove(name);
                    // Moves the removed tag back into the lower layout and redraws the upper one
                    // without it.
                    addLabelLayout.addLabel(name);
                    haveLabelLayout.setLabels(selectedTags);
                } else {
                    // 添加
                    selectedTags.add(name);
                }
                // Recomputed after either branch, so removing a current tag frees a pick in the
                // lower layout.
                addLabelLayout.setMaxSelectCount(5 - selectedTags.size());
            }
        });
        // The back arrow closes without a result. 保存 appends newTags to
        // selectedTags and returns them as "tagList" with RESULT_OK.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View v) {
                VirtualHomeTagActivity.this.finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                // Does nothing when selectedTags is null, so no result is set in that case.
                if (selectedTags != null) {
                    selectedTags.addAll(newTags);
                    Intent intent = new Intent();
                    intent.putExtra("tagList", selectedTags);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        loadTags();
    }

    private void initTagLists() {
        selectedTags = new ArrayList<>();
        newTags = new ArrayList<>();
    }

    private void loadTags() {
        GroupApi.getTagList(new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object o, JSONObject data) {
                // The lower layout is filled only when the server returns a non-empty "list";
                // otherwise it keeps its previous labels.
                JSONArray array = data.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    ArrayList<String> keywordList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        PersonTag tag = new PersonTag(array.optJSONObject(i));
                        boolean isNew = true;
                        for (String s : selectedTags) {
                            // A tag is dropped only when its keyword is non-empty and equals a
                            // current tag, so empty keywords are always kept.
                            if (!TextUtils.isEmpty(tag.getKeyword()) && tag.getKeyword().equals(s)) {
                                isNew = false;
                            }
                        }
                        if (isNew) {
                            keywordList.add(tag.getKeyword());
                        }
                    }
                    addLabelLayout.setLabels(keywordList);
                }
            }

            @Override
            public void onFailure(Object o, String reason) {
                // Failure only closes the loading dialog; no message is shown.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Shared styling for both layouts; the colours are set separately by setLabelTheme.
     */
    private void styleLabelLayout(CustomLabelLayout labelLayout) {
        labelLayout.setSelected(true);
        labelLayout.setAllowClick(true);
        labelLayout.setAddFlagNeedShown(false);
        labelLayout.setLineVerticalSpacingDp(5);
        labelLayout.setSingleCellHorizontalSpacingDp(10);
        labelLayout.setNeedWrapContentWidth(true);
        labelLayout.setCellExtWidthForPoint9Theme(6);
    }
}
