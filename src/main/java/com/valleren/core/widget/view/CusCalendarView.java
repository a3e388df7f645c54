/*
 * Month-grid calendar that pages with fling gestures and reports page changes and date taps to
 * listeners. setRequestModel stores the model, applyRequest may turn its item list into a per-day
 * value map, and init reads the start date, colours the weekday headers and puts the first grid in
 * the flipper. Each page is a fresh seven-column grid with its own CalendarAdapter, built from
 * pageOffset, baseOffset, the start year, month and day, the value map and the click type. Flings
 * longer than 120 pixels call moveToNext or moveToPrevious, which swap in a new grid and notify
 * the fling listener.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.AppResources.Anim;
import com.valleren.core.AppResources.Id;
import com.valleren.core.AppResources.Layout;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CalendarData;
import com.valleren.core.model.IntRange;
import com.valleren.core.model.NamedValue;
import com.valleren.core.widget.adapter.CalendarAdapter;
import com.valleren.util.DateUtil;
import com.valleren.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CusCalendarView<T> extends LinearLayout {
	private final String tag = CusCalendarView.class.getSimpleName();
	private GestureDetector gestureDetector = null;
	private CalendarAdapter adapter = null;
	private FixedViewFlipper flipper = null;
	private NoScrollGridView gridView = null;

	private OnCalendarFlingListener flingListener;
	private OnCalendarItemClickListener itemClickListener;

	/**
	 * Set only through setRequestModel. init, the adapters and the fling handler read it for
	 * style, title and orientation.
	 */
	private CalendarData<T> requestBean;
	
	/**
	 * Start date, parsed in init from the model title or today. It is passed together with
	 * pageOffset to every adapter and to offsetYearMonth.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;
	
	private CalendarClickType clickType = CalendarClickType.POSCLICKABLE;
	
	private String dateText = "";
	/**
	 * Paging offsets of this calendar. init() resets both to 0.
	 */
	private int pageOffset = 0;
	private int baseOffset = 0;
	/**
	 * Null until an enabled model with mode 9437186 and a non-null item list arrives. A disabled
	 * model clears it, and an enabled model with any other mode keeps the previous map.
	 */
	private Map<String, Double> dayValues = null;
	private Context context;

	
	/**
	 * 日历点击类型
	 *
	 */
	public static enum CalendarClickType{
		PREVCLICKABLE,
		ALLCLICKABLE,
		POSCLICKABLE;
	}

	/**
	 * Installs a default model right after inflating, because init needs the inflated headers,
	 * flipper and background view.
	 */
	public CusCalendarView(Context context) {
		super(context);
		this.context = context;
		inflateLayout(context);
		setRequestModel(new CalendarData<T>(context,
				9437216));
	}

	public CusCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateLayout(context);
		setRequestModel(new CalendarData<T>(context,
				9437216));
	}
	
	/**
	 * Keys each item's value by its name, so a repeated name keeps the last value. As a Hashtable,
	 * the map throws on a null name or value.
	 */
	private Map<String, Double> buildDayValues(List<NamedValue> dayEventList) {
		Map<String, Double> dayValues = new Hashtable<String, Double>();
		for (NamedValue event : dayEventList) {
			dayValues.put(event.getName(), event.getValue());
		}
		return dayValues;
	}
	
	/**
	 * Builds a new grid on each call and replaces gridView with it; callers then set its adapter
	 * and add it to the flipper. Touches are forwarded to gestureDetector, so init creates the
	 * detector before any grid gets events.
	 */
	private void setupGridView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);  
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		Display defaultDisplay = windowManager.getDefaultDisplay();  
		int width = defaultDisplay.getWidth();
		int height = defaultDisplay.getHeight();
		gridView = new NoScrollGridView(context);
		gridView.setDispatchActionMove(true);
		gridView.setNumColumns(7);
		gridView.setColumnWidth(40);
		if (width == 720 && height == 1280) {
			gridView.setColumnWidth(40);
		}
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(0);
		gridView.setHorizontalSpacing(0);
		gridView.setLayoutParams(params);
		gridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// An empty string from selectDay means no date is reported to the listener.
				String scheduleDay = adapter.selectDay(parent, (CalendarAdapter.ViewHolder) v.getTag(), position);
				if (null != itemClickListener && !scheduleDay.isEmpty()) {
					Date d = DateUtil.parse(scheduleDay, "yyyy-MM-dd");
					IntRange scheduleDate = new IntRange();
					scheduleDate.label = scheduleDay;
					// min and max carry the first two dash-separated fields (year and month), not
					// a range; timestamp is the parsed date in milliseconds.
					String[] strs = scheduleDay.split("-");
					scheduleDate.min = Integer.parseInt(strs[0]);
					scheduleDate.max = Integer.parseInt(strs[1]);
					scheduleDate.timestamp = d.getTime();
					// The lunar label loses its first character for description; an empty label
					// leaves description unset.
					if (StringUtil.isNotEmpty(((TextView)v.findViewById(Id.lunar)).getText().toString())) {
						scheduleDate.description = ((TextView)v.findViewById(Id.lunar)).getText().toString().substring(1);
					}
					LogToast.logInfo(tag, "year:"+scheduleDate.min+";month:"+scheduleDate.max+";date:"+scheduleDate.label+";dayTime:"+scheduleDate.timestamp);
					itemClickListener.onDateClick(scheduleDate);
				}
			}
		});
	}

	private void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(Layout.cus_view_calendar, this);
	}

	@SuppressWarnings("unchecked")
	private void applyRequest(CalendarData model) {
		// A null or disabled model leaves dayValues as it was; setRequestModel has already cleared
		// it for a disabled one.
		if (null == model || !model.enabled) {
			return;
		}
		switch (model.mode) {
		case 9437216:
			break;
		default:
			
			LogToast.logInfo(tag, "mRequestBean.dayEventList == null:"+(model.items == null));
			
			if (model.items != null && model.mode == 9437186) {
				dayValues = buildDayValues(model.items);
			}
			break;
		}
	}

	private void init(Context context) {
		pageOffset = 0;
		baseOffset = 0;
		String selectedDate = null;
		// A non-empty title serves as both the start date and the preselected date; otherwise
		// today is used and nothing is preselected.
		if (null != requestBean && !TextUtils.isEmpty(requestBean.title)) {
			dateText = requestBean.title;
			selectedDate = requestBean.title;
		} else {
			Date date = new Date();
			dateText = new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
		((TextView) findViewById(Id.sunday)).setTextColor(requestBean.style.textColor);
		((TextView) findViewById(Id.monday)).setTextColor(requestBean.style.textColor);
		((TextView) findViewById(Id.tuesday)).setTextColor(requestBean.style.textColor);
		((TextView) findViewById(Id.wednesday)).setTextColor(requestBean.style.textColor);
		((TextView) findViewById(Id.thursday)).setTextColor(requestBean.style.textColor);
		((TextView) findViewById(Id.friday)).setTextColor(requestBean.style.textColor);
		((TextView) findViewById(Id.saturday)).setTextColor(requestBean.style.textColor);
		// dateText needs at least three dash-separated integer fields, or parsing throws here.
		year = Integer.parseInt(dateText.split("-")[0]);
		month = Integer.parseInt(dateText.split("-")[1]);
		day = Integer.parseInt(dateText.split("-")[2]);
		// Created before setupGridView, whose touch listener forwards to it.
		gestureDetector = new GestureDetector(context,new FlingGestureListener());
		flipper = (FixedViewFlipper) findViewById(Id.flipper);
		// Drops pages left by an earlier model, so the new grid is the only child, at index 0.
		flipper.removeAllViews();
		adapter = new CalendarAdapter(context, pageOffset, baseOffset,year, month, day, dayValues, selectedDate, requestBean,clickType);
		setupGridView();
		gridView.setAdapter(adapter);
		flipper.addView(gridView, 0);
		LinearLayout cal_bg = (LinearLayout) findViewById(Id.calendarBG);
		cal_bg.setBackgroundColor(requestBean.style.backgroundColor);
	}

	// orientation: 0 vertical, 1 horizontal
	public void moveToNext(int orientation) {
		setupGridView();
		pageOffset += 1;
		adapter = new CalendarAdapter(context, pageOffset, baseOffset,year, month, day, dayValues, null, requestBean,clickType);
		gridView.setAdapter(adapter);
		flipper.addView(gridView);
		if (orientation == 1) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,Anim.calendar_push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,Anim.calendar_push_left_out));
		} else if (orientation == 0) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,Anim.calendar_push_bottom_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,Anim.calendar_push_bottom_out));
		}
		flipper.showNext();
		flipper.removeViewAt(0);
		if (flingListener != null) {
			// The listener gets the shown page's year and month, computed from the updated
			// pageOffset.
			int[] ym = adapter.offsetYearMonth(pageOffset, baseOffset, year, month);
			flingListener.onPageChanged(new IntRange(ym[0], ym[1]));
		}
	}

	/**
	 * Mirror of moveToNext: pageOffset drops by one, orientation 1 slides right and 0 pushes down
	 * from the top, and the old grid at index 0 is removed after showPrevious.
	 */
	public void moveToPrevious(int orientation) {
		setupGridView();
		pageOffset -= 1;
		adapter = new CalendarAdapter(context, pageOffset, baseOffset,year, month, day, dayValues, null, requestBean,clickType);
		gridView.setAdapter(adapter);
		flipper.addView(gridView);
		if (orientation == 1) {

			flipper.setInAnimation(AnimationUtils.loadAnimation(context,Anim.calendar_push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,Anim.calendar_push_right_out));
		} else if (orientation == 0) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,Anim.calendar_push_top_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,Anim.calendar_push_top_out));
		}
		flipper.showPrevious();
		flipper.removeViewAt(0);
		if (flingListener != null) {
			int[] ym = adapter.offsetYearMonth(pageOffset, baseOffset, year, month);
			flingListener.onPageChanged(new IntRange(ym[0], ym[1]));
		}
	}
	
	public CalendarClickType getCalendarClickType() {
		return clickType;
	}

	public String getCurrentDate() {
		return adapter.getSelectedDate() + "年" + adapter.getLunarText() + "月";
	}
	public String getCurrentDateDigits() {
		// Pads the lunar text to two digits: 7 yields the selected date plus "07", and 12 yields
		// it plus "12". Non-numeric text throws NumberFormatException.
		return Integer.parseInt(adapter.getLunarText()) > 9 ? adapter.getSelectedDate() + adapter.getLunarText() : adapter.getSelectedDate() + "0" + adapter.getLunarText();
	}

	public int getCurrentDay() {
		return day;
	}

	public int getCurrentMonth() {
		return month;
	}

	public int getCurrentYear() {
		return year;
	}
	
	/**
	 * Each adapter gets the click type when it is built, so a change shows only on the next page
	 * or model.
	 */
	public void setCalendarClickType(CalendarClickType clickType) {
		this.clickType = clickType;
	}

	/**
	 * These setters only store the field, which the next page's adapter uses; setRequestModel
	 * overwrites all three from the date text.
	 */
	public void setCurrentDay(int day) {
		this.day = day;
	}

	public void setCurrentMonth(int month) {
		this.month = month;
	}

	public void setCurrentYear(int year) {
		this.year = year;
	}

	public void setOnCalendarFlingListener(
			OnCalendarFlingListener flingListener) {
		this.flingListener = flingListener;
	}
	public void setOnCalendarItemClickListener(
			OnCalendarItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * The model must not be null. This call rebuilds the grid and resets paging for this
	 * instance.
	 */
	public void setRequestModel(CalendarData<T> requestBean) {
		// Order matters: a disabled model clears the map, applyRequest may rebuild it, then init
		// builds the grid from the result.
		this.requestBean = requestBean;
		if (!this.requestBean.enabled) {
			dayValues = null;
		}
		applyRequest(this.requestBean);
		this.init(context);
	}

	/**
	 * 日历页面信息监听
	 * 
	 */
	public interface OnCalendarFlingListener {
		public void onPageChanged(IntRange p);
	}
	/**
	 * 日历日期项点击监听
	 * 
	 */
	public interface OnCalendarItemClickListener {
		public void onDateClick(IntRange date);
	}

	/**
	 * 日历手势事件监听
	 * 
	 */
	private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Vertical paging: an upward drag longer than 120 pixels goes forward and a downward
			// one goes back. Shorter drags, or any other orientation, return false and keep the
			// page. Velocity is ignored.
			if (requestBean.style.orientation == 0) {
				if (e1.getY() - e2.getY() > 120) {
					moveToNext(0);
					return true;
				} else if (e1.getY() - e2.getY() < -120) {
					moveToPrevious(0);
					return true;
				}
			} else if (requestBean.style.orientation == 1) {
				// Horizontal paging: a leftward drag longer than 120 pixels goes forward and a
				// rightward one goes back.
				if (e1.getX() - e2.getX() > 120) {
					moveToNext(1);
					return true;
				} else if (e1.getX() - e2.getX() < -120) {
					moveToPrevious(1);
					return true;
				}
			}
			return false;
		}
	}
}
