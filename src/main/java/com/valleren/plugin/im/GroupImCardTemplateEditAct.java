/*
 * Edits an ordered list of up to 8 GroupCardTemplate modules. The modules are shown in a ListView
 * whose header holds a horizontal RecyclerView preview and a character counter, and whose footer
 * holds an add row. Every edit callback from the row adapter changes the shared templates list in
 * place. refreshPreview then feeds that list to the preview adapter and recomputes contentLength.
 * Saving checks that every module has a description and that type-0 descriptions total at most 20
 * characters, then posts the list on the event bus inside an Intent and finishes.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources.LayoutIds;
import com.valleren.plugin.AppResources.PluginId;
import com.valleren.util.StringUtil;

import java.util.ArrayList;

public class GroupImCardTemplateEditAct extends AbsBaseFragmentActivity implements
        AdapterView.OnItemClickListener {
    private Topbar topbar;
    private ListView listView;

    private LinearLayout previewLayout;
    private TextView titleText;
    private TextView countText;
    private RecyclerView previewList;

    private LinearLayout addLayout;

    /**
     * Shared by both adapters and changed in place by every callback; initParams may replace it
     * with the list from the launch bundle.
     */
    private ArrayList<GroupCardTemplate> templates = new ArrayList<>();
    private CardTemplatePreviewAdapter previewAdapter;
    private GroupCardTemplateEditItem cardAdapter;

    private View headerView;
    private View footerView;

    private LinearLayoutManager previewLayoutManager;

    /**
     * Default topbar title, replaced by the bundle's title when one is given.
     */
    private String title = "群名片模版";
    /**
     * Sum of the description lengths of type-0 templates, recomputed by refreshPreview and checked
     * against 20 on save.
     */
    private int contentLength = 0;

    private void initTemplateList() {
        // getSerializable returns null when the bundle has no templateList, so initParams can
        // leave this field null.
        if (templates == null)
            templates = new ArrayList<GroupCardTemplate>();

        topbar.setTitle(title);
        topbar.setTexts("", "", "保存");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            // 保存 runs the checks and posts the list; the back arrow closes without posting
            // anything.
            @Override
            public void onLeftClick(View v) {
                // Every template is checked whatever its type; the first empty description stops
                // the save with a toast.
                if (templates != null && templates.size() > 0) {
                    for (int i = 0; i < templates.size(); i++) {
                        if (StringUtil.isEmpty(templates.get(i).getDesc())) {
                            Toast.makeText(context, "有未填写描述模块", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Uses the total from the last refreshPreview call: exactly 20 passes, 21 is
                // rejected.
                if (contentLength > 20) {
                    Toast.makeText(context, "固定内容超过群名片最大字数", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The list goes to listeners for this action on the event bus, carried as the
                // serializable templateList extra.
                Intent intent = new Intent("com.valleren.action.im.card.template.add");
                intent.putExtra("templateList", templates);
                eventBus.post(intent);
                finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onRightClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(this);
        bindHeader();
        // addHeaderView binds countText and previewList, which every later refreshPreview call
        // uses, so it must run before any adapter callback can fire.
        addHeaderView();
        addFooterView();

        cardAdapter = new GroupCardTemplateEditItem(GroupImCardTemplateEditAct.this);
        cardAdapter.setItems(templates);
        cardAdapter.setActionListener(new GroupCardTemplateEditItem.OnCardActionListener() {
            @Override
            public void onSelectClick(int pos) {
                if (templates != null && templates.size() > 0) {
                    // Flips 1 to 0 and anything else to 1; only type 0 counts toward the
                    // 20-character total, so the counter has to be refreshed.
                    if (templates.get(pos).getType() == 1) {
                        templates.get(pos).setType(0);
                    } else {
                        templates.get(pos).setType(1);
                    }
                }
                // 刷新预览列表
                refreshPreview();
                // 刷新适配器
                cardAdapter.setItems(templates);
                cardAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDeleteClick(int pos) {
                if (templates != null && templates.size() > 0) {
                    // pos indexes templates directly, matching the adapter rows that setItems
                    // received.
                    templates.remove(pos);
                }
                // 刷新预览列表
                refreshPreview();
                // 刷新适配器
                cardAdapter.setItems(templates);
                cardAdapter.notifyDataSetChanged();
            }

            @Override
            public void onIconClick(int pos) {
                if (templates != null && templates.size() > 0) {
                    // Only the delete flag changes, and refreshPreview's total does not read it,
                    // so the preview is not refreshed here.
                    if (templates.get(pos).isDelete()) {
                        templates.get(pos).setDelete(false);
                    } else {
                        templates.get(pos).setDelete(true);
                    }
                }
                // 刷新适配器
                cardAdapter.setItems(templates);
                cardAdapter.notifyDataSetChanged();
            }
        });
        cardAdapter.setTextListener(new GroupCardTemplateEditItem.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after, int position) {

            }

            @Override
            public void afterTextChanged(Editable s, int position) {
                // Unlike the other callbacks this one never calls notifyDataSetChanged, so the
                // ListView does not rebind its rows on each keystroke while the counter still
                // updates.
                if (templates != null && templates.size() > 0) {
                    // Stores the typed text in the template at the row's position, so the save
                    // check and the counter both see it.
                    templates.get(position).setDesc(s.toString());
                }
                // 刷新适配器
                cardAdapter.setItems(templates);
                // 刷新预览列表
                refreshPreview();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after, int position) {

            }
        });
        listView.setAdapter(cardAdapter);
    }

    /**
     * 添加头部视图
     */
    private void addHeaderView() {
        headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(LayoutIds.view_group_card_template_edit_header, null);

        previewLayout = (LinearLayout) headerView.findViewById(PluginId.ll_preview);
        titleText = (TextView) headerView.findViewById(PluginId.tv_title);
        countText = (TextView) headerView.findViewById(PluginId.tv_num);
        previewList = (RecyclerView) headerView.findViewById(PluginId.recyclerview);
        previewLayoutManager = new LinearLayoutManager(context);
        // The preview scrolls sideways, one item per template.
        previewLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        previewList.setLayoutManager(previewLayoutManager);
        // This first call creates the preview adapter and sets the counter for any templates
        // received from the bundle.
        refreshPreview();

        // The header and footer are added before initTemplateList calls setAdapter. Older ListView
        // versions reject addHeaderView after an adapter is set.
        listView.addHeaderView(headerView);
    }

    /**
     * 刷新预览列表
     */
    private void refreshPreview() {
        // The adapter is created lazily on the first call; later calls hand it the current list
        // and redraw.
        if (previewAdapter != null) {
            previewAdapter.setTemplates(templates);
            previewAdapter.notifyDataSetChanged();
        } else {
            previewAdapter = new CardTemplatePreviewAdapter(context, templates);
            previewAdapter.setOnItemClickListener(new CardTemplatePreviewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }
            });
            previewList.setAdapter(previewAdapter);
        }

        // Reset, then summed on every call. For example, type-0 descriptions "abc" and "de" plus a
        // type-1 "xyz" give 5, shown as 5/20; null descriptions add nothing.
        contentLength = 0;
        if (templates != null && templates.size() > 0) {
            for (int i = 0; i < templates.size(); i++) {
                if (templates.get(i).getType() == 0 && templates.get(i).getDesc() != null) {
                    contentLength += templates.get(i).getDesc().length();
                }
            }
        }
        countText.setText(contentLength + "/20");
    }

    /**
     * 添加底部视图
     */
    private void addFooterView() {
        footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(LayoutIds.view_group_card_template_edit_footer, null);
        addLayout = (LinearLayout) footerView.findViewById(PluginId.ll_add);

        bindFooter();

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // size < 8 caps the list at 8 modules.
                if (templates.size() < 8) {
                    GroupCardTemplate template = new GroupCardTemplate();
                    // The id is the list size before adding, so with 3 modules the new one gets 3.
                    template.setId(templates != null ? templates.size() : 0);
                    // New modules start as type 1 and so do not count toward the 20 characters
                    // until toggled.
                    template.setType(1);
                    templates.add(template);
                    // 刷新预览列表
                    refreshPreview();
                    // 刷新适配器
                    cardAdapter.setItems(templates);
                    cardAdapter.notifyDataSetChanged();
                } else {
                    showToast("最多可定义8个模块");
                }
            }
        });
        listView.addFooterView(footerView);
    }

    private void bindFooter() {

    }

    private void bindHeader() {
    }

    @Override
    protected void initParams(Bundle bundle) {
        if (bundle != null) {
            // Bundle.getString returns the default when the key is missing.
            title = bundle.getString("title", "群名片模版");
            // Replaces the empty list; a missing key yields null, which initTemplateList handles.
            templates = (ArrayList<GroupCardTemplate>) bundle.getSerializable("templateList");
        }
    }

    @Override
    protected void initViews(View contentview) {
        topbar = (Topbar) findView(PluginId.topbar);
        listView = (ListView) findView(PluginId.list);

        // topbar and listView must be bound first, because initTemplateList uses both.
        initTemplateList();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.act_group_card_template_edit_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // A profile update only redraws the rows; the template list itself is untouched.
        if (intent != null && "com.valleren.action.update.my.profile".equals(intent.getAction())) {
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initWidgetsAfter() {
        // Registering here and unregistering in onRelease bracket the time during which
        // onEventMainThread can receive events.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }
}
