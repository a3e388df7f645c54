/*
 * Lets the user pick contacts to invite, tag each one with one of two options, and hand the picks
 * back to the caller. initData reads the starting selection from the "list" intent extra and sets
 * up the top bar and the list. loadContacts then fetches the follow list and keeps only contacts
 * with relation flag 4 that are not the current account, putting them in both allContacts and
 * displayList. The search box refills displayList from allContacts by name, MyAdapter's two
 * toggles edit selectedContacts, and showSelected redraws the avatar strip and count after each
 * change. The top bar's left callback returns selectedContacts as the "list" extra with RESULT_OK.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupVillageInviteAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private RelativeLayout noPersonLayout;
    private LinearLayout havePersonLayout;
    private TextView noPersonText;
    private LinearLayout personLayout;
    private TextView personNumText;
    private EditText searchEdit;
    private SpringView refreshLayout;
    private RecyclerView recyclerView;
    private TextView tipText;
    private MyAdapter adapter;
    /**
     * The adapter is bound to this very list, so it is only cleared and refilled in place, never
     * replaced; allContacts keeps the full loaded result as the source for searching.
     */
    private ArrayList<CloudContact> displayList = new ArrayList<>();
    private ArrayList<CloudContact> allContacts = new ArrayList<>();
    /**
     * Replaced in initData by the caller's "list" extra, so entries passed in stay selected; they
     * are matched to loaded contacts only by id, never by object identity.
     */
    private ArrayList<CloudContact> selectedContacts = new ArrayList<>();

    /**
     * Linear search of selectedContacts, not the loaded lists; returns null when no entry has the
     * id, which the toggles use to choose between adding a new entry and updating the title of an
     * existing one.
     */
    private CloudContact findContactById(long id) {
        CloudContact find = null;
        for (CloudContact contact : selectedContacts) {
            if (contact.getId() == id) {
                find = contact;
                break;
            }
        }
        return find;
    }

    /**
     * Binds one row per contact with two mutually exclusive toggles, qd (title "1") and qm (title
     * "2"); a contact is either absent from selectedContacts or present with exactly one of these
     * titles.
     */
    public class MyAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

        private Context context;

        public MyAdapter(Context context, List<CloudContact> data) {
            super(R.layout.item_village_invite, data);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, final CloudContact contact) {
            TextView nameText = (TextView) baseViewHolder.getView(R.id.tv_name);
            CircularImage logoImg = (CircularImage) baseViewHolder.getView(R.id.iv_img);
            final TextView qdText = (TextView) baseViewHolder.getView(R.id.tv_qd);
            final TextView qmText = (TextView) baseViewHolder.getView(R.id.tv_qm);

            ImageLoader.getInstance().display(context, logoImg, contact.getLogo());
            nameText.setText(contact.getName());

            // Both toggles are reset first because a recycled row still shows the selection state
            // of the contact it displayed before.
            qdText.setSelected(false);
            qmText.setSelected(false);
            // A selected contact's title "1" marks the qd option, any other title the qm option
            for(CloudContact c:selectedContacts){
                if(c.getId()==contact.getId()){
                    String title = c.getTitle();
                    if(title.equals("1")){
                        qdText.setSelected(true);
                    }else{
                        qmText.setSelected(true);
                    }
                }
            }
            qdText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing qm first keeps the toggles exclusive. For example, a contact
                    // already selected with title "2" who taps qd: qm is cleared, qd was not
                    // selected, so the title becomes "1" and the existing entry is updated instead
                    // of being added a second time.
                    qmText.setSelected(false);
                    if(qdText.isSelected()){
                        qdText.setSelected(false);
                        // Removes the entry with the same id, which may be a different object from
                        // this row's contact when it came from the intent extra.
                        selectedContacts.remove(findContactById(contact.getId()));
                    }else{
                        qdText.setSelected(true);
                        // Sets the title on the row's contact; when the selected entry is another
                        // object with the same id, the else branch below updates its title
                        // separately.
                        contact.setTitle("1");
                        CloudContact selected = findContactById(contact.getId());
                        if(selected==null){
                            selectedContacts.add(contact);
                        }else{
                            selected.setTitle("1");
                        }
                    }
                    // Redrawn after every tap so the count and avatars always match
                    // selectedContacts.
                    showSelected(selectedContacts);
                }
            });

            qmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qdText.setSelected(false);
                    if (qmText.isSelected()) {
                        qmText.setSelected(false);
                        selectedContacts.remove(findContactById(contact.getId()));
                    } else {
                        qmText.setSelected(true);
                        contact.setTitle("2");
                        CloudContact selected = findContactById(contact.getId());
                        if(selected==null){
                            selectedContacts.add(contact);
                        }else{
                            selected.setTitle("2");
                        }
                    }
                    showSelected(selectedContacts);
                }
            });
        }
    }

    /**
     * Side length in pixels of each square avatar in the strip; set in initData before any toggle
     * tap or load callback can call showSelected.
     */
    private int itemWidth = 0;

    /**
     * Rebuilds the strip from scratch: it sets the count label to the list size and adds one
     * CircleImg per entry, each itemWidth square with a 10 px right margin. An empty list hides
     * the strip and shows the no-person text instead.
     */
    private void showSelected(List<CloudContact> data){
        if (data.size() > 0) {
            noPersonText.setVisibility(View.GONE);
            havePersonLayout.setVisibility(View.VISIBLE);

            personNumText.setText("邀请（" + data.size() + "）");
            // Old avatars are removed before new ones are added, so repeated calls do not pile up
            // views.
            personLayout.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            for (int i = 0; i < data.size(); i++) {
                CircleImg img = new CircleImg(context);
                params.setMargins(0, 0, 10, 0);
                img.setLayoutParams(params);
                ImageLoader.getInstance().display(context, img, data.get(i).getLogo());
                personLayout.addView(img);
            }
        } else {
            noPersonText.setVisibility(View.VISIBLE);
            havePersonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(View rootView) {
        findViews();
        initData();
    }

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        noPersonLayout = (RelativeLayout) findView(R.id.rl_no_person);
        havePersonLayout = (LinearLayout) findView(R.id.ll_have_person);
        noPersonText = (TextView) findView(R.id.tv_no_person);
        personLayout = (LinearLayout) findView(R.id.ll_person);
        personNumText = (TextView) findView(R.id.tv_person_num);
        searchEdit = (EditText) findView(R.id.et_search);
        refreshLayout = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
        tipText = (TextView) findView(R.id.tv_tip);
    }

    private void initData() {
        // Must run before any row binds, because convert and findContactById read
        // selectedContacts.
        selectedContacts = (ArrayList<CloudContact>) getIntent().getSerializableExtra("list");

        topbar.setTitle("邀请");
        topbar.setSectionsVisible(true,true,true);
        topbar.setTexts("","","完成");
        // The left callback turns away an empty selection with a toast and otherwise returns the
        // selection; the right callback closes the screen without setting a result.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                if(selectedContacts.size()==0){
                    showToast("请选择邀请的人");
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("list",selectedContacts);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onRight2Click(View v) {

            }
        });

        // Screen width minus 100 dp and 40 px, split among five avatars. Example: a 1080 px wide
        // screen at density 3 (100 dp = 300 px) gives (1080 - 300 - 40) / 5 = 148 px per avatar.
        itemWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 100.0F) - 40) / 5;

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MyAdapter(context, displayList);
        recyclerView.setAdapter(adapter);

        loadContacts();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Plain case-sensitive substring match on the name; empty text restores the whole
                // list. Example: "Li" keeps "Lina" but not "lily".
                String searchName = s.toString();
                displayList.clear();
                if (StringUtil.isNotEmpty(searchName)) {
                    for (CloudContact contact : allContacts) {
                        String name = contact.getName();
                        if (name.contains(searchName)) {
                            displayList.add(contact);
                        }
                    }
                } else {
                    displayList.addAll(allContacts);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadContacts() {
        // Reads the contacts from the "list" array of the response, one JSON object per contact.
        GroupApi.getFollowList(GroupApplication.getInstance().getAccountId(), new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                JSONArray array = data.optJSONArray("list");
                // A non-empty array shows the contact section first; it is hidden again below if
                // the filter keeps nobody.
                if (array != null && array.length() > 0) {
                    tipText.setVisibility(View.GONE);
                    noPersonLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        CloudContact contact = CloudContact.toCloudContact(object);
                        // Keeps only relation flag 4 and skips the logged-in account, so the user
                        // never appears as an invitee.
                        if (contact.getRelationFlag() == 4 && contact.getAccountId() != GroupApplication.getInstance().getAccountId()) {
                            // Added to both lists: displayList for what is shown now, allContacts
                            // as the source the search filters from.
                            displayList.add(contact);
                            allContacts.add(contact);
                        }
                    }
                    if (displayList.size() == 0) {
                        noPersonLayout.setVisibility(View.GONE);
                        tipText.setVisibility(View.VISIBLE);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // The avatar strip for preselected contacts is drawn only here, on a non-empty
                    // response.
                    if (selectedContacts.size() > 0) {
                        showSelected(selectedContacts);
                    }
                } else {
                    noPersonLayout.setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                }
                // showLoadingView is called on both the success and the failure path once the
                // request returns.
                showLoadingView();
            }

            @Override
            public void onFailure(Object tag, String error) {
                showLoadingView();
                showToast(error);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_village_invite;
    }
}
