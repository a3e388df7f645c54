/*
 * List adapter whose rows wrap a SwipeLayout, tracking the row last swiped. getView inflates each
 * row through ViewHolder with its own SwipeStateListener; bindView re-tags that listener for the
 * bound item and closes a recycled row whose tag matches the item left open. The listeners share
 * the opening and closing flags and openedLayout. Through an optional TouchBlockableRelativeLayout
 * they block touches while a row stays open, so a tap outside the open row's bottom view closes it
 * instead of reaching the list.
 */
package com.valleren.core.widget.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.valleren.core.AppResources;
import com.valleren.core.widget.view.TouchBlockableRelativeLayout;

import java.util.ArrayList;

public abstract class SwipeListAdapter<ItemDataType> extends DataListAdapter<ItemDataType> implements Filterable {

	public SwipeListAdapter(Context context) {
		super(context);
	}

	private SwipeLayout openedLayout;
	private boolean opening = false;
	private boolean closing = false;
	private Object openedTag = null;
	private TouchBlockableRelativeLayout touchLayout;

	/**
	 * Walks up the parents to the enclosing AdapterView and reports a tap on a closed row as an
	 * item click; the child index is the position minus the first visible one, e.g. 12 - 10 = 2.
	 */
	private void performItemClick(SwipeLayout swr) {
		if(swr != null && swr.getOpenStatus() == SwipeLayout.Status.Close) {
			ViewParent p = swr.getParent();
			while(p != null && !(p instanceof AdapterView)) {
				p = p.getParent();
			}
			if(p != null) {
				@SuppressWarnings("unchecked")
				AdapterView<ListAdapter> parent = (AdapterView<ListAdapter>) p;
				int position = parent.getPositionForView(swr);
				if(position != AdapterView.INVALID_POSITION) {
					parent.performItemClick(parent.getChildAt(position - parent.getFirstVisiblePosition()), position, parent.getAdapter().getItemId(position));
				}
			}
		}
	}

	@Override
	public int getSwipeLayoutId(int position) {
		return AppResources.Id.swipe_layout;
	}
	
	/**
	 * Position of the row bound last, not of any row the user picked.
	 */
	public int position;

	@Override
	public View getView(int position, ViewGroup parent) {
		ViewHolder holder = ViewHolder.obtain(null, parent, getItemLayoutId(), position);
		holder.setListener(new SwipeStateListener());
		return holder.getConvertView();
	}

	@Override
	public void bindView(int position, View convertView) {
		ItemDataType item = getItem(position);
		// Null items are skipped unless a subclass overrides shouldInterceptItem.
		if(item != null || shouldInterceptItem()) {
			this.position=position;
			ViewHolder holder = ViewHolder.obtain(convertView, null, getItemLayoutId(), position);
			setupSwipe(holder, item);
			bindItemView(holder, item);
		}
	}

	protected void setupSwipe(ViewHolder holder, ItemDataType item) {
		final SwipeLayout swipeLayout = (SwipeLayout) holder.findView(AppResources.Id.swipe_layout);
		if (swipeLayout != null) {
			resetSwipeState();
			if (swipeLayout.getParent() != null && !(swipeLayout.getParent() instanceof AdapterView)) {
				swipeLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						performItemClick(swipeLayout);
					}
				});
			}
			swipeLayout.setClickToClose(true);
			// The holder keeps one listener, so removing it first stops a recycled row from
			// registering it twice.
			swipeLayout.removeSwipeListener(holder.getListener());
			swipeLayout.addSwipeListener(holder.getListener());
			holder.getListener().tag = getItemTag(holder, item);
			// Tags are compared by identity, and getItemTag returns null unless overridden, so
			// only subclasses that supply tags get recycled rows closed.
			if (openedTag != null && holder.getListener().tag == openedTag) {
				openedTag = null;
				swipeLayout.close(true, false);
			}
		}
	}

	/**
	 * While blocked, any touch outside the open row's bottom view is consumed, and its ACTION_DOWN
	 * starts an animated close of that row.
	 */
	public void setTouchLayout(TouchBlockableRelativeLayout itemLayout) {
		this.touchLayout = itemLayout;
		itemLayout.setBlockedTouchEventListener(new TouchBlockableRelativeLayout.BlockedTouchListener() {
			@Override
			public boolean onBlockedTouch(MotionEvent event) {
				if (openedLayout != null && !isTouchInside(event, openedLayout.getCurrentBottomView())) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						openedLayout.close(true, true);
					}
					return true;
				}
				return false;
			}
		});
	}

	public void setSwipeEnabled(boolean enable) {
		if (openedLayout != null) {
			openedLayout.setSwipeEnabled(enable);
		}
	}

	/**
	 * Screen-coordinate hit test, inclusive on all four edges.
	 */
	protected boolean isTouchInside(MotionEvent event, View view) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return x >= location[0] && x <= location[0] + view.getWidth()
				&& y >= location[1] && y <= location[1] + view.getHeight();
	}

	protected Object getItemTag(ViewHolder holder, ItemDataType item) {
		return null;
	}

	public abstract void bindItemView(ViewHolder holder, ItemDataType item);

	public abstract int getItemLayoutId();

	protected boolean shouldInterceptItem() {
		return false;
	}

	protected void blockTouch() {
		if (touchLayout != null) {
			touchLayout.setBlocked(true);
		}
	}

	protected void unblockTouch() {
		if (touchLayout != null) {
			touchLayout.setBlocked(false);
		}
	}

	public void resetSwipeState() {
		closing = true;
		opening = false;
		unblockTouch();
	}
	
	public int getPosition(){
		return position;
	}

	/**
	 * onOpen and onClose set and clear openedTag; onHandRelease blocks touches unless closing is
	 * set, which only onClose and resetSwipeState do. onUpdate records the dragged row as
	 * openedLayout and disables its surface view until onClose enables it again.
	 */
	class SwipeStateListener implements SwipeLayout.SwipeListener {
		Object tag;

		@Override
		public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
			if(closing) {
				unblockTouch();
			} else {
				blockTouch();
			}
		}

		@Override
		public void onStartOpen(SwipeLayout layout) {
			closing = false;
			opening = false;
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			opening = true;
			closing = false;
			openedTag = tag;
		}

		@Override
		public void onStartClose(SwipeLayout layout) {
			opening = false;
			closing = false;
		}

		@Override
		public void onClose(SwipeLayout layout) {
			closing = true;
			opening = false;
			openedLayout.getSurfaceView().setEnabled(true);
			unblockTouch();
			openedTag = null;
		}

		@Override
		public void onUpdate(SwipeLayout layout, int l, int t) {
			openedLayout = layout;
			openedLayout.getSurfaceView().setEnabled(false);
		}
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<ItemDataType> filtered = new ArrayList<ItemDataType>();
				results.values = getItems();
				results.count = (getItems()==null)?0:getItems().size();
				return results;
			}

			protected void publishResults(CharSequence constraint, FilterResults results) {
				ArrayList<ItemDataType> filter = (ArrayList<ItemDataType>)results.values;
				if(filter == null)
				{
					filter = new ArrayList<ItemDataType>();
				}
				setItems(filter);
				if(filter !=null&&filter.size()>0)
				{
					notifyDataSetChanged();
				}else{
					notifyDataSetInvalidated();
				}
				
			}
		};
	}


}
