/*
 * Collects optional proof images for a complaint and submits it. Launch extras supply the
 * complaint type, source, target id and extend id. The user picks images through a list dialog
 * that either takes a photo or opens a picture selector, and the selector's result arrives in
 * onActivityResult. Submitting first uploads any local files and builds a comma-separated
 * imagePaths string from the remote paths and the uploaded URLs. A Handler message then calls
 * GroupApi.createComplaint with this activity as the HTTP callback. A successful reply tagged
 * "sendReport" swaps the form for the success layout and moves pageState from 4 to 5, which
 * changes what the top bar buttons do.
 */
package com.valleren.zq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.upload.MediaUploader;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.util.ZqSingletonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:群举报页面
 */
public class GroupReportProofAct extends AbsBaseFragmentActivity implements HttpCallback {

    private Topbar topBar;

    // 举报类型
    private int complaintType = 0;
    // 举报来源
    private int complaintFrom = 0;
    // 目标ID
    private long targetId = 0;
    // 扩展ID
    private long extendId = 0;
    RelativeLayout rlReportSuccess, rlImg;
    TextView tvLabel, tvImgCount;
    ZqSingletonUtil photoPicker;
    /**
     * msgDone and msgFail are the message codes that handler acts on. requestImages is the request
     * code given to the picture selector and matched again in onActivityResult.
     */
    private final int msgDone = 1;
    private final int msgFail = 2;
    private final int requestImages = 3;
    /**
     * This list is replaced, not filled, by the list returned from the picture selector. A
     * non-empty list makes submitReport upload the images before it submits.
     */
    private List<ImageBean> selectedImages = new ArrayList<ImageBean>();
    /**
     * Holds the comma-separated image paths sent with the complaint. collectLocalPaths appends the
     * remote paths and joinUploadedPaths appends the uploaded URLs.
     */
    private String imagePaths = "";
    /**
     * Starts at 4 while the form is shown and becomes 5 after a successful submit. Both top bar
     * listeners branch on this value.
     */
    private int pageState = 4;

    @Override
    protected void initParams(Bundle params) {
        // 获取前一个页面传递过来的数据
        super.initParams(params);
        // Each extra falls back to 0 when the caller did not put it.
        complaintType = getIntent().getIntExtra("complaintType", 0);
        complaintFrom = getIntent().getIntExtra("complaintFrom", 0);
        targetId = getIntent().getLongExtra("targetId", 0);
        extendId = getIntent().getLongExtra("extendId", 0);
    }

