/*
 * Keeps notifications in memory, grouped by type code, with each type mapped to a list in arrival
 * order. addNotification picks the node class by type. It then appends the node, or for 210001,
 * 210007 and 210011, replaces an existing node from the same account. Lookups, state changes,
 * reads and deletes scan every list and act on the first node whose uid matches.
 */
package com.valleren.zq.room.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONObject;

public class NotificationRoom implements Serializable{

	private static final long serialVersionUID = 2831702310064568778L;
	
	/**
	 * Keyed by notification type, not room id. Lists are created on the first add and stay in the
	 * map even after deletes empty them.
	 */
	private HashMap<Long, ArrayList<NotificationNode>> roomMap = new HashMap<Long, ArrayList<NotificationNode>>();
	
	
	/**
	 * Both branches append and return 1, which addNotification treats as a new node.
	 */
	private int add(long key, NotificationNode node){
		if(roomMap.get(key) == null || roomMap.get(key).isEmpty()){
			ArrayList<NotificationNode> list = new ArrayList<NotificationNode>();
			list.add(node);
			
			setInternal(key, list);
			return 1;
		}else{
			ArrayList<NotificationNode> list = roomMap.get(key);
			list.add(node);
			
			setInternal(key, list);
			return 1;
		}
	}
	
	/**
	 * Replaces the first node with the same accountId in place. It returns 1 if the replaced node
	 * was read and 0 if it was unread, so an unread replacement does not count as new; with no
	 * match it appends and returns 1.
	 */
	private int addNoSame(long key,NotificationNode node){
		if(roomMap.get(key) == null || roomMap.get(key).isEmpty()){
			ArrayList<NotificationNode> list = new ArrayList<NotificationNode>();
			list.add(node);
			
			setInternal(key, list);
			return 1;
		}else{
			ArrayList<NotificationNode> list = roomMap.get(key);
			for(int i=0;i<list.size();i++){
				NotificationNode node2 = list.get(i);
				if(node2.getAccountId() == node.getAccountId()){
					int result = node2.isRead() ? 1 : 0;
					list.set(i, node);
					
					setInternal(key, list);
					return result;
				}
			}
			list.add(node);
			
			setInternal(key, list);
			return 1;
		}
	}
	
	/**
	 * Puts back the same list object that was already changed in place.
	 */
	private synchronized void setInternal(long key,ArrayList<NotificationNode> list){
		roomMap.put(key, list);
	}
	
	/**
	 * Returns null when addNoSame replaced an unread node, although the new node is still stored.
	 * For example, a second 210007 from account 42 while the first is unread replaces it and
	 * returns null.
	 */
	public NotificationNode addNotification(long key, JSONObject obj){
		NotificationNode node = null;
		if( key >= 210021 && key <= 210024 ){
			node = new NotificationHugInfoNode(key,obj);
		}else if( key ==210013 || key == 210014){
			node = new NotificationAddFriendWithOtherGroupMemberNode(key,obj);
		}else{
			node = new NotificationNode(key, obj);
		}
		int result = 0;
		if( key != 210007 && key != 210001 && key != 210011){
			result = add(key, node);
		}else{
			result = addNoSame(key, node);
		}
		if(result == 0){
			return null;
		}else{
			return node;
		}
	}
	
