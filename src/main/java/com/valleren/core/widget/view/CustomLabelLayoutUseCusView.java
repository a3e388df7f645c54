/*
 * A label layout whose labels are AbsCustomView subclasses. Checking a label passes the state to
 * its view, stores it on the item and lays the item out again. The height reported for every label
 * is the stored widgetHeight.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 通过继承AbsCustomView使用CustomLabelLayout，自定义每一个Label
 * 自定义AbsCustomView必须定义一个重载方法<br/>
 * class MyCustomView extends AbsCustomView(){<br>
 *       public MyCustomView(Context context) {<br/>
 *		 super(context);
 *     }
 *     <br/>
 * }
 *
 */
public class CustomLabelLayoutUseCusView extends CustomLabelLayout {

	public CustomLabelLayoutUseCusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomLabelLayoutUseCusView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		layoutDone = false;
	}

	/**
	 * Fixed items keep their state. For all other items the view is cast to AbsCustomView, so any
	 * view attached to a label here must extend it.
	 */
	@Override
	protected void setLabelChecked(LabelItem item, boolean checked) {
		if (!item.fixed) {
			if (item.view != null) {
				AbsCustomView view = (AbsCustomView) item.view;
				view.setChecked(checked);
			}
			item.checked = checked;
			layoutItem(item);
		}
	}

	@Override
	protected int getLabelHeight() {
		return widgetHeight;
	}

	public void setAutoCutWidth(boolean autoCutWidth) {
		this.autoCutWidth = autoCutWidth;
	}

	private boolean autoCutWidth;
	private int widgetHeight;

	/**
	 * Base for each label view. Subclasses supply their own content and measured size, and the
	 * high-performance layout reads width, height and content through these getters.
	 */
	static abstract public class AbsCustomView extends RelativeLayout {

		public AbsCustomView(Context context, AttributeSet attrs) {
			super(context, attrs);

		}

		public AbsCustomView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public abstract void setChecked(boolean checked);

		public abstract void setContent(CharSequence content);

		public abstract CharSequence getContent();

		public abstract int getWidgetHeight();

		public abstract int getWidgetWidth();
		
		

	}

}
