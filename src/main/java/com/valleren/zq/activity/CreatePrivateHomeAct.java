/*
 * Lets the user pick people from their follow list and create a home group with a name.
 * loadContacts fills allContacts and displayContacts with the follow entries whose relation flag
 * is 4. The search box rebuilds displayContacts from allContacts, and the adapter renders it. Row
 * taps toggle contacts in selectedContacts, which keeps its contents across searches. The topbar's
 * left section checks the selection and the name, joins the selected ids with commas and calls
 * createGroup. On success createGroup posts an update intent on eventBus and closes the screen.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatePrivateHomeAct extends AbsBaseFragmentActivity {

    private MyAdapter adapter;

    // 顶导航
    private Topbar topbar;
    private SpringView refreshLayout;
    private RecyclerView recyclerView;
    /**
     * This is the adapter's backing list, so it is cleared and refilled in place and never
     * replaced.
     */
    private ArrayList<CloudContact> displayContacts = new ArrayList<CloudContact>();
    /**
     * The full list of loaded contacts, used as the source for each search.
     */
    private ArrayList<CloudContact> allContacts = new ArrayList<CloudContact>();
    /**
     * Holds contact objects, so a selection stays when a search hides its row. contains and remove
     * depend on CloudContact equality.
     */
    private ArrayList<CloudContact> selectedContacts = new ArrayList<CloudContact>();
    private EditText nameEdit;
    private TextView personNumText;
    private EditText searchEdit;


    private String groupName = "";

    /**
     * Rebuilt on each create tap as comma-joined contact ids.
     */
    private String selectedIds;


    @Override
    protected int getLayoutId() {
        return R.layout.act_create_private_home;
    }

    @Override
    protected void initViews(View view) {
        findViews();
        initListeners();
    }

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        nameEdit = (EditText) findView(R.id.et_name);
        personNumText = (TextView) findView(R.id.tv_person_num);
        searchEdit = (EditText) findView(R.id.et_search);
        refreshLayout = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    private void initListeners() {
        topbar.setTitle("");
        topbar.setSectionsVisible(true, true, true);
        topbar.setTexts("", "", "");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onRight2Click(View v) {
            }

            @Override
            public void onLeftClick(View v) {

                // The selection is checked before the name, and each failed check stops with a
                // toast.
                if (selectedContacts.size() == 0) {
                    showToast("\u8bf7\u9009\u62e9\u9080\u8bf7\u7684\u4eba");
                    return;
                }
                groupName = nameEdit.getText().toString().trim();
                if (StringUtil.isEmpty(groupName)) {
                    showToast("\u8bf7\u8f93\u5165\u5708\u5b50\u540d");
                    return;
                }
                // For ids 7 and 9 the loop builds ",7,9", and the substring gives "7,9". The list
                // cannot be empty here, so there is always a leading comma to drop.
                selectedIds = "";
                for (CloudContact selectedContact : selectedContacts) {
                    selectedIds += "," + selectedContact.getId();
                }
                //去掉开头的逗号
                selectedIds = selectedIds.substring(1);

                createGroup();
            }
        });

        // Caps the name at 8 characters. The watcher below removes plus signs.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String srcStr = charSequence.toString().trim();
                String stripped = stripPlus(srcStr);
                // Only text that held a plus sign is rewritten. The rewritten text has none, so
                // the watcher's second call changes nothing. The rewrite also writes back the
                // trimmed text and moves the cursor to the end.
                if (!srcStr.equals(stripped)) {
                    showToast("");
                    nameEdit.setText(stripped);
                    nameEdit.setSelection(stripped.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is bound before loadContacts, which adds to the same list.
        adapter = new MyAdapter(context, displayContacts);
        recyclerView.setAdapter(adapter);
        loadContacts();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke clears the list and refills it with a case-sensitive substring
                // match. An empty key restores every loaded contact.
                String key = s.toString();
                displayContacts.clear();
                if (StringUtil.isNotEmpty(key)) {
                    for (CloudContact contact : allContacts) {
                        if (contact.getName().contains(key)) {
                            displayContacts.add(contact);
                        }
                    }
                } else {
                    displayContacts.addAll(allContacts);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    /**
     * Removes every '+' character. The pattern is compiled again on each call.
     */
    private String stripPlus(String srcStr) {
        Pattern pattern = Pattern.compile("\\+");
        Matcher match = pattern.matcher(srcStr);
        return match.replaceAll("");
    }

    private void loadContacts() {
        GroupApi.getFollowList(GroupApplication.getInstance().getAccountId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, final JSONObject result) {
                JSONArray array = result.optJSONArray("list");
                // A missing or empty "list" leaves both lists unchanged. Kept contacts go into
                // both lists, so search can find them.
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        CloudContact cloudContact = CloudContact.toCloudContact(obj);
                        if (cloudContact.getRelationFlag() == 4) {
                            displayContacts.add(cloudContact);
                            allContacts.add(cloudContact);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // Called on both success and failure.
                showLoadingView();

            }

            @Override
            public void onFailure(Object tag, String reason) {
                showLoadingView();
                showToast(reason);
            }
        });
    }


    private void createGroup() {

        // Sends the trimmed name and the joined ids. The other arguments are constants.
        GroupApi.createHome(groupName, "", "", 0, "", 0, 1, selectedIds, "", new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                // A null reply is treated as a failure and shown with a toast. The loading dialog
                // is dismissed in both cases.
                if (object != null) {
                    //发广播给我的圈子[群组]列表刷新
                    eventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
                    finish();
                } else {
                    LogToast.showToast(context, "");
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(Object tag, String reason) {
                dismissLoadingDialog();
                showToast(reason);
                Log.e("TAG", "reason" + reason);
            }
        });

    }


    /**
     * Extends BaseQuickAdapter without a type argument, so convert casts each item to
     * CloudContact.
     */
    public class MyAdapter extends BaseQuickAdapter {
        private Context context;

        public MyAdapter(Context context, List<CloudContact> list) {
            super(R.layout.item_village_invite, list);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            CloudContact contact = (CloudContact) item;
            bindItem(helper, contact);
        }

        protected void bindItem(BaseViewHolder helper, final CloudContact contact) {

            final LinearLayout llContainer = (LinearLayout) helper.getView(R.id.ll_ll);
            LinearLayout ll_type = (LinearLayout) helper.getView(R.id.ll_type);
            TextView tv_name = (TextView) helper.getView(R.id.tv_name);
            ImageView imageView = (ImageView) helper.getView(R.id.iv_img);
            final CheckBox cb_cb = (CheckBox) helper.getView(R.id.cb_cb);

            ll_type.setVisibility(View.GONE);

            ImageLoader.getInstance().display(context, imageView, contact.getLogo());
            tv_name.setText(contact.getName());
            // The state is set again from selectedContacts on each bind, because rows are reused
            // for other contacts.
            cb_cb.setSelected(selectedContacts.contains(contact));

            llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles membership, updates this row's checkbox and refreshes the count of
                    // selected people.
                    if (selectedContacts.contains(contact)) {
                        selectedContacts.remove(contact);
                        cb_cb.setSelected(false);
                    } else {
                        selectedContacts.add(contact);
                        cb_cb.setSelected(true);
                    }
                    personNumText.setText("" + selectedContacts.size() + "");
                }
            });
        }
    }

}
