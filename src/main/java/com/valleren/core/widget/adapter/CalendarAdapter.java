/*
 * Builds a 42-cell month grid for a calendar view and binds each cell. The constructor turns a
 * base month plus a jump offset into a year and month, and fillDays stores each cell as a
 * dot-separated string of day number, lunar text and yyyy-MM-dd date, padding with the last days
 * of the previous month and the first days of the next. getView splits that string and layers
 * states through applyState: normal, then today or first-of-month, then price, then selected.
 * selectDay restores the old selected cell and marks the tapped one, saving its date in
 * theme.title, which getView reads back so the selection survives redraws.
 */
package com.valleren.core.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.AppResources;
import com.valleren.core.model.CalendarData;
import com.valleren.core.widget.view.CusCalendarView;
import com.valleren.util.CalendarMath;
import com.valleren.util.CalendarUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.HolidayHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class CalendarAdapter extends BaseAdapter {
	private final String tag = CalendarAdapter.class.getSimpleName();
	private boolean isLeapYear = false; // 是否为闰年
	private int daysInMonth = 0; // 某月的天数
	private int firstDayOffset = 0; // 某月第一天的偏移量
	private int daysInPrevMonth = 0; // 上一个月的天数
	private String[] dayTexts = new String[42]; // 日历显示文字，即日期+农历
	private CalendarMath lunarHelper = null; // 日历工具类
	private HolidayHelper holidayHelper = null;
	private Drawable todayBackground = null; // 今天
	private String selectedDate = "";
	private String lunarText = "";
	private String festival = "";
	private String solarTermName = "";
	private String holidayName = "";
	private String selectedLabel = "";
	private String todayYear = "";
	private String todayMonth = "";
	private String todayDay = "";
	/**
	 * The -1 used for selectedPosition and todayPosition means no cell is selected, or today is
	 * not in the shown month.
	 */
	private final int noPosition = -1;
	private int selectedPosition = noPosition;
	private int todayPosition = -1;
	private Context context;
	private String selectedDay = null;// 选中日期
	/**
	 * Keyed by the yyyy-MM-dd date string stored in each cell; a matching entry puts a price into
	 * the lunar line.
	 */
	private Map<String, Double> priceMap;// 日期报价Map

	private final String separator = "-";

	/**
	 * Distinct codes passed to applyState; being final with constant initializers makes them
	 * compile-time constants, which the switch needs as case labels.
	 */
	private final int normalState = 8978433;
	private final int todayState = 8978434;
	private final int otherMonthState = 8978435;
	private final int selectedState = 8978436;
	private final int disabledState = 8978437;

	/**
	 * theme.title doubles as the selected date: selectDay writes it and getView reads it into
	 * selectedDay.
	 */
	private CalendarData theme;
	private CusCalendarView.CalendarClickType clickType;

	/**
	 * 日历的显示状态
	 * 
	 * @param holder
	 * @param state
	 */
	private void applyState(ViewHolder holder, int state) {

		// Only colors and the background image change here, except todayState, which also replaces
		// the day text. normalState leaves the background's visibility as it was, so a recycled
		// cell keeps what an earlier state set.
		switch (state) {
		case normalState:
			holder.dayText.setTextColor(theme.style.dayTextColor);
			holder.lunarText.setTextColor(theme.style.lunarTextColor);
			break;
		case todayState:
			holder.itemBackground.setVisibility(View.INVISIBLE);
			holder.dayText.setText("今天");
			holder.dayText.setTextColor(theme.style.todayTextColor);
			holder.lunarText.setTextColor(theme.style.todayLunarTextColor);
			break;
		case otherMonthState:
			holder.dayText.setTextColor(theme.style.otherMonthDayTextColor);
			holder.lunarText.setTextColor(theme.style.otherMonthLunarTextColor);

			break;
		case selectedState:
			holder.itemBackground.setVisibility(View.VISIBLE);
			holder.itemBackground.setBackgroundResource(theme.style.selectedBgRes);
			holder.dayText.setTextColor(theme.style.selectedTextColor);
			holder.lunarText.setTextColor(theme.style.selectedLunarColor);
			break;
		case disabledState:
			holder.itemBackground.setVisibility(View.INVISIBLE);
			holder.dayText.setTextColor(theme.style.todayTextColor);
			holder.lunarText.setTextColor(theme.style.otherMonthDayTextColor);
			break;
		default:
			break;
		}
	}

	/**
	 * jumpMonth is how many months to move from adMonth and adYear; only the result of
	 * offsetYearMonth decides the shown month.
	 */
	public CalendarAdapter(Context context, int adMonth, int adDay, int adYear, int jumpMonth, int jumpYear,
			Map<String, Double> priceMap, String mSelectedDay,
			CalendarData theme, CusCalendarView.CalendarClickType clickType) {

		this.context = context;
		this.priceMap = priceMap;
		this.selectedDay = mSelectedDay;
		this.theme = theme;
		this.clickType = clickType;
		lunarHelper = new CalendarMath();
		holidayHelper = new HolidayHelper();

		Calendar calendar = CalendarUtil.getCalendar(null);

		// Today's parts are kept as unpadded strings, with the month made 1-based, so fillDays can
		// match them against String.valueOf of its own numbers.
		todayYear = calendar.get(Calendar.YEAR) + "";
		todayMonth = calendar.get(Calendar.MONTH) + 1 + "";
		todayDay = calendar.get(Calendar.DATE) + "";

		// offsetYearMonth returns {year, month}; updateMonth builds all 42 cells once, here.
		int[] dd = offsetYearMonth(adMonth, adDay, adYear, jumpMonth);
		updateMonth(dd[0], dd[1]);
	}

	/**
	 * 更新月
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 */
	private void updateMonth(int year, int month) {
		// Month length, the weekday offset of day 1 and the previous month's length are what
		// fillDays needs to place each cell.
		isLeapYear = lunarHelper.isLeapYear(year);
		daysInMonth = lunarHelper.getDaysInMonth(isLeapYear, month);
		firstDayOffset = lunarHelper.getFirstDayOfWeek(year, month);

		// There is no month 0, so January reads its previous month's length from month 12.
		if (month == 1)
			daysInPrevMonth = lunarHelper.getDaysInMonth(isLeapYear, 12);
		else
			daysInPrevMonth = lunarHelper.getDaysInMonth(isLeapYear, month - 1);

		fillDays(year, month);
	}

	/**
	 * 取得日期+农历文本
	 * 
	 * @param year
	 * @param month
	 */
	private void fillDays(int year, int month) {
		// 对对应日期+农历进行设置
		int k = 1;
		// With a 30-day previous month and firstDayOffset 3, cells 0 to 2 hold 28, 29 and 30 and
		// cell 3 holds day 1; after the current month ends, k numbers the next month from 1.
		for (int i = 0; i < dayTexts.length; i++) {
			if (i < firstDayOffset) {
				// 上一个月的日期
				int v = daysInPrevMonth - firstDayOffset + 1;
				String lunarResult = holidayHelper
						.getLunarDate(year, month - 1, v + i, false);
				// month - 1 can be 0 here and month + 1 can be 13 below; SimpleDateFormat parses
				// leniently by default, so formatDate rolls these into December of the year before
				// or January of the year after.
				dayTexts[i] = (v + i) + "." + lunarResult + "."
						+ formatDate(year, month - 1, v + i, 0);
			} else if (i < (daysInMonth + firstDayOffset)) {
				// 当前月的日期
				String lunar = (i - firstDayOffset + 1) + "";
				String festival = holidayHelper.getLunarDate(year, month,
						i - firstDayOffset + 1, false);
				dayTexts[i] = lunar + "." + festival + "."
						+ formatDate(year, month, i - firstDayOffset + 1, 0);

				// 判断是否为当天
				if (todayYear.equals(String.valueOf(year))
						&& todayMonth.equals(String.valueOf(month))
						&& todayDay.equals(lunar)) {
					// Set only when the shown month contains today; otherwise it stays -1.
					todayPosition = i;
				}
				// These run on every current-month pass and overwrite the same fields, so each
				// keeps the last pass's value: the year as text, the month as text and the
				// helper's results.
				setSelectedDate(String.valueOf(year));
				setLunarText(String.valueOf(month));
				setFestival(holidayHelper.getFestival(year));
				// A solarTerm of 0 maps to an empty name.
				setSolarTermName((holidayHelper.solarTerm == 0) ? ""
						: String.valueOf(holidayHelper.solarTerm));
				setHolidayName(holidayHelper.getHolidayName(year));
			} else {
				// 下一个月的日期
				String holidayResult = holidayHelper.getLunarDate(year, month + 1, k,
						false);
				dayTexts[i] = k + "." + holidayResult + "."
						+ formatDate(year, month + 1, k, 0);
				k++;
			}
		}
	}

	/**
	 * After construction this holds the year text that fillDays stored, until setSelectedDate
	 * changes it; the tapped date lives in theme.title.
	 */
	public String getSelectedDate() {

		return selectedDate;
	}

	/**
	 * 日历点击事件
	 * @return 选中的日期，不可选时返回空字符串
	 */
	public String selectDay(ViewGroup parent, ViewHolder holder, int position) {
		// Field 2 of the cell string is its yyyy-MM-dd date; removing the dashes gives yyyyMMdd
		// digits that compare as integers in date order, and today's date is treated the same way.
		String dayStr = (String) this.getItem(position);
		String day = dayStr.split("\\.")[2];
		String dayNumberNormal = day.replace("-", "");
		String timeN = DateUtil.format(
				System.currentTimeMillis(), "yyyy-MM-dd");
		String dayNumberToday = timeN.replace("-", "");
		// With PREVCLICKABLE, a date after today is refused with a toast and an empty result, and
		// the selection is left unchanged.
		if(clickType==CusCalendarView.CalendarClickType.PREVCLICKABLE){
			if(Integer.parseInt(dayNumberNormal)>Integer.parseInt(dayNumberToday)){
				Toast.makeText(context, "选择的日期请小于当前日期", Toast.LENGTH_SHORT).show();
				return "";
			}
		}else if(clickType==CusCalendarView.CalendarClickType.PREVCLICKABLE){
			if(Integer.parseInt(dayNumberNormal)<Integer.parseInt(dayNumberToday)){
				Toast.makeText(context, "选择的日期请大于当前日期", Toast.LENGTH_SHORT).show();
				return "";
			}
		}
		// selectedPosition is used as a child index of parent, so this relies on the grid's
		// children being in adapter order.
		if(selectedPosition!=-1){
			final View selectedView = parent.getChildAt(selectedPosition);
			// The old cell's views are looked up again instead of read from its tag.
			ViewHolder holderOldSelect = new ViewHolder();
			holderOldSelect.dayText = (TextView) selectedView
					.findViewById(AppResources.Id.day);
			holderOldSelect.lunarText = (TextView) selectedView
					.findViewById(AppResources.Id.lunar);
			holderOldSelect.dot = (ImageView) selectedView
					.findViewById(AppResources.Id.dot);
			holderOldSelect.itemLayout = (LinearLayout) selectedView
					.findViewById(AppResources.Id.itemLayout);
			holderOldSelect.rootLayout = (LinearLayout) selectedView
					.findViewById(AppResources.Id.rootLayout);
			holderOldSelect.itemBackground = (ImageView) selectedView
					.findViewById(AppResources.Id.itemLayoutBackground);
			if (theme.style.showLunar) {
				holderOldSelect.lunarText.setVisibility(View.VISIBLE);
			} else {
				holderOldSelect.lunarText.setVisibility(View.GONE);

			}
			// The old cell goes back to the today look if it is today, else to disabledState.
			if(todayPosition==selectedPosition){
				applyState(holderOldSelect, todayState);
				
			}else{
				applyState(holderOldSelect, disabledState);
			}
			
			//恢复上一个选中项的显示
			String oldDay = (String) this.getItem(selectedPosition);
			String oldDate = oldDay.split("\\.")[2];
			// If the old date is the 1st, its month label and other-month colors are put back,
			// matching what getView draws for 1sts.
			if (!TextUtils.isEmpty(oldDate)) {
				String[] timeArr = oldDate.split("-");
				if (timeArr[2].equals("01")) {
					String dayStr1 = timeArr[1];
					dayStr1=Integer.parseInt(dayStr1)+"";//去掉月份前面多余的0
					SpannableString ss11 = new SpannableString(dayStr1
							+ "月");
					// 改变日期数字的字体大小
					ss11.setSpan(new RelativeSizeSpan(0.9f), 0, dayStr1.length() + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holderOldSelect.dayText.setText(ss11);
					applyState(holderOldSelect, otherMonthState);
				}
			}
		}
		// Saved so later getView calls mark this cell again.
		theme.title = day;
		
		applyState(holder, selectedState);
		// Recorded after the old cell is restored, so the next tap can undo this one.
		selectedPosition = position;
		return day;
	}

	public void setSelectedDate(String selectedDate) {

		this.selectedDate = selectedDate;
	}

	/**
	 * 跳转到某个年月
	 * 
	 * @param month
	 * @param day
	 * @param year
	 * @param offset
	 * @return {年, 月}
	 */
	public int[] offsetYearMonth(int month, int day, int year, int offset) {

		// yearLeft's start value is replaced on every path. Month 11 with offset 3 totals 14,
		// giving {year+1, 2}; a total of 12 gives {year, 12}.
		int yearLeft = day + year;
		int monthStayed = offset + month;
		if (monthStayed > 0) {
			if (monthStayed % 12 == 0) {
				yearLeft = monthStayed / 12 + year - 1;
				monthStayed = 12;
			} else {
				yearLeft = monthStayed / 12 + year;
				monthStayed = monthStayed % 12;
			}
		} else {
			// For totals of zero or less, Java's truncating / and % need one year taken back and
			// 12 added. Month 1 with offset -1 totals 0, giving {year-1, 12}; offset -14 totals
			// -13, giving {year-2, 11}.
			yearLeft = year - 1 + monthStayed / 12;
			monthStayed = monthStayed % 12 + 12;
			if (monthStayed % 12 == 0) {
			}
		}
		return new int[] { yearLeft, monthStayed };
	}

	/**
	 * 返回农历文字
	 * 
	 * @return
	 */
	public String getLunarText() {
		return lunarText;
	}

	public void setLunarText(String lunarText) {
		this.lunarText = lunarText;
	}

	public void setFestival(String festival) {
		this.festival = festival;
	}

	public void setSolarTermName(String solarTermName) {
		this.solarTermName = solarTermName;
	}

	public void setHolidayName(String holidayName) {
		this.holidayName = holidayName;
	}

	@Override
	public int getCount() {
		// dayTexts is never replaced, so this is always 42: six rows of seven.
		return dayTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return dayTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Read again on every bind so a date chosen in selectDay is marked when the cell is
		// redrawn.
		selectedDay = this.theme.title;
		View view = null;
		ViewHolder holder = null;

		if (convertView == null) {
			// Inflated without a parent, so the item layout's root layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(
					AppResources.Layout.item_calendar_day, null);
			view = convertView;
			holder = new ViewHolder();
			holder.dayText = (TextView) view.findViewById(AppResources.Id.day);
			holder.lunarText = (TextView) convertView
					.findViewById(AppResources.Id.lunar);
			holder.dot = (ImageView) view.findViewById(AppResources.Id.dot);
			holder.itemLayout = (LinearLayout) view
					.findViewById(AppResources.Id.itemLayout);
			holder.rootLayout = (LinearLayout) view
					.findViewById(AppResources.Id.rootLayout);
			holder.itemBackground = (ImageView) view
					.findViewById(AppResources.Id.itemLayoutBackground);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// A cell with no text is returned without binding.
		if (TextUtils.isEmpty(dayTexts[position])) {
			return view;
		}
		
		if (this.theme.style.backgroundColor != 0) {
			holder.rootLayout.setBackgroundColor(theme.style.backgroundColor);
		}
		if (this.theme.style.showLunar) {
			holder.lunarText.setVisibility(View.VISIBLE);
		} else {
			holder.lunarText.setVisibility(View.GONE);

		}

		// The fields are the day number, the lunar or holiday text and the yyyy-MM-dd date; the
		// text is cut to its first three characters.
		String[] day_color = dayTexts[position].split("\\.");
		String day = day_color[0];
		String holidayStr = "";
		if (day_color[1].length() > 3) {
			holidayStr = day_color[1].substring(0, 3);
		} else {
			holidayStr = day_color[1];
		}
		String date = day_color[2];		
		SpannableString ss1 = new SpannableString(day);
		// 改变日期数字的字体大小
		ss1.setSpan(new RelativeSizeSpan(0.9f), 0, day.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.dayText.setText(ss1);
		holder.lunarText.setText(holidayStr);
		
		//首先设置为普通状态
		applyState(holder, normalState);
		
		if (position < (daysInMonth + firstDayOffset) && position >= firstDayOffset) {

			// 标记当前月与其它月的区别
			holder.dayText.setTextColor(theme.style.dayTextColor);
			
			if (position % 7 == 0 || position % 7 == 6) {

				holder.dayText.setTextColor(theme.style.dayTextColor);

			}

		}

		// Today wins over the first-of-month label; any date ending in 01, whichever month it
		// belongs to, shows the month plus 月 with the leading zero dropped, so 03 becomes 3月.
		if (todayPosition == position) {
			// today
			applyState(holder, todayState);
		} else if(!TextUtils.isEmpty(date)){
			String[] timeArr = date.split("-");
			if (timeArr[2].equals("01")) {
				String dayStr = timeArr[1];
				dayStr=Integer.parseInt(dayStr)+"";//去掉月份前面多余的0
				SpannableString ss11 = new SpannableString(dayStr
						+ "月");
				// 改变日期数字的字体大小
				ss11.setSpan(new RelativeSizeSpan(0.9f), 0, dayStr.length() + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.dayText.setText(ss11);
				applyState(holder, otherMonthState);
			}
		}

		//日期报价
		
		if (priceMap != null && priceMap.containsKey(date)) {
			holder.dot.setVisibility(View.INVISIBLE);
			holder.dot.setBackgroundResource(theme.style.dotRes);
			holder.dayText.setTextColor(theme.style.todayTextColor);
			holder.lunarText.setTextColor(theme.style.otherMonthDayTextColor);
			// The price replaces the lunar text as ¥ plus Double's text at 0.7 size, so 128.0
			// shows as ¥128.0; the dot stays invisible in both branches.
			String price = "¥" + String.valueOf(priceMap.get(date));
			SpannableString ss2 = new SpannableString(price);
			// 改变报价的字体大小
			ss2.setSpan(new RelativeSizeSpan(0.7f),
					0, price.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.lunarText.setText(ss2);
		} else {
			holder.dot.setVisibility(View.INVISIBLE);

		}

		// Selection is applied last, so it overrides the today, first-of-month and price colors,
		// and selectedPosition is updated so selectDay can restore this cell later.
		if (!TextUtils.isEmpty(selectedDay) && selectedDay.equals(date)) {
			// 选中状态
			applyState(holder, selectedState);
			selectedPosition = position;
		}
		return view;

	}

	/**
	 * Holds one cell's views; getView stores it as the view's tag, and selectDay builds one by
	 * lookup.
	 */
	public class ViewHolder {
		private TextView dayText;
		private TextView lunarText;
		private ImageView dot;
		private LinearLayout itemLayout;
		private LinearLayout rootLayout;
		private ImageView itemBackground;
	}

	
	/**
	 * 年月日转换
	 * @param year
	 * @param month
	 * @param day
	 * @param addMonth
	 * @return yyyy-MM-dd 格式的日期，解析失败时返回 null
	 */
	private String formatDate(int year,int month, int day,int addMonth) {
		
		SimpleDateFormat s = null;
		String date = null;
		try {
			// Parsing the unpadded parts and formatting them back gives zero-padded yyyy-MM-dd, so
			// day 5 of month 3 ends in -03-05. addMonth is 0 in every call here.
			s = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar1=Calendar.getInstance();
			calendar1.setTime(s.parse(year+"-"+month+"-"+day));
			calendar1.add(Calendar.MONTH, addMonth);
			date = s.format(calendar1.getTime());
			return 	date;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
}
