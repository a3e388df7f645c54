/*
 * Bundles the settings for one calendar view: an on/off switch, a typed item list, a display mode,
 * a title and a CalendarStyle of colors, drawable resources and layout flags. Each CalendarData
 * builds its own CalendarStyle from the given Context, so changing one calendar's style never
 * touches another's.
 */
package com.valleren.core.model;

import android.content.Context;
import android.graphics.Color;

import com.valleren.core.AppResources;

import java.util.List;

/**
 * T is the element type of items; items starts null and neither constructor sets it, so callers
 * must assign it before reading it.
 */
public class CalendarData<T> {
    public boolean enabled = false;
    public List<T> items;
    public CalendarStyle style;
    public int mode;
    public String title;

    private Context context;

    /**
     * Leaves title null and enabled false.
     */
    public CalendarData(Context context, int mode) {
        this.style = new CalendarStyle(context);
        this.context = context;
        this.mode = mode;
    }

    public CalendarData(Context context, int mode, String title, boolean enabled) {
        this.style = new CalendarStyle(context);
        this.context = context;
        this.mode = mode;
        this.title = title;
        this.enabled = enabled;
    }

    /**
     * Plain defaults that callers overwrite field by field; the color fields hold packed ARGB ints
     * from Color, and the fields ending in Res hold drawable resource ids from AppResources, with
     * selectedBgRes and todayBgRes starting on the same drawable.
     */
    public static class CalendarStyle {
        public int strokeWidth = 1;
        public boolean showLine = true;
        public int textColor = Color.BLACK;
        public int backgroundColor = Color.parseColor("#FFFFFFFF");
        public int selectedBgRes = AppResources.CalendarResources.calendarview_item_selected_bg;
        public int todayBgRes = AppResources.CalendarResources.calendarview_item_selected_bg;
        public int dotRes = AppResources.CalendarResources.calendarview_item_dot_blue;
        public int weekdayTextColor = Color.parseColor("#8E8E8E");
        public int holidayTextColor = Color.parseColor("#8E8E8E");
        public int selectedTextColor = Color.RED;
        public int todayTextColor = Color.RED;
        public int dayTextColor = Color.BLACK;
        public int lunarTextColor = Color.BLACK;
        public int selectedDotColor = Color.WHITE;
        public int selectedLunarColor = Color.WHITE;
        public int todayLunarTextColor = Color.RED;
        public int otherMonthDayTextColor = Color.parseColor("#CCCCCC");
        public int otherMonthLunarTextColor = Color.parseColor("#CCCCCC");
        public boolean showLunar = true;
        /** Months change by a vertical swipe (0) or a horizontal one (1). */
        public int orientation = 1;

        Context context;

        public CalendarStyle(Context context) {
            this.context = context;
        }
    }
}
