/*
 * Shows one text field, configured by Intent extras, and returns what the user typed to the
 * caller. The bits of the "mode" extra pick either a plain EditText or an e-mail
 * AutoCompleteTextView, its height and line count, the counter, read-only state and phone keypad,
 * and which checks run on submit. initViews must call readIntentExtras, then bindViews, then
 * setupViews, because setup reads the fields the first fills and the views the second finds. Text
 * watchers on both fields keep the counter, the over-limit notice and the clear button in step
 * with the text. Submitting hands the trimmed text to editFinishListener when one is set;
 * otherwise it goes back through setResult under "return_value".
 */
package com.valleren.core.widget.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.AppResources;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.DensityUtil;
import com.valleren.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 文字输入页面
 */
public class EditActivity extends AbsBaseFragmentActivity {

	private Topbar topbar;

	private String title;
	/**
	 * Bit set from the "mode" extra, tested with masks throughout: 0x1, 0x2 and 0x80 pick the
	 * field layout, 0x20 the counter, 0x40 read-only, 0x100 allows empty input, 0x200 and 0x400
	 * phone checks, 0x800 the e-mail field.
	 */
	private int mode;

	protected EditText editText;

	private TextView descText, countText, countOutText,dynamicCountText;

	private ImageButton clearButton;

	/**
	 * Keys read by readIntentExtras for the hint and description. Unlike the final constants
	 * below, these keys can be reassigned.
	 */
	public static String hintExtra = "hint", descExtra = "desc";
	public static final String EXTRA_VALUE_KEY = "hint", SECOND_EXTRA_VALUE_KEY = "desc";

	/** 当前输入的内容 */
	protected String inputText;

	/**
	 * countLimit is the maximum length: longer text is cut back to it, and it is 100 when the
	 * extra is missing or 0. countLimitMin is the minimum length checked on submit.
	 */
	private int countLimit, countLimitMin;

	/**
	 * When non-null, validateAndSubmit passes the accepted text here instead of finishing with a
	 * result.
	 */
	OnEditFinishListener editFinishListener;

	private String defaultValue, /* 传递过来的输入框默认的内容值 */
			hint,/* 输入框 hint 的提示 */
			desc;/* 下方描述 */
	/** 默认的标题 右边按钮 */
	protected String rightText = "保存";

	private LinearLayout countLayout;

	/** 自动补全控件 */
	private AutoCompleteTextView autoCompleteText;

	private ArrayAdapter<String> adapter;

	/**
	 * Used twice: as the first suggestion list for the e-mail field, and as the suffixes appended
	 * to the typed name in updateMailSuggestions.
	 */
	private String[] mailSuffixes = new String[] { "@staff.example",
			"@qq.com", "@vip.sina.com", "@sina.com", "@126.com", "@163.com",
			"@hotmail.com", "@gmail.com", "@sohu.com" };
	/**
	 * Read from the "showtype" extra. Value 1 makes the left topbar button return text unchecked,
	 * and 18 strips carriage returns in updateInputState.
	 */
	private int showType = 0;

