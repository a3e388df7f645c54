/*
 * Lets the user pick one or more sub-interest labels under one interest category and save them.
 * initViews binds the views. initData then reads the category index and the saved comma-separated
 * labels from the intent and calls loadInterests. On success, loadInterests finds the fetched
 * interest whose name equals the category name and hands it to populateLabels, which builds the
 * label grid and its click handling. Clicks and the create-label dialog keep selectedLabels and
 * label in step, and the left topbar button joins selectedLabels and sends them through
 * saveInterest, which returns the updated interest to the caller with RESULT_OK.
 */
package com.valleren.zq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.model.Interest;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
*type  兴趣的分类标标记:
*          0:明星
*          1:动漫
*          2:文学
*          3:运动
*          4:爱好
*          5:电影
*          6:美食
*          7:旅行
*/
public class SelectInterestAct extends AbsBaseFragmentActivity{
    
	private Topbar topbar;  	   //标题栏
	private TextView titleView;    //标题文本
	private CustomLabelLayout labelLayout; //标签视图布局
	private ImageView blankView;   	//空白视图提示

	private EditText labelEditText; //新建标签的名称
	/**
	 * Set only when a fetched child's name matches typeNames[type]; saveInterest reads its code,
	 * so saving depends on loadInterests having found a match.
	 */
	private Interest interest;      //当前兴趣分类的兴趣实体
	/**
	 * Indexed by type, so type must lie in 0..7 for the title, the empty-selection toast and the
	 * name match in loadInterests.
	 */
	private String[] typeNames={"明星","动漫","文学","运动","爱好","电影","美食","旅行"};  //兴趣分类的名称

	private int type; 				//获取兴趣分类的标记类型
	private List<Interest> interestList=new ArrayList<Interest>();  //子兴趣分类
	private List<String> labelOptions = new ArrayList<String>(); //标签选项
	/**
	 * Labels currently marked as chosen; onLeftClick joins these into the name that is saved.
	 */
	private List<String> selectedLabels = new ArrayList<String>(); //选择的标签

	/**
	 * Comma-separated labels chosen earlier, read from the intent's "lable" extra; it seeds both
	 * the options and the initial selection.
	 */
	private String label; 		//当前的标签
	private String labelName;  	//创建的标签名称
	
	private void findViews() {

	    topbar = (Topbar) findView(R.id.topbar);
		titleView = (TextView) findView(R.id.tv_title);
		labelLayout = (CustomLabelLayout) findView(R.id.cus_lable);
		blankView=(ImageView)findView(R.id.iv_blank);
	}

