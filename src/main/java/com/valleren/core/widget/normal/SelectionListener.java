/*
 * Declares a selectable item that reports its selected state and can toggle it.
 */
package com.valleren.core.widget.normal;

public interface SelectionListener{
	public boolean isSelected();
	
	public void toggle();
}
