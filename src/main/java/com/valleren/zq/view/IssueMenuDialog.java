/*
 * Full-screen menu of post types for one home that reports the chosen item to an IssueMenuListener
 * as an index. Taps on graphic, audio, video and forecast map to 0, 1, 2 and 3. The delete image
 * closes the dialog without calling the listener. The forecast row's visibility is set separately
 * through setForecastVisible, which also checks a per-home retry count kept by the application.
 */
package com.valleren.zq.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.zq.R;

public class IssueMenuDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * The home whose retry count decides whether the forecast row may show.
     */
    private long homeId;
    private IssueMenuListener listener;
    private LinearLayout forecastLayout;
    private boolean forecastEnabled = false;

    public IssueMenuDialog(Context context, long homeId) {
        super(context, R.style.album_dialog);
        this.context = context;
        this.homeId = homeId;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_issue, null);
        // Requested before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = this.getWindow();
        // Removing the decor padding lets the MATCH_PARENT size below reach the screen edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        this.setContentView(contentView);
        ImageView graphicImg = (ImageView) contentView.findViewById(R.id.graphicImg);
        ImageView audioImg = (ImageView) contentView.findViewById(R.id.audioImg);
        ImageView videoImg = (ImageView) contentView.findViewById(R.id.videoImg);
        ImageView deleteImg = (ImageView) contentView.findViewById(R.id.deleteImg);
        forecastLayout = (LinearLayout) contentView.findViewById(R.id.forecastLl);
        ImageView forecastImg = (ImageView) contentView.findViewById(R.id.forecastImg);
        graphicImg.setOnClickListener(this);
        audioImg.setOnClickListener(this);
        videoImg.setOnClickListener(this);
        deleteImg.setOnClickListener(this);
        forecastImg.setOnClickListener(this);
    }

    public void setListener(IssueMenuListener listener) {
        this.listener = listener;
    }

    /**
     * The row shows only when isShow is true and the retry count for homeId is not 5. For example,
     * a count of 5 hides it even with isShow true, while a count of 4 or 6 shows it.
     */
    public void setForecastVisible(boolean isShow) {
        forecastEnabled = isShow;
        int retryS = BaseApplication.getInstance().getRetryCount(homeId);
        if (retryS == 5 || !isShow) {
            forecastLayout.setVisibility(View.GONE);
        } else {
            forecastLayout.setVisibility(View.VISIBLE);
        }
    }

    public interface IssueMenuListener {
        /**
         * index is 0 for graphic, 1 for audio, 2 for video and 3 for forecast. v is the tapped
         * image.
         */
        void onItemSelected(int index, View v);
    }

    @Override
    public void onClick(View v) {
        // Selecting an item does not dismiss the dialog. Only the delete image closes it here.
        switch (v.getId()) {
            case R.id.audioImg:
                if (listener != null) {
                    listener.onItemSelected(1, v);
                }
                break;
            case R.id.deleteImg:
                dismiss();
                break;
            case R.id.forecastImg:
                if (listener != null) {
                    listener.onItemSelected(3, v);
                }
                break;
            case R.id.graphicImg:
                if (listener != null) {
                    listener.onItemSelected(0, v);
                }
                break;
            case R.id.videoImg:
                if (listener != null) {
                    listener.onItemSelected(2, v);
                }
                break;
            default:
                break;
        }
    }
}
