/*
 * Lists the colleges of the SchoolInfo passed in as "school", lets the user narrow them by
 * substring, and returns that SchoolInfo with the chosen college filled in. The text watcher keeps
 * filteredColleges in step with the query. The item click reads filteredColleges when it has
 * entries and the full college list otherwise, so both must match what the adapter shows. A result
 * from a started activity carrying "school" is passed straight back with RESULT_OK.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.model.SchoolInfo;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCollegeAct extends AbsBaseFragmentActivity
{

	private Topbar            topbar;

	private EditText          searchEdit;

	private ImageView          clearButton;

	private ListView          listView;

	/**
	 * Holds the rows shown for a non-empty query and stays empty while there is no query; the
	 * click handler relies on this to tell which list is on screen.
	 */
	private List<SchoolInfo>          filteredColleges = new ArrayList<SchoolInfo>();

	private CollegeAdapter     adapter;

	private SchoolInfo          school;

	private void findViews()
	{
		topbar=(Topbar) this.findView(R.id.topbar);
		searchEdit=(EditText) this.findView(R.id.searchEdt);
		clearButton=(ImageView)this.findView(R.id.btn_del_search);
		listView = (ListView) this.findView(R.id.list_view);
	}

	private void setupViews()
	{
		school = (SchoolInfo) getIntent().getSerializableExtra("school");

		topbar.setTitle("");
		topbar.setSectionsVisible(true, false, false);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cleared on every change, so an empty query leaves it empty and clicks then index
				// the full list.
				filteredColleges.clear();
				if (StringUtil.isEmpty(searchEdit.getText().toString())) {
					clearButton.setVisibility(View.INVISIBLE);
					adapter.setItems(school.getCollegeList());
					adapter.notifyDataSetChanged();
				} else {
					String str = searchEdit.getText().toString();
					// The loop variable shadows the field, but the collection expression lies
					// outside its scope and still reads the field's college list. Matching uses
					// case-sensitive contains.
					for (SchoolInfo school : school.getCollegeList()) {
						if (school.getName().contains(str)) {
							filteredColleges.add(school);
						}
					}
					// With no match, a single placeholder with an empty name is shown; tapping it
					// returns that empty name.
					if (filteredColleges.size() == 0) {
						SchoolInfo sc = new SchoolInfo();
						sc.setName("");
						filteredColleges.add(sc);
					}
					adapter.setItems(filteredColleges);
					adapter.notifyDataSetChanged();
					clearButton.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				// setText("") already fires the watcher, which resets the list and sets the button
				// INVISIBLE; this line then makes it GONE.
				clearButton.setVisibility(View.GONE);
				adapter.setItems(school.getCollegeList());
				adapter.notifyDataSetChanged();
			}

		});

		adapter = new CollegeAdapter(context);
		// For a school with an empty name, a placeholder is appended to the school's own college
		// list, which then travels back in the result.
		if (school.getName().equals("")) {
			SchoolInfo sc = new SchoolInfo();
			sc.setName("");
			school.getCollegeList().add(sc);
		}
		adapter.setItems(school.getCollegeList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				Intent it = new Intent();
				// A filtered pick sets only the college name and leaves the college id as it was.
				// A pick from the full list sets both.
				if (filteredColleges.size() > 0) {
					school.setCollegeName(filteredColleges.get(pos).getName());
				} else {
					school.setCollegeId(school.getCollegeList().get(pos).getId() + "");
					school.setCollegeName(school.getCollegeList().get(pos).getName());
				}

				it.putExtra("school", school);
				setResult(Activity.RESULT_OK, it);
				finish();
			}
		});
	}

	@Override
	protected void initViews(View view)
	{
		findViews();
		setupViews();

	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.act_select_highschool;
	}

	public class CollegeAdapter extends SwipeListAdapter
	{
		public CollegeAdapter(Activity mActivity)
		{
			super(mActivity);
		}

		@Override
		public int getItemLayoutId()
		{
			return R.layout.item_list_school;
		}

		public void bindCollege(ViewHolder holder, SchoolInfo college)
		{
			RelativeLayout section = (RelativeLayout) holder.findView(R.id.section);
			TextView tvName = (TextView) holder.findView(R.id.name);
			section.setVisibility(View.GONE);
			tvName.setText(college.getName());
		}

		@Override
		public void bindItemView(ViewHolder holder, Object item)
		{
			bindCollege(holder, (SchoolInfo) item);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying data is forwarded, whatever its requestCode or resultCode.
		if (data != null) {
			SchoolInfo schoolInfo = (SchoolInfo) data.getSerializableExtra("school");
			Intent intent = new Intent();
			intent.putExtra("school", schoolInfo);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
