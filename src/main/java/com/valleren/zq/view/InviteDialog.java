/*
 * Full-width dialog offering two invite choices and a cancel button, each forwarded to an optional
 * InviteListener. The constructor builds the layout and widens the window. Callers chain
 * setInviteListener and hideDesText before showing. Every tap closes the dialog, though the
 * invite-cg path first checks autoDismiss.
 */
package com.valleren.zq.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.zq.R;

public class InviteDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LinearLayout inviteCgLayout, inviteFansLayout;
    private TextView desText;
    private ImageView cancelButton;

    private InviteListener listener;

    /**
     * Read only on the invite-cg path. It starts true and is not reassigned in this class.
     */
    private boolean autoDismiss = true;

    public InviteDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.view_qc_invite_dialog, null);
        // Requested before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        inviteCgLayout = (LinearLayout) contentView.findViewById(R.id.ll_invent_cg);
        inviteFansLayout = (LinearLayout) contentView.findViewById(R.id.ll_invent_fans);
        desText = (TextView) contentView.findViewById(R.id.des_cg);
        cancelButton = (ImageView) contentView.findViewById(R.id.cancel);

        inviteCgLayout.setOnClickListener(this);
        inviteFansLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Window window = this.getWindow();
        Display d = this.getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = window.getAttributes();
        // Uses the full display width in pixels, e.g. 1080 on a 1080-wide screen, overriding the
        // theme's width.
        lp.width = d.getWidth(); // 宽度
        window.setAttributes(lp);
    }

    public InviteDialog setInviteListener(InviteListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Hides the description whatever b is, and returns this for chaining.
     */
    public InviteDialog hideDesText(boolean b) {
        desText.setVisibility(View.GONE);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The listener runs before dismiss, so it is called while the
        // dialog is still showing.
        int id = v.getId();

        if (id == R.id.ll_invent_cg) {
            if (listener != null) {
                listener.onCgClicked();
                if (autoDismiss) {
                    dismiss();
                }
            } else {
                dismiss();
            }
        } else if (id == R.id.ll_invent_fans) {
            if (listener != null) {
                listener.onFansClicked();
                dismiss();
            } else {
                dismiss();
            }
        } else if (id == R.id.cancel) {
            if (listener != null) {
                listener.onCancelClicked();
                dismiss();
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * Callbacks for the three taps. Only onClick calls them, so none fires when the dialog closes
     * another way, such as a back press.
     */
    public interface InviteListener {
        void onCgClicked();

        void onFansClicked();

        void onCancelClicked();
    }
}
