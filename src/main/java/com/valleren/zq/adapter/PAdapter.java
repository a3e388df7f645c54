/*
 * Pages through a caller-supplied list of views, using each view instance as its own page key and
 * attaching a click listener every time it is instantiated.
 */
package com.valleren.zq.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valleren.zq.model.Advert;

import java.util.List;

public class PAdapter extends PagerAdapter {
	/**
	 * Must be assigned before the pager calls getCount; the adapter never creates or copies this
	 * list.
	 */
	public List<View> pageViews;
	private List<Object> items;

	/**
	 * Uses the View-based overrides and casts the container to ViewPager, so the container must be
	 * a ViewPager.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		
		((ViewPager) container).addView(pageViews.get(position));
		pageViews.get(position).setOnClickListener(new AdvertClickListener(position));
		return pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}


	class AdvertClickListener implements View.OnClickListener {
		private int position;

		public AdvertClickListener(final int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (items != null && items.get(position) instanceof Advert) {
				((Advert) items.get(position)).getName();
			}
		}
	}
}
