/*
 * Binds past search strings into rows with a title and puts a clear control on the last row that
 * calls the OnClearListener. bindItemView casts each item to String and delegates to bindRecord.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.zq.R;

public class SearchRecordAdapter extends SwipeListAdapter {
	private OnClearListener clearListener;

	public SearchRecordAdapter(Context context) {
		super(context);
	}

	public void bindRecord(ViewHolder vh, String item) {
		TextView title = (TextView) vh.findView(R.id.tv_title);
		TextView count = (TextView) vh.findView(R.id.tv_count);
		TextView clear = (TextView) vh.findView(R.id.tv_clear);
		View mark = vh.findView(R.id.dive_line);
		title.setText(item);

		// Only the last row shows the clear control: with 4 records, that is position 3. The click
		// listener is still attached on every row.
		if (getPosition() == items.size() - 1) {
			clear.setVisibility(View.VISIBLE);
		} else {
			clear.setVisibility(View.GONE);
		}
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clearListener != null) {
					clearListener.onClear();
				}
			}
		});
	}

	public void setOnClearListener(OnClearListener clearListener) {
		this.clearListener = clearListener;
	}

	/**
	 * Single callback fired by the clear control; it passes no record or position, and nothing
	 * happens when no listener is set.
	 */
	public interface OnClearListener {
		void onClear();
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.search_record_item;
	}

	@Override
	public void bindItemView(ViewHolder vh, Object item) {
		bindRecord(vh, (String) item);
	}

}
