/*
 * Binds member statistic rows in one of two layouts chosen by viewType. Type 1 draws each entry as
 * a scale view whose arc is that entry's share of total. Type 2 shows a count with an icon picked
 * from con. Both graphics are sized as fixed fractions of the screen width, which is read once in
 * the constructor.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.widget.view.MemberScaleView;
import com.valleren.zq.R;
import com.valleren.zq.model.MemberSta;

import java.math.BigDecimal;

public class MemberStaAdapter3 extends SwipeListAdapter {

    /**
     * Twelve icons indexed by con - 1, so con 1 maps to the first and con 12 to the last; con 0
     * uses a separate drawable.
     */
    private static int[] conIcons = {R.drawable.member_sta_by,
            R.drawable.member_sta_jn, R.drawable.member_sta_shuangzi,
            R.drawable.member_sta_jx, R.drawable.member_sta_sz,
            R.drawable.member_sta_cn, R.drawable.member_sta_tp,
            R.drawable.member_sta_tx, R.drawable.member_sta_ss,
            R.drawable.member_sta_mj, R.drawable.member_sta_sp,
            R.drawable.member_sta_sy,};

    /**
     * Six colours cycled over rows by position.
     */
    private final int[] cityColors = new int[]{R.color.report_msv1,
            R.color.report_msv2, R.color.report_msv3, R.color.report_msv4,
            R.color.report_msv5, R.color.report_msv6,};

    private int viewType;
    private int total;
    private final int screenWidth;

    public MemberStaAdapter3(Context context, int viewType, int total) {
        super(context);
        this.context = context;
        this.viewType = viewType;
        this.total = total;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // Screen width in pixels at construction; later size changes are not picked up.
        screenWidth = d.getWidth();
    }

    /**
     * Rounds half-up to two decimals through BigDecimal, so 0.33333334f becomes 0.33f. A NaN or
     * infinite input makes the BigDecimal constructor throw NumberFormatException.
     */
    private float round2(float f) {
        BigDecimal bigDecimal = new BigDecimal(f);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public void bindMemberView(com.valleren.core.widget.adapter.ViewHolder holder,
                               MemberSta obj) {
        final int index = this.getPosition();
        TextView numberTv = (TextView) holder.findView(R.id.numberTv);
        TextView titleTv = (TextView) holder.findView(R.id.titleTv);
        ImageView numImg = (ImageView) holder.findView(R.id.img);
        MemberScaleView cityStaMv = (MemberScaleView) holder
                .findView(R.id.cityStaMv);
        if (viewType == 1) {
            titleTv.setText(obj.getName());
            cityStaMv.setCenterStr(obj.getNumber() + "人");
            // The share is rounded before scaling, so 1 of 3 gives 0.33 × 360 ≈ 118.8 degrees.
            // total must be non-zero, because zero makes the quotient infinite or NaN, which
            // round2 rejects.
            cityStaMv.setCurAngle(round2((float) (obj.getNumber()) / total) * 360);
            // The first six rows each take their own color. Later rows reuse cityColors[index %
            // 6], so index 6 gives 0, index 7 gives 1 and index 35 gives 5.
            if (index < 6) {
                cityStaMv.setSecondColor(context.getResources().getColor(
                        cityColors[index]));
            } else {
                cityStaMv.setSecondColor(context.getResources().getColor(
                        cityColors[index % cityColors.length]));
            }
            // Each scale view is a square one fifth of the screen width.
            cityStaMv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5,
                    screenWidth / 5));
        } else if (viewType == 2) {
            // The 其他 entry shows no count.
            if ("其他".equals(obj.getName())) {
                numberTv.setVisibility(View.GONE);
            } else {
                numberTv.setVisibility(View.VISIBLE);
                numberTv.setText(obj.getNumber() + "人");
            }
            titleTv.setText(obj.getName());
            if (obj.getCon() == 0) {
                numImg.setImageResource(R.drawable.member_sta_gd);
            } else {
                // con must be between 0 and 12; for example, con 3 selects conIcons[2].
                numImg.setImageResource(conIcons[obj.getCon() - 1]);
            }
            // Icons are squares one eighth of the screen width.
            numImg.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 8,
                    screenWidth / 8));
        }

    }

    @Override
    public int getItemLayoutId() {
        // Any viewType other than 1 gets the second layout, though bindMemberView fills it only
        // for viewType 2.
        if (viewType == 1) {
            return R.layout.item_member_sta_city;
        } else {
            return R.layout.item_member_sta_con;
        }
    }

    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        bindMemberView(holder, (MemberSta) item);

    }

}
