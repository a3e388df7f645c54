/*
 * Creates a new photo-wall album from a name typed into a one-row settings list and sends it to
 * the server. initViews clears the store's group key and page cursor, which serve as the edit
 * buffer, and starts a blank album. The save button stays hidden and disabled while the name is
 * empty: the adapter's name callback toggles it, and the topbar's left click saves only when it is
 * enabled. On success the album gets its server id, is added to the store and made the selected
 * album, and an update-list intent is posted on the event bus. The screen then closes, opening
 * PhotosActivity first if ignoreAlbumPage is true.
 */
package com.valleren.zq.photoswall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.NoScrollListView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.model.FunItem;
import com.valleren.zq.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotosWallCreateNewActivity extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {
    protected NoScrollListView listView;
    protected PhotosWallSettingAdapter adapter;
    protected Topbar topbar;
    protected Button deleteButton;

    private PhotosWallAlbum album;
    protected ArrayList<FunItem> items = new ArrayList<FunItem>();

    protected String title = "新建相册";
    /**
     * Zero means no color has been captured yet; disableSave fills it at most once.
     */
    private int textColor = 0;
    /**
     * Defaults to true, so PhotosActivity opens after creation unless the caller passes false.
     */
    private boolean ignoreAlbumPage = true;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (items.get(position) != null) {
            items.get(position).getListener().onAction();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_photos_wall_album_edit_view;
    }

    @Override
    protected void initParams(Bundle bundle) {
        if (null != bundle) {
            // When a bundle is given but lacks the key, getBoolean returns false and the album
            // page is skipped; only a null bundle keeps the default true.
            ignoreAlbumPage = bundle.getBoolean("KEY_IS_IGNORE_GO_INTO_ALBUM_WHEN_CREATE_NEW_ALBUM");
        }
    }

    @Override
    protected void initViews(View view) {
        // Resets the buffer so a name left over from an earlier edit is not carried into the new
        // album; the store's room id is set from its update time.
        PhotosWallStore.getInstance().setGroupKey("");
        PhotosWallStore.getInstance().setPageCursor("");
        PhotosWallStore.getInstance().setRoomId(PhotosWallStore.getInstance().getUpdateTime());
        album = new PhotosWallAlbum();
        initTopbar();
        initViews();
        initList();
    }

    protected void initViews() {
        listView = (NoScrollListView) findView(R.id.album_edit_list);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        deleteButton = (Button) findView(R.id.album_edit_delete);
        // A new album has nothing to delete, so the delete button is taken out of the layout.
        deleteButton.setVisibility(View.GONE);
    }

    private void initList() {

        items = new ArrayList<FunItem>();
        FunItem i1 = new FunItem(true);
        items.add(i1);
        String name = "";
        FunItem i2 = new FunItem("名称", name, new FunItem.ActionListener() {

            @Override
            public void onAction() {

            }
        }, true);
        i2.setType(3);
        items.add(i2);
        FunItem i4 = new FunItem(true);
        items.add(i4);

        adapter = new PhotosWallSettingAdapter(this, items);
        adapter.setEditable(true);
        adapter.setOnNameChangedListener(new PhotosWallSettingAdapter.OnNameChangedListener() {
            @Override
            public void onNameChanged(String name) {
                // An empty name, including one emptied by deleting all the text, hides and
                // disables save; any non-empty text shows and enables it.
                if (TextUtils.isEmpty(name)) {
                    disableSave();
                } else {
                    enableSave();
                }
            }
        });
        // Save starts disabled because the name row starts empty.
        disableSave();
        listView.setAdapter(adapter);
    }

    protected void initTopbar() {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitle(title);
        topbar.setTexts(null, null, "保存");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                // The save button's enabled flag is the only guard, so a tap while the name is
                // empty does nothing.
                if (isSaveEnabled()) {
                    fillAlbum();
                    submitCreate();
                }
            }

            @Override
            public void onRight2Click(View v) {
            }

            @Override
            public void onRightClick(View v) {
                finish();
            }

        });
    }

    /**
     * Copies the buffered name and desc, the store's room id and the current account id onto the
     * album before it is sent.
     */
    protected void fillAlbum() {
        String name = PhotosWallStore.getInstance().getGroupKey();
        album.setName(name);

        String desc = PhotosWallStore.getInstance().getPageCursor();
        album.setDesc(desc);

        long rId = PhotosWallStore.getInstance().getRoomId();
        album.setRoomId(rId);

        album.setCreateId(BaseApplication.getInstance().getAccountId());
    }

    private void submitCreate() {
        showWaiting();
        PhotosWallApi.createAlbum(album, new HttpCallback() {

            @Override
            public void onFailure(Object tag, HTTPException httpe) {
                dismissLoadingDialogIfShown();
                showToast(getString(R.string.photos_wall_msg_creating_fail));
            }

            @Override
            public void onSuccess(Object tag, String s) {
                dismissLoadingDialogIfShown();
                try {
                    JSONObject topObj = new JSONObject(s);
                    boolean ok = topObj.optBoolean("ok");
                    String msg = topObj.optString("msg");
                    if (ok) {
                        // The new id comes from the reply's data object and is set before the
                        // album is added to the store, so the album stored and selected below
                        // carries its server id.
                        JSONObject data = topObj.optJSONObject("data");
                        int id = data.optInt("id");
                        album.setAlbumID(id);
                        PhotosWallStore.getInstance().addAlbum(album);

                        Intent updateIntent = new Intent("com.valleren.zq.photoswall.update.album.list");
                        eventBus.post(updateIntent);
                        saveAndFinish(album);
                    } else {
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("参数异常");
                }
            }
        });
    }

    private void saveAndFinish(PhotosWallAlbum album) {
        // Selecting the new album first means the store already points at it when PhotosActivity
        // is started.
        PhotosWallStore.getInstance().setSelectedAlbum(album);
        if (ignoreAlbumPage) {
            startActivity(new Intent(PhotosWallCreateNewActivity.this, PhotosActivity.class));
        }
        finish();

    }

    /**
     * 设置保存不可用
     */
    private void disableSave() {
        // Takes the layout at index 4 and the button held in its tag's TopbarHolder.
        View layout = topbar.hideLayoutText(4);
        Topbar.TopbarHolder holder = (Topbar.TopbarHolder) layout.getTag();
        // Captures the button's color the first time it is not 0x33000000, and only while
        // textColor is still zero; later calls leave it unchanged.
        if (textColor == 0 && holder.button.getCurrentTextColor() != 0x33000000) {
            textColor = holder.button.getCurrentTextColor();
        }
        holder.button.setEnabled(false);
        holder.button.setVisibility(View.GONE);

    }

    private void enableSave() {
        View layout = topbar.hideLayoutText(4);
        Topbar.TopbarHolder holder = (Topbar.TopbarHolder) layout.getTag();
        // isSaveEnabled checks this enabled flag, so it is set together with making the button
        // visible.
        holder.button.setEnabled(true);
        holder.button.setVisibility(View.VISIBLE);
    }

    private boolean isSaveEnabled() {
        // Before initTopbar has run, saving counts as disabled.
        if (topbar == null) {
            return false;
        } else {
            // Reads the enabled flag that disableSave and enableSave set, which keeps visibility
            // and saveability in step.
            View layout = topbar.getSideLayout(4);
            Topbar.TopbarHolder holder = (Topbar.TopbarHolder) layout.getTag();
            return holder.button.isEnabled();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without a result and returns true, so the default back handling does not
        // also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