	/**
	 * 填充标签选项
	 */
	private void populateLabels(Interest interest) {
	    // The create entry goes in first, so saved labels that are not among the children are
	    // inserted from index 1, right after it.
	    labelOptions.add("+创建新标签");
		for (Interest childInterest : interest.getChildrenList()) {
			labelOptions.add(childInterest.getName());
		}
		/*添加已选的标签*/
		if(StringUtil.isNotEmpty(label)){
			if(label.contains(",")){
				String[] attrs=label.split(",");
				int i=1;
				for(int j=0;j<attrs.length;j++){
					if(!labelOptions.contains(attrs[j])){
						// i keeps the saved order: for label "a,b" with neither among the
						// children, a goes to index 1 and b to index 2.
						labelOptions.add(i, attrs[j]);
						i++;
					}
				}
			}else if(!labelOptions.contains(label)){
				labelOptions.add(1, label);
			}
		}
        /*设置样式*/
		labelLayout.reset();
		labelLayout.setAllowClick(true);
		// The max select count equals the option count, so any number of labels may be selected at
		// once.
		labelLayout.setMaxSelectCount(labelOptions.size());
		labelLayout.setAddFlagNeedShown(false);
		labelLayout.setLineVerticalSpacingDp(5);
		labelLayout.setSingleCellHorizontalSpacingDp(10);
		labelLayout.setNeedWrapContentWidth(true);
		labelLayout.setCellExtWidthForPoint9Theme(6);
		labelLayout.setCellStyle(Color.parseColor("#09c6d2"),Color.parseColor("#999999"),
				R.drawable.interest_label_select,R.drawable.interest_label_normal);
		labelLayout.setBodies(labelOptions);
		/*设置之前选中的标签*/
		if(StringUtil.isNotEmpty(label)){
			if(label.contains(",")){
				String[] labels=label.split(",");
				for(int i=0;i<labels.length; i++){
					selectedLabels.add(labels[i]);
				}
				labelLayout.setSelectedBodies(labels);
			}else{
				selectedLabels.add(label);
				labelLayout.setSelectedBodies(label);
			}

		}
		/*标签点击事件*/
		labelLayout.setOuterBodyClickListener(new CustomLabelLayout.OnLabelClickListener() {
			@Override
			public void onLabelClick(CustomLabelLayout.Label fancyCell) {
				String clickedLabel=fancyCell.getText().toString();
				if(StringUtil.isNotEmpty(clickedLabel)){
					// Tapping the create entry clears the grid's selection and rebuilds
					// selectedLabels from label, so labels toggled by clicks but not in label are
					// dropped.
					if(clickedLabel.equals("+创建新标签")){
						labelLayout.clearSelection();
						//重新设置之前的选中的标签
						if(StringUtil.isNotEmpty(label)){
							selectedLabels.clear();
							if(label.contains(",")){
								String[] labels=label.split(",");
								for(int i=0;i<labels.length; i++){
									selectedLabels.add(labels[i]);
								}
								labelLayout.setSelectedBodies(labels);
							}else{
								selectedLabels.add(label);
								labelLayout.setSelectedBodies(label);
							}

						}
						DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(activity);
						dialogBuilder.setEditMode(true);
						dialogBuilder.setMessage("请填写标签名称,最长10个汉字");
						final DialogBuilder builder=dialogBuilder.create();
						labelEditText=builder.getEditText();
						labelEditText.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								Editable edit = labelEditText.getText();
								// Caps input at 10 characters: when an 11th character is typed,
								// the text is cut to the first 10 and the cursor, e.g. at 11, is
								// clamped to 10.
								if (edit.length() > 10) {
									int selEndIndex = Selection.getSelectionEnd(edit);
									String str = edit.toString();
									labelName = str.substring(0, 10);
									labelEditText.setText(labelName);
									edit = labelEditText.getText();
									Selection.setSelection(edit, selEndIndex > edit.length() ? edit.length() : selEndIndex);
									showToast("标签名称最多10个汉字");
								}
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

							@Override
							public void afterTextChanged(Editable s) {}
						});
						builder.show();
						dialogBuilder.setButtonClickListener(new DialogBuilder.Builder.ButtonClickListener() {
							@Override
							public void onClick(DialogInterface dialog, View whichview) {
								// Blank or whitespace-only names are ignored. A new name goes into
								// the options at index 1 and is prepended to label, e.g. label "a"
								// and name "n" give "n,a"; the selection is then rebuilt from
								// label.
								labelName=labelEditText.getText().toString().trim();
								if(StringUtil.isNotEmpty(labelName)){
									selectedLabels.clear();
									labelOptions.add(1,labelName);
									labelLayout.setBodies(labelOptions);
									labelLayout.clearSelection();
									if(StringUtil.isNotEmpty(label)){
										label=labelName+","+label;
										labelLayout.setBodies(labelOptions);
										String[] labels=label.split(",");
										for(int i=0;i<labels.length; i++){
											selectedLabels.add(labels[i]);
										}
										labelLayout.setSelectedBodies(labels);
									}else{
										label=labelName;
										selectedLabels.add(label);
										labelLayout.setSelectedBodies(label);
									}
								}
							}
						});
					}else{
						//判断是否包含
						if(selectedLabels.contains(clickedLabel)){
							selectedLabels.remove(clickedLabel);
						}else{
							selectedLabels.add(clickedLabel);
						}
					}

				}
			}
		});
	}

	private void initData() {
		// Defaults to 0 when the extra is absent.
		type=getIntent().getIntExtra("type",0); //兴趣的类型,如明星,爱好
		label=getIntent().getStringExtra("lable"); //当前标签的值
		topbar.setTitle("选择兴趣");
		topbar.setSectionsVisible(true, false, true);
		topbar.setTexts("", "", "保存");
		// The left button saves and the right button closes without saving.
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onLeftClick(View v) {
				//拼标签
				String res="";
				// Each label is prepended, so the join reverses order: selected [a, b] builds "a,"
				// then "b,a,", and dropping the trailing comma gives "b,a".
				for(int i=0;i<selectedLabels.size();i++){
					res=selectedLabels.get(i)+","+res;
				}
				String name=res.isEmpty()?"":res.substring(0,res.length()-1);
				// The name is set on interest before the server call, so the object that
				// saveInterest returns to the caller carries it.
				if(interest!=null){
					interest.setName(name);
				}
				if(StringUtil.isEmpty(name)){
					showToast("请选择"+typeNames[type]);
				}else{
					saveInterest(name);
				}
			}

			@Override
			public void onRight2Click(View v) {

			}

			@Override
			public void onRightClick(View v) {
				finish();
			}
		});

		titleView.setText(typeNames[type]);
		loadInterests();
	}

	private void loadInterests() {
		showLoadingView();
		GroupApi.getChildInterest(new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object obj, JSONObject jb) {
				hideLoadingView();
				blankView.setVisibility(View.GONE);
				JSONArray array = jb.optJSONArray("list");
				// A missing or empty list leaves interestList empty, so the matching below finds
				// nothing and no labels are shown.
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jObj = array.optJSONObject(i);
						Interest interest = new Interest(jObj);
						interestList.add(interest);
					}
				}
				// populateLabels runs for each child whose name equals the category name.
				for(Interest child : interestList){
					if(child.getName().equals(typeNames[type])){
						interest=child;
						populateLabels(interest);
					}
				}

			}

			@Override
			public void onFailure(Object obj, String msg) {
				hideLoadingView();
				blankView.setVisibility(View.GONE);
			}
		});
	}

	private void saveInterest(String name) {
		showLoadingView();
		// On success the edited interest goes back as the "interest" extra with RESULT_OK and the
		// screen closes; on failure the screen stays open so the user can retry.
		GroupApi.editInterest(interest.getCode(),name, new RoomApi.ResponseCallback(){
			@Override
			public void onSuccess(Object tag, JSONObject json) {
				hideLoadingView();
				Intent intent=new Intent();
				intent.putExtra("interest",interest); //保存当前兴趣，用来回调
				showToast("兴趣修改成功");
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailure(Object tag, String msg) {
				hideLoadingView();
				showToast("兴趣修改失败,请重新修改");
			}
		});
	}

	@Override
	protected void initViews(View v) {
		// findViews must run first, because initData uses topbar and titleView.
		findViews();
		initData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_select_interest;
	}
}
