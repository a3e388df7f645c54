/*
 * Builds and runs a settings list for one contact: remark, recommend to a friend, star contact,
 * blacklist and report. initParams resolves the static contactAccountId, initViews takes the
 * contact from the local cache or fetches it, and buildItems turns the contact into list items.
 * The activity itself is the HTTP callback for every request, so onSuccess dispatches on the
 * request tag and, where state changed, updates contact, saves it locally and rebuilds the list.
 * The event bus is registered in initWidgetsAfter and released in onRelease.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.valleren.core.filter.AbsFilter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ProgressDialog2;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ContactHelper;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSetItemAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupSetItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 朋友设置列表,
 * 包含： 设置备注名、朋友推荐给好友、常联系人星标设置、加入黑名单
 */
public class GroupFriendSetting extends AbsBaseFragmentActivity implements OnItemClickListener, HttpCallback {
    // 当前的contactInfo
    protected static long contactAccountId;
    protected CloudContact contact;
    private ListView listView;
    /**
     * Recreated by every buildItems call; onItemClick indexes it by list position.
     */
    private ArrayList<GroupSetItem> items;
    private ArrayList<CloudContact> selectedFriends;
    private GroupSetItemAdapter settingAdapter;
    /**
     * Kept as fields so that their click listeners can flip their own checked state.
     */
    private GroupSetItem oftenItem;
    private GroupSetItem blackItem;
    private ProgressDialog2 loadingDialog2;
    /**
     * The remark sent in the latest setRemark request; it is applied to contact only when the
     * server's reply succeeds.
     */
    private String remark;
    private long currentUserId;
    private GroupSetItem currentItem = null;

    /**
     * The order is: spacer and remark; then, only for contact types other than 0 and 1, spacer,
     * recommend, spacer and star; then spacer, blacklist, report and a closing spacer. Checked
     * states are read from contact.isOften and contact.isBlack, so a rebuild undoes any toggle the
     * server did not confirm. A new adapter is set each time.
     */
    private void buildItems() {
        items = new ArrayList<GroupSetItem>();
        ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
        contacts.add(contact);
        // space
        currentItem = new GroupSetItem(true);
        items.add(currentItem);
        // name remark 备注
        currentItem = new GroupSetItem(getString(R.string.text_remark), new GroupSetItem.Listener() {
            @Override
            public void onClick() {
                ActivityNavigator.startEditActivity(GroupFriendSetting.this, 9,
                        1, 10, "请输入备注", "备注", contact.getRemark());
            }
        });
        currentItem.setName(StringUtil.isEmpty(contact.getRemark()) ? "" : contact.getRemark());
        currentItem.setType(2);
        currentItem.setShowDivide(true);
        items.add(currentItem);

        if (contact.getContactType() != 0
                && contact.getContactType() != 1) {

            // space
            currentItem = new GroupSetItem(true);
            items.add(currentItem);

            // 推荐给好友
            currentItem = new GroupSetItem(getString(R.string.text_recommend_to_friend), new GroupSetItem.Listener() {
                @Override
                public void onClick() {
                    MyFilter filter = new MyFilter();
                    ActivityNavigator.startSelectContacts(GroupFriendSetting.this,
                            1, filter, 1);
                }
            });
            currentItem.setShowDivide(true);
            currentItem.setType(2);
            items.add(currentItem);

            // space
            currentItem = new GroupSetItem(true);
            items.add(currentItem);

            // 常用联系人
            oftenItem = new GroupSetItem(getString(R.string.text_set_star_friend), new GroupSetItem.Listener() {
                @Override
                public void onClick() {
                    // The checkbox flips before the request is sent; if the request fails,
                    // onFailure or the not-ok branch of onSuccess rebuilds the list from contact
                    // and the old state comes back.
                    oftenItem.setChecked(!oftenItem.isChecked());
                    setOftenContact(oftenItem.isChecked());
                    settingAdapter.notifyDataSetChanged();
                }
            });
            oftenItem.setType(1);
            oftenItem.setChecked(contact.isOften());
            oftenItem.setShowDivide(true);
            items.add(oftenItem);
        }

        // space
        currentItem = new GroupSetItem(true);
        items.add(currentItem);

        // 黑名单
        blackItem = new GroupSetItem(getString(R.string.text_add_to_black), new GroupSetItem.Listener() {
            @Override
            public void onClick() {
                blackItem.setChecked(!blackItem.isChecked());
                setBlacklisted(blackItem.isChecked());
                settingAdapter.notifyDataSetChanged();
            }
        });
        blackItem.setType(1);
        blackItem.setChecked(contact.isBlack());
        items.add(blackItem);
        // 举报
        currentItem = new GroupSetItem(getString(R.string.text_report), new GroupSetItem.Listener() {
            @Override
            public void onClick() {
                ActivityNavigator.startReport(GroupFriendSetting.this, contactAccountId, contactAccountId,
                        3);
            }
        });
        currentItem.setType(2);
        currentItem.setShowDivide(true);
        items.add(currentItem);
        // space
        currentItem = new GroupSetItem(true);
        items.add(currentItem);

        settingAdapter = new GroupSetItemAdapter(this, items);
        listView.setAdapter(settingAdapter);
    }

    /**
     * The reply arrives in this activity's onSuccess with the getMobilePerson tag, which sets
     * contact and builds the list.
     */
    private void fetchContact(boolean renew) {
        hideLoadingView();
        GroupApi.getMobilePerson(0, contactAccountId, this);
    }

