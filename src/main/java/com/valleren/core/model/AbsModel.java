/*
 * Base type for serializable list entries such as contacts and groups: it keeps a model type and
 * uid plus a pinyin sort key and its initials, from which getTopChar derives a section letter,
 * while subclasses supply id, name, logo, reputations and gender.
 */
package com.valleren.core.model;

import com.valleren.util.PinyinUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbsModel implements Serializable{

	private static final long serialVersionUID = -9117921354250124546L;
	public static final int TYPE_CLOUD_CONTACT=0;
	public static final int TYPE_GROUP=1;
	public static final int TYPE_TALK_GROUP=2;
	
	public String getAllPinYin()
	{
		return PinyinUtil.removeNonAlphaWords(this.sort_key);
	}
	
	public int getModelType() {
		return modelType;
	}
	public void setModelType(int modelType) {
		this.modelType = modelType;
	}
	public String getModelUid() {
		return modelUid;
	}
	public void setModelUid(String modelUid) {
		this.modelUid = modelUid;
	}
	private String modelUid;
	/**
	 * 一般联系人类型
	 */
	private int modelType = TYPE_CLOUD_CONTACT;
	
	private String sort_key="";
	private String fAlpha="";
	public abstract long getId();
	public abstract String getLogo();
	public abstract String getName();
	public abstract List<Reputation> getReputations();
	public abstract int getPersonGender();
	public ArrayList<String> getMultiLogos(int size) { return new ArrayList<String>();}
	
	/**
	 * Takes the first initial if it lies in A to Z and '#' otherwise, so "ZS" gives 'Z' while "zs"
	 * or "3" gives '#'. An empty or null fAlpha throws, and then both fields are rebuilt from
	 * getName(); if that fails too the answer stays 'A'.
	 */
	public char getTopChar() {
		char topChar;
		try {
			topChar = getfAlpha().charAt(0);
			if (topChar > 'Z' || topChar < 'A') {
				topChar = '#';
			}
		} catch (Exception e) {
			setSort_key(PinyinUtil.getPinyin(getName()));
			topChar = 'A';
			try {
				setfAlpha(PinyinUtil.getInitials(PinyinUtil.getPinyin(getName()).toUpperCase(Locale.getDefault())));
				topChar = getfAlpha().charAt(0);
				if (topChar > 'Z' || topChar < 'A') {
					topChar = '#';
				}
			} catch (Exception e1) {
			}
		}
		return topChar;
	}
	public String getSort_key() {
		return sort_key;
	}
	public String getfAlpha() {
		return fAlpha;
	}
	/**
	 * fAlpha is built from upper-cased pinyin because getTopChar only accepts 'A' to 'Z'; sort_key
	 * keeps the case PinyinUtil returns.
	 */
	public void initSortIndexByName() {
		setSort_key(PinyinUtil.getPinyin(getName()));
		setfAlpha(PinyinUtil.getInitials(PinyinUtil.getPinyin(getName()).toUpperCase(Locale.getDefault())));
	}
	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}
	public void setfAlpha(String fAlpha) {
		this.fAlpha = fAlpha;
	}
	public void setNeedRemarkName(boolean isNeedRemarkName) {
		this.isNeedRemarkName = isNeedRemarkName;
	}
	protected boolean isNeedRemarkName= false;
}
