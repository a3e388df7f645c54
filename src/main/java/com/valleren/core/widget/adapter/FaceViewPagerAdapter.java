/*
 * Pager adapter over a fixed list of prebuilt page views: each page's key object is the view
 * itself, added to the container when instantiated and removed when destroyed, so isViewFromObject
 * is an identity check.
 */
package com.valleren.core.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 类描述：表情切换的adapter
 * 
 */
public class FaceViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	// 构造方法，参数是页卡列表
	public FaceViewPagerAdapter(List<View> views) {
		super();
		this.views = views;
	}

	// 销毁position位置的界面
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	};

	// 获得当前界面数
	@Override
	public int getCount() {
		return views.size();
	}

	// 初始化position位置的界面
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	// 判断是否由对象生成界面
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	/**
	 * The inherited answer is POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages.
	 */
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

}
