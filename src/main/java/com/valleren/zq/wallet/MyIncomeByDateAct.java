/*
 * Shows a calendar of daily income entries covering about two hundred days around today. initViews
 * sets the range to 100 days before and after the current time, records today's date, finds the
 * views and then runs setupCalendar. setupCalendar builds one entry per day, all with the same
 * amount, and hands them to the calendar view. Arrow taps and calendar page changes move the
 * calendar and rewrite the date text views from the calendar's current date.
 */
package com.valleren.zq.wallet;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.model.CalendarData;
import com.valleren.core.model.IntRange;
import com.valleren.core.model.NamedValue;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CusCalendarView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.DateUtil;
import com.valleren.zq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 按日期查看收入
 */
public class MyIncomeByDateAct extends AbsBaseFragmentActivity implements View.OnClickListener, CusCalendarView.OnCalendarFlingListener, CusCalendarView.OnCalendarItemClickListener {

    private Topbar topbar; // 标题栏
    private ImageView prevButton;
    private TextView dateView;
    private TextView topDateView;
    private ImageView nextButton;
    private CusCalendarView calendarView;
    /**
     * startMillis is advanced by the loop in setupCalendar, so afterwards it no longer holds the
     * range start.
     */
    private long startMillis, endMillis;

    private CalendarData requestModel;
    /**
     * setupCalendar appends to this list and never clears it, so running setupCalendar twice would
     * double every day.
     */
    private List<NamedValue> dateItems = new ArrayList<NamedValue>();
    /**
     * Today's date as yyyy-MM-dd, set in initViews and used by setupCalendar as the calendar
     * title.
     */
    private String currentDate;
    /**
     * Every generated day entry gets this same amount.
     */
    private double dailyAmount = 199;
    private void setupCalendar() {

        topbar.setTitle("按日期查看");// 标题栏标题
        topbar.setupButtons(0, 0, 0); // 设置按钮
        topbar.setTexts("", "", "");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View view) {
                finish();
            }

            @Override
            public void onRight2Click(View view) {
            }

            @Override
            public void onLeftClick(View v) {
            }
        });
        
        
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        
        // The model is created with today's date before any items exist; items and title are
        // attached after the loop below.
        requestModel = new CalendarData<>(context, R.drawable.data_cover, DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"), true);
        calendarView.setOnCalendarItemClickListener(this);
        calendarView.setOnCalendarFlingListener(this);
        dateView.setText(calendarView.getCurrentDate());
        topDateView.setText(calendarView.getCurrentDate());
        
        // 要展示的日期范围 (毫秒)
        long spanMillis = endMillis - startMillis;
        // 计算范围内的天数
        long size = spanMillis / (24 * 3600 * 1000);
        
        Log.v("test", "size="+size);

        // For 200 days, i runs 0 to 199, so entries run from 100 days before today to 99 days
        // after today.
        for (int i = 0; i < size; i++) {
            // 将时间转换成固定格式的日期string
            String date = DateUtil.formatDate(startMillis, "yyyy-MM-dd");
            NamedValue dv = new NamedValue(date, dailyAmount);
            dateItems.add(dv);

            // 每次加上一天的毫秒数
            startMillis += (24 * 3600 * 1000);
        }
        requestModel.items = dateItems;
        requestModel.title = currentDate;
        calendarView.setRequestModel(requestModel);
        // Reports the calendar's initial date, in digit form, right after the model is attached.
        onDateSelected(calendarView.getCurrentDateDigits());
    }
    
    private void refreshData() {
        bindDateItems();
    }
    
    private void bindDateItems(){
        
    }
    
    private void onDateSelected(String desc) {
    }

    @Override
    protected void initParams(Bundle bundle) {

    }

    @Override
    protected void initViews(View view) {
        // The L suffix makes the product long; 100 days is 8,640,000,000 ms, which does not fit in
        // an int.
        startMillis = System.currentTimeMillis() - 100 * 24 * 3600 * 1000L;
        endMillis = System.currentTimeMillis() + 100 * 24 * 3600 * 1000L;
        currentDate = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");

        topbar = (Topbar) findView(R.id.topbar);
        topDateView = (TextView) findView(R.id.tv_top_date);
        
        prevButton = (ImageView) findView(R.id.iv_prev);
        dateView=(TextView)findView(R.id.tv_date);
        nextButton=(ImageView) findView(R.id.iv_pos);
        calendarView = (CusCalendarView) findView(R.id.cusCalendarView);

        // Must follow the findView calls, because setupCalendar uses every view found above.
        setupCalendar();
        refreshData();
    }

    @Override
    public void onPageChanged(IntRange range) {
        // 日历视图换页后更新显示的日期

        dateView.setText(calendarView.getCurrentDate());
        // Only dateView is refreshed here, while the arrow buttons in onClick refresh topDateView
        // as well.
        onDateSelected(calendarView.getCurrentDateDigits());
    }

    @Override
    public void onDateClick(IntRange range) {
        if (!range.description.isEmpty() && !range.label.isEmpty()) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_income_by_date;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_pos:
            // Moves the calendar one step forward, then copies its new current date into both date
            // labels.
            calendarView.moveToNext(1);
            dateView.setText(calendarView.getCurrentDate());
            topDateView.setText(calendarView.getCurrentDate());
            break;
        case R.id.iv_prev:
            calendarView.moveToPrevious(1);
            dateView.setText(calendarView.getCurrentDate());
            topDateView.setText(calendarView.getCurrentDate());
            break;

        }
    }
}
