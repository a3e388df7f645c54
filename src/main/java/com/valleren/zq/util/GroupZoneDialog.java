/*
 * Shows a bottom menu dialog with two selectable rows and a cancel button, and marks the current
 * choice with a check image. The constructor inflates the layout, fills both labels, sets the
 * initial marks and wraps the view in a BottomMenuDialog; show() then displays it. Tapping a row
 * moves the mark and reports that row's text and index, 1 or 2, to the ChoiceListener. It then
 * posts message 101 to its own Handler, whose callback dismisses the dialog. Cancel dismisses at
 * once.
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

import com.valleren.zq.R;
import com.valleren.zq.view.BottomMenuDialog;

public class GroupZoneDialog implements Handler.Callback, View.OnClickListener {

    private RelativeLayout oneLayout, twoLayout;
    private TextView oneText, twoText;
    private ImageView oneImage, twoImage;
    private Button cancelButton;

    private Context context;

    private ChoiceListener listener;
    private BottomMenuDialog dialog;

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the dialog, and
     * message 101 is handled there by handleMessage.
     */
    private Handler handler = new Handler(this);

    public GroupZoneDialog(Context context, String choice, String oneText, String twoText) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_down_group_zone, null);
        oneLayout = (RelativeLayout) view.findViewById(R.id.oneRl);
        twoLayout = (RelativeLayout) view.findViewById(R.id.twoRl);

        this.oneText = (TextView) view.findViewById(R.id.oneTv);
        this.twoText = (TextView) view.findViewById(R.id.twoTv);

        oneImage = (ImageView) view.findViewById(R.id.oneImg);
        twoImage = (ImageView) view.findViewById(R.id.twoImg);

        cancelButton = (Button) view.findViewById(R.id.cancelBtn);

        setOneText(oneText);
        setTwoText(twoText);
        // The choice is matched against the constructor arguments, not the TextViews. A non-empty
        // choice equal to neither text leaves both images at their layout visibility; an empty or
        // null choice hides both.
        if (!TextUtils.isEmpty(choice)) {
            if (choice.equals(oneText)) {
                oneImage.setVisibility(View.VISIBLE);
                twoImage.setVisibility(View.GONE);
            } else if (choice.equals(twoText)) {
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

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public void setOneText(String oneText) {
        this.oneText.setText(oneText);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setTwoText(String twoText) {
        this.twoText.setText(twoText);
    }

    /**
     * Reads the live label, so text set later through setOneText is what onClick reports, although
     * the initial check marks are not recomputed.
     */
    public String getOneText() {
        return oneText.getText().toString();
    }

    public String getTwoText() {
        return twoText.getText().toString();
    }

    /**
     * Returning false lets the Handler also run its own handleMessage after this callback; only
     * message 101 is acted on here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                dismiss();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oneRl:
                oneImage.setVisibility(View.VISIBLE);
                twoImage.setVisibility(View.GONE);
                // listener is called without a null check, so setListener must be called before a
                // row can be tapped.
                listener.onChoose(getOneText(), 1);
                // Dismissal goes through the handler, so it happens on a later pass of the message
                // loop, after onClick and the listener call have returned.
                handler.sendEmptyMessage(101);
                break;
            case R.id.twoRl:
                oneImage.setVisibility(View.GONE);
                twoImage.setVisibility(View.VISIBLE);
                listener.onChoose(getTwoText(), 2);
                handler.sendEmptyMessage(101);
                break;
            case R.id.cancelBtn:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface ChoiceListener {

        public void onChoose(String choice, int type);
    }

}