    @Override
    protected void initParams(Bundle parms) {
        // The intent is read only when the bundle is non-null; otherwise the static
        // contactAccountId keeps whatever value it already held.
        if (null != parms) {
            contact = (CloudContact) getIntent().getSerializableExtra("contact");
            if (contact == null) {
                contactAccountId = getIntent().getLongExtra("accountId", 0);
            } else {
                contactAccountId = contact.getAccountId();
            }
            // A non-positive id closes the screen, and the return also skips reading
            // currentUserId.
            if (contactAccountId <= 0) {
                LogToast.showToast(context, "无效的联系人");
                finish();
                return;
            }
        }
        currentUserId = BaseApplication.getInstance().getAccountId();
    }

    @Override
    protected void initViews(View view) {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitleWithAction("好友设置", 0, null);
        listView = (ListView) view.findViewById(R.id.set_list);
        listView.setOnItemClickListener(this);
        // The local cache is tried first. buildItems needs a non-null contact, so on a cache
        // miss the list is built only once getMobilePerson succeeds.
        contact = ContactHelper.findContact(this, contactAccountId);
        if (contact == null) {
            fetchContact(true);
        } else {
            buildItems();
        }
    }

    @Override
    public void onFailure(Object tag, HTTPException e) {
        showLoadingView();
        // When contact is known, the rebuild resets any toggle that was flipped before the failed
        // request.
        if (contact != null) {
            buildItems();
        }
        showToast(getString(R.string.net_error));
    }

    @Override
    public void onSuccess(Object tag, String json) {
        showLoadingView();
        try {
            JSONObject root = new JSONObject(json);
            String errmsg = root.optString("msg");
            boolean ok = root.optBoolean("ok");
            int status = root.optInt("code");
            // Success is decided only by the envelope's ok flag; a not-ok reply shows a toast and
            // rebuilds the list from contact.
            if (ok) {
                if (tag.equals("getMobilePerson")) {
                    // The profile itself is under data.
                    contact = CloudContact.toCloudContact(root.optJSONObject("data"));
                    buildItems();
                } else if (tag.equals("setRemark")) {// 更改备注提醒
                    // Event 101 carries the new remark to other bus listeners; then the local
                    // contact is updated, the list rebuilt and the contact saved.
                    VariantHolder holder = new VariantHolder(101);
                    holder.setObject(remark);
                    mEventBus.post(holder);
                    if (contact != null) {
                        contact.setRemark(remark);
                        buildItems();
						ContactHelper.saveContact(this, 0L, contact); // 保存联系人
					}
				} else {
					applyFlagState(tag, ok);
				}
			} else {
				showToast("操作失败");
				if (contact != null) {
					buildItems();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the request tag to a change on contact: the star add and delete set often to ok and
	 * !ok, a blacklist add sets flag -3 and a removal sets 0. An unrecognised tag changes nothing
	 * but still saves and rebuilds. onSuccess calls this only with ok true.
	 */
	public void applyFlagState(Object tag, boolean ok) {
		if (contact != null) {
			if (tag.equals("addOftenContact")) { // 添加常用联系人
				contact.setIsOften(ok);
			} else if (tag.equals("deleteOftenContact")) { // 删除常用联系人
				contact.setIsOften(!ok);
			} else if (tag.equals("addBlackUser")) { // 加入黑名单
				contact.setBlackFlag(-3);
			} else if (tag.equals("removeBlackUser")) { // 把用户移出黑名单
				contact.setBlackFlag(0);
			}
			ContactHelper.saveContact(this, 0L, contact); // 保存联系人
			buildItems();
		}
	}

    /**
     * Only sends the request; applyFlagState changes contact later, once the server confirms.
     */
    public void setBlacklisted(boolean blacklisted) {
        if (contact != null) {
            hideLoadingView();
            if (blacklisted) {
                GroupApi.addBlackUser(contact.getAccountId(), this);
            } else {
                GroupApi.removeBlackUser(contact.getAccountId(), this);
            }
        }
    }

    public void setOftenContact(boolean often) {
        if (contact != null) {
            hideLoadingView();
            if (often) {
                GroupApi.addOftenContact(contact.getAccountId(), this);
            } else {
                GroupApi.deleteOftenContact(contact.getAccountId(), this);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_friend_set;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1: {
                // Request 1 matches the contact picker started by the recommend item; only the
                // first selected friend receives this contact's card.
                selectedFriends = (ArrayList<CloudContact>) data
                        .getSerializableExtra("selected_friend");
                if (selectedFriends != null) {
                    if (selectedFriends.size() > 0) {
                        ImMessageManager.sendContactCard(this, contact, selectedFriends.get(0).getAccountId());
                    }
                }
            }
            break;
            case 9: {
                // Stored so that onSuccess can apply it when the setRemark reply arrives.
                remark = data.getStringExtra("return_value");
                GroupApi.setRemark(contact.getAccountId(), remark, this);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        loadingDialog2 = null;
        // Posts a typed event on the bus as the screen is destroyed.
        mEventBus.post(new TypedValue2(3000003));
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (null != intent) {
            String action = intent.getAction();
            if ("com.valleren.action.update.my.profile".equals(action)) {
                if (null != settingAdapter) {
                    settingAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes items directly, spacer rows included.
        GroupSetItem item = items.get(position);
        item.getListener().onClick();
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
        // Paired with the unregister in onRelease.
        mEventBus.register(this);
    }

    @Override
    public void onRelease() {
        mEventBus.unregister(this);
    }

    /**
     * The contact picker uses this to hide the contact being configured; it reads the static
     * contactAccountId, so it matches the id most recently set by any instance.
     */
    static class MyFilter extends AbsFilter<CloudContact> {
        @Override
        public boolean needRemove(CloudContact item) {
            return item.getAccountId() == contactAccountId;
        }

    }
}
