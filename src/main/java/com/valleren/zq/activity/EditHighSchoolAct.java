/*
 * Lets the user fill in or edit a high school record (school name, entrance year, class) and hands
 * the finished SchoolInfo back to the caller as the activity result. initViews binds the views and
 * then runs initData, which reads the incoming record, wires the topbar, pre-fills the fields and
 * builds the two option pickers that write into the year and class labels. Tapping the name field
 * opens the school selector, whose reply arrives in onActivityResult and replaces the record. Both
 * the topbar's right button and the back key go through confirmExit, which asks before leaving
 * when any field holds text.
 */
package com.valleren.zq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.valleren.core.model.SchoolInfo;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;

import java.util.ArrayList;

/**
 * All three fields are needed before a result is set; the year and class labels are filled only by
 * their pickers.
 */
public class EditHighSchoolAct extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private EditText etHighSchool;
    private TextView tvEntranceYear;
    private TextView tvClasses;
    private SchoolInfo schoolInfo;
    private int schoolType;

    private OptionsPickerView yearPicker;
    private ArrayList<String> yearList = new ArrayList<>();

    private OptionsPickerView classPicker;
    private ArrayList<String> classList = new ArrayList<>();

    private void findViews() {
        topbar = findView(R.id.topbar);
        etHighSchool = findView(R.id.et_high);
        tvEntranceYear = findView(R.id.tv_time);
        tvClasses = findView(R.id.tv_bj);
    }

    private void initData() {
        // schoolInfo may be null here, and it is then created lazily on the first submit attempt
        // that passes the name check.
        schoolInfo = (SchoolInfo) getIntent().getSerializableExtra("school");
        // Defaults to 3 when the caller passes no type; the value is only forwarded to the school
        // selector.
        schoolType = getIntent().getIntExtra("type", 3);
        topbar.setTitle("高中信息");
        topbar.setSectionsVisible(true, false, true);
        topbar.setTexts("", "", "提交");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                if (StringUtil.isEmpty(etHighSchool.getText().toString().trim())) {
                    showToast("请填写高中");
                } else {
                    if (schoolInfo == null) schoolInfo = new SchoolInfo();
                    schoolInfo.setName(etHighSchool.getText().toString().trim());
                    if (StringUtil.isEmpty(tvEntranceYear.getText().toString().trim())) {
                        showToast("请选择入学时间");
                    } else {
                        schoolInfo.setEntranceYear(tvEntranceYear.getText().toString().trim());
                        if (StringUtil.isEmpty(tvClasses.getText().toString().trim())) {
                            showToast("请填写班级");
                        } else {
                            schoolInfo.setClasses(tvClasses.getText().toString().trim());
                            // Mirrors id into schoolId and name into schoolName, so both field
                            // pairs agree whichever pair the receiver reads.
                            schoolInfo.setSchoolId(schoolInfo.getId());
                            schoolInfo.setSchoolName(schoolInfo.getName());
                            Intent data = new Intent();
                            data.putExtra("school", schoolInfo);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onRightClick(View v) {
                confirmExit();
            }

            @Override
            public void onRight2Click(View v) {
            }
        });
        // An incoming record may carry only schoolName/schoolId; copying them into name/id lets
        // the display and submit logic rely on name and id alone.
        if (schoolInfo != null) {
            if (StringUtil.isEmpty(schoolInfo.getName())) {
                schoolInfo.setName(schoolInfo.getSchoolName());
                schoolInfo.setId(schoolInfo.getSchoolId());
            }
            etHighSchool.setText(schoolInfo.getName());
            // Puts the cursor after the pre-filled name, and skips this when the name is empty or
            // null.
            if (StringUtil.isNotEmpty(schoolInfo.getName()))
                etHighSchool.setSelection(schoolInfo.getName().length());
            tvEntranceYear.setText(schoolInfo.getEntranceYear());
            tvClasses.setText(schoolInfo.getClasses());
        }
        tvEntranceYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSysUtil.hideKeyboard(context, tvEntranceYear);
                // yearPicker is built later in initData by initYearPicker, which runs before any
                // click can reach this listener.
                yearPicker.show();
            }
        });
        tvClasses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSysUtil.hideKeyboard(context, tvClasses);
                classPicker.show();
            }
        });
        // The chosen school comes back through onActivityResult with request code 1001.
        etHighSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startSelectSchool(context, schoolType);
            }
        });
        initYearPicker();
        initClassPicker();
    }

    private void initYearPicker() {
        // Takes the text before the first "-" of the formatted current time as the year, so a
        // value starting "Y-" gives year Y.
        int year = Integer.parseInt(DateUtil.formatTime(System.currentTimeMillis(), "").split("-")[0]);
        // Fills from the current year down to 1970 inclusive, so index 0 is the current year and
        // the list holds year - 1969 entries.
        for (int i = year; i > 1969; i--) {
            yearList.add(i + "年");
        }
        yearPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes straight into yearList, so the label gets the entry with its
                // "年" suffix, and submit stores that text unchanged.
                String Year = yearList.get(options1);
                tvEntranceYear.setText(Year);//设置选中的入学年份
            }
        }).setContentTextSize(20).setDividerColor(Color.parseColor("#dadada")).setSelectOptions(0, 0).setTitleBgColor(Color.WHITE).setBgColor(Color.parseColor("#F2F5F5")).setTitleColor(Color.LTGRAY).setCancelColor(Color.parseColor("#222222")).setSubmitColor(Color.parseColor("#222222"))
                .setTextColorCenter(Color.parseColor("#222222")).setCyclic(false).setBackgroundColor(0x66000000).build();

        yearPicker.setPicker(yearList);//添加数据源
    }

    private void initClassPicker() {
        // 60 entries, "1班" to "60班"; picker index 0 maps to class 1.
        for (int i = 1; i < 61; i++) {
            classList.add(i + "班");
        }
        classPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String classes = classList.get(options1);
                tvClasses.setText(classes);//设置选中的班级
            }
        }).setContentTextSize(20).setDividerColor(Color.parseColor("#dadada")).setSelectOptions(0, 0).setTitleBgColor(Color.WHITE).setBgColor(Color.parseColor("#F2F5F5")).setTitleColor(Color.LTGRAY).setCancelColor(Color.parseColor("#222222")).setSubmitColor(Color.parseColor("#222222"))
                .setTextColorCenter(Color.parseColor("#222222")).setCyclic(false).setBackgroundColor(0x66000000).build();

        classPicker.setPicker(classList);//添加数据源
    }

    private void confirmExit() {
        // Any non-blank field counts as unsaved input and triggers the confirm dialog; with all
        // three blank the screen closes straight away.
        if (StringUtil.isNotEmpty(etHighSchool.getText().toString().trim())
                || StringUtil.isNotEmpty(tvEntranceYear.getText().toString().trim())
                || StringUtil.isNotEmpty(tvClasses.getText().toString().trim())) {
            new DialogBuilder.Builder(context).setMessage("没有保存,确定退出?").setConfirmListener(new DialogBuilder.Builder.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, View view) {
                    finish();
                }
            }).create().show();
        } else finish();
    }

    @Override
    protected void initViews(View v) {
        findViews();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_edit_highschool;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only data and the request code are checked, not resultCode. The returned record replaces
        // schoolInfo entirely.
        if (data != null && requestCode == 1001) {
            schoolInfo = (SchoolInfo) data.getSerializableExtra("school");
            etHighSchool.setText(schoolInfo.getName());
            etHighSchool.setSelection(schoolInfo.getName().length());
            // Year and class belonged to the previously chosen school, so they are cleared and
            // must be picked again before a submit passes.
            tvEntranceYear.setText("");
            tvClasses.setText("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super.onKeyDown is not called, so leaving always goes through
        // confirmExit and its unsaved-input prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
