/*
 * Turns a Gregorian date into Chinese lunar month and day text through ICU's ChineseCalendar, and
 * looks up fixed solar and lunar festival tables. getLunarDate stores its month text in
 * lunarMonth, so getLunarMonth gives the result of the most recent call and should be read after
 * it. The stem-branch and animal helpers use the Gregorian year alone, with modular arithmetic.
 */
package com.valleren.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 公历日期对应的农历月日与节日，农历换算用ICU的ChineseCalendar
 */
public class HolidayHelper {
	private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] DAY_PREFIX = {"初", "十", "廿", "三"};
	private static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
	private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
	private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
	private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	// 公历节日 "MMdd 名称"
	private static final String[] SOLAR_HOLIDAYS = {"0101 元旦", "0214 情人节", "0308 妇女节", "0312 植树节",
			"0501 劳动节", "0504 青年节", "0601 儿童节", "0701 建党节", "0801 建军节", "0910 教师节",
			"1001 国庆节", "1225 圣诞节"};
	// 农历节日 "MMdd 名称"
	private static final String[] LUNAR_HOLIDAYS = {"0101 春节", "0115 元宵", "0505 端午", "0707 七夕",
			"0715 中元", "0815 中秋", "0909 重阳", "1208 腊八"};

	// 节气序号，未计算节气时为0
	public int solarTerm = 0;
	private String lunarMonth = "";

	/**
	 * 农历日期文字：初一显示为月份(如"正月")，其余为日(如"初五")；isDay为false时节日优先显示节日名。
	 * month从1开始，超出1-12时按前后年份换算
	 */
	public String getLunarDate(int year, int month, int day, boolean isDay) {
		Calendar solar = Calendar.getInstance();
		solar.clear();
		// clear() first zeroes every field, and noon keeps the instant well inside the day. The
		// month is shifted to Calendar's 0-based months.
		solar.set(year, month - 1, day, 12, 0, 0);

		ChineseCalendar lunar = new ChineseCalendar();
		lunar.setTimeInMillis(solar.getTimeInMillis());
		// ChineseCalendar months are 0-based too, so +1 gives 1..12 for indexing MONTH_NAMES.
		int lMonth = lunar.get(ChineseCalendar.MONTH) + 1;
		int lDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		lunarMonth = (leap ? "闰" : "") + MONTH_NAMES[lMonth - 1] + "月";

		if (!isDay) {
			// The key is a zero-padded "MMdd" read back from the normalized calendar and matches
			// the first four characters of a table entry. substring(5) drops those and the space.
			String solarKey = pad(solar.get(Calendar.MONTH) + 1) + pad(solar.get(Calendar.DAY_OF_MONTH));
			for (String holiday : SOLAR_HOLIDAYS) {
				if (holiday.startsWith(solarKey)) {
					return holiday.substring(5);
				}
			}
			// Lunar festivals are skipped in a leap month, so the repeated month does not show a
			// festival twice.
			if (!leap) {
				String lunarKey = pad(lMonth) + pad(lDay);
				for (String holiday : LUNAR_HOLIDAYS) {
					if (holiday.startsWith(lunarKey)) {
						return holiday.substring(5);
					}
				}
			}
		}
		if (lDay == 1) {
			return lunarMonth;
		}
		return getDayName(lDay);
	}

	public String getLunarDay(int year, int month, int day, boolean isDay) {
		return getLunarDate(year, month, day, isDay);
	}

	// 最近一次换算所得的农历月份，如"正月"
	public String getLunarMonth() {
		return lunarMonth;
	}

	// 公历年份大致对应的干支纪年，如"甲辰"
	public String getFestival(int year) {
		int index = year - 4;
		// The double modulo keeps the indices non-negative. Year 4 gives index 0, 甲子, and year 3
		// gives -1, which maps to 癸亥.
		return STEMS[((index % 10) + 10) % 10] + BRANCHES[((index % 12) + 12) % 12];
	}

	// 公历年份大致对应的生肖
	public String getHolidayName(int year) {
		return ANIMALS[(((year - 4) % 12) + 12) % 12];
	}

	private static String getDayName(int day) {
		if (day == 10) {
			return "初十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 30) {
			return "三十";
		}
		// Tens pick the prefix and units pick the number: 5 gives 初五, 15 gives 十五, 21 gives 廿一. 10
		// and 20 are handled above because this rule would give 十十 and 廿十.
		return DAY_PREFIX[day / 10] + NUMBERS[(day - 1) % 10];
	}

	private static String pad(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
