/*
 * Formats and compares times of day held as "HH:mm" strings or epoch milliseconds. The string
 * methods split on ":" and parse both parts, so malformed input throws. The millisecond methods
 * read the local hour and minute from a DateUtil date and fall back to "00:00" when it gives null.
 */
package com.valleren.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtil {
	/**
	 * 将一个long型的timeMillis转换成 MM月dd日的格式，如果是今天则返回"今天"，
	 * 如果timeMillis为0就返回空串
	 * 
	 * @param timeMillis
	 * @return
	 */
	public static String formatDateText(long timeMillis) {
		String dateText = "";
		// 0 gives "". Otherwise the date text is built and compared with today's in the same
		// "Y年M月D日" form, and "今天" is returned when they match.
		if (timeMillis == 0) {
			dateText = "";
		} else {
			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTimeInMillis(timeMillis);
			String year = dateCalendar.get(Calendar.YEAR) + "";
			dateText = dateCalendar.get(Calendar.YEAR) + "年"
					+ (dateCalendar.get(Calendar.MONTH) + 1) + "月"
					+ dateCalendar.get(Calendar.DATE) + "日";
			dateCalendar.setTimeInMillis(System.currentTimeMillis());
			String nowTime = dateCalendar.get(Calendar.YEAR) + "年"
					+ (dateCalendar.get(Calendar.MONTH) + 1) + "月"
					+ dateCalendar.get(Calendar.DATE) + "日";
			if (nowTime.equals(dateText)) {
				dateText = "今天";
			} else {
				// year is the date's own year, so this test is always true and every date other
				// than today loses its year. Example: a date of 5 March gives "3月5日", with no zero
				// padding.
				if (dateText.startsWith(year)) {
					dateText = dateText.replace(year + "年", "");
				}
			}
		}
		return dateText;
	}

	/**
	 * 计算两个HH:mm格式时间的差值，返回HH:mm，time1早于time2时返回"00:00"
	 * 
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static String formatTimeDiff(String time1, String time2) {
		String timeDiff = "00:00";
		int beginHour = Integer.parseInt(time1.split(":")[0]);
		int beginMinute = Integer.parseInt(time1.split(":")[1]);
		int endHour = Integer.parseInt(time2.split(":")[0]);
		int endMinute = Integer.parseInt(time2.split(":")[1]);
		// The result is time1 minus time2, borrowing an hour when the minutes go negative.
		// Example: "10:15" and "08:40" give hour 2 and minute -25, which becomes hour 1 and minute
		// 35 before padding. A negative hour ends as "00:00".
		int timeDiffHour = beginHour - endHour;
		int timeDiffMinute = beginMinute - endMinute;
		if (timeDiffMinute < 0) {
			timeDiffHour--;
			timeDiffMinute += 60;
		}
		if (timeDiffHour < 0) {
			timeDiff = "00:00";
		} else {
			timeDiff = DateUtil.pad(timeDiffHour) + ":"
					+ DateUtil.pad(timeDiffMinute);
		}
		return timeDiff;
	}

	/**
	 * 按时间先后对HH:mm格式的时间列表排序
	 * 
	 * @param timeList
	 */
	public static void sortTimes(ArrayList<String> timeList) {
		// Sorts the list in place, from earliest to latest, using compareTime.
		Collections.sort(timeList, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				return compareTime((String) arg0, (String) arg1);
			}
		});
	}

	/**
	 * 计算两个HH:mm格式时间相差的分钟数
	 * 
	 * @param begin
	 * @param end
	 * @return
	 */
	public static int timeDiffMinutes(String begin, String end) {
		int beginHour = Integer.parseInt(begin.split(":")[0]);
		int beginMinute = Integer.parseInt(begin.split(":")[1]);
		int endHour = Integer.parseInt(end.split(":")[0]);
		int endMinute = Integer.parseInt(end.split(":")[1]);
		int timeDiffHour = beginHour - endHour;
		int timeDiffMinute = beginMinute - endMinute;
		// The result is begin minus end in minutes, so it can be negative. Example: "10:15" and
		// "08:40" give 120 - 25 = 95, and "08:00" and "09:30" give -90.
		timeDiffHour = timeDiffHour * 60;
		return timeDiffHour + timeDiffMinute;
	}

	/**
	 * 将时间向后取整到半点，返回HH:mm
	 * 
	 * @param time
	 * @return
	 */
	public static String roundUpToHalfHour(long time) {
		String timeDiff = "00:00";
		Date date = DateUtil.toDate(time);
		if (date == null) {
			timeDiff = "00:00";
		} else {
			int hour = date.getHours();
			int minute = date.getMinutes();
			// Minutes from 30 on roll to the next full hour; anything under 30 becomes :30.
			// Example: 09:10 gives 09:30, and both 09:30 and 09:45 give 10:00. The hour does not
			// wrap, so 23:40 gives hour 24.
			if (minute >= 30) {
				hour++;
				minute = 0;
			} else {
				minute = 30;
			}
			timeDiff = DateUtil.pad(hour) + ":" + DateUtil.pad(minute);
		}
		return timeDiff;
	}

	/**
	 * time1大于time2返回1 等于返回0 小于返回-1
	 * 
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static int compareTime(String time1, String time2) {
		int flag = -1;
		int hour1 = Integer.parseInt(time1.split(":")[0]);
		int minute1 = Integer.parseInt(time1.split(":")[1]);
		int hour2 = Integer.parseInt(time2.split(":")[0]);
		int minute2 = Integer.parseInt(time2.split(":")[1]);
		// Compares hours first and minutes only when the hours are equal. Every case not matched
		// here stays -1.
		if (hour1 >= hour2) {
			if (hour1 > hour2) {
				flag = 1;
			} else {
				if (minute1 >= minute2) {
					flag = minute1 > minute2 ? 1 : 0;
				}
			}
		}
		return flag;
	}

	/**
	 * 将时间向前取整到半点，返回HH:mm
	 * 
	 * @param time
	 * @return
	 */
	public static String roundDownToHalfHour(long time) {
		String timeDiff = "00:00";
		Date date = DateUtil.toDate(time);
		if (date == null) {
			timeDiff = "00:00";
		} else {
			int hour = date.getHours();
			int minute = date.getMinutes();
			// Example: 09:10 gives 09:00 and 09:45 gives 09:30.
			if (minute < 30) {
				minute = 0;
			} else {
				minute = 30;
			}
			timeDiff = DateUtil.pad(hour) + ":" + DateUtil.pad(minute);
		}
		return timeDiff;
	}

	/**
	 * 返回HH:mm格式，如 18:30
	 * 
	 * @param time
	 * @return
	 */
	public static String formatHourMinute(long time) {
		String timeDiff = "00:00";
		Date date = DateUtil.toDate(time);
		if (date == null) {
			timeDiff = "00:00";
		} else {
			// Reads the hour and minute of the instant in the default time zone.
			int hour = date.getHours();
			int minute = date.getMinutes();
			timeDiff = DateUtil.pad(hour) + ":" + DateUtil.pad(minute);
		}
		return timeDiff;
	}
}
