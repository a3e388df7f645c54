/*
 * Shows a dialog that collects a group card text either as one free-text field or as a sequence of
 * templates, where fixed pieces appear as text and input pieces get their own edit field. The
 * group-id constructor reads an enable flag and a JSON template list from the per-account settings
 * store, and falls back to free-text mode unless the flag is exactly 1. The other constructor
 * takes the templates directly. setupViews picks the mode, computes the character budget and binds
 * the list and preview adapters. On confirm, onClick joins the fixed text and the entered content,
 * checks the budget and hands the result to the OnCardEditListener.
 */
package com.valleren.plugin.im;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.AppResources;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupCardEditDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout topPanel;
    private TextView titleView;
    private TextView cancelView;
    private EditText singleEditText;
    private LinearLayout moreLayout;
    private TextView contentTitleView;
    private TextView contentStyleView;
    private ListView listView;
    private TextView numView;
    private Button okButton;

    private Context context;
    private GroupCardEditAdapter editAdapter;
    private CardTemplatePreviewAdapter previewAdapter;

    private ArrayList<GroupCardTemplate> templates = new ArrayList<>();
    /**
     * True when there are no templates; it decides both the layout built in setupViews and which
     * validation branch onClick runs.
     */
    private boolean singleInput = false;
    private OnCardEditListener listener;
    /**
     * Only consulted when a listener is set; without a listener a successful confirm always
     * dismisses.
     */
    private boolean dismissOnConfirm = true;

    /**
     * Rebuilt from scratch on each template-mode confirm and passed to onConfirm.
     */
    private String resultText = "";
    /**
     * Concatenation of every template's description, built once in setupViews and put into
     * contentStyleView.
     */
    private String descText = "";
    /**
     * 1 enables templates; a missing or non-numeric stored value becomes 0 through the
     * NumberFormatException handler, which forces free-text mode.
     */
    int groupCardEnabled;
    String groupCardFormat;
    private String title;
    private ChatHistoryClearer configStore;

    /**
     * Character budget for typed text: 20 in free-text mode, reduced in template mode by the
     * length of each fixed (non-input) template's description.
     */
    private int limit = 20;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    public GroupCardEditDialog(Context context, long groupId) {
        super(context, AppResources.StyleIds.transparentFrameWindowStyle);
        this.context = context;
        configStore = ChatHistoryClearer.getInstance(context, BaseApplication.getInstance().getAccountId());
        try {
            groupCardEnabled = Integer.parseInt(configStore
                    .getValue(SettingKeys.buildKey(groupId, "KEY_GROUP_CARD_ENABLE")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            groupCardEnabled = 0;
        }
        groupCardFormat = configStore.getValue(SettingKeys.buildKey(groupId, "KEY_GROUP_CARD_FORMAT"));

        // The format is parsed first and then replaced by an empty list when the flag is not 1, so
        // a disabled group always ends in free-text mode whatever format is stored.
        templates = parseTemplates(groupCardFormat);
        if (groupCardEnabled != 1) {
            templates = new ArrayList<>();
        }

        setupViews();
    }

    public GroupCardEditDialog(Context context, ArrayList<GroupCardTemplate> templates) {
        super(context, AppResources.StyleIds.transparentFrameWindowStyle);
        this.context = context;
        this.templates = templates;

        setupViews();
    }

    /**
     * Must run after templates is assigned, because the mode, the budget and both adapters are
     * derived from it; each constructor calls it once.
     */
    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(AppResources.LayoutIds.dialog_card_edit, null);

        // The window feature has to be requested before setContentView, since Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(parent);

        topPanel = (RelativeLayout) parent.findViewById(AppResources.PluginId.topPanel);
        titleView = (TextView) parent.findViewById(AppResources.PluginId.title);
        cancelView = (TextView) parent.findViewById(AppResources.PluginId.tv_cancle);
        singleEditText = (EditText) parent.findViewById(AppResources.PluginId.edit_single);
        moreLayout = (LinearLayout) parent.findViewById(AppResources.PluginId.ll_more);
        contentTitleView = (TextView) parent.findViewById(AppResources.PluginId.tv_content_title);
        contentStyleView = (TextView) parent.findViewById(AppResources.PluginId.tv_content_style);
        listView = (ListView) parent.findViewById(AppResources.PluginId.list);
        numView = (TextView) parent.findViewById(AppResources.PluginId.tv_num);
        okButton = (Button) parent.findViewById(AppResources.PluginId.btn_ok);
        cancelView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        
        recyclerView = (RecyclerView) parent.findViewById(AppResources.PluginId.recyclerview);
        layoutManager = new LinearLayoutManager(context);
        // The template preview list scrolls sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        
        // A null or empty template list selects free-text mode.
        if (templates == null || templates.size() <= 0) {
            moreLayout.setVisibility(View.GONE);
            singleEditText.setVisibility(View.VISIBLE);
            singleInput = true;
        } else {

            moreLayout.setVisibility(View.VISIBLE);
            singleEditText.setVisibility(View.GONE);
            singleInput = false;
        }

        if (singleInput) {
            numView.setText("" + limit + "");
        } else {
            if (StringUtil.isEmpty(title)) {
                contentTitleView.setVisibility(View.GONE);
                contentTitleView.setText("");
            } else {
                contentTitleView.setVisibility(View.VISIBLE);
                contentTitleView.setText(title);
            }

            int editTextCount = 0;

            // Only type 1 counts as an input; every other type is fixed text charged against the
            // budget. Example: templates [fixed "Team:", input, fixed "-", input] give
            // editTextCount 2 and limit 20 - 5 - 1 = 14.
            for (int i = 0; i < templates.size(); i++) {
                descText += templates.get(i).getDesc();
                if (templates.get(i).getType() == 1) {
                    editTextCount++;
                } else {
                    limit -= templates.get(i).getDesc().length();
                }
            }

            // Up to three input rows let the list wrap its content; four or more cap its height at
            // 160dp so the list scrolls instead of growing the dialog.
            if (editTextCount < 4) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                listView.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtil.dp2px(context, 160));
                listView.setLayoutParams(params);
            }

            contentStyleView.setText(descText);
            contentStyleView.setVisibility(View.GONE);

            refreshAdapter();

            // Rows bound by this adapter store typed text on the template items through
            // setContent, which is where onClick reads it on confirm.
            editAdapter = new GroupCardEditAdapter(context);
            editAdapter.setItems(templates);
            listView.setAdapter(editAdapter);
            // Shows the computed budget; numView is written only during setup and does not follow
            // typing.
            numView.setText("" + limit + "");
        }
    }

    /**
     * 解析名片模板
     */
    private ArrayList<GroupCardTemplate> parseTemplates(String templateJson) {
        // Each array element becomes one template, in order. Any exception, such as malformed JSON
        // or a non-object element, stops parsing and returns the templates built so far, possibly
        // none.
        ArrayList<GroupCardTemplate> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(templateJson);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    GroupCardTemplate template = new GroupCardTemplate(obj);

                    list.add(template);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Creates the preview adapter on the first call and afterwards only swaps in the current
     * templates and refreshes, so the RecyclerView keeps a single adapter.
     */
    private void refreshAdapter() {
        if (previewAdapter != null) {
            previewAdapter.setTemplates(templates);
            previewAdapter.notifyDataSetChanged();
        } else {
            previewAdapter = new CardTemplatePreviewAdapter(context, templates);
            previewAdapter.setOnItemClickListener(new CardTemplatePreviewAdapter.OnItemClickListener() {
                
                @Override
                public void onItemClick(View v, int position) {
                    
                }
            });
            recyclerView.setAdapter(previewAdapter);
        }
    }

    private void beforeConfirm() {

    }

    /**
     * Returns the dialog so setup calls can be chained after construction.
     */
    public GroupCardEditDialog setListener(OnCardEditListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Acts on the already-inflated title view, which exists once setupViews has run in either
     * constructor; an empty title hides the view.
     */
    public GroupCardEditDialog setTitle(String title) {
        this.contentTitleView.setText(title);
        if (StringUtil.isNotEmpty(title)) {
            contentTitleView.setVisibility(View.VISIBLE);
        } else {
            contentTitleView.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == AppResources.PluginId.btn_ok) {
            beforeConfirm();
            // Every input template must be filled. The first empty one shows its description as a
            // toast and aborts, so nothing is sent.
            if (!singleInput) {
                int total = 0;
                resultText = "";
                // Fixed descriptions go into resultText but not into total, because their length
                // was already taken out of limit. With the templates from setupViews' example,
                // inputs "Alice" and "Ops" give total 8 against 14 and resultText
                // "Team:Alice-Ops".
                for (int i = 0; i < templates.size(); i++) {
                    if (templates.get(i).getType() == 1 && StringUtil.isEmpty(templates.get(i).getContent())) {
                        resultText = "";
                        Toast.makeText(context, "" + templates.get(i).getDesc(), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (templates.get(i).getType() == 1) {
                        total += templates.get(i).getContent().length();
                        resultText += templates.get(i).getContent();
                    } else {
                        resultText += templates.get(i).getDesc();
                    }
                }
                if (total > limit) {
                    Toast.makeText(context, "超过字数限制", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // Free-text mode rejects empty text and anything longer than the full budget of
                // 20.
                if (StringUtil.isEmpty(singleEditText.getText().toString())) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (singleEditText.getText().toString().length() > limit) {
                    Toast.makeText(context, "超过字数限制", Toast.LENGTH_SHORT).show();
                    return;
                }
                resultText = singleEditText.getText().toString();
            }

            // The keyboard is hidden before the callback and the dismissal.
            AndroidSysUtil.hideKeyboard(context, singleEditText);
            if (this.listener != null) {
                listener.onConfirm(resultText);
                if (dismissOnConfirm) {
                    dismiss();
                }
            } else {
                dismiss();
            }

        } else if (viewId == AppResources.PluginId.tv_cancle) {
            // Cancel notifies the listener, if any, and always dismisses.
            AndroidSysUtil.hideKeyboard(context, singleEditText);
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * onConfirm receives the assembled card text; onCancel is called only from the cancel view,
     * not when the dialog is dismissed some other way.
     */
    public interface OnCardEditListener {
        public void onConfirm(String card);

        public void onCancel();
    }

    class GroupCardEditAdapter extends SwipeListAdapter {

        private EditText inputView;
        private int position3 = -1;

        public GroupCardEditAdapter(Context cxt) {
            super(cxt);
        }

        /**
         * Only input templates (type 1) show an edit field, hinted with their description; fixed
         * ones hide it. Stored content is written back, or cleared, so a recycled row shows its
         * own item's text rather than the previous item's.
         */
        public void bindItem(final ViewHolder holder, final GroupCardTemplate item) {
            inputView = (EditText) holder.findView(AppResources.PluginId.edit);

            if (item.getType() == 1) {
                inputView.setHint("" + item.getDesc());
                inputView.setVisibility(View.VISIBLE);
            } else {
                inputView.setHint("");
                inputView.setVisibility(View.GONE);
            }

            if (StringUtil.isNotEmpty(item.getContent())) {
                inputView.setText(item.getContent());
            } else {
                inputView.setText("");
            }

            // The watcher looks the item up by the holder's current position each time text
            // changes, rather than using the item captured when the row was bound.
            inputView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    GroupCardTemplate template = (GroupCardTemplate) getItem(holder.getPosition());
                    template.setContent(s.toString());
                }
            });

        }

        @Override
        public int getItemLayoutId() {
            return AppResources.LayoutIds.dialog_card_edit_item;
        }

        @Override
        public void bindItemView(final ViewHolder holder, Object item) {
            bindItem(holder, (GroupCardTemplate) item);
        }

    }

}
