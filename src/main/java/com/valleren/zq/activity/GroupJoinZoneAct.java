/*
 * Edits the user's dormitory-zone details for one group: whether the zone is shown, an identity of
 * student or "社会人士", school, grade, dorm gender, dorm number and location. `initParams` reads the
 * group id, the saved `RelationRoomInfo`, an address and the `isSetting` flag. `initViews`
 * restores the form from the saved info, then builds the identity and gender pickers and the grade
 * wheel and wires the listeners. Choosing "社会人士" hides the school, grade, gender and location rows
 * and sets `socialWorker`, which also chooses which `GroupApi` call submits. The activity is its
 * own `HttpCallback`: on a positive response it stores the submitted info on the cached group and
 * closes.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.SchoolInfo;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.model.RelationRoomInfo;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.city.CityDao;
import com.valleren.zq.model.MapPoiInfo;
import com.valleren.zq.util.GroupZoneDialog;
import com.valleren.zq.view.BottomMenuDialog;
import com.valleren.zq.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupJoinZoneAct extends AbsBaseFragmentActivity implements View.OnClickListener, HttpCallback {
	private Topbar topbar;//顶部标题栏
	private long groupId;
	private RelationRoomInfo dormInfo;
	private String address;
	private LinearLayout dormLayout;//勾选宿栏布局，点击整个布局，判断是否勾选宿舍栏
	private CheckBox dormBox;//宿舍栏是否选中
	private LinearLayout girlfriendsLayout;//勾选妹子布局，点击整个布局，判断是否勾选妹子
	private CheckBox girlfriendsBox;//妹子是否勾选
	private LinearLayout dormInfoLayout;//宿舍信息布局，如果勾选了宿舍，则显示
	private LinearLayout identityLayout;//身份布局，点击该布局选择身份类型：学生或者社会人士
	private TextView identityTv;//显示选择的身份
	private LinearLayout schoolLayout;//学校布局，点击该布局选择学校
	private TextView schoolTv;
	private LinearLayout gradeLayout;//年级布局，点击展开年级选择项
	private TextView gradeTv;
	private LinearLayout genderLayout;//性别布局，身份为社会人士时隐藏
	private LinearLayout dormGenderLayout;//宿舍性别布局，点击选择性别为“男宿”或“女宿”
	private TextView dormGenderTv;
	private EditText dormNumberEdt;
	private LinearLayout locationLayout;//位置布局，点击选择学校地址
	private TextView locationTv;
	private String selectedGrade;
	private View divider1, divider2, divider3, divider4;  //分割线
	/**
	 * Defaults to true, but when arguments exist it takes `ARG_GROUP_SETTING`, which
	 * `Bundle.getBoolean` reads as false if the key is absent; false makes the screen read-only.
	 */
	private boolean isSetting = true;

	private GroupZoneDialog identityPicker, genderPicker;
	private WheelView gradeWheel;
	private BottomMenuDialog gradePopup;

	private SchoolInfo selectedSchool;
	private MapPoiInfo selectedPoi;
	private CityDao cityHelper;
	/**
	 * The dorm gender as a number; it is restored from `dormInfo`, replaced by the picker's chosen
	 * index, and sent as `sex`.
	 */
	private int gender = 1;
	private ChatGroupManager chatGroupManager;
	private RelationRoomInfo relationRoomInfo;

	/**
	 * Drives both which rows are visible and whether `submitJoin` sends identity only or the full
	 * dorm details.
	 */
	private boolean socialWorker;

	@Override
	protected void initParams(Bundle params) {
		if (params != null) {
			groupId = params.getLong("ARG_GROUP_ID");
			// Can be null; the form then starts empty with the dorm box unchecked.
			dormInfo = (RelationRoomInfo) params.getSerializable("ARG_GROUP_DORM");
			address = params.getString("ARG_GROUP_ADDRESS");
			isSetting = params.getBoolean("ARG_GROUP_SETTING");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_join_zone;
	}

	@Override
	protected void initViews(View rootView) {
		topbar = (Topbar) findView(R.id.topbar);
		dormLayout = (LinearLayout) findView(R.id.dormLayout);
		dormBox = (CheckBox) findView(R.id.dormBox);
		girlfriendsLayout = (LinearLayout) findView(R.id.girlfriendsLayout);
		girlfriendsBox = (CheckBox) findView(R.id.girlfriendsBox);
		dormInfoLayout = (LinearLayout) findView(R.id.dormInfoLayout);
		identityLayout = (LinearLayout) findView(R.id.identityLayout);
		identityTv = (TextView) findView(R.id.identityTv);
		schoolLayout = (LinearLayout) findView(R.id.schoolLayout);
		schoolTv = (TextView) findView(R.id.schoolTv);
		gradeLayout = (LinearLayout) findView(R.id.gradeLayout);
		gradeTv = (TextView) findView(R.id.gradeTv);
		dormGenderLayout = (LinearLayout) findView(R.id.dromGenderLayout);
		genderLayout = (LinearLayout) findView(R.id.genderLayout);
		dormGenderTv = (TextView) findView(R.id.dromGenderTv);
		dormNumberEdt = (EditText) findView(R.id.dromGenderEdt);
		locationLayout = (LinearLayout) findView(R.id.locationLayout);
		locationTv = (TextView) findView(R.id.locationTv);
		divider1 = findView(R.id.line1);
		divider2 = findView(R.id.line2);
		divider3 = findView(R.id.line3);
		divider4 = findView(R.id.line4);

		topbar.setTitle("加入的专区");
		if (!isSetting) {
			topbar.setSectionsVisible(true, false, false);
			// In read-only mode the dorm number cannot take focus, and `onClick` ignores every
			// row.
			dormNumberEdt.setFocusable(false);
		} else {
			topbar.setSectionsVisible(true, false, true);
			topbar.setTexts("", "", "保存");
		}
		// 判断是否勾选该专区
		if (dormInfo != null && dormInfo.getFlag() == 1) {
			// Saved info is restored only when its flag is 1; any other flag leaves the form in
			// its initial layout state.
			dormBox.setChecked(true);
			dormInfoLayout.setVisibility(View.VISIBLE);
			// 恢复各类信息
			identityTv.setText(dormInfo.getIdentity());
			// The same row hiding as the identity picker's listener applies, so a restored "社会人士"
			// identity opens with the student rows hidden.
			if ("社会人士".equals(dormInfo.getIdentity())) {
				socialWorker = true;
				schoolLayout.setVisibility(View.GONE);
				gradeLayout.setVisibility(View.GONE);
				genderLayout.setVisibility(View.GONE);
				locationLayout.setVisibility(View.GONE);
				divider1.setVisibility(View.GONE);
				divider2.setVisibility(View.GONE);
				divider3.setVisibility(View.GONE);
				divider4.setVisibility(View.GONE);
			} else {
				socialWorker = false;

				schoolTv.setText(dormInfo.getSchool());
				gradeTv.setText(dormInfo.getGrade());

				// Setting this before `initGradePopup` stops that method from replacing the saved
				// grade with the current year.
				selectedGrade = dormInfo.getGrade();

				// A gender of 1 is shown as "男宿舍"; any other value is shown as "女宿舍".
				dormGenderTv.setText(dormInfo.getGender() == 1 ? "男宿舍" : "女宿舍");
				gender = dormInfo.getGender();

				// The location text comes from the `ARG_GROUP_ADDRESS` argument; `selectedPoi`
				// stays null until the map picker returns a result.
				locationTv.setText(address);
				dormNumberEdt.setText(dormInfo.getNumber());
			}
		}

		// Each picker opens on the restored text, or on its first option when the text is empty.
		identityPicker = new GroupZoneDialog(this,
				TextUtils.isEmpty(identityTv.getText().toString()) ? "学生" : identityTv.getText().toString(),
				"学生",
				"社会人士");
		genderPicker = new GroupZoneDialog(this,
				TextUtils.isEmpty(dormGenderTv.getText().toString()) ? "男宿舍" : dormGenderTv.getText().toString(),
				"男宿舍",
				"女宿舍");
		// This must run after the restore block above, because it only fills `selectedGrade` when
		// that is still empty.
		initGradePopup();
		initListeners();

		cityHelper = new CityDao();
		chatGroupManager = ChatGroupManager.getInstance();

	}

	private void initGradePopup() {
		View v = LayoutInflater.from(context).inflate(R.layout.popup_down_zone, null);
		gradeWheel = (WheelView) v.findViewById(R.id.wheelView);
		final TextView cancelTv = (TextView) v.findViewById(R.id.cancelTv);
		final TextView okTv = (TextView) v.findViewById(R.id.okTv);
		final ArrayList<String> buffer = new ArrayList<>();
		// There are nine labels for offsets 0–8: in year Y they run from "Y级" down to "(Y−8)级".
		for (int i = 0; i < 9; i++) {
			String s = yearLabel(i);
			buffer.add(s);
		}
		gradeWheel.setOffset(1);
		gradeWheel.setItems(buffer);
		if (TextUtils.isEmpty(selectedGrade)) {
			// With no restored grade, the default is the current year's label; `gradeTv` still
			// shows nothing until OK is pressed.
			selectedGrade = buffer.get(0);
		}
		gradeWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// The wheel selection is kept right away, but it reaches `gradeTv` only when
				// `okTv` is clicked.
				selectedGrade = item;
			}
		});
		gradePopup = new BottomMenuDialog(this, v);
		// Both popup buttons go to the activity's `onClick`, which tells them apart by view id.
		cancelTv.setOnClickListener(this);
		okTv.setOnClickListener(this);
	}


	private void initListeners() {
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onLeftClick(View v) {
				hideKeyboard();
				long groupId = GroupJoinZoneAct.this.groupId;
				// The server expects 1 for a shown dorm zone and 2 for a hidden one.
				int dormContained = dormBox.isChecked() ? 1 : 2;
				String identity = identityTv.getText().toString();
				String school = "";
				double lat = 0;
				double lng = 0;
				String adress = "";
				String cityCode = "";
				String grade = selectedGrade;
				int sex = 1;
				String number = dormNumberEdt.getText().toString();
				// A "社会人士" identity skips all validation, and the school, coordinates, address and
				// city code keep their empty defaults.
				if (!socialWorker) {
					// For the school, a newly picked one comes first, then the restored text; if
					// neither exists, a toast is shown and the method returns before the waiting
					// dialog appears.
					if (selectedSchool != null && !TextUtils.isEmpty(selectedSchool.getName())) {
						school = selectedSchool.getName();
					} else {
						if (!TextUtils.isEmpty(schoolTv.getText().toString())) {
							school = schoolTv.getText().toString();
						} else {
							GroupJoinZoneAct.this.showToast("请选择学校");
							return;
						}
					}

					// A student must fill in the dorm number; an empty field aborts the save.
					if (TextUtils.isEmpty(number)) {
						GroupJoinZoneAct.this.showToast("请填写宿舍编号");
						return;
					}

					// The location is optional: without a newly picked POI, lat and lng stay 0 and
					// the address and city code stay empty.
					if (selectedPoi != null) {
						lat = selectedPoi.getLat();
						lng = selectedPoi.getLng();
						adress = selectedPoi.getAdress();
						// The server takes a city code, so the POI's city name is converted
						// through `CityDao`.
						cityCode = cityHelper.findCodeByName(context, selectedPoi.getCity());
					}
				}
				// The waiting dialog shown here is dismissed in `onSuccess` or `onFailure`.
				showWaiting();
				sex = gender;
				submitJoin(groupId, dormContained, identity, school, grade, sex, number, lat, lng, adress, cityCode);
			}

			@Override
			public void onRightClick(View v) {
				// This button closes the screen without saving.
				GroupJoinZoneAct.this.hideKeyboard();
				GroupJoinZoneAct.this.finish();
			}

			@Override
			public void onRight2Click(View v) {

			}
		});

		dormLayout.setOnClickListener(this);
		girlfriendsLayout.setOnClickListener(this);
		identityLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		dormGenderLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);

		identityPicker.setListener(new GroupZoneDialog.ChoiceListener() {
			@Override
			public void onChoose(String value, int index) {
				identityTv.setText(value);
				if ("社会人士".equals(value)) {
					socialWorker = true;
					schoolLayout.setVisibility(View.GONE);
					gradeLayout.setVisibility(View.GONE);
					genderLayout.setVisibility(View.GONE);
					locationLayout.setVisibility(View.GONE);
					divider1.setVisibility(View.GONE);
					divider2.setVisibility(View.GONE);
					divider3.setVisibility(View.GONE);
					divider4.setVisibility(View.GONE);
				} else {
					socialWorker = false;
					schoolLayout.setVisibility(View.VISIBLE);
					gradeLayout.setVisibility(View.VISIBLE);
					genderLayout.setVisibility(View.VISIBLE);
					locationLayout.setVisibility(View.VISIBLE);
					divider1.setVisibility(View.VISIBLE);
					divider2.setVisibility(View.VISIBLE);
					divider3.setVisibility(View.VISIBLE);
					divider4.setVisibility(View.VISIBLE);
				}
			}
		});
		genderPicker.setListener(new GroupZoneDialog.ChoiceListener() {
			@Override
			public void onChoose(String value, int index) {
				dormGenderTv.setText(value);
				// The index of the chosen option becomes the submitted `sex` value.
				gender = index;
			}
		});
	}

	private void submitJoin(long groupId, int showPart, String identity, String school, String grade, int sex, String number, double latitude, double longitude, String address, String cityCode) {
		// Built before the request and kept in a field so that `saveGroupAndFinish` stores exactly
		// the values that were submitted; coordinates and address are not part of it.
		relationRoomInfo = new RelationRoomInfo(showPart, identity, school, grade, sex, number);
		if(socialWorker){
			// 社会人士只提交身份信息
			GroupApi.changeShehui(groupId, showPart,identity, this);
		}else {
			// Students submit every field, including coordinates, address and city code.
			GroupApi.changeSushe(groupId, showPart, identity, school, grade, sex, number, latitude, longitude, address, cityCode,this);
		}



	}

	private String yearLabel(int offset) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));
		// The year is moved back by `offset` from today; only the year part is formatted below.
		c.add(Calendar.YEAR, -offset);
		Date firstDate = c.getTime();
		return new SimpleDateFormat("yyyy", Locale.getDefault()).format(firstDate) + "级";
	}

	@Override
	public void onFailure(Object tag, HTTPException e) {
		// A network failure only closes the dialog and shows a toast; the form stays for another
		// try.
		dismissLoadingDialogIfShown();
		showToast(getString(R.string.net_error));
	}

	@Override
	public void onSuccess(Object tag, String result) {
		dismissLoadingDialogIfShown();
		try {
			JSONObject object = new JSONObject(result);
			String msg = object.optString("msg");
			boolean ok = object.optBoolean("ok");
			object.optInt("code");
			// When `ok` is false, the server's `msg` is shown and the screen stays open for
			// correction.
			if (!ok) {
				showToast(msg);
			} else {
				saveGroupAndFinish();
			}
		} catch (JSONException e) {
			// A response that cannot be parsed is only printed; the screen neither saves nor
			// closes.
			e.printStackTrace();
		}
	}

	private void saveGroupAndFinish(){
		// The cached group gets the new `relationRoomInfo` and is saved through `ChatGroupManager`
		// before the screen closes.
		ChatGroup group = chatGroupManager.getGroupById(groupId);
		group.setRelationRoomInfo(relationRoomInfo);
		chatGroupManager.saveGroup(GroupJoinZoneAct.this, group);
		showToast("保存成功");
		GroupJoinZoneAct.this.finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are used; 1000 and 1001 match the request codes sent for the school
		// picker and the map picker in `onClick`.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1000:
					selectedSchool = (SchoolInfo) data.getSerializableExtra("school");
					// 显示学校
					schoolTv.setText(selectedSchool.getName());
					break;
				case 1001:
					selectedPoi = (MapPoiInfo) data.getSerializableExtra("mapPoiInfo");
					locationTv.setText(selectedPoi.getAdress());
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// In read-only mode every click is ignored, including the grade popup buttons.
		if (!isSetting)
			return;
		switch (v.getId()) {
			case R.id.dormLayout://勾选或者取消勾选宿舍
				// The whole row toggles the checkbox, and the dorm details section follows its
				// state.
				dormBox.setChecked(!dormBox.isChecked());
				if (dormBox.isChecked()) {
					dormInfoLayout.setVisibility(View.VISIBLE);
				} else {
					dormInfoLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.girlfriendsLayout://勾选或者取消勾选妹子
				girlfriendsBox.setChecked(!girlfriendsBox.isChecked());
				break;
			case R.id.identityLayout://点击选择"学生"或者"社会人士"
				identityPicker.show();
				break;
			case R.id.schoolLayout://点击选择学校
				Intent sc = new Intent(GroupJoinZoneAct.this, SelectCollegeAct.class);
				sc.putExtra("school", selectedSchool);
				startActivityForResult(sc, 1000);
				break;
			case R.id.locationLayout://点击选择学校地址
				Intent i = new Intent(GroupJoinZoneAct.this, GroupZoneSchoolMapAct.class);
				// The school name is passed only when a school was picked in this session; a
				// restored school text is not sent.
				if (selectedSchool != null && !TextUtils.isEmpty(selectedSchool.getName())) {
					i.putExtra("school", selectedSchool.getName());
				}
				startActivityForResult(i, 1001);
				break;
			case R.id.gradeLayout://点击显示选择年级选择器
				if (gradePopup != null) {
					gradePopup.show();
				}
				break;
			case R.id.dromGenderLayout://点击选择宿舍性别
				genderPicker.show();
				break;
			case R.id.okTv:
				// OK writes the wheel's current value to the grade row; Cancel only closes the
				// popup.
				gradeTv.setText(selectedGrade);
				if (gradePopup != null) {
					gradePopup.dismiss();
				}
				break;
			case R.id.cancelTv:
				if (gradePopup != null) {
					gradePopup.dismiss();
				}
				break;
		}
	}

	private void hideKeyboard() {
		if (dormNumberEdt != null) {
			// "input_method" is the system service name for `InputMethodManager`.
			InputMethodManager im = (InputMethodManager) getSystemService("input_method");
			im.hideSoftInputFromWindow(dormNumberEdt.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		// The keyboard is hidden before the window goes away, so it does not stay open over the
		// next screen.
		hideKeyboard();
		super.onDestroy();
	}

}