    @Override
    protected void initViews(View view) {
        initTopBar();
        photoPicker = ZqSingletonUtil.getSharedInstance();
        tvLabel = (TextView) findView(R.id.tv_label);
        tvImgCount = (TextView) findView(R.id.tv_img_count);
        rlImg = (RelativeLayout) findView(R.id.rl_img);
        rlReportSuccess = (RelativeLayout) findView(R.id.rl_report_success);
        tvImgCount.setText("");
        rlImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageChooser();
            }
        });

    }

    private void initTopBar() {
        topBar = (Topbar) findView(R.id.topbar);
        topBar.setTitle("");
        topBar.setTexts("", "", "");
        // TopBar的监听
        topBar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                // While pageState is 4 the left button submits the report. Once pageState is 5 it
                // closes the page.
                if (pageState == 4) {
                    submitReport();
                } else {
                    finish();
                }
            }

            @Override
            public void onRightClick(View v) {
                // The right button closes the page only while the form is shown; after a
                // successful submit it does nothing.
                if (pageState == 4) {
                    finish();
                }
            }


            @Override
            public void onRight2Click(View v) {
            }
        });
    }


    /**
     * 收集需要上传的本地图片路径，已是网络地址的图片直接拼接到 imagePaths
     *
     * @return 需要上传的本地图片路径
     */
      private ArrayList<String> collectLocalPaths(List<ImageBean> beans) {
        // Local files are returned for upload, and every other path is appended to imagePaths
        // straight away. The comma is left off only when the bean is the last in the list. For
        // beans [remote r1, local l1, remote r2], imagePaths gains "r1,r2" and the method returns
        // [l1].
        ArrayList<String> localPaths = new ArrayList<String>();
           for (int i = 0; i < beans.size(); i++) {
            ImageBean imageBean = beans.get(i);
            if (ImageUrls.isLocalFile(imageBean.getPath())) {
                localPaths.add(imageBean.getPath());
            } else {
                if (i == beans.size() - 1) {
                    imagePaths += imageBean.getPath();
                } else {
                    imagePaths += imageBean.getPath() + ",";
                }
            }
        }
        return localPaths;
    }

    /**
     * 上传完毕后，将文件路径加入到待发送消息内，uploadImages 方法的辅助方法
     *
     * @param paths
     */
    private void joinUploadedPaths(final ArrayList<String> paths) {
        // The join runs on the UI thread. The URLs are appended comma-separated after any remote
        // paths already collected, backslashes are stripped from the whole string, and msgDone
        // then triggers the submit. With imagePaths "r1," and URLs [u1, u2], the result is
        // "r1,u1,u2".
        activity.runOnUiThread(new Runnable() {
            public void run() {
                for (int i = 0; i < paths.size(); i++) {
                    if (i == paths.size() - 1) {
                        imagePaths += paths.get(i);
                    } else {
                        imagePaths += paths.get(i) + ",";
                    }
                }
                imagePaths = imagePaths.replace("\\", "");
                handler.sendEmptyMessage(msgDone);
            }
        });
    }

    /**
     * 显示图片选择器
     */
    private void showImageChooser() {
        // Item 0 takes a photo through the shared ZqSingletonUtil instance. Item 1 opens the
        // picture selector with requestImages, so the chosen list returns to onActivityResult. Any
        // other index does nothing.
        String[] strings = getResources().getStringArray(R.array.image_select);
        final ListDialog moreDialog = new ListDialog(activity, strings);
        moreDialog.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, int which) {
                switch (which) {
                    case 0:
                        ZqSingletonUtil.getSharedInstance().takePhoto(GroupReportProofAct.this);
                        break;
                    case 1:
                        ActivityNavigator.startPicSelect(GroupReportProofAct.this, requestImages);
                        break;
                }
            }
        });
        moreDialog.show();
    }

    /**
     * 上传图片
     *
     * @param beans
     */
    private void uploadImages(List<ImageBean> beans) {
        // 收集需要上传的本地文件路径
        ArrayList<String> localPaths = collectLocalPaths(beans);
        // A failed upload posts msgFail, and the complaint is still submitted with whatever
        // imagePaths holds. A successful upload joins the returned URLs, and onComplete does
        // nothing.
        MediaUploader uploader = new MediaUploader();
        uploader.setUrlListener(new MediaUploader.UrlListener() {
            @Override
            public void onFailure() {
                handler.sendEmptyMessage(msgFail);
            }

            @Override
            public void onSuccess(ArrayList<String> urlPaths) {
                // 如果上传图片成功，将图片Url 拼接，并返回服务器
                joinUploadedPaths(urlPaths);
            }

            @Override
            public void onComplete() {

            }
        });
        // 如果没有需要上传的本地文件，则直接发送，否则统一上传
        if (localPaths.size() != 0) {
            // Local files are uploaded together in one call. With no local files, imagePaths
            // already holds every non-local path from collectLocalPaths, so msgDone submits at
            // once.
            uploader.upload(GroupApi.getUploadUrl(1, 0, 2), localPaths, false);
        } else {
            handler.sendEmptyMessage(msgDone);
        }
    }

    /**
     * 提交举报，有图片时先上传图片
     */
    private void submitReport() {
        // When images are chosen, a loading dialog is shown and the submit waits for the upload
        // and the handler message.
        if (selectedImages != null && selectedImages.size() > 0) {
            showLoadingDialog("正在上传,请稍等...");
            uploadImages(selectedImages);
        } else {
            // 没有图片时先弹出提示
            if (StringUtil.isNotEmpty(imagePaths)) {
                submitComplaint();
            } else {
                // With no selected images and no collected paths, the user must confirm the tip
                // dialog before the complaint is sent without proof.
                DialogBuilder dialog = new DialogBuilder.Builder(this).setMessage(R.string.text_report_tip).setOnConfirmListener(new DialogBuilder.Builder.ButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v) {
                        submitComplaint();
                    }
                }).create();
                dialog.show();
            }
        }
    }

    /**
     * Receives the upload outcome and closes the loading dialog first. Both the done and the fail
     * cases then submit the complaint, and the fail case also shows a toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 关闭对话框提示
            dismissLoadingDialogIfShown();
            switch (msg.what) {
                case msgDone:
                    submitComplaint();
                    break;
                case msgFail:
                    LogToast.showToast2(activity, "");
                    dismissLoadingDialogIfShown();
                    submitComplaint();
                    break;
            }
        }
    };

    public void submitComplaint() {
        hideLoadingView();
        // The server reply comes back to this activity's onSuccess or onFailure.
        GroupApi.createComplaint(complaintType, complaintFrom, targetId, extendId, imagePaths, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_report_proof_layout;
    }

    @Override
    public void onFailure(Object tag, HTTPException e) {
        // Restores the loading view, closes any dialog and shows the network error text. pageState
        // stays 4, so the left button can submit again.
        showLoadingView();
        dismissLoadingDialogIfShown();
        showToast(getString(R.string.net_error));
    }

    @Override
    public void onSuccess(Object tag, String content) {
        showLoadingView();
        dismissLoadingDialogIfShown();
        try {
            JSONObject json = new JSONObject(content);
            String errMsg = json.optString("msg");
            // Only a reply with ok true and the tag "sendReport" switches the page. A reply with
            // ok false shows a toast and logs the code and msg. Content that cannot be parsed only
            // prints the stack trace.
            boolean success = json.optBoolean("ok");
            int errorcode = json.optInt("code");
            if (success) {
                if (tag.equals("sendReport")) {
                    rlImg.setVisibility(View.GONE);
                    tvLabel.setVisibility(View.GONE);
                    rlReportSuccess.setVisibility(View.VISIBLE);
                    topBar.setTitle("");
                    topBar.setTexts("", "", "");
                    pageState = 5;
                }
            } else {
                showToast("");
                Log.e("TAG", "errorcode" + errorcode + "msg" + errMsg);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case requestImages:
                    if (selectedImages != null)
                        selectedImages.clear();
                    // The previous list is cleared and then replaced by the serializable "images"
                    // extra. The count label is updated only when the new list is non-empty, so an
                    // empty selection leaves the old count text.
                    selectedImages = (List<ImageBean>) data.getSerializableExtra("images");
                    if (selectedImages != null && selectedImages.size() > 0)
                        tvImgCount.setText(selectedImages.size() + "");
                    break;
                default:
                    // Any other request code only shows a toast.
                    LogToast.showToast(activity, "");
                    break;
            }
        }
    }
}
