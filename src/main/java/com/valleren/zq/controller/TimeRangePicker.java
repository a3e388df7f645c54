/*
 * Offers a choice of one half-hour start time between two "HH:mm" bounds, skipping times already
 * taken, and reports the pick as hour and minute strings. setTimeRange must run first: it builds a
 * TimePickerDialog and has initSlots turn the range and the blocked times into a list of hours
 * with a parallel bit mask per hour (1 for :00 free, 2 for :30 free). showPicker then refuses with
 * a toast when no hour survived, and otherwise opens the dialog. In the dialog, onInitialized
 * fills the hour picker from that list, and onValueChange narrows the minute picker to the halves
 * free in the chosen hour. Both buttons call the listener, if any, and dismiss the dialog.
 */
package com.valleren.zq.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.NumberPicker;
import com.valleren.plugin.widget.view.DateTimePickerDialog;
import com.valleren.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class TimeRangePicker {
    private Context context;

    /**
     * Null until setTimeRange runs; each setTimeRange call replaces it with a new dialog that has
     * fresh slot lists.
     */
    private TimePickerDialog dialog;

    public TimeRangePicker(Context context) {
        this.context = context;
    }

    /**
     * Needs setTimeRange first; without it only an error is logged. A dialog whose every hour was
     * blocked is not shown, and the user gets a toast saying the schedule is full.
     */
    public void showPicker() {
        if (null == dialog) {
            LogToast.logError("asd", "未初始化 setTimeRange");
            return;
        }

        if (!dialog.initOptional()) {
            LogToast.showToast(BaseApplication.getInstance(), "您的提问排期已满，无空闲时段可用");
            return;
        }

        dialog.show();
    }

    /**
     * Read when a button is clicked, not when the dialog is built, so it may be set before or
     * after setTimeRange; when null, the buttons only dismiss.
     */
    private TimeSelectListener listener;

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    public interface TimeSelectListener {

        public void onConfirm(String hour, String minute);

        public void onCancel();
    }

    /**
     * Lets callers implement only onConfirm; cancelling then does nothing.
     */
    public abstract static class TimeSelectListenerAdapter implements TimeSelectListener {

        @Override
        public void onCancel() {

        }
    }

    /**
     * Read inside setTimeRange, so it takes effect only if set before that call. Besides replacing
     * the default left-button text, a non-empty value is what makes the left button visible at
     * all.
     */
    private String cancelText;

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * Both bounds and every non-empty blocked entry are parsed as "HH:mm". A blocked entry marks
     * only the single half hour starting at that time as taken, not a span. The bounds also go to
     * setDateRange, though the year, month and day columns are hidden.
     */
    public void setTimeRange(String startTime, String endTime, String... blockRanges) {
        Date start = DateUtil.parse(startTime, "HH:mm");
        Date end = DateUtil.parse(endTime, "HH:mm");
        dialog = new TimePickerDialog.TimePickerDialogBuilder(context)
                .setDateRange(start.getTime(), end.getTime())
                .setYearVisible(false)
                .setMonthVisible(false)
                .setDayVisible(false)
                .setHourVisible(true)
                .setTitle("提问时间设置")
                .setRightButton("完成", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            // Picker values start at 0, so each value is a position in the
                            // displayed strings: the hour text comes from the surviving hours, and
                            // the minute is "00" or "30".
                            String hour = dialog.getHourPicker().getDisplayedValues()[dialog.getHourPicker().getValue()];
                            String minute = dialog.getMinutePicker().getDisplayedValues()[dialog.getMinutePicker().getValue()];
                            listener.onConfirm(hour, minute);
                        }
                        dialog.dismiss();
                    }
                })
                .setLeftButton(cancelText == null ? "取消" : cancelText, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onCancel();
                        }
                        dialog.dismiss();
                    }
                })
                .create();

        // The dialog uses this flag for the left button's visibility, so the cancel button appears
        // only when a non-empty cancelText was set.
        dialog.setTitleVisible(!TextUtils.isEmpty(cancelText));
        // Must run before showPicker, since initOptional and onInitialized read the lists and the
        // flag it fills.
        dialog.initSlots(startTime, endTime, blockRanges);
    }

    public static class TimePickerDialog extends DateTimePickerDialog {

        /**
         * Bit masks per hour: 1 means the :00 start is free, 2 means :30 is free, 3 both, 0
         * neither.
         */
        private int fullHourFlag = 1;
        private int halfHourFlag = 2;
        /**
         * Cleared by initSlots when every hour is blocked; initOptional returns it.
         */
        private boolean available = true;

        /**
         * Parallel to slotFlags: slotFlags.get(i) is the mask for hours.get(i), and i is also the
         * hour picker's value for that hour.
         */
        private ArrayList<Integer> hours = new ArrayList<Integer>();

        private ArrayList<Integer> slotFlags = new ArrayList<Integer>();

        /**
         * Re-declares the chained setters to return this subclass, so a chain started here ends in
         * a create() that yields a TimePickerDialog.
         */
        public static class TimePickerDialogBuilder extends DateTimePickerDialog.Builder {

            public TimePickerDialogBuilder(Context context) {
                super(context);
            }

            /**
             * 日期选择日期范围
             */
            @Override
            public TimePickerDialogBuilder setDateRange(long start, long end) {
                super.setDateRange(start, end);
                return this;
            }

            /**
             * 日期选择器标题
             */
            @Override
            public TimePickerDialogBuilder setTitle(CharSequence title) {
                super.setTitle(title);
                return this;
            }

            /**
             * 创建时间选择器
             */
            @Override
            public TimePickerDialog create() {
                // Builds this subclass rather than the base dialog, then lets params apply the
                // settings gathered by the chained calls.
                TimePickerDialog dialog = new TimePickerDialog(params.context);
                params.apply(dialog);
                return dialog;
            }

            @Override
            public TimePickerDialogBuilder setRightButton(CharSequence positiveText, android.view.View.OnClickListener onPositiveListener) {
                super.setRightButton(positiveText, onPositiveListener);
                return this;
            }

            /**
             * 设置取消按钮和事件
             */
            @Override
            public TimePickerDialogBuilder setLeftButton(CharSequence positiveText, android.view.View.OnClickListener onNegativeListener) {
                super.setLeftButton(positiveText, onNegativeListener);
                return this;
            }

            @Override
            public TimePickerDialogBuilder setHourVisible(boolean headerVisible) {
                super.setHourVisible(headerVisible);
                return this;
            }

            @Override
            public TimePickerDialogBuilder setYearVisible(boolean isOutsideCancelable) {
                super.setYearVisible(isOutsideCancelable);
                return this;
            }

            @Override
            public TimePickerDialogBuilder setMonthVisible(boolean isBackCancelable) {
                super.setMonthVisible(isBackCancelable);
                return this;
            }

            @Override
            public TimePickerDialogBuilder setDayVisible(boolean isDimEnabled) {
                super.setDayVisible(isDimEnabled);
                return this;
            }
        }

        protected TimePickerDialog(Context context) {
            super(context);
        }

        private boolean titleVisible = false;

        /**
         * Only hour changes matter. The minute picker keeps its two labels "00" and "30", and
         * limiting its range to 0, to 1 or to 0..1 shows only the halves free in the chosen hour;
         * for example, mask 2 sets both min and max to 1, so only "30" can be picked. Any other
         * mask only logs an error and leaves the minute range as it was.
         */
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (picker == hourPicker) {
                int index = picker.getValue();
                int flag = slotFlags.get(index);

                if (flag == fullHourFlag) {
                    minutePicker.setMinValue(0);
                    minutePicker.setMaxValue(0);
                } else if (flag == halfHourFlag) {
                    minutePicker.setMinValue(1);
                    minutePicker.setMaxValue(1);
                } else if (flag == (fullHourFlag + halfHourFlag)) {
                    minutePicker.setMinValue(0);
                    minutePicker.setMaxValue(1);
                } else {
                    LogToast.logError("asd", "提问日期选择器发生异常！");
                }
            }
        }

        public void initSlots(String start, String end, String... blockRanges) {
            Date startDate = DateUtil.parse(start, "HH:mm");
            Date endDate = DateUtil.parse(end, "HH:mm");

            // Only the hour and minute of the parsed times are used.
            int startHour = startDate.getHours();
            int endHour = endDate.getHours();
            int startMinute = startDate.getMinutes();
            int endMinute = endDate.getMinutes();

            //base中填入基础值
            int slotIndex;
            // The start hour gets both halves when it begins on the hour, else only :30; the end
            // hour gets only :00 when the end is on the hour, else both; hours between get both.
            // So "09:30" to "11:00" gives hours 9, 10, 11 with masks 2, 3, 1. When start and end
            // share an hour, the start rule alone applies.
            for (int i = startHour; i <= endHour; i++) {
                hours.add(i);
                if (i == startHour) {
                    if (startMinute == 0) {
                        slotFlags.add(fullHourFlag + halfHourFlag);
                    } else {
                        slotFlags.add(halfHourFlag);
                    }
                } else if (i == endHour) {
                    if (endMinute == 0) {
                        slotFlags.add(fullHourFlag);
                    } else {
                        slotFlags.add(fullHourFlag + halfHourFlag);
                    }
                } else {
                    slotFlags.add(fullHourFlag + halfHourFlag);
                }
            }

            //占用时间排除
            if (null != blockRanges) {
                String blockRange;
                for (int i = 0; i < blockRanges.length; i++) {
                    blockRange = blockRanges[i];
                    if (TextUtils.isEmpty(blockRange)) {
                        continue;
                    }

                    Date blockDate = DateUtil.parse(blockRange, "HH:mm");
                    int blockHour = blockDate.getHours();
                    int blockMinute = blockDate.getMinutes();
                    // Minute 0 clears bit 1; any other minute clears bit 2.
                    int flag = blockMinute == 0 ? fullHourFlag : halfHourFlag;

                    // The hours list is still contiguous from startHour here, so the hour
                    // difference is the index, and blocks outside the range are skipped.
                    // Continuing the example, "10:00" and then "10:30" reduce hour 10's mask from
                    // 3 to 2 to 0.
                    slotIndex = blockHour - startHour;
                    if (slotIndex >= 0 && slotIndex < slotFlags.size()) {
                        slotFlags.set(slotIndex,
                                slotFlags.get(slotIndex) & (~flag));
                    }
                }
            }

            // Drops hours with nothing free from both lists together; i-- re-checks the element
            // that shifted into position i. In the example this leaves hours 9 and 11 with masks 2
            // and 1.
            for (int i = 0; i < hours.size(); i++) {
                if (slotFlags.get(i) == 0) {
                    //无空余时段
                    hours.remove(i);
                    slotFlags.remove(i);
                    i--;
                }
            }
            if (hours.isEmpty()) {
                available = false;
            }
        }

        @Override
        protected void onInitialized() {
            if (titleVisible) {
                leftButton.setVisibility(View.VISIBLE);
            } else {
                leftButton.setVisibility(View.GONE);
            }
            NumberPicker minutePicker = getMinutePicker();
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(1);
            minutePicker.setDisplayedValues(new String[]{"00", "30"});

            NumberPicker hourPicker = getHourPicker();
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(hours.size() - 1);
            Integer[] array = hours.toArray(new Integer[0]);
            String[] hoursArray = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                hoursArray[i] = DateUtil.formatHour(array[i]);
            }
            hourPicker.setDisplayedValues(hoursArray);

            hourPicker.setOnValueChangedListener(this);
            hourPicker.setValueInternal(0, true);
        }

        /**
         * Controls only the left button's visibility in onInitialized; the title itself is not
         * touched by this flag.
         */
        public void setTitleVisible(boolean visible) {
            this.titleVisible = visible;
        }

        public boolean initOptional() {
            return available;
        }
    }
}
