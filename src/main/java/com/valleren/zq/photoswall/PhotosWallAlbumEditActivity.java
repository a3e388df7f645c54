/*
 * Lets the user rename or delete the album currently selected in PhotosWallStore, and reports the
 * outcome to the calling screen. initParams loads the selected album and copies its name and desc
 * into the store's group key and page cursor, which act as the edit buffer that saving later reads
 * back. On save, backupAlbum keeps the old values and copies the buffer onto the album,
 * submitUpdate sends it, and a transport failure rolls the album back. Delete goes through a
 * confirmation dialog before the API call, and each path that closes the screen goes through
 * finishWithResult.
 */
package com.valleren.zq.photoswall;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.NoScrollListView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.model.FunItem;
import com.valleren.zq.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class PhotosWallAlbumEditActivity extends AbsBaseFragmentActivity implements
        AdapterView.OnItemClickListener {
    protected NoScrollListView listView;
    protected PhotosWallSettingAdapter adapter;
    protected Topbar topbar;
    protected Button deleteButton;

    protected PhotosWallAlbum album;
    /**
     * Rows shown in the list and indexed by position in onItemClick; initList replaces this list
     * with a new one before the adapter is built.
     */
    protected ArrayList<FunItem> items = new ArrayList<FunItem>();

    protected String title = "编辑相册";
    /**
     * Pre-save copy of name and desc, set by backupAlbum; it is null until the first save, and in
     * that case restoreAlbum does nothing.
     */
    protected PhotosWallAlbum editedAlbum;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs the action of the tapped row; the name row's action is empty, so tapping it here
        // changes nothing.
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
        // An album must already be selected in the store before this screen opens; with none, the
        // screen fails at start.
        album = PhotosWallStore.getInstance().getSelectedAlbum();
        if (album == null) {
            throw new RuntimeException("Incoming HOME_CARD is null...");
        }

        // Seeds the edit buffer with the current values, so saving without changes sends the same
        // name and desc back.
        PhotosWallStore.getInstance().setGroupKey(album.getName());
        PhotosWallStore.getInstance().setPageCursor(album.getDesc());

    }

    @Override
    protected void initViews(View view) {
        // initViews must run before initList, because initList sets the adapter on the listView
        // that initViews looks up.
        initTopbar();
        initViews();
        initList();
    }

    protected void initViews() {
        listView = (NoScrollListView) findView(R.id.album_edit_list);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        deleteButton = (Button) findView(R.id.album_edit_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    private void initList() {

        items = new ArrayList<FunItem>();
        FunItem i1 = new FunItem(true);
        items.add(i1);
        String name = "";
        if (album != null) {
            name = album.getName();
        }
        FunItem i2 = new FunItem("名称", name, new FunItem.ActionListener() {

            @Override
            public void onAction() {

            }
        }, true);
        // The name row is marked with type 3 and starts with the album's current name.
        i2.setType(3);
        items.add(i2);
        FunItem i4 = new FunItem(true);
        items.add(i4);

        adapter = new PhotosWallSettingAdapter(this, items);
        adapter.setEditable(true);
        listView.setAdapter(adapter);
    }

    protected void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitleFlagsAndRight(title, true, false, true, false);
        topbar.setTexts(null, null, "保存");
        // The left button is the one that saves: it copies the buffer onto the album before
        // sending it, while the right button leaves without setting a result.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                backupAlbum();
                submitUpdate();
            }

            @Override
            public void onRight2Click(View v) {
            }

            @Override
            public void onRightClick(View v) {
                finishWithResult(1, -1);
            }

        });
    }

    /**
     * Flag 1 closes without a result. Any other flag sets RESULT_OK with Key_return_flag, and flag
     * 2 also removes the selected album from the store first. For example, a successful delete
     * calls it with (2, -1): the album is removed, the result carries flag 2, and no
     * KEY_CREATE_ALBUM_ID is added because the id is negative.
     */
    protected void finishWithResult(int returnFlag, int albumId) {
        if (returnFlag == 1) {
            finish();
        } else {
            if (returnFlag == 2) {
                PhotosWallStore.getInstance().removeSelectedAlbum(this);
            }
            Intent intent = new Intent();
            intent.putExtra("Key_return_flag", returnFlag);
            if (albumId >= 0) {
                intent.putExtra("KEY_CREATE_ALBUM_ID", albumId);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void submitUpdate() {
        showLoadingDialog(getString(R.string.photos_wall_msg_dealing));
        // Sends the album as already changed by backupAlbum. Only onFailure restores the old
        // values; a reply with ok false, or one that cannot be parsed, keeps the new name and desc
        // on the album and leaves the screen open.
        PhotosWallApi.updateAlbum(album, new HttpCallback() {

            @Override
            public void onFailure(Object tag, HTTPException httpe) {
                dismissLoadingDialogIfShown();
                restoreAlbum();
                showToast(getString(R.string.photos_wall_msg_dealing_error));
            }

            @Override
            public void onSuccess(Object tag, String s) {
                dismissLoadingDialogIfShown();
                try {
                    JSONObject topObj = new JSONObject(s);
                    boolean ok = topObj.optBoolean("ok");
                    String msg = topObj.optString("msg");
                    if (ok) {
                        // Flag 0 sets RESULT_OK with Key_return_flag 0 and closes the screen.
                        finishWithResult(0, -1);
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast(getString(R.string.photos_wall_msg_dealing_error));
                }
            }
        });
    }

    private void confirmDelete() {
        // 弹出提示
        LXDialog_Deprecated dialog = new LXDialog_Deprecated(this, null, "确认删除该相册？");
        dialog.setListener(new LXDialog_Deprecated.DialogListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // Nothing is sent unless the user confirms; onCancel does nothing here.
                deleteAlbum();
            }
        });
        dialog.show();
    }

    private void deleteAlbum() {
        showLoadingDialog(getString(R.string.photos_wall_msg_dealing));
        // Unlike update, nothing on the album changed before this call, so a failure only shows a
        // toast.
        PhotosWallApi.deleteAlbum(album, new HttpCallback() {

            @Override
            public void onFailure(Object tag, HTTPException httpe) {
                dismissLoadingDialogIfShown();
                showToast(getString(R.string.photos_wall_msg_dealing_error));
            }

            @Override
            public void onSuccess(Object tag, String s) {
                dismissLoadingDialogIfShown();
                try {
                    JSONObject top = new JSONObject(s);
                    boolean ok = top.optBoolean("ok");
                    String msg = top.optString("msg");
                    if (ok) {
                        finishWithResult(2, -1);
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast(getString(R.string.photos_wall_msg_dealing_error));
                }
            }
        });
    }

    protected void backupAlbum() {
        // The backup must be taken before the fields are overwritten below; otherwise restoreAlbum
        // would put back the edited values instead of the originals.
        editedAlbum = new PhotosWallAlbum();
        editedAlbum.setName(album.getName());
        editedAlbum.setDesc(album.getDesc());

        String name = PhotosWallStore.getInstance().getGroupKey();
        album.setName(name);

        String desc = PhotosWallStore.getInstance().getPageCursor();
        album.setDesc(desc);
    }

    protected void restoreAlbum() {
        // Puts back the name and desc captured by the last backupAlbum.
        if (editedAlbum != null) {
            album.setName(editedAlbum.getName());
            album.setDesc(editedAlbum.getDesc());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes through finishWithResult(1, -1), so no result is set, and returning true
        // keeps the key from reaching the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(1, -1);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
