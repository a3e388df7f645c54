/*
 * Edits the guest introduction of one virtual home member and saves it on the server before
 * returning. The member arrives as the "homeMember" extra and fills the name, avatar and
 * introduction views. Tapping the topbar's left action sends the trimmed text through
 * HomeApi.setGuestInfo. Only on success is the updated member passed back as the result; on
 * failure the screen stays open with the server message.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.VirtualHomeMember;

import org.json.JSONObject;

public class EditManagerAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private TextView tvName;
    private ImageView ivHead;
    private EditText etIntroduce;

    private long memberId;
    private VirtualHomeMember homeMember;
    private String introduce;

    private void findViews() {
        topbar = findView(R.id.topbar);
        tvName = findView(R.id.tv_name);
        ivHead = findView(R.id.iv_head);
        etIntroduce = findView(R.id.et_introduce);
    }

    private void initData() {
        memberId = getIntent().getLongExtra("id", -1);
        // Must be non-null, because initData reads from it right after without a check.
        homeMember = (VirtualHomeMember) getIntent().getSerializableExtra("homeMember");
        topbar.setSectionsVisible(true, false, true);
        topbar.setRightText("完成", 4);
        topbar.setTitle("编辑资料");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                // The field is set before submitIntroduce runs, so the callback can read the same
                // text from EditManagerAct.this.introduce.
                introduce = etIntroduce.getText().toString().trim();
                submitIntroduce(introduce);
            }

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onRight2Click(View v) {
            }
        });
        tvName.setText(homeMember.getName());
        etIntroduce.setText(homeMember.getGuestInfo());
        ImageLoader.getInstance().display(this, ivHead, homeMember.getLogo());
    }

    /**
     * A waiting dialog is shown here and dismissed in both callbacks.
     */
    private void submitIntroduce(final String introduce) {
        showWaiting();
        HomeApi.setGuestInfo(homeMember.getHomeId(), homeMember.getAid(), introduce, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                // Updates the in-memory member so the returned "homeMember" already carries the
                // new text, with the plain text also sent as "introduce".
                homeMember.setGuestInfo(EditManagerAct.this.introduce);
                Intent data = new Intent();
                data.putExtra("homeMember", homeMember);
                data.putExtra("introduce", EditManagerAct.this.introduce);
                setResult(RESULT_OK, data);
                dismissLoadingDialog();
                finish();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                // The typed text stays in the EditText, so the user can retry with the same input.
                EditManagerAct.this.introduce = "";
                showToast(msg);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void initViews(View v) {
        findViews();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_edit_manager;
    }
}
