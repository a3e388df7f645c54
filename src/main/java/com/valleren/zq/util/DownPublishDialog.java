/*
 * Bottom-sheet chooser between two publish targets, a section and a city, with a mark showing the
 * current choice. The constructor inflates the layout, fills both labels, shows the mark next to
 * the label that equals tag, and wraps the view in a BottomMenuDialog. Clicking a row moves the
 * mark, reports that row's text and type to the listener, and queues message 101 on this object's
 * handler, whose callback dismisses the dialog. The section row is accepted only when the
 * application's retry count for sectionId is 1 to 3; otherwise a toast appears and the dialog
 * stays open.
 */
package com.valleren.zq.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.ToastUtil;
import com.valleren.zq.R;
import com.valleren.zq.view.BottomMenuDialog;

public class DownPublishDialog implements Handler.Callback, View.OnClickListener {
    private Context context;
    private RelativeLayout oneLayout;
    private RelativeLayout twoLayout;
    private TextView oneText;
    private TextView twoText;
    private ImageView oneImage;
    private ImageView twoImage;
    private Button cancelButton;
    /**
     * Handler(this) routes messages to handleMessage below on the looper of the thread that builds
     * the dialog, so construction needs a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler(this);
    private BottomMenuDialog dialog;
    private OnPublishSelectListener listener;
    private long sectionId;

    public DownPublishDialog(Context context, String tag, String sectionName, String cityName, long sectionId) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_down_publish, null);
        oneLayout = (RelativeLayout) view.findViewById(R.id.oneRl);
        twoLayout = (RelativeLayout) view.findViewById(R.id.twoRl);
        oneText = (TextView) view.findViewById(R.id.oneTv);
        twoText = (TextView) view.findViewById(R.id.twoTv);
        oneImage = (ImageView) view.findViewById(R.id.oneImg);
        twoImage = (ImageView) view.findViewById(R.id.twoImg);
        cancelButton = (Button) view.findViewById(R.id.cancelBtn);
        this.sectionId = sectionId;
        setOneText(sectionName);
        setTwoText(cityName);
        // If tag equals both names, the section mark wins. If it matches neither, both marks keep
        // the visibility set in the layout.
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equals(sectionName)) {
                oneImage.setVisibility(View.VISIBLE);
                twoImage.setVisibility(View.GONE);
            } else if (tag.equals(cityName)) {
                oneImage.setVisibility(View.GONE);
                twoImage.setVisibility(View.VISIBLE);
            }
        } else {
            oneImage.setVisibility(View.GONE);
            twoImage.setVisibility(View.GONE);
        }
        oneLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dialog = new BottomMenuDialog(context, view);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void setOnSelectListener(OnPublishSelectListener onPublishSelectListener) {
        this.listener = onPublishSelectListener;
    }

    public void setOneText(String text) {
        oneText.setText(text);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setTwoText(String text) {
        twoText.setText(text);
    }

    public String getOneText() {
        return oneText.getText().toString();
    }

    public String getTwoText() {
        return twoText.getText().toString();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                dismiss();
                break;
        }
        // Message 101 is the only code acted on; any other code is ignored.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oneRl:
                int retry = BaseApplication.getInstance().getRetryCount(sectionId);
                // Example: a retry count of 0 or 4 shows the toast, while 1, 2 or 3 selects the
                // section.
                if (retry <= 3 && retry > 0) {
                    oneImage.setVisibility(View.VISIBLE);
                    twoImage.setVisibility(View.GONE);
                    // listener is not null-checked, so setOnSelectListener must be called before
                    // any row can be clicked.
                    listener.onSelected(getOneText(), 1);
                    // Dismissal is queued rather than done at once, so it runs after this click
                    // handler and the listener callback have returned.
                    handler.sendEmptyMessage(101);
                }else{
                    ToastUtil.showToast("当前身份不能在专栏发帖");
                }
                break;
            // The city row has no retry-count check and is always accepted.
            case R.id.twoRl:
                oneImage.setVisibility(View.GONE);
                twoImage.setVisibility(View.VISIBLE);
                listener.onSelected(getTwoText(), 2);
                handler.sendEmptyMessage(101);
                break;
            case R.id.cancelBtn:
                dismiss();
                break;
        }
    }

    /**
     * type is 1 for the section row and 2 for the city row.
     */
    public interface OnPublishSelectListener {
        void onSelected(String name, int type);
    }
}
