/*
 * Draws one MemberScaleView ring per member statistic. The center shows the number, and the arc
 * angle is that number's share of totalCount. The color cycles through six colors by row position.
 * Each ring is sized to a fifth of the screen width, read once at construction.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.widget.view.MemberScaleView;
import com.valleren.zq.R;
import com.valleren.zq.model.MemberSta;

import java.math.BigDecimal;

public class MemberStaAdapter extends SwipeListAdapter {

    /**
     * Six colors, picked by row position modulo their count.
     */
    private int[] segmentColors = new int[]{R.color.report_msv1,
            R.color.report_msv2, R.color.report_msv3, R.color.report_msv4,
            R.color.report_msv5, R.color.report_msv6};
    private int totalCount;
    private int screenWidth;

    public MemberStaAdapter(Context context, int totalCount) {
        super(context);
        this.context = context;
        this.totalCount = totalCount;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * Rounds to two decimals, half up. For example, 0.125 becomes 0.13.
     */
    private float toPercent(float value) {
        BigDecimal bd = new BigDecimal(value);  //获得BigDecimal对象
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);  //四舍五入到两位小数
        value = bd.floatValue();         //获得float值
        return value;
    }

    public void bindItem(ViewHolder vh, MemberSta item) {
        int count = getPosition();
        MemberScaleView centerView = (MemberScaleView) vh.findView(R.id.cityStaMv);
        TextView titleTv = (TextView) vh.findView(R.id.titleTv);
        titleTv.setText(item.getName());
        centerView.setCenterStr(item.getNumber() + "");
        // Example: number 25 with totalCount 200 gives 0.125, rounded to 0.13, then about 46.8
        // degrees. totalCount must be non-zero, since a NaN or infinite quotient makes the
        // BigDecimal constructor throw NumberFormatException.
        centerView.setCurAngle(360 * toPercent((float) item.getNumber() / totalCount));
        // Both branches pick the same color for the first six rows, because count % 6 equals count
        // there. Position 7 uses index 1.
        if (count < 6) {
            centerView
                    .setSecondColor(context.getResources().getColor(
                            segmentColors[count]));
        } else {
            centerView
                    .setSecondColor(context.getResources().getColor(
                            segmentColors[count % segmentColors.length]));
        }
        // These layout params replace the view's own with a square one fifth of the screen width.
        // For example, a 1080 px screen gives 216 px.
        centerView.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth / 5, screenWidth / 5));
    }

    @Override
    public void bindItemView(ViewHolder vh, Object item) {
        bindItem(vh, (MemberSta) item);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_member_sta_city;
    }

}
