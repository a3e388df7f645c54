/*
 * Calendar arithmetic for month grids: the weekday a month starts on, the days in a month, and the
 * Gregorian leap-year rule. Months are 1-based throughout.
 */
package com.valleren.util;

import java.util.Calendar;

public class CalendarMath {

    /**  
     * 某个月的第一天是星期几  
     * @param year  
     * @param month  
     * @return  
     */
    public int getFirstDayOfWeek(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // The month is 1-based here but Calendar's is 0-based. Calendar is lenient by default, so
        // month 13 rolls into January of the next year.
        cal.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the result is 0 for Sunday through
        // 6 for Saturday.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**  
     * 某个月有多少天，月份无效时返回0  
     * @param isLeap true表示该年是闰年，否则false  
     * @param month   
     * @return  
     */
    public int getDaysInMonth(boolean isLeap, int month) {
        int day = 0;
        // Any month outside 1 to 12 falls to default and returns 0.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = isLeap ? 29 : 28;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            default:
                break;
        }
        return day;
    }

    /**  
     * 判断是否为闰年  
     * @param year  
     * @return  
     */
    public boolean isLeapYear(int year) {
        // A year is leap if it is divisible by 400, or by 4 but not by 100. Example: 1900 is not,
        // 2000 is.
        return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
    }
}
