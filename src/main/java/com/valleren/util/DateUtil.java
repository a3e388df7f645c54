/*
 * Formats, parses and compares times given as epoch milliseconds or Date, in the default time zone
 * and locale. The day-relative labels rest on getDayIndex, which turns an instant into a local day
 * number, and on daysFromToday, which subtracts that from today's number. So 0 is today, 1 is
 * yesterday and future times are negative. Many public methods are aliases that forward to format,
 * formatFriendlyTime, pad or parse.
 */
package com.valleren.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化、解析与日期差计算
 */
public class DateUtil {
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The L suffix keeps every derived product in long arithmetic.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar counts Sunday as 1.
	 */
	private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		if (TextUtils.isEmpty(pattern)) {
			pattern = DEFAULT_PATTERN;
		}
		// A new SimpleDateFormat is made per call, so no formatter instance is shared between
		// threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String format(long millis, String pattern) {
		return format(new Date(millis), pattern);
	}

	public static String format(long millis) {
		// This default has no seconds, unlike DEFAULT_PATTERN.
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	public static String format(Long millis, String pattern) {
		return millis == null ? "" : format(millis.longValue(), pattern);
	}

	public static String formatDate(Date date, String pattern) {
		return format(date, pattern);
	}

	public static String formatDate(long millis, String pattern) {
		return format(millis, pattern);
	}

	// 会话、加入时间等处的日期：今天显示时分，今年显示月日，否则显示年月日
	public static String formatDate(long millis) {
		// Zero and negative times count as missing and give "".
		if (millis <= 0) {
			return "";
		}
		if (daysFromToday(millis) == 0) {
			return format(millis, "HH:mm");
		}
		if (isSameYear(millis, System.currentTimeMillis())) {
			return format(millis, "MM-dd");
		}
		return format(millis, "yyyy-MM-dd");
	}

	public static String formatMillis(long millis, String pattern) {
		return format(millis, TextUtils.isEmpty(pattern) ? "HH:mm" : pattern);
	}

	public static String formatTime(long millis) {
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	public static String formatTime(long millis, String pattern) {
		return format(millis, pattern);
	}

	public static String formatDateTime(long millis) {
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	public static String formatDay(long millis) {
		return format(millis, "yyyy-MM-dd");
	}

	// 分组标题：今天、昨天，其余为月日
	public static String formatDayTitle(long millis) {
		// Future times give a negative count and fall through to the month-day forms.
		int days = daysFromToday(millis);
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		}
		if (isSameYear(millis, System.currentTimeMillis())) {
			return format(millis, "MM月dd日");
		}
		return format(millis, "yyyy年MM月dd日");
	}

	public static String formatDateText(long millis) {
		return TimeUtil.formatDateText(millis);
	}

	/**
	 * 相对时间：刚刚、x分钟前、x小时前(今天)、昨天 HH:mm、今年 MM-dd HH:mm、更早 yyyy-MM-dd
	 */
	public static String formatFriendlyTime(long millis) {
		if (millis <= 0) {
			return "";
		}
		long diff = System.currentTimeMillis() - millis;
		int days = daysFromToday(millis);
		// The minute and hour checks come before the day checks, so a time 30 minutes ago just
		// after midnight shows "30分钟前", not a yesterday label. diff / MINUTE truncates, so 90
		// seconds gives "1分钟前".
		if (diff >= 0 && diff < MINUTE) {
			return "刚刚";
		} else if (diff >= 0 && diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (days == 0) {
			// A later time today has a negative diff and shows its clock time rather than a
			// negative count.
			if (diff >= 0) {
				return diff / HOUR + "小时前";
			}
			return format(millis, "HH:mm");
		} else if (days == 1) {
			return "昨天 " + format(millis, "HH:mm");
		} else if (isSameYear(millis, System.currentTimeMillis())) {
			return format(millis, "MM-dd HH:mm");
		}
		return format(millis, "yyyy-MM-dd");
	}

	public static String formatPostTime(long millis) {
		return formatFriendlyTime(millis);
	}

	public static String formatCreateTime(long millis) {
		return formatFriendlyTime(millis);
	}

	public static String formatDisplayTime(long millis) {
		return formatFriendlyTime(millis);
	}

	// 聊天记录中的时间：今天 HH:mm，昨天 HH:mm，今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm
	public static String formatChatTime(long millis) {
		int days = daysFromToday(millis);
		if (days == 0) {
			return format(millis, "HH:mm");
		} else if (days == 1) {
			return "昨天 " + format(millis, "HH:mm");
		} else if (isSameYear(millis, System.currentTimeMillis())) {
			return format(millis, "MM-dd HH:mm");
		}
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	// 从since到现在的时长，如 3天、5小时、10分钟
	public static String formatDuration(long since) {
		long diff = System.currentTimeMillis() - since;
		// The clamp makes a future since show "1分钟".
		if (diff < 0) {
			diff = 0;
		}
		if (diff >= DAY) {
			return diff / DAY + "天";
		} else if (diff >= HOUR) {
			return diff / HOUR + "小时";
		}
		// At least one minute is shown, so 30 seconds gives "1分钟".
		return Math.max(1, diff / MINUTE) + "分钟";
	}

	// 从now到end剩余的时长，如 3天5小时；已过期返回"0分钟"
	public static String formatRemaining(long now, long end) {
		long diff = end - now;
		if (diff <= 0) {
			return "0分钟";
		}
		long days = diff / DAY;
		// Each unit takes only what the larger unit leaves. 1 day 5 hours 30 minutes gives
		// "1天5小时", 2 hours 5 minutes gives "2小时5分钟", and 20 seconds gives "1分钟".
		long hours = (diff % DAY) / HOUR;
		long minutes = (diff % HOUR) / MINUTE;
		if (days > 0) {
			return days + "天" + hours + "小时";
		} else if (hours > 0) {
			return hours + "小时" + minutes + "分钟";
		}
		return Math.max(1, minutes) + "分钟";
	}

	public static String formatHour(Integer hour) {
		return hour == null ? "" : pad(hour.intValue());
	}

	public static String pad(int value) {
		// Only 0..9 get a leading zero: 7 gives "07", 12 gives "12", and -3 stays "-3".
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	public static String padZero(int value) {
		return pad(value);
	}

	public static String padTwoDigits(int value) {
		return pad(value);
	}

	public static String twoDigits(int value) {
		return pad(value);
	}

	public static String formatTwoDigits(int value) {
		return pad(value);
	}

	/**
	 * 解析失败时返回当前时间
	 */
	public static Date parse(String text, String pattern) {
		// Empty and unparseable text both fall through to the current time, so the result does not
		// show a failure.
		if (!TextUtils.isEmpty(text)) {
			try {
				return new SimpleDateFormat(TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern,
						Locale.getDefault()).parse(text);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return new Date();
	}

	public static Date parseDate(String text, String pattern) {
		return parse(text, pattern);
	}

	// "yyyy-MM-dd" 转毫秒
	public static long parseTime(String day) {
		// A bad day string therefore yields the current instant.
		return parse(day, "yyyy-MM-dd").getTime();
	}

	// 成为好友的天数
	public static int parseFriendTime(long since) {
		return getDaysFrom(since);
	}

	public static Date toDate(long millis) {
		return millis <= 0 ? null : new Date(millis);
	}

	public static boolean isSameDay(long millis1, long millis2) {
		return getDayIndex(millis1) == getDayIndex(millis2);
	}

	public static boolean isSameYear(long millis1, long millis2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(millis1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(millis2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}

	// 本地时区下自1970-01-01起的天序号
	public static int getDayIndex(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Adds the zone and daylight offsets in force at that instant to move day edges to local
		// midnight. With +8 hours, 16:00 UTC already falls in the next local day. Math.floor keeps
		// times before 1970 on the right day instead of rounding toward zero.
		long offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
		return (int) Math.floor((millis + offset) / (double) DAY);
	}

	// 今天为0，昨天为1
	public static int daysFromToday(long millis) {
		return getDayIndex(System.currentTimeMillis()) - getDayIndex(millis);
	}

	public static int getDaysFromToday(long millis) {
		return daysFromToday(millis);
	}

	public static int getDayGap(long millis) {
		return daysFromToday(millis);
	}

	// 自since起的天数，当天算第1天
	public static int getDaysFrom(long since) {
		// Today gives 1 and yesterday 2.
		return daysFromToday(since) + 1;
	}

	public static String getDaysSince(long since) {
		return String.valueOf(getDaysFrom(since));
	}

	// "yyyy-MM-dd" 所在月份的天数
	public static int getMonthDays(String day) {
		Calendar c = Calendar.getInstance();
		// An unparseable day falls back to the current month through parse.
		c.setTime(parse(day, "yyyy-MM-dd"));
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static String getWeekDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	// 按"yyyy-MM-dd"生日计算周岁，无生日返回0
	public static int getAge(String birthday) {
		if (TextUtils.isEmpty(birthday)) {
			return 0;
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(parse(birthday, "yyyy-MM-dd"));
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// A year comes off while the birthday's day of year is still ahead: born in June and
		// checked in May 24 years later gives 23.
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		// A birthday in the future is clamped to 0.
		return Math.max(age, 0);
	}

	public static int calculateAge(String birthday) {
		return getAge(birthday);
	}

	// "yyyy-MM-dd" 显示为 "MM月dd日"
	public static String formatBirthday(String birthday) {
		if (TextUtils.isEmpty(birthday)) {
			return "";
		}
		return format(parse(birthday, "yyyy-MM-dd"), "MM月dd日");
	}

	// 生日对应的星座
	public static String getBirthdayLabel(String birthday) {
		if (TextUtils.isEmpty(birthday)) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(parse(birthday, "yyyy-MM-dd"));
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int[] edges = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
		String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
				"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
		// edges gives, per 0-based month, the first day of the next sign, and names has 13 entries
		// so month 11 can reach names[12]. In month 0, day 19 gives names[0] and day 20 gives
		// names[1]; in month 11, day 22 gives names[12].
		return day < edges[month] ? names[month] : names[month + 1];
	}
}
