/*
 * Holds process-wide IM selection and pending-send state in one eagerly created instance.
 * Selection is kept in two maps from id to flag, one for message ids and one for their group ids.
 * Every change made through toggleSelected or setSelected pushes the number of selected messages
 * to observers. Pending messages are queued without duplicate ids. prepareForSend stamps the basic
 * ones with sender, recipient, time and thread, then sorts the list by id, and pollPending takes
 * messages from the front.
 */
package com.valleren.plugin.im;

import android.content.Context;

import com.valleren.core.widget.session.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class ImStateManager extends Observable {
	/**
	 * A deselected id stays in the map with false, so readers must check the value and not just
	 * the key.
	 */
	private HashMap<Long, Boolean> selectedIds = new HashMap<Long, Boolean>();
	/**
	 * Each group entry holds the flag of whichever message in that group changed last, so two
	 * messages in one group overwrite each other's entry.
	 */
	private HashMap<Long, Boolean> selectedGroupIds = new HashMap<Long, Boolean>();
	private ArrayList<IM> pendingMessages = new ArrayList<IM>();
	private boolean sendEnabled = false;
	private static ImStateManager instance = new ImStateManager();
	
	public static ImStateManager getInstance() {
		return instance;
	}
	
	private ImStateManager() {
	}
	
	public void setSendEnabled(boolean enabled) {
		sendEnabled = enabled;
	}
	
	public boolean isSendEnabled() {
		return sendEnabled;
	}

	public boolean isSelected(long id) {
		// An id that is absent counts as not selected.
		return selectedIds.get(id) == null ? false : selectedIds.get(id);
	}
	
	public boolean toggleSelected(long id, long groupId) {
		boolean ret;
		// The first toggle of an id always selects it. Later toggles flip the stored flag, and the
		// group entry takes the same new value.
		if (selectedIds.get(id) == null) {
			selectedIds.put(id, true);
			selectedGroupIds.put(groupId, true);
			ret = true;
			notifySelectionChanged();
		}else{
			boolean current = selectedIds.get(id);
			selectedIds.put(id, !current);
			selectedGroupIds.put(groupId, !current);
			ret = !current;
			notifySelectionChanged();
		}
		return ret;
	}
	
	public void setSelected(long id, long groupId, boolean selected){
		selectedIds.put(id, selected);
		selectedGroupIds.put(groupId, selected);
		notifySelectionChanged();
	}
	
	public void clearSelection() {
		// Clearing sends no notification to observers.
		selectedIds.clear();
		selectedGroupIds.clear();
	}
	
	public ArrayList<Long> getSelectedIds() {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Map.Entry<Long, Boolean> entry : selectedIds.entrySet()) {
			if (entry.getValue()) {
				ids.add(entry.getKey());
			}
		}
		return ids;
	}
	
	public ArrayList<Long> getSelectedGroupIds() {
		ArrayList<Long> ret = new ArrayList<Long>();
		for (Map.Entry<Long, Boolean> entry : selectedGroupIds.entrySet()) {
			if (entry.getValue()) {
				ret.add(entry.getKey());
			}
		}
		return ret;
	}
	
	public static final ArrayList<Integer> basicFileTypes = new ArrayList<Integer>();
	static{
		basicFileTypes.add(0);
		basicFileTypes.add(1);
		basicFileTypes.add(2);
		basicFileTypes.add(5);
		basicFileTypes.add(5);
		basicFileTypes.add(6);
		basicFileTypes.add(7);
		basicFileTypes.add(8);
	}
	
	public static final ArrayList<Integer> fullFileTypes = new ArrayList<Integer>();
	static{
		fullFileTypes.add(0);
		fullFileTypes.add(1);
		fullFileTypes.add(2);
		fullFileTypes.add(5);
		fullFileTypes.add(5);
		fullFileTypes.add(6);
		fullFileTypes.add(7);
		fullFileTypes.add(8);
		fullFileTypes.add(13);
		fullFileTypes.add(14);
		fullFileTypes.add(17);
		fullFileTypes.add(18);
		fullFileTypes.add(19);
		fullFileTypes.add(102);
	}
	
	public boolean isBasicFileType(IM im){
		int fileType = im.getFileType();
		// A message of type 99 is excluded whatever its file type.
		return im.getType() != 99 &&
				basicFileTypes.contains(fileType);
	}
	
	public boolean isFullFileType(IM im){
		int fileType = im.getFileType();
		return im.getType() != 99 &&
				fullFileTypes.contains(fileType);
	}

	public void clearPending() {
		pendingMessages.clear();
	}
	
	public void addPending(IM im){
		for(int i = 0; i < pendingMessages.size(); i ++){
			// Matching is by id, so a second IM object whose id is already queued is ignored.
			if(pendingMessages.get(i).getId() == im.getId()){
				return;
			}
		}
		pendingMessages.add(im);
	}
	
	public int pendingCount(){
		return pendingMessages.size();
	}
	
	public void removePending(IM im){
		for(int i = 0; i < pendingMessages.size(); i ++){
			if(pendingMessages.get(i).getId() == im.getId()){
				pendingMessages.remove(i);
				break;
			}
		}
	}
	
	public boolean hasUnsentPending() {
		if (pendingMessages != null) {
			// Returns true as soon as one pending message fails isBasicFileType. An empty list
			// gives false.
			for (int i = 0; i < pendingMessages.size(); i ++) {
				if (!isBasicFileType(pendingMessages.get(i))) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	public IM pollPending() {
		// Takes from the front, so after prepareForSend has sorted the list the lowest id comes
		// out first. Returns null when the list is empty.
		return pendingMessages.size() == 0 ? null : pendingMessages.remove(0);
	}
	
	// 按id升序排列待发送消息（选择排序）
	private void sortPendingById() {
		if(pendingMessages != null && !pendingMessages.isEmpty()){
			// Selection sort: pass j scans positions j to the end for the smallest id, removes
			// that message and reinserts it at j. For example, ids [7,3,5] become [3,7,5] after
			// pass 0 and [3,5,7] after pass 1.
			for(int j = 0;j<pendingMessages.size()-1;j++){
				int index = pendingMessages.size()-1;
				long min =Integer.MAX_VALUE;
				for(int i = j;i<pendingMessages.size();i++){
					IM im = pendingMessages.get(i);
					if(im.getId() < min){
						min = im.getId();
						index = i;
					}
				}
				IM im = pendingMessages.remove(index);
				pendingMessages.add(j, im);
			}
		}
	}

	public void prepareForSend(Context context, long toAccount, long imGroupId) {
		for(int i =0 ;i<pendingMessages.size();i++){
			IM im = pendingMessages.get(i);
			// Only basic file-type messages are stamped as outgoing from the current account with
			// status 0 and type 0. Other messages keep their fields but are still sorted with the
			// rest.
			if(isBasicFileType(im)){
				im.setDate(System.currentTimeMillis());
				im.setStatus(0);
				im.setAccountId(BaseApplication.getInstance().getAccountId());
				im.setFromAccount(BaseApplication.getInstance().getAccountId());
				im.setToAccount(toAccount);
				im.setImGroupId(imGroupId);
				im.setType(0);
				im.setGroupId(ImThreadHelper.getOrCreateThreadId(context, im, 0));
			}
		}
		sortPendingById();
	}
	
	public void notifySelectionChanged(){
		// Skips counting when nothing observes. setChanged must come before notifyObservers, or
		// Observable delivers nothing.
		if(countObservers() == 0) return;
		setChanged();
		int selectedCount = 0;
		for (Map.Entry<Long, Boolean> entry : selectedIds.entrySet()) {
			// Observers receive the number of message ids whose flag is true, not the size of the
			// map.
			selectedCount += entry.getValue() ? 1 : 0;
		}
		notifyObservers(selectedCount);
	}
}
