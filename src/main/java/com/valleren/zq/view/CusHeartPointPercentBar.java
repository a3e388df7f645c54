/*
 * Shows a percentage bar with a floating label that follows the fill and a fixed marker at 20 %.
 * setCurPercentInt clamps the value, updates the label, the progress bar and the marker-line
 * colour, then repositions the label. Positioning needs the bar's measured size, which onLayout
 * records; the first layout also places the 20 % marker. Tapping the marker opens a tip dialog
 * with the current value and logs an analytics event.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.analytics.Analytics;
import com.valleren.util.ColorEvaluator;
import com.valleren.util.DimenUtil;
import com.valleren.zq.R;

public class CusHeartPointPercentBar extends LinearLayout {

    private int barHeight;  //bar高度
    private int barWidth;  //bar的宽度
    private ColorEvaluator colorEvaluator;
    private final int initialOffset = 15;
    private final int defaultWidth = 35;
    private final int defaultHeight = 50;
    private MyHeartPointProgressBar progressBar;
    private ImageView percentFlag;
    private View percentFlagFrame;  //放置百分比的浮窗 及包含
    private TextView percentFloatText;   //百分比 显示的浮窗文字
    private View flag20View;
    private View flag20LineView;  //20%标识旗
    private boolean show20percentFlag = true;
    private int curPercent = 0;
    private boolean firstLayout = true;

    private Handler handler = new Handler();

    public CusHeartPointPercentBar(Context context) {
        super(context);
        initViews();
    }

    public CusHeartPointPercentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusHeartPointPercentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        // The evaluator blends between these two ARGB colours; updateProgress feeds it a fraction
        // to tint the 20 % line.
        colorEvaluator = new ColorEvaluator(0xFFFF6363, 0xFFFF0000);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_heart_point_percent_bar, this);
        progressBar = (MyHeartPointProgressBar) findViewById(R.id.progress_bar);
        percentFlag = (ImageView) findViewById(R.id.percent_flag);
        percentFlagFrame = findViewById(R.id.percent_flag_frame);
        percentFloatText = (TextView) findViewById(R.id.percent_float_txt);
        // 20% tip
        flag20View = findViewById(R.id.img_20percent_flag);
        flag20LineView = findViewById(R.id.img_20percent_flag_line);
        flag20View.setOnClickListener(new OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          new IconTipDialog(getContext(), String.format("亲密度值%d", curPercent) + "%",
                                  "当亲密度值达到20%的时候 ，可加为好友，进行私信沟通").show();
                          Analytics.getInstance().onEvent("clk_friend_than20");
                      }
                  }

        );
    }

    private void updateFlagPosition() {
        // Example with barWidth 600 px, 17 dp = 51 px and 50 %: 300 - 51 + 5 = 254 px. The second
        // term adds up to 10 px at 0 % and nothing at 100 %.
        int offset = (int) (((float) barWidth * curPercent / 100.0f) - DimenUtil.dp2px(getContext(), 17));
        offset += (int) (10.0f * (1 - curPercent / 100.0f));

        if (offset > (barWidth - DimenUtil.dp2px(getContext(), 25))) {
        }

        percentFlagFrame.setTranslationX(offset);
    }


    private void updateProgress() {
        percentFloatText.setText(curPercent + "%");
        progressBar.setProgress(curPercent);
        progressBar.reset();

        // Below 20 % the line stays a flat grey.
        if (curPercent < 20) {
            flag20LineView.setBackgroundColor(0xFFDFDFDF);
        } else {
            // The fraction is 1.0 at 20 %, 0.5 at 40 % and 0.2 at 100 %, so it falls as the value
            // rises above the marker.
            float fraction = 0.2f / (curPercent / 100.0f);
            int color = colorEvaluator.evaluate(fraction);

            flag20LineView.setBackgroundColor(color);
        }

    }

    /**
     * Opens the same dialog as a marker tap, but without logging the analytics event.
     */
    public void showFriendTipDialog() {
        new IconTipDialog(getContext(), String.format("亲密度值%d", curPercent) + "%",
                "当亲密度值达到20%的时候 ，可加为好友，进行私信沟通").show();
    }


    /**
     * 刷新绘图
     */
    public void refreshProgress() {
        // Skipped until onLayout has recorded a nonzero size; the first onLayout pass then places
        // the label itself.
        if (barWidth > 0 && barHeight > 0) {
            updateFlagPosition();
            progressBar.setProgress(curPercent);
            progressBar.reset();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Read on every layout, so later size changes feed the next label placement.
        barWidth = progressBar.getWidth();
        barHeight = progressBar.getHeight();

        // The 20 % marker is placed only once, 7 dp left of the 20 % point, so later size changes
        // do not move it.
        if (firstLayout) {
            firstLayout = false;

            float oneFifthPercent = 0.2f;   // 标识旗位置始终在20%处
            int x = (int) (oneFifthPercent * barWidth - DimenUtil.dp2px(getContext(), 7));
            flag20View.setTranslationX(x);
            updateFlagPosition();
        }
    }

    /**
     * Out-of-range values are clamped: for example, -5 becomes 0 and 130 becomes 100.
     */
    public void setCurPercentInt(int curPercentInt) {
        if (curPercentInt < 0) {
            curPercentInt = 0;
        } else if (curPercentInt > 100) {
            curPercentInt = 100;
        }
        this.curPercent = curPercentInt;
        updateProgress();
        refreshProgress();

    }


    public void setShow20percentFlag(boolean show20percentFlag) {
        this.show20percentFlag = show20percentFlag;
    }

}