	/**
	 * 自动弹出软键盘
	 * 
	 * @param input
	 */
	private void showKeyboard(final EditText input) {
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		input.requestFocus();
		input.setMinLines(5);

		// The soft keyboard is requested 500 ms later from a Timer thread, after focus has been
		// requested on the field.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) input.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(input, 0);
			}
		}, 500);

	}

	/**
	 * 更新自动提示列表
	 * 
	 * @param s
	 */
	private void updateMailSuggestions(CharSequence s) {
		if (null != s && s.toString().endsWith("@")) {
			String[] newList = new String[mailSuffixes.length];
			for (int i = 0; i < mailSuffixes.length; i++) {
				newList[i] = s.toString().substring(0, s.length() - 1)
						+ mailSuffixes[i];
			}
			adapter = new ArrayAdapter<String>(context,
					AppResources.Layout.login_item_textview,
					AppResources.Id.tv_mail, newList);
			autoCompleteText.setAdapter(adapter);
			autoCompleteText.setThreshold(s.length() - 1);
			autoCompleteText
					.setDropDownAnchor(AppResources.Id.group_editview_ll);
			autoCompleteText.showDropDown();
		} else if (s.toString().contains("@")) {
			// Text already past the '@'. Suggestions are rebuilt only when the first current
			// suggestion no longer starts with the name typed before '@'.
			String substr = s.toString().substring(0,
					s.toString().indexOf("@"));
			if (null != autoCompleteText.getAdapter()
					&& autoCompleteText.getAdapter().getCount() > 0) {
				if (!((String) autoCompleteText.getAdapter().getItem(0)).startsWith(substr)) {
					List<String> newList = null;
					newList = new ArrayList<String>();
					for (int i = 0; i < mailSuffixes.length; i++) {
						String autoContent = substr + mailSuffixes[i];
						if (autoContent.startsWith(s.toString()) && !autoContent.equals(s.toString())) {
							newList.add(autoContent);
						}
					}
					if (null != newList && newList.size() > 0) {
						adapter = new ArrayAdapter<String>(
								context,
								AppResources.Layout.login_item_textview,
								AppResources.Id.tv_mail, newList);
						autoCompleteText.setAdapter(adapter);
						autoCompleteText.setThreshold(substr.length());
						autoCompleteText
								.setDropDownAnchor(AppResources.Id.group_editview_ll);
						autoCompleteText.showDropDown();
					}

				} else {
					// The name is unchanged, so the existing list is shown again and its own
					// filtering narrows it.
					autoCompleteText
							.setDropDownAnchor(AppResources.Id.group_editview_ll);
					autoCompleteText.showDropDown();
				}
			}
		} else {
			// No '@' in the text, so the suggestion list is hidden.
			autoCompleteText.dismissDropDown();
		}
	}

	/**
	 * 更新输入框状态
	 * 
	 * @param s
	 * @param editView
	 */
	private void updateInputState(String s, EditText editView) {
		// Empty text returns at once, so nothing here changes when the field is cleared.
		if (!StringUtil.isEmpty(s) && editView != null) {
			try {
				int total = s.length();
				String localStr = s;
				// 该显示类型下去掉回车符
				if (showType == 18) {
					for (int i = 0; i < localStr.length(); i++) {
						if (localStr.charAt(i) == '\r') {
							localStr = localStr.replace(
									localStr.charAt(i) + "", "");
						}
					}
				}
				// Example with countLimit 100 and 105 characters: the text is cut to its first 100
				// characters and the cursor moved to the end. That setText runs this watcher
				// again, and the inner call hides the notice, but the VISIBLE call below comes
				// after it and stays.
				if (exceedsLimit(total)) {
					editView.setText(localStr.substring(0, countLimit));
					editView.setSelection(countLimit);
					countOutText.setVisibility(View.VISIBLE);
				} else {
					countOutText.setVisibility(View.GONE);
				}
				if (total > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取传递过来的参数
	 */
	private void readIntentExtras() {
		// Every value comes from the launching Intent. Missing strings stay null, and the
		// setupViews calls that fill the views skip empty ones.
		defaultValue = getIntent().getStringExtra("default_value");
		hint = getIntent().getStringExtra(hintExtra);
		desc = getIntent().getStringExtra(descExtra);
		title = getIntent().getStringExtra("title");
		showType = getIntent().getIntExtra("showtype", 0);
		if (StringUtil.isNotEmpty(getIntent().getStringExtra(
				"right_text"))) {
			rightText = getIntent().getStringExtra(
					"right_text");
		}
		// The default of -1 makes the minimum-length check in validateAndSubmit always pass.
		countLimitMin = getIntent().getIntExtra(
				"count_limit_min", -1);
		if (countLimit == 0) {
			countLimit = Integer.MAX_VALUE;
		}
		mode = getIntent().getIntExtra("mode",
				0);
		countLimit = getIntent().getIntExtra(
				"count_limit",
				0);
		// A missing or zero "count_limit" falls back to 100 characters.
		if (countLimit == 0) {
			countLimit = 100;
		}
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		// Finds each view used later. setupViews dereferences all of them, so the layout must
		// contain every id.
		topbar = (Topbar) findViewById(AppResources.Id.topbar);
		editText = (EditText) findViewById(AppResources.Id.group_editview);
		countLayout = (LinearLayout) findViewById(AppResources.Id.group_editview_count_ll);
		countText = (TextView) findViewById(AppResources.Id.group_editview_count_tv);
		countOutText = (TextView) findViewById(AppResources.Id.group_editview_count_out_tv);
		clearButton = (ImageButton) findViewById(AppResources.Id.group_editview_clear_ib);
		autoCompleteText = (AutoCompleteTextView) findViewById(AppResources.Id.group_actv);
		dynamicCountText = (TextView) findViewById(AppResources.Id.tv_dynamic_count);
		descText = (TextView) findViewById(AppResources.Id.tv_desc);
	}

	/**
	 * 对view进行操作
	 */
	private void setupViews() {
		topbar.setTitleFlags(title, true, false, true);
		topbar.setTexts("", "", rightText);
		// The right button hides the keyboard and finishes without calling setResult, so the
		// caller receives Activity's default cancelled result. The left button is the one that
		// submits.
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				finish();
			}

			@Override
			public void onRight2Click(View v) {

			}

			@Override
			public void onLeftClick(View v) {
				// showType 1 returns the trimmed text straight away and skips every check in
				// validateAndSubmit.
				if (showType == 1) {
					finishWithResult(editText.getText().toString().trim());
				} else {
					validateAndSubmit();
				}
			}
		});
		// The running "n/limit字" counter is shown only when mode equals exactly 1 or 2, not when
		// other bits are also set.
		if (mode == 1
				|| mode == 2) {
			dynamicCountText.setVisibility(View.VISIBLE);
		}
		dynamicCountText.setText((StringUtil.isEmpty(defaultValue) ? 0
				: defaultValue.length())
				+ "/" + countLimit + "字");
		// The e-mail mode hides the plain field and starts the suggestions with the bare suffixes
		// once one character is typed.
		if ((mode & 0x800) != 0) {
			autoCompleteText.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			adapter = new ArrayAdapter<String>(context,
					AppResources.Layout.login_item_textview,
					AppResources.Id.tv_mail, mailSuffixes);
			autoCompleteText.setAdapter(adapter);
			autoCompleteText.setThreshold(1);
			autoCompleteText.setFocusable(true);
		} else {
			autoCompleteText.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
			editText.setFocusable(true);
		}

		autoCompleteText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							int total = editText.getText().toString().length();
							editText.setSelection(total);
							if (total > 0 && (((mode & 0x1) != 0) || ((mode & 0x2) != 0))) {
								clearButton.setVisibility(View.VISIBLE);
							}
						} else {
							clearButton.setVisibility(View.GONE);
						}
					}
				});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the cursor moves to the end. The clear button appears only for
				// non-empty text in mode 0x1 or 0x2, and losing focus always hides it.
				if (hasFocus) {
					int total = editText.getText().toString().length();
					editText.setSelection(total);
					if (total > 0 && (((mode & 0x1) != 0) || ((mode & 0x2) != 0))) {
						clearButton.setVisibility(View.VISIBLE);
					}
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clearing also fires both text watchers. updateInputState returns early on empty
				// text, so the counter and notice are reset here directly.
				editText.setText("");
				autoCompleteText.setText("");
				clearButton.setVisibility(View.INVISIBLE);
				countText.setText(formatCount(0));
				countOutText.setVisibility(View.GONE);
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputStr = s.toString();
				updateInputState(inputStr, editText);
				// The counter is capped at the limit, so 105 typed characters show "100/100字"
				// while updateInputState cuts the text back.
				int total = s.length();
				if (total > countLimit) {
					total = countLimit;
				}
				dynamicCountText.setText(total + "/" + countLimit + "字");
			}
		});
		autoCompleteText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Suggestions are refreshed on every change to the e-mail field, before
				// afterTextChanged applies the length limit.
				updateMailSuggestions(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputStr = s.toString();
				updateInputState(inputStr, autoCompleteText);
			}
		});
		if ((mode & 0x20) != 0) {
			countLayout.setVisibility(View.VISIBLE);
			countText.setVisibility(View.VISIBLE);
			countOutText.setVisibility(View.GONE);
		} else {
			countLayout.setVisibility(View.GONE);
		}
		if (defaultValue != null && defaultValue.length() > 0) {
			if (((mode & 0x1) != 0) || ((mode & 0x2) != 0)) {
				clearButton.setVisibility(View.VISIBLE);
			}
		}
		// Default text is set only after both watchers are attached, so an over-long default is
		// cut to countLimit and the counter is updated. In e-mail mode a default can also open the
		// suggestions.
		if (StringUtil.isNotEmpty(defaultValue)) {
			editText.setText(defaultValue);
			autoCompleteText.setText(defaultValue);
		}

		if (StringUtil.isNotEmpty(hint)) {
			editText.setHint(hint);
			autoCompleteText.setHint(hint);
		}
		if (StringUtil.isNotEmpty(desc)) {
			descText.setVisibility(View.VISIBLE);
			descText.setText(desc);
		}
		// The layout branches are tested in order, so 0x1 wins over 0x80, and 0x80 over 0x2. Both
		// weighted branches pass a weight of 1000.
		if ((mode & 0x1) != 0) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(context, 45.0F), 1000);
			editText.setLayoutParams(layoutParams);
			editText.setSingleLine(true);
			editText.setGravity(Gravity.CENTER_VERTICAL);
		} else if ((mode & 0x80) != 0) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			editText.setLayoutParams(layoutParams);
			editText.setLines(8);
			editText.setGravity(Gravity.TOP | Gravity.LEFT);
			editText.setScrollbarFadingEnabled(true);
		} else if ((mode & 0x2) != 0) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1000);
			editText.setLayoutParams(layoutParams);
			editText.setMinHeight(DensityUtil.dip2px(context, 45.0F));
		} else {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			editText.setLayoutParams(layoutParams);
			editText.setLines(4);
			editText.setGravity(Gravity.TOP | Gravity.LEFT);
			editText.setScrollbarFadingEnabled(true);
		}
		// Runs after the earlier setFocusable(true) calls, so read-only mode overrides them.
		if ((mode & 0x40) != 0) {
			editText.setFocusable(false);
			autoCompleteText.setFocusable(false);
		}

		// Flag 0x400 switches to the phone keypad. The same flag requires a mobile number in
		// validateAndSubmit.
		if ((mode & 0x400) != 0) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}

	}

	/**
	 * 判断是否符合条件
	 * 
	 * @param obj
	 * @return
	 */
	private boolean hasValue(String obj) {
		// A landline: an optional area code of 0 and 2 or 3 digits, an optional '-', then 7 or 8 digits.
		return obj != null && obj.matches("^(0\\d{2,3}-?)?\\d{7,8}$");
	}

	private boolean isValidPhone(String phoneNum) {
		if (phoneNum == null)
			return false;
		// A mobile number: '1', then 3, 5 or 8, then nine more digits, 11 in all. "13812345678"
		// passes and "12812345678" fails.
		return phoneNum.matches("^[1][358]\\d{9}$");
	}

	/**
	 * 检验后提交数据
	 */
	protected void validateAndSubmit() {
		// The trimmed text of whichever field the mode shows is stored in inputText for the checks
		// below.
		if ((mode & 0x800) != 0) {
			this.inputText = autoCompleteText.getText().toString().trim();
		} else {
			this.inputText = editText.getText().toString().trim();
		}
		// The checks run in order and only the first failure is shown as a toast. With 0x100 set,
		// empty text still fails the 0x400 check, because isValidPhone rejects "".
		if (StringUtil.isEmpty(inputText)
				&& (mode & 0x100) == 0) {
			Toast.makeText(context, "输入内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (inputText.length() < countLimitMin) {
			Toast.makeText(context, "字数太少(最少" + countLimitMin + "个字符)",
					Toast.LENGTH_SHORT).show();
		} else if ((mode & 0x400) != 0 && !isValidPhone(inputText)) {
			Toast.makeText(context, "请填写\"1(3/5/8)\" 开始的11位手机号码",
					Toast.LENGTH_SHORT).show();
		} else if ((mode & 0x200) != 0
				&& !isValidPhone(inputText) && !hasValue(inputText)) {
			Toast.makeText(context,
					"请填写\"1(3/5/8)\" 开始的11位手机号码\n或者固定电话", Toast.LENGTH_SHORT).show();
		} else if ((mode & 0x800) != 0 && !isValidEmail(inputText)) {
			Toast.makeText(context, "请填写正确的邮箱地址", Toast.LENGTH_SHORT).show();
		} else if (editFinishListener != null) {
			// The listener is given the context and the text, and the activity stays open.
			editFinishListener.onEditFinish(context, inputText);
		} else {
			finishWithResult(inputText);
		}
	}

	@Override
	protected int getLayoutId() {
		return AppResources.Layout.edit_act;
	}

	@Override
	protected void initViews(View root) {
		// The order matters: readIntentExtras fills the fields, bindViews finds the views, and
		// setupViews uses both.
		readIntentExtras();
		bindViews();
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard is requested for whichever of the two fields is visible, on every resume.
		if (editText.getVisibility() == View.VISIBLE) {
			showKeyboard(editText);
		} else if (autoCompleteText.getVisibility() == View.VISIBLE) {
			showKeyboard(autoCompleteText);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 验证邮箱的合法性
	 * 
	 * @param email
	 * @return
	 */
	public boolean isValidEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public void finishWithResult(String content) {
		// The keyboard is hidden through the plain field's window token, even when the e-mail
		// field was the one shown.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		Intent intent = new Intent();
		intent.putExtra("return_value", content);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Gets the accepted text in place of the activity result when it is set as editFinishListener.
	 */
	public interface OnEditFinishListener extends Serializable {
		public void onEditFinish(Context context, String content);
	}

 

	/**
	 * Clicking clear resets the counter with this text. It has no "字" suffix, so 0 with limit 100
	 * gives "0/100".
	 */
	String formatCount(int count) {
		return count + "/" + countLimit;
	}

	/**
	 * The comparison is strict, so 100 characters at a limit of 100 are kept, and only 101 or more
	 * get cut.
	 */
	boolean exceedsLimit(int count) {
		return count > countLimit;
	}

}
