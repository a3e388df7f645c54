/*
 * Lets the user fill in or edit a university record (school, college, specialty, grade with
 * degree, class) and returns it to the caller as a SchoolInfo result. initViews binds the views
 * and runs initData, which reads the incoming record, pre-fills the fields and builds a two-level
 * degree-and-year picker and a class picker. Tapping the university field opens the school
 * selector, whose reply in onActivityResult replaces the record. The topbar's right button and the
 * back key both go through confirmExit, which asks before leaving when any field holds text.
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

public class EditUniversityAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private EditText etUniversity;
    private TextView tvCollege;
    private EditText etSpecialty;
    private TextView tvGrade;
    private TextView tvClasses;
    private SchoolInfo schoolInfo;

    private OptionsPickerView gradePicker;
    private OptionsPickerView classPicker;
    private ArrayList<String> classList = new ArrayList<>();
    /**
     * First level of the grade picker; gradeList holds one year list per entry here, so their
     * indices line up.
     */
    private ArrayList<String> degreeList = new ArrayList<String>();
    private ArrayList<ArrayList<String>> gradeList = new ArrayList<>();

    private void findViews() {
        topbar = findView(R.id.topbar);
        etUniversity = findView(R.id.et_university);
        tvCollege = findView(R.id.tv_college);
        etSpecialty = findView(R.id.et_zy);
        tvGrade = findView(R.id.tv_nj);
        tvClasses = findView(R.id.tv_bj);
    }

    private void initData() {
        schoolInfo = (SchoolInfo) getIntent().getSerializableExtra("school");
        topbar.setTitle("学校信息");
        topbar.setSectionsVisible(true, false, true);
        topbar.setTexts("", "", "提交");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                // Fields are checked in the order university, college, specialty, grade, class,
                // with a toast at the first empty one. Each passing value is written to schoolInfo
                // before the next check, so a failed submit can leave earlier fields changed.
                if (StringUtil.isEmpty(etUniversity.getText().toString().trim())) {
                    showToast("请填写大学");
                } else {
                    if (schoolInfo == null) schoolInfo = new SchoolInfo();
                    schoolInfo.setName(etUniversity.getText().toString().trim());
                    if (StringUtil.isEmpty(tvCollege.getText().toString().trim())) {
                        showToast("请填写院系");
                    } else {
                        schoolInfo.setCollegeName(tvCollege.getText().toString().trim());
                        if (StringUtil.isEmpty(etSpecialty.getText().toString().trim())) {
                            showToast("请填写专业");
                        } else {
                            schoolInfo.setSpecialty(etSpecialty.getText().toString().trim());
                            if (StringUtil.isEmpty(tvGrade.getText().toString().trim())) {
                                showToast("请填写年级");
                            } else {
                                // The combined grade label, such as "Y级本科生", is stored as the
                                // entrance year.
                                schoolInfo.setEntranceYear(tvGrade.getText().toString().trim());
                                if (StringUtil.isEmpty(tvClasses.getText().toString().trim())) {
                                    showToast("请填写班级");
                                } else {
                                    schoolInfo.setClasses(tvClasses.getText().toString().trim());
                                    // Mirrors id into schoolId and name into schoolName so both
                                    // field pairs agree on the returned record.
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
        if (schoolInfo != null) {
            // An incoming record may only carry schoolName/schoolId; copying them into name/id
            // lets the rest of the screen use name and id alone.
            if (StringUtil.isEmpty(schoolInfo.getName())) {
                schoolInfo.setName(schoolInfo.getSchoolName());
                schoolInfo.setId(schoolInfo.getSchoolId());
            }
            etUniversity.setText(schoolInfo.getName());
            // Moves the cursor after the pre-filled name, and skips this when the name is empty or
            // null.
            if (StringUtil.isNotEmpty(schoolInfo.getName()))
                etUniversity.setSelection(schoolInfo.getName().length());
            tvCollege.setText(schoolInfo.getCollegeName());
            etSpecialty.setText(schoolInfo.getSpecialty());
            tvGrade.setText(schoolInfo.getEntranceYear());
            tvClasses.setText(schoolInfo.getClasses());
        }
        tvGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSysUtil.hideKeyboard(context, tvGrade);
                gradePicker.show();
            }
        });
        tvClasses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSysUtil.hideKeyboard(context, tvClasses);
                classPicker.show();
            }
        });
        etUniversity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always asks the selector for type 2, and the reply is read in onActivityResult
                // under request code 1001.
                ActivityNavigator.startSelectSchool(context, 2);
            }
        });
        initDegreePicker();
        initClassPicker();
    }

    private void initDegreePicker() {
        degreeList.add("专科生");
        degreeList.add("本科生");
        degreeList.add("硕士研究生");
        degreeList.add("博士研究生");
        // The year is the text before the first "-" in the formatted current time.
        String year = DateUtil.formatTime(System.currentTimeMillis(), "").split("-")[0];
        for (int i = 0; i < degreeList.size(); i++) {
            ArrayList<String> grade = new ArrayList<String>();
            // Every degree gets the same list, from the current year down to 1970, so index 0 is
            // always the current year.
            for (int j = Integer.parseInt(year); j > 1969; j--) {
                grade.add(j + "");
            }
            gradeList.add(grade);
        }
        gradePicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 picks the degree and options2 the year within it. For example, options1
                // = 1 and options2 = 0 give "<current year>级本科生".
                String Grade = gradeList.get(options1).get(options2) + "级" + degreeList.get(options1);
                tvGrade.setText(Grade);//设置选中的年级
            }
        }).setContentTextSize(20).setDividerColor(Color.parseColor("#dadada")).setSelectOptions(0, 0).setTitleBgColor(Color.WHITE).setBgColor(Color.parseColor("#F2F5F5")).setTitleColor(Color.LTGRAY).setCancelColor(Color.parseColor("#222222")).setSubmitColor(Color.parseColor("#222222"))
                .setTextColorCenter(Color.parseColor("#222222")).setCyclic(false).setBackgroundColor(0x66000000).build();

        // Passing degreeList and gradeList makes the picker show two linked columns.
        gradePicker.setPicker(degreeList, gradeList);// 两级选择器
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
        // Any of the five non-blank fields counts as unsaved input and triggers the confirm
        // dialog; otherwise the screen closes straight away.
        if (StringUtil.isNotEmpty(etUniversity.getText().toString().trim())
                || StringUtil.isNotEmpty(tvCollege.getText().toString().trim())
                || StringUtil.isNotEmpty(etSpecialty.getText().toString().trim())
                || StringUtil.isNotEmpty(tvClasses.getText().toString().trim())
                || StringUtil.isNotEmpty(tvGrade.getText().toString().trim())) {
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
        return R.layout.act_edit_university;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only data and the request code are checked, not resultCode, and the returned record
        // replaces schoolInfo.
        if (data != null && requestCode == 1001) {
            schoolInfo = (SchoolInfo) data.getSerializableExtra("school");
            etUniversity.setText(schoolInfo.getName());
            etUniversity.setSelection(schoolInfo.getName().length());
            // The college is taken from the selected record, while specialty, grade and class
            // belonged to the old choice and are cleared.
            tvCollege.setText(schoolInfo.getCollegeName());
            etSpecialty.setText("");
            tvGrade.setText("");
            tvClasses.setText("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super.onKeyDown is not called, so leaving always goes through
        // confirmExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
