/*
 * Lets a group's card template be switched on or off, shows a horizontal preview of its entries,
 * and saves the result to the server and to per-account local settings. initViews(View) binds the
 * widgets, loadCardSettings reads the stored switch and format keyed by groupId, and initViews()
 * then wires the top bar and sets the first state. Edits come back as an event-bus Intent that
 * replaces the list. Saving serializes the list into format and calls changeCardExample, followed
 * by changeCard with the dialog's format when the user confirms.
 */
package com.valleren.plugin.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 群名片模版设置
 */
public class GroupImCardTemplateAct extends AbsBaseFragmentActivity
        implements View.OnClickListener {

    // 控件 start
    private Topbar topbar;// 标题栏

    private LinearLayout checkLayout;// 选中按钮布局
    private TextView addTemplateView;// 添加名片格式
    private CheckBox checkBox;
    private TextView editView;// 编辑名片格式

    private LinearLayout editTemplateLayout;
    // 预览
    private RecyclerView recyclerView;
    private CardTemplatePreviewAdapter previewAdapter;
    private LinearLayoutManager layoutManager;
    // 控件 end

    // 参数 start
    private long groupId = 0;//群id

    /**
     * JSON text of the current templates; loadCardSettings fills it from storage, saveAndUpload
     * rebuilds it, and uploadSettings sends and stores it.
     */
    private String format;// 格式
    private String extraDesc;
    /**
     * 1 means on and 2 off; 0 appears only when the stored value cannot be parsed, and every check
     * here tests for 1, so 0 behaves as off.
     */
    private int cardEnable;// 开关
    /**
     * Working list shared by the preview adapter, the confirm dialog and the editor intent; it is
     * replaced as a whole on load and on each editor event.
     */
    private ArrayList<GroupCardTemplate> templates = new ArrayList<GroupCardTemplate>();// 对象
    private ChatHistoryClearer preferences;
    private GroupCardEditDialog previewDialog;

    /**
     * Set by the dialog's confirm callback and read by uploadPendingTemplate once the template
     * upload has succeeded.
     */
    private String pendingFormat;

    // 参数 end

    // 将添加的项拼成format
    private String serializeTemplates(ArrayList<GroupCardTemplate> templates) {
        // Keeps only desc and type of each entry, so one entry with desc "Name" and type 1 gives
        // [{"desc":"Name","type":1}]; a null or empty list, or a JSON error, leaves the result as
        // "". A round trip through parseTemplates therefore drops id, content, hint text and the
        // delete mark.
        String format = "";
        if (templates != null && templates.size() > 0) {
            try {
                JSONArray formatArray = new JSONArray();
                for (int i = 0; i < templates.size(); i++) {
                    JSONObject formatObject = new JSONObject();
                    formatObject.put("desc", templates.get(i).getDesc());
                    formatObject.put("type", templates.get(i).getType());
                    formatArray.put(formatObject);
                }
                format = formatArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return format;
    }

    // 从本地取出选择的标签,初始化时赋值
    private void loadCardSettings() {
        // Settings are stored per account and every key is built from groupId, so initParams must
        // have set groupId before this runs.
        preferences = ChatHistoryClearer.getInstance(activity,
                BaseApplication.getInstance().getAccountId());

        try {
            // Anything Integer.parseInt rejects falls back to 0.
            cardEnable = Integer.parseInt(preferences
                    .getString(SettingKeys.buildKey(groupId, "KEY_GROUP_CARD_ENABLE")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            cardEnable = 0;
        }
        format = preferences.getString(SettingKeys.buildKey(groupId, "KEY_GROUP_CARD_FORMAT"));
        templates = parseTemplates(format);
    }

    /**
     * Rebuilds format from the current list before uploading, so the server and the stored copy
     * match the preview; isPending decides whether changeCard follows.
     */
    private void saveAndUpload(Boolean isPending) {
        // 保存用户选项,拼接成新的format
        format = serializeTemplates(templates);
        uploadSettings(isPending);
    }

    // 设置各个控件的初始状态
    private void initViews() {
        topbar.setTitle("群名片模版");
        // Only the third slot is labelled "保存"; in the listener below, onLeftClick runs the save
        // and onRightClick just closes the screen.
        topbar.setTexts("", "", "保存");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View view) {
                finish();
            }

            @Override
            public void onRight2Click(View view) {
            }

            // With the switch off, the format is cleared and 2 is sent whatever cardEnable held,
            // so a stored 0 is saved as 2. With it on, an empty list only prompts the user to add
            // entries. A non-empty list opens the confirm dialog, whose two buttons both save the
            // templates and differ only in whether the dialog's format is uploaded afterwards.
            @Override
            public void onLeftClick(View view) {
                // 保存
                if (cardEnable != 1) {
                    format = "";
                    cardEnable = 2;
                    uploadSettings(false);
                } else {
                    // 开启了名片设置,如果设置了名片格式

                    if (templates != null && templates.size() > 0) {
                        // 设置过名片格式,弹出确认框
                        previewDialog = new GroupCardEditDialog(activity,
                                templates);
                        previewDialog.setTitle("群名片模版设置成功拉，为群友做榜样吧！");
                        previewDialog.setListener(
                                new GroupCardEditDialog.OnCardEditListener() {

                                    @Override
                                    public void onConfirm(String format) {
                                        // 确认编辑
                                        pendingFormat = format;
                                        // The dialog's format is stored first because the second
                                        // upload reads it only after the first one succeeds.
                                        saveAndUpload(true);
                                    }

                                    @Override
                                    public void onCancel() {
                                        // 取消编辑
                                        saveAndUpload(false);
                                    }
                                });
                        previewDialog.show();
                    } else {
                        showToast("添加标签格式");
                    }
                }
            }
        });

        checkLayout.setOnClickListener(this);
        editView.setOnClickListener(this);
        addTemplateView.setOnClickListener(this);


        // 初始化选中状态
        if (cardEnable != 1) {
            // 关闭
            checkBox.setChecked(false);
            addTemplateView.setVisibility(View.GONE);
            editTemplateLayout.setVisibility(View.GONE);

        } else {
            // When the switch is on, updateEmptyState picks the add link or the edit section from
            // the loaded list, and refreshPreview creates the adapter.
            checkBox.setChecked(true);
            updateEmptyState();
            refreshPreview();
        }

    }

    /**
     * Shows the waiting dialog and sends the group's format, extra description and switch. When
     * "ok" is true, format and switch are stored locally. A pending upload then leaves the waiting
     * dialog open for uploadPendingTemplate to dismiss; otherwise the user's stored card for the
     * group is cleared, the add-and-set intent is posted and the screen closes. A failed request
     * only dismisses the dialog, while "ok" false or an unparsable reply also shows a failure
     * toast.
     */
    private void uploadSettings(final Boolean isPending) {
        showWaiting();
        RoomApi.changeCardExample(groupId, format, extraDesc, cardEnable,
                new HttpCallback() {

                    @Override
                    public void onFailure(Object caller, HTTPException errormsg) {
                        dismissLoadingDialogIfShown();
                    }

                    @Override
                    public void onSuccess(Object caller, String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            boolean ok = object.optBoolean("ok");
                            String msg = object.optString("msg");
                            if (ok) {
                                // 保存开关状态以及标签格式
                                preferences.putString(activity, SettingKeys.buildKey(groupId,
                                                "KEY_GROUP_CARD_FORMAT")
                                        , format);
                                preferences.putString(activity, SettingKeys.buildKey(groupId,
                                                "KEY_GROUP_CARD_ENABLE")
                                        , cardEnable + "");
                                if (isPending)
                                    uploadPendingTemplate();
                                else {
                                    dismissLoadingDialogIfShown();
                                    showToast("设置成功");
                                    // 清空保存的名片数据
                                    preferences.putString(activity, SettingKeys.buildKey(groupId,
                                                    "KEY_GROUP_MY_CARD")
                                            , "");

                                    Intent intent = new Intent(
                                            "com.valleren.action.im.card.template.add.and.set.card");
                                    eventBus.post(intent);
                                    finish();
                                    finish();
                                }

                            } else {
                                dismissLoadingDialogIfShown();
                                showToast("设置失败");
                            }
                        } catch (Exception e) {
                            dismissLoadingDialogIfShown();
                            showToast("设置失败");
                        }

                    }
                });
    }

    // 解析传过来的Json格式
    private ArrayList<GroupCardTemplate> parseTemplates(String format) {

        // Builds one GroupCardTemplate per array element. A JSON error, such as text that is not
        // an array, is caught and logged and the entries added so far are returned, which is an
        // empty list if parsing failed at the start; the caller always gets a list, never null.
        ArrayList<GroupCardTemplate> templates = new ArrayList<>();

        // 解析json格式
        try {
            JSONArray array = new JSONArray(format);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    GroupCardTemplate template = new GroupCardTemplate(object);
                    templates.add(template);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return templates;
    }

    // 更新状态,重新加载预览
    private void updateEmptyState() {
        // The add link and the edit section are shown one at a time: add when the list is null or
        // empty, edit otherwise.
        if (templates != null && templates.size() > 0) {
            // 有设置名片格式
            addTemplateView.setVisibility(View.GONE);
            editTemplateLayout.setVisibility(View.VISIBLE);

        } else {
            // 没有设置名片格式
            addTemplateView.setVisibility(View.VISIBLE);
            editTemplateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Create mode sends only a title, while edit mode also sends the current list as a
     * Serializable extra. Results come back through onEventMainThread, not as an activity result.
     */
    private void openTemplateEditor(boolean isCreate) {
        Intent intent = new Intent(activity,
                GroupImCardTemplateEditAct.class);
        String title = "";

        if (isCreate) {
            title = "添加群名片模版";
        } else {
            title = "编辑群名片模版";
            // 将已设置的信息带过去
            intent.putExtra("templateList", templates);
        }
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void refreshPreview() {
        // The adapter is created on the first call only; later calls hand it the current list and
        // redraw, which matters because templates may have been replaced by a new list object.
        if (previewAdapter != null) {
            previewAdapter.setTemplates(templates);
            previewAdapter.notifyDataSetChanged();
        } else {
            previewAdapter = new CardTemplatePreviewAdapter(activity, templates);
            previewAdapter.setOnItemClickListener(
                    new CardTemplatePreviewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {

                        }
                    });
            recyclerView.setAdapter(previewAdapter);
        }
    }

    // 上传自己的名片并保存到本地
    private void uploadPendingTemplate() {
        // Sends the format the dialog confirmed after uploadSettings has succeeded and left the
        // waiting dialog up; this callback dismisses it on every path. On "ok", the confirmed
        // format is stored as the user's own card for the group, then the add-and-set intent is
        // posted and the screen closes.
        RoomApi.changeCard(groupId, pendingFormat, cardEnable,
                new HttpCallback() {

                    @Override
                    public void onFailure(Object caller, HTTPException errormsg) {
                        // 网络出错
                        dismissLoadingDialogIfShown();
                        showToast("网络异常");
                    }

                    @Override
                    public void onSuccess(Object caller, String result) {
                        dismissLoadingDialogIfShown();
                        try {
                            JSONObject object = new JSONObject(result);
                            boolean ok = object.optBoolean("ok");
                            String msg = object.optString("msg");
                            if (ok) {
                                showToast("设置成功");
                                preferences.putString(activity,
                                        SettingKeys.buildKey(groupId,
                                                "KEY_GROUP_MY_CARD")
                                        , pendingFormat
                                );
                                Intent intent = new Intent(
                                        "com.valleren.action.im.card.template.add.and.set.card");
                                eventBus.post(intent);
                                finish();
                            } else {
                                showToast("设置失败");
                            }
                        } catch (Exception e) {
                            showToast("设置失败");
                        }
                    }
                });
    }

    private void toggleCardEnabled() {
        // Reads the checkbox's current state and flips it by hand, since the click listener sits
        // on the surrounding layout. Turning on restores the add or edit section and the preview;
        // turning off hides both.
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            cardEnable = 2;// 关闭
            addTemplateView.setVisibility(View.GONE);
            editTemplateLayout.setVisibility(View.GONE);
        } else {
            checkBox.setChecked(true);
            cardEnable = 1;// 开启
            updateEmptyState();
            refreshPreview();
        }
    }

    /**
     * 初始化参数数据
     */
    @Override
    protected void initParams(Bundle bundle) {
        // A missing bundle leaves groupId at 0, which, like an explicit 0, shows an error toast
        // and closes the screen.
        if (bundle != null) {
            groupId = bundle.getLong("ARG_GROUP_ID");
        }
        if (groupId == 0) {
            showToast("参数异常");
            finish();
        }
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initViews(View v) {
        topbar = (Topbar) findView(AppResources.PluginId.topbar);
        checkLayout = (LinearLayout) findView(AppResources.PluginId.ll_check);
        checkBox = (CheckBox) findView(AppResources.PluginId.check_btn);
        addTemplateView = (TextView) findView(AppResources.PluginId.tv_add_template);
        editTemplateLayout = (LinearLayout) findView(AppResources.PluginId.ll_edit_template);
        editView = (TextView) findView(AppResources.PluginId.tv_edit);
        recyclerView = (RecyclerView) findView(AppResources.PluginId.recyclerview);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // 初始化
        loadCardSettings();
        // Settings must be loaded before initViews() runs, because it sets the checkbox and
        // sections from cardEnable and templates.
        initViews();
    }

    /**
     * 初始化布局id
     */
    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.act_group_card_template;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == AppResources.PluginId.ll_check) {
            // 选中/取消
            toggleCardEnabled();

        } else if (id == AppResources.PluginId.tv_add_template) {
            // 添加名片格式
            openTemplateEditor(true);
        } else if (id == AppResources.PluginId.tv_edit) {
            // 编辑名片格式
            openTemplateEditor(false);
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Pairs with the unregister in onRelease; while registered, onEventMainThread receives
        // posted Intents.
        eventBus.register(this);
    }

    /**
     * EventBus的事件监听
     */
    @Override
    public void onEventMainThread(Intent data) {
        // Only the template-add action is handled; its "templateList" extra replaces the whole
        // list, and the sections and preview are then refreshed. The intents this screen posts
        // itself carry a different action, so they are ignored here.
        if (data != null && "com.valleren.action.im.card.template.add".equals(data.getAction())) {
            templates = (ArrayList<GroupCardTemplate>) data.getExtras().getSerializable("templateList");
            // 更新预览
            updateEmptyState();
            refreshPreview();
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void onRelease() {
        eventBus.unregister(this);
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
    protected void onDestroy() {
        super.onDestroy();
    }
}
