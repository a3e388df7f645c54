/*
 * Callbacks for an expandable button opening, an item tapped by index, and closing.
 */
package com.valleren.zq.view.allAngleExpandableButton;

public interface ExpandListener {
	void onOpen();
	void onItemClick(int index);
	void onClose();
}
