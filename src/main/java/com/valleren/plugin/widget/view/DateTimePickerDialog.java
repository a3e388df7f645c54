/*
 * Shows a dialog with five scrolling number pickers for year, month, day, hour and minute, set up
 * through the nested Builder. The Builder collects settings in DialogParams and copies them onto a
 * new dialog in create(). Those settings sit in fields until onCreate loads the layout and then
 * runs initNow, initViews, bindListeners, setDateTime and, when both range ends are non-zero,
 * setRange, so the pickers exist before any value is written to them. Changing the year or month
 * re-runs updateDayRange to fit the day picker to that month's length. getDateTime reads the
 * chosen values back as a Calendar.
 */
package com.valleren.plugin.widget.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.widget.view.NumberPicker;
import com.valleren.plugin.AppResources;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePickerDialog extends Dialog implements NumberPicker.OnValueChangeListener {
	
	protected ImageView topDivider;

	protected ImageView bottomDivider;

	protected NumberPicker yearPicker;

	protected NumberPicker monthPicker;


	protected NumberPicker dayPicker;

	protected NumberPicker hourPicker;

	protected NumberPicker minutePicker;

	protected Button rightButton;

	protected CharSequence rightText;

	protected Button leftButton;

	protected CharSequence leftText;

	protected CharSequence title;

	/**
	 * Starting date and time shown in the pickers; setRange also uses this object as scratch
	 * space, overwriting its time first with minDate and then with maxDate.
	 */
	protected Calendar calendar;
	
	protected View.OnClickListener rightListener;
	protected View.OnClickListener leftListener;
	
	//初始化年月日最大最小值
	protected int minYear = 1900;
	/**
	 * initNow replaces maxYear with the current year before initViews applies it, so the year
	 * picker runs from minYear up to this year.
	 */
	protected int maxYear = 2100;
	
	protected int currentYear = 2100;
	protected int currentMonth = 12;
	protected int currentDay = 1;
	/**
	 * Static, so it holds the Activity given to the most recent Builder and is shared by every
	 * instance.
	 */
	protected static Activity activity;
	//初始化月的简化
	protected String longMonths[] =  {"1","3","5","7","8","10","12"};//大月份31天
	protected String shortMonths[] = {"4","6","9","11"}; //小月份30天时
	protected String minuteSteps[] = {"0","10","20","30","40","50"}; 
	
	//保存在list中
	protected final List<String> longMonthList = Arrays.asList(longMonths);
	/**
	 * updateDayRange looks up the month number as a string in these lists, so entries must be
	 * written without leading zeros, e.g. "3" and not "03".
	 */
	protected final List<String> shortMonthList = Arrays.asList(shortMonths);
	/**
	 * The visibility flags are read only once, by initViews during onCreate, so setters called
	 * after that do not change the pickers.
	 */
	private boolean hourVisible = false;
	private boolean yearVisible = true;
	private boolean monthVisible = true;
	private boolean dayVisible = true;
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Message 0 carries the year picker's divider top in arg1 and bottom in arg2, sent by
			// the layout-change listener set up in initViews.
			switch(msg.what){
				case 0: 
				// Above Honeycomb the dividers are moved with setY; on older versions each gets
				// fresh wrap-content RelativeLayout params whose top margin is the position.
				if(Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB){
					topDivider.setY(msg.arg1);
					bottomDivider.setY(msg.arg2);
				}else{
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT
						);
					params2.topMargin = msg.arg1; 
					topDivider.setLayoutParams(params2);
					
					RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT
						);
					params3.topMargin = msg.arg2;
					bottomDivider.setLayoutParams(params3);
				}
				break;
			}
		}

	};

	private View yearLayout;

	private View monthLayout;

	private View dayLayout;

	private View hourLayout;

	private View minuteLayout;
	

	/**
	 * Instances come from Builder.create, which applies DialogParams before the dialog is shown.
	 */
	protected DateTimePickerDialog(Context context){
		super(context);
	}

	private void setRightButton(CharSequence text, View.OnClickListener listener) {
		rightText = text;
		rightListener = listener;
	}
	
	private void setLeftButton(CharSequence text, View.OnClickListener listener) {
		leftText = text;
		leftListener = listener;		
	}
	
	private void setCalendar(Calendar calendar){
		this.calendar = calendar;
	}
	
	private void initOptional(){
		
	}
	
	/**
	 * Runs after initViews because it needs the buttons; a button without its own listener falls
	 * back to dismissListener, so by default both buttons close the dialog.
	 */
	private void bindListeners(){
		yearPicker.setOnValueChangedListener(this);
		monthPicker.setOnValueChangedListener(this);
		if(null != leftListener){
			leftButton.setOnClickListener(leftListener);
		}else{
			leftButton.setOnClickListener(dismissListener);
		}
		if(null != rightListener){
			rightButton.setOnClickListener(rightListener);
		}else{
			rightButton.setOnClickListener(dismissListener);
		}
	}

	/**
	 * Looks up every view in the content layout, so it must run after setContentView. It sets the
	 * fixed picker bounds (years minYear to maxYear, months 1–12, days 1–31, hours 0–23, minutes
	 * 0–59) before any value is written.
	 */
	private void initViews() {		
		//年月日的布局
		yearLayout = findViewById(AppResources.PluginId.linearLayout_picker_year);
		yearPicker = (NumberPicker) findViewById(AppResources.PluginId.numberPicker_year);
		yearPicker.setMaxValue(maxYear);
		yearPicker.setMinValue(minYear);
		yearPicker.setFocusable(true);
		yearPicker.setFocusableInTouchMode(true);
		yearPicker.setOnValueChangedListener(this);
		
		monthLayout = findViewById(AppResources.PluginId.linearLayout_picker_month);
		monthPicker = (NumberPicker) findViewById(AppResources.PluginId.numberPicker_month);
		monthPicker.setMaxValue(12);//12
		monthPicker.setMinValue(1);//1
		monthPicker.setFocusable(true);
		monthPicker.setFocusableInTouchMode(true);
		monthPicker.setOnValueChangedListener(this);
		
		dayLayout = findViewById(AppResources.PluginId.linearLayout_picker_day);
		dayPicker = (NumberPicker) findViewById(AppResources.PluginId.numberPicker_day);
		dayPicker.setMaxValue(31);//31  
		dayPicker.setMinValue(1); //1  
		dayPicker.setFocusable(true);
		dayPicker.setFocusableInTouchMode(true);
		
		hourLayout = findViewById(AppResources.PluginId.linearLayout_picker_hour);
		hourPicker = (NumberPicker)findViewById(AppResources.PluginId.numberPicker_hour);
		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		hourPicker.setFocusable(true);
		hourPicker.setFocusableInTouchMode(true);
		
		minuteLayout = findViewById(AppResources.PluginId.linearLayout_picker_minute);
		minutePicker = (NumberPicker)findViewById(AppResources.PluginId.numberPicker_minute);
		minutePicker.setDataFormat( true );
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setFocusable(true);
		minutePicker.setFocusableInTouchMode(true);
		
		// The minute column reuses hourVisible, so hour and minute are shown or hidden together.
		setPickersVisible( yearVisible, monthVisible, dayVisible, hourVisible, hourVisible ); 
		
		
		//调整年月日三个滚动控件顶部的背景线的
		yearPicker.setOnPickerLayoutChangeListener(new NumberPicker.OnPickerLayoutChangeListener() {
			@Override
			public void onPickerLayoutChange(int top, int bottom) {
				// Forwards the year picker's divider bounds as message 0 to the handler, which
				// moves both divider images.
				Message msg = new Message();
				msg.what = 0;
				msg.arg1=top;
				msg.arg2=bottom;
				handler.sendMessage(msg);
			}
		});

		topDivider = (ImageView)findViewById(AppResources.PluginId.picker_bg_divider_top);
		bottomDivider = (ImageView)findViewById(AppResources.PluginId.picker_bg_divider_bottom);
		final RelativeLayout container = (RelativeLayout)findViewById(AppResources.PluginId.linearLayout_pickers_container);
		// Stretches both dividers to the container's width on the first global layout, when that
		// width is known, then removes itself so it runs once; below Jelly Bean the older remove
		// method is the one available.
		container.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
	
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {						
						RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) topDivider.getLayoutParams();
						lp1.width = container.getWidth();
						topDivider.setLayoutParams(lp1);
						lp1 = (RelativeLayout.LayoutParams) bottomDivider.getLayoutParams();
						lp1.width = container.getWidth();
						bottomDivider.setLayoutParams(lp1);
						if( Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN ) {
							container.getViewTreeObserver().removeGlobalOnLayoutListener( this );
						} else {
							container.getViewTreeObserver().removeOnGlobalLayoutListener( this );
						}
					}
	
				});
			
		rightButton = (Button) findViewById(AppResources.PluginId.date_select_button_right);
		// A button is made visible only when text was given; otherwise it keeps the visibility
		// from the layout.
		if (rightText != null) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(rightText);
		}
		leftButton = (Button) findViewById(AppResources.PluginId.date_select_button_left);
		if (leftText != null) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(leftText);
		}
		
		//显示title
	    TextView titleTxt = (TextView)findViewById(AppResources.PluginId.title);
	    // Reads the field stored by setTitle, so the title has to be set before onCreate runs.
	    titleTxt.setText(title);
	}

	private final View.OnClickListener dismissListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			dismiss();
		}		
	};
	
	/**
	 * 初始化时间
	 */
	protected void initNow(){
		// Reads today's date. Calendar.MONTH is zero-based, hence the +1 for currentMonth.
		try {
			Calendar now = Calendar.getInstance();
			currentYear = now.get(Calendar.YEAR);//获取当前年
			maxYear = currentYear; //获取当前年
			Log.v("tag", "END_YEAR----------"+maxYear);
			
			currentMonth = now.get(Calendar.MONTH) + 1;// 
			Log.v("tag", "NOW_MOUTH----------"+currentMonth);
			
			
			currentDay = now.get(Calendar.DATE);
			Log.v("tag", "NOW_DAY----------"+currentDay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	//输入最大最小值  根据该对象中的数据初始化时间的时候，调用该方法，这样就可以传入最大和最小值，在该对象中其他地方体现出来
	private long minDate;
	private long maxDate;
	/**
	 * Lowest day allowed in the first month of the range; updateDayRange applies it only while the
	 * pickers sit on their minimum year and month.
	 */
	private int minDay = 1;
	/**
	 * Milliseconds since the epoch; onCreate applies them through setRange only when both ends are
	 * non-zero, so 0 means no range.
	 */
	public void setDateRange(long minDate, long maxDate) {
		this.minDate = minDate;
		this.maxDate = maxDate;
	}
	
	/**
	 * Returns c.getTimeInMillis(); the fields read into locals do not change the result.
	 */
	public static long toMillis(Calendar c){
		DecimalFormat df = new  DecimalFormat("00");
		
		int year = c.get(Calendar.YEAR);
		
		int month = c.get(Calendar.MONTH) ; //返回值+1 恢复
		
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		
		int minute = c.get(Calendar.MINUTE);
		
		return c.getTimeInMillis();
	}

	public void setYearVisible(boolean yearVisible) {
		this.yearVisible = yearVisible;
	}
	
	public void setMonthVisible(boolean monthVisible) {
		this.monthVisible = monthVisible;
	}

	public void setDayVisible(boolean dayVisible) {
		this.dayVisible = dayVisible;
	}
	
	public void setHourVisible(boolean hourVisible) {
		this.hourVisible = hourVisible;
	}
	
	
	//参数显示显示内容，hiden部分表格按钮栏
	public void setPickersVisible(boolean y, boolean m, boolean d, boolean h, boolean mi) {	
		yearLayout.setVisibility( y ? View.VISIBLE : View.GONE );
		yearPicker.setVisibility( y ? View.VISIBLE : View.GONE );
		monthLayout.setVisibility( m ? View.VISIBLE : View.GONE );
		monthPicker.setVisibility( m ? View.VISIBLE : View.GONE );
		dayLayout.setVisibility( d ? View.VISIBLE : View.GONE );
		dayPicker.setVisibility( d ? View.VISIBLE : View.GONE );
		hourLayout.setVisibility( h ? View.VISIBLE : View.GONE );
		hourPicker.setVisibility( h ? View.VISIBLE : View.GONE );
		minuteLayout.setVisibility( mi ? View.VISIBLE : View.GONE );
		minutePicker.setVisibility( mi ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * 设置日期
	 * @param dateTime
	 */
	public DateTimePickerDialog setDateTime( final Calendar dateTime ) {
		// A null dateTime leaves the pickers at their initial values. The month moves from
		// Calendar's 0–11 to the picker's 1–12, e.g. MONTH 1 shows as 2, and the day bounds for
		// that month are set after the day is written.
		if (dateTime != null) {
			int year = dateTime.get(Calendar.YEAR);
			int month = dateTime.get(Calendar.MONTH);
			int day = dateTime.get(Calendar.DAY_OF_MONTH);
			int hour = dateTime.get(Calendar.HOUR_OF_DAY);
			int minute = dateTime.get(Calendar.MINUTE);
			yearPicker.setValue( year );
			monthPicker.setValue( month + 1 );
			dayPicker.setValue( day );
			updateDayRange();
			hourPicker.setValue(hour);
			minutePicker.setValue(minute);
		}
		return this;
	}

	/**
	 * Empty hook for subclasses, called at the end of onCreate once all setup is done.
	 */
	protected void onInitialized() {}

	//年或月变化时更新天数范围
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Only the year and month change the number of days, so changes in the other pickers are
		// ignored.
		if(picker == yearPicker || picker == monthPicker ){
			updateDayRange();
		}
	}
	
	public NumberPicker getHourPicker() {
		return hourPicker;
	}
	
	public NumberPicker getMinutePicker() {
		return minutePicker;
	}
	
		/**
		 * 方法名：updateDayRange
		 * 方法功能描述：根据年和月设置天数范围（31、30、29或28天）
		 */
		private void updateDayRange() {

			int year = yearPicker.getValue();//
			int month = monthPicker.getValue();//
			
			monthPicker.setMaxValue(12);
			
			// Months in longMonthList get 31 days and those in shortMonthList get 30. February
			// falls to the leap-year test: 2000 is divisible by 400 and gets 29; 1900 is divisible
			// by 100 but not 400 and gets 28; 2024 gets 29.
			if( longMonthList.contains( String.valueOf(month)) ){
				dayPicker.setMinValue(1); 
				dayPicker.setMaxValue(31); 
			}else if( shortMonthList.contains( String.valueOf(month) ) ){
				dayPicker.setMinValue(1);	
				dayPicker.setMaxValue(30); //30
			}else{
				if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) { 
					dayPicker.setMinValue(1);	
					dayPicker.setMaxValue(29);				
				}else{
					dayPicker.setMinValue(1);	
					dayPicker.setMaxValue(28);				
				}
				
			}
			// On the minimum year and month the first day is raised to minDay, e.g. with minDay 15
			// the day picker starts at 15 only while both of those are selected.
			if (year == yearPicker.getMinValue() && month == monthPicker.getMinValue()) {
				dayPicker.setMinValue(minDay);
			}
			
		}
	
	/**
	 * Sets minDate's year, month, hour and minute as picker minimums and its day as minDay, then
	 * selects maxDate's fields as the current values; it sets no maximum. It writes into the
	 * calendar field, which must be non-null, so the Calendar given to the builder ends up holding
	 * maxDate.
	 */
	public DateTimePickerDialog setRange(){
		int selYear= 0;
		int selMonth = 0;
		int selDay = 0;
		int selHour = 0;
		int selMinute = 0;
		
		Date dt = new Date();
		dt.setTime(minDate);
		this.calendar.setTime(dt);
		selYear = this.calendar.get(Calendar.YEAR);
		selMonth = this.calendar.get(Calendar.MONTH);
		selDay = this.calendar.get(Calendar.DAY_OF_MONTH);
		selHour  = this.calendar.get(Calendar.HOUR_OF_DAY);
		selMinute  = this.calendar.get(Calendar.MINUTE);	
		
		//设置最小值
		yearPicker.setMinValue(selYear) ;
		// Calendar months are 0–11 and the picker uses 1–12.
		monthPicker.setMinValue(selMonth + 1);
		minDay = selDay;
		updateDayRange();	
		// The hour and minute minimums apply on every day, not only the first day of the range.
		hourPicker.setMinValue(selHour);
		minutePicker.setMinValue(selMinute);
		
		dt.setTime(maxDate);
		this.calendar.setTime(dt);
		selYear = this.calendar.get(Calendar.YEAR);
		selMonth = this.calendar.get(Calendar.MONTH);
		selDay = this.calendar.get(Calendar.DAY_OF_MONTH);
		selHour  = this.calendar.get(Calendar.HOUR_OF_DAY);
		selMinute  = this.calendar.get(Calendar.MINUTE);	
		//修改日期
		yearPicker.setValue(selYear) ;
		monthPicker.setValue(selMonth + 1);
		dayPicker.setValue(selDay);
		updateDayRange();		
		hourPicker.setValue(selHour);
		minutePicker.setValue(selMinute);

		return this;
	}
	
	/**
	 * Starts from the current moment and overwrites the year, month (picker value minus one), day,
	 * hour and minute. Seconds and milliseconds stay those of the moment of the call.
	 */
	public Calendar getDateTime() {
		Calendar c = Calendar.getInstance();
		c.set(
				yearPicker.getValue(), // 年 
				monthPicker.getValue() - 1, // 月 (0-11)
				dayPicker.getValue(), // 日
				hourPicker.getValue(), // 时 
				minutePicker.getValue()); // 分
		
		return c;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // requestWindowFeature has to come before setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(AppResources.LayoutIds.time_picker_dlg_layout);

	    // initNow sets maxYear before initViews uses it, and initViews creates the pickers that
	    // the later steps write to. setRange runs after setDateTime, so its values replace the
	    // calendar's.
	    initNow();
		initViews();
		initOptional();		
		bindListeners();
		setDateTime(calendar);
		if( minDate!=0 && maxDate!=0) setRange();
		onInitialized();
	}
	

	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void setTitle(CharSequence title){
		this.title = title;
	}
	
	public static class Builder {
		protected final DialogParams params;		
		

		/**
		 * Casts the context to Activity, so it must be one; it sets that Activity's theme and
		 * stores it in the static activity field.
		 */
		public Builder(Context context) {
			
			activity = (Activity)context;
			activity.setTheme(AppResources.Styles.SampleTheme_Light_WrapWidth);
			params = new DialogParams(context);
		}
		public Builder(Context context, Calendar calendar) {
			activity = (Activity)context;
			activity.setTheme(AppResources.Styles.SampleTheme_Light_WrapWidth);
			params = new DialogParams(context, calendar);
		}
		
		public Builder setDateRange(long minDate, long maxDate) {
			params.minDate = minDate;
			params.maxDate = maxDate;
			return this;
		}
		
		public Builder setTitle(CharSequence title) {
			params.title = title;
			return this;
		}
		
		/**
		 * 设置右按钮
		 */
		public Builder setRightButton(CharSequence text, View.OnClickListener listener) {
			params.rightText = text;
			params.rightListener = listener;
			return this;
		}
		
		/**
		 * 设置小时是否可见
		 */
		public Builder setHourVisible(boolean visible) {
			params.hourVisible = visible;
			return this;
		}
		
		/**
		 * The views are created later, in onCreate, when the dialog is first shown; until then the
		 * copied settings wait in fields.
		 */
		public DateTimePickerDialog create() {
			final DateTimePickerDialog dialog = new DateTimePickerDialog(
					params.context);
			params.apply(dialog);
			return dialog;
		}
		
		public Builder setLeftButton(CharSequence text, View.OnClickListener listener) {
			params.leftText = text;
			params.leftListener = listener;
			return this;
		}
		
		/**
		 * 设置年是否可见
		 */
		public Builder setYearVisible(boolean visible) {
			params.yearVisible = visible;
			return this;
		}
		
		public Builder setMonthVisible(boolean visible) {
			params.monthVisible = visible;
			return this;
		}
		
		public Builder setDayVisible(boolean visible) {
			params.dayVisible = visible;
			return this;
		}
		
	}
	
	/**
	 * Holds the builder settings until apply. yearVisible, monthVisible and dayVisible default to
	 * true and hourVisible to false.
	 */
	public static class DialogParams {
		public final Context context;
		private boolean hourVisible;
		private long minDate;
		private long maxDate;
		public CharSequence title;
		public CharSequence rightText;
		public View.OnClickListener rightListener;
		protected View.OnClickListener leftListener;
		protected CharSequence leftText;
	
		public Calendar calendar;
		//布尔值
		private boolean yearVisible = true;
		private boolean monthVisible = true;
		private boolean dayVisible = true;

		/**
		 * Defaults the starting calendar to the current moment; the other constructor keeps the
		 * one given, which may be null.
		 */
		public DialogParams(Context context) {
			this.context = context;
			calendar = Calendar.getInstance();
			
		}
		public DialogParams(Context context, Calendar calendar) {
			this.context = context;
			this.calendar = calendar;
		}
		/**
		 * A null title, null button text or null calendar leaves the dialog's defaults in place.
		 * hourVisible is copied only when true, matching the dialog's default of false, and the
		 * range is copied only when both ends are non-zero.
		 */
		public void apply(DateTimePickerDialog dialog) {
			
			if (title != null) {
				dialog.setTitle(title);
			}
			
			if(rightText != null){
				dialog.setRightButton(rightText,rightListener);
				
			}
			
			if(leftText != null){
				dialog.setLeftButton(leftText,leftListener);
				
			}
			
			if(calendar != null){
				dialog.setCalendar(calendar);
			}
			
			if(hourVisible == true){
				dialog.setHourVisible(hourVisible);
			}
			dialog.setMonthVisible(monthVisible); 
			dialog.setDayVisible(dayVisible);
			if(yearVisible == true){
				dialog.setYearVisible(yearVisible);
			}else{
				dialog.setYearVisible(false);
			}
			if (minDate != 0 && maxDate != 0) {
				dialog.setDateRange(minDate, maxDate);	
			}
			
			
		}
	}
	
}
