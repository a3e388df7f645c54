/*
 * Shows a paged browser of one group category's sub-tags, with a search shortcut. initParams takes
 * the GroupType from the bundle and closes the screen when it is missing. initViews sets up the
 * topbar and pager, then asks RoomApi for the category's official tags. On success the tag names,
 * led by "全部", become the pager titles and each gets its own FindClassifyFragment. On failure the
 * message is shown as a toast and the screen closes.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.fragment.AbsDelayLoadFragment;
import com.valleren.core.widget.view.CusTopSelectionPager;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.fragment.FindClassifyFragment;
import com.valleren.zq.model.GroupType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现兴趣.
 */
public class FindHobbiesAct extends AbsBaseFragmentActivity{
	
	private Topbar topbar;
	private CusTopSelectionPager topSelectionPager;
	/** 一级菜单父类型. */
	private GroupType groupType;
	/** 收索二级分类的名字. */
	private String[] classifyNames;
	/** 二级分类列表页面. */
	private ArrayList<AbsBaseFragment> fragments = new ArrayList<AbsBaseFragment>();
	
	
	/**
	 * Reads groupType for the title and the search intent, so it needs initParams to have set it.
	 * The left button opens GroupSearchList and the right button closes the screen.
	 */
	private void initTopbar(){
		topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitle(groupType.getName());
		topbar.setupButtons(0, 0, R.drawable.top_search);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			
			@Override
			public void onRightClick(View view) {
                finish();
			}
			
			@Override
			public void onRight2Click(View view) {
				
			}
			
			@Override
			public void onLeftClick(View view) {
				//打开搜索界面
                Intent intent = new Intent(context, GroupSearchList.class);
                intent.putExtra("groupType", groupType);
                context.startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Titles and fragments come from the same classifyNames order, so tab i shows fragment i;
	 * fragments is only appended to, once per successful load.
	 */
	private void setupPager() {
		topSelectionPager.setTitles(classifyNames);
		for (int i = 0; i < classifyNames.length; i++) {
			AbsDelayLoadFragment fragment = createClassifyFragment(classifyNames[i]);
			fragments.add(fragment);
		}
		topSelectionPager.setFragments(this, fragments);
	}
	
	
	/**
	 * 创建二级分类Fragment页
	 * @param classifyName - 按分类进行构造.
	 */
	private AbsDelayLoadFragment createClassifyFragment(String classifyName) {
		// Each page receives its tag name under "typeB" and the parent groupType as fragment
		// arguments.
		AbsDelayLoadFragment detailFrag = new FindClassifyFragment();
		Bundle data = new Bundle();
		data.putString("typeB", classifyName);
		data.putSerializable("groupType", groupType);
		detailFrag.setArguments(data);
		return detailFrag;
	}
	
	private void loadClassifyNames() {
		hideLoadingView();
		// The request is asynchronous; the pager has no titles or pages until onSuccess calls
		// setupPager.
		RoomApi.getOfficalTagList(groupType.getId(), new RoomApi.ResponseCallback() {
			
			@Override
			public void onSuccess(Object obj, JSONObject json) {
				showLoadingView();
				ArrayList<String> list = new ArrayList<String>();
				JSONArray groupNamesArr = JsonUtils.getTypedJsonValue(json, "offical", JSONArray.class);
				if(groupNamesArr != null && groupNamesArr.length()>0){
					try {
						// One extra slot holds the leading "全部" entry: three tags give an array of
						// four, with the tags at indices 1 to 3.
						classifyNames = new String[groupNamesArr.length() + 1];
						classifyNames[0] = "全部";
						for(int i=0; i<groupNamesArr.length(); i++){
							String name = JsonUtils.getTypedJsonValue(groupNamesArr.getJSONObject(i), "name", String.class);
							classifyNames[i+1] = name;
							list.add(name);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A missing or empty tag list still yields a single "全部" page.
					classifyNames = new String[]{"全部"};
				}
				setupPager();
			}
			
			@Override
			public void onFailure(Object obj, String msg) {
				showLoadingView();
				LogToast.showToast(context, msg + "");
				finish();
			}
		});
	}
	
	
	
	@Override
	protected void initParams(Bundle bundle) {
		if(bundle != null){
			groupType = (GroupType) bundle.getSerializable("groupType");
		}
		// Every later step reads groupType, so a missing one shows a toast and closes the screen.
		if(groupType == null){
			showToast("参数异常");
			finish();
		}
	}

	@Override
	protected void initViews(View view) {
		initTopbar();
		topSelectionPager = (CusTopSelectionPager) findView(R.id.CusTopSelectionPager);
		topSelectionPager.setLinearSelectorStyle(0);
		loadClassifyNames();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_find_classify_pager;
	}
}
