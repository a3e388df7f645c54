/*
 * Builds a Calendar set to the given Date, or to the current time when the date is null.
 */
package com.valleren.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Java Calendar 日期时间工具类
 * 
 */
public class CalendarUtil {
    /**
     * 根据给定的时间入参或生成时间对象获取Calendar实例
     * 
     * @param date 可为null
     * @return
     */
    public static Calendar getCalendar(Date date) {
        Calendar calendar = null;
        calendar = Calendar.getInstance();
        if (date == null) {
            calendar.setTime(new Date());
        } else {
            calendar.setTime(date);
        }
        return calendar;
    }
}