	/**
	 * Stops at the first uid match. An unknown uid changes nothing.
	 */
	public void changeNotificationState(String uid,NotificationConstants.State state){
		// traversing HashMap
		Iterator<Entry<Long, ArrayList<NotificationNode>>> iter = roomMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<Long, ArrayList<NotificationNode>> entry = iter.next();
			long key = entry.getKey();
			ArrayList<NotificationNode> list = entry.getValue();
			for (int i=0;i<list.size();i++) {
				NotificationNode node = list.get(i);
				if(node.getUid().equals(uid)){
					node.setState(state);
					setInternal(key, list);
					return;
				}
			}
		}
	}
	
	/**
	 * Returns true only when a node was removed. An emptied list stays under its key.
	 */
	public synchronized boolean deleteNotification(String uid){
		// traversing HashMap
		Iterator<Entry<Long, ArrayList<NotificationNode>>> iter = roomMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<Long, ArrayList<NotificationNode>> entry = iter.next();
			long key = entry.getKey();
			ArrayList<NotificationNode> list = entry.getValue();
			for (int i=0;i<list.size();i++) {
				NotificationNode node = list.get(i);
				if(node.getUid().equals(uid)){
					list.remove(i);
					setInternal(key, list);
					return true;
				}
			}
		}
		return false;
	}
	
	public NotificationNode getNotificationNode(String uid){
		Collection<ArrayList<NotificationNode>> values = roomMap.values();
		if(values == null || values.size() == 0){
			return null;
		}
		Iterator<ArrayList<NotificationNode>> iter = values.iterator();
		while (iter.hasNext()) {
			ArrayList<NotificationNode> nodes = iter.next();
			if(nodes == null || nodes.isEmpty()){
				continue;
			}
			for (int i=0;i<nodes.size();i++) {
				NotificationNode node = nodes.get(i);
				if(node.getUid().equals(uid)){
					return node;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Key 0 gathers every list into one new list, ordered by HashMap iteration and then by
	 * arrival. Other keys copy that type's list, or return an empty list when the type is absent.
	 * The list is new, but the nodes in it are shared.
	 */
	public ArrayList<NotificationNode> getNotificationNodeList(long key){
		ArrayList<NotificationNode> list = new ArrayList<NotificationNode>();
		if(key == 0){
			Collection<ArrayList<NotificationNode>> c = roomMap.values();
			if(c == null || c.size() == 0){
				return list;
			}
			Iterator<ArrayList<NotificationNode>> iter = c.iterator();
			while (iter.hasNext()) {
				ArrayList<NotificationNode> mList = iter.next();
				list.addAll(mList);
			}
		}else{
			if(roomMap.get(key) !=null){
				list.addAll(roomMap.get(key));
			}
		}
		
		return list;
	}
	
	
	/**
	 * 所有未读消息
	 */
	public int getUnReadNotificationCount(){
		// Counts across every type, skipping missing or empty lists.
		int count = 0;
		Collection<ArrayList<NotificationNode>> c = roomMap.values();
		if(c == null || c.size() == 0){
			return count;
		}
		Iterator<ArrayList<NotificationNode>> iter = c.iterator();
		while (iter.hasNext()) {
			ArrayList<NotificationNode> list = iter.next();
			if(list == null || list.isEmpty()){
				continue;
			}
			for (int i=0;i<list.size();i++) {
				if(!list.get(i).isRead()){
					count++;
				}
			}
		}
		return  count;
	}

	/**
	 * Returns true only when the matching node was unread, meaning the unread count fell by one.
	 * An already-read node or an unknown uid returns false.
	 */
	public boolean read(String uid) {
		boolean result = false;
		// traversing HashMap
		Iterator<Entry<Long, ArrayList<NotificationNode>>> iter = roomMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<Long, ArrayList<NotificationNode>> entry = iter.next();
			long key = entry.getKey();
			ArrayList<NotificationNode> list = entry.getValue();
			for (int i=0;i<list.size();i++) {
				NotificationNode node = list.get(i);
				if(node.getUid().equals(uid)){
					result = node.isRead();
					node.setIsRead(true);
					return !result;
				}
			}
		}
		return result;
	}
	
	/**
	 * Marks every node as read in place. No re-put is needed, because the lists are changed
	 * directly.
	 */
	public void readAll(){
		// traversing HashMap
		Iterator<Entry<Long, ArrayList<NotificationNode>>> iter = roomMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<Long, ArrayList<NotificationNode>> entry = iter.next();
			long key = entry.getKey();
			ArrayList<NotificationNode> list = entry.getValue();
			for (int i=0;i<list.size();i++) {
				NotificationNode node = list.get(i);
				node.setIsRead(true);
			}
		}
	}
	
}
