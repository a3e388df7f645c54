package com.valleren.zq.wallet;

import java.io.Serializable;

import org.json.JSONObject;

public class RechargeSwitch implements Serializable{
	private static final long serialVersionUID = -3668844337354225041L;
	//金额/rmb
	private double rmbNum;
	//金额*7
	private double riceNum;
	
	private long id;
	
	private boolean isSelect = false;
	
	public RechargeSwitch(){
		
	}
	
	public RechargeSwitch(long id,double rmbNum){
		this.id = id;
		this.rmbNum = rmbNum;
		this.riceNum = rmbNum * 7;
	}
	public RechargeSwitch(long id,double rmbNum,double riceNum){
		this.id = id; 
		this.rmbNum = rmbNum;
		this.riceNum = riceNum;
	}
	/**
	 * 不解析 json 数据，各字段保持默认值
	 */
	public RechargeSwitch(JSONObject jsonObject){
		
	}
	/**
	 * @return the rmbNum
	 */
	public double getRmbNum() {
		return rmbNum;
	}
	/**
	 * @param rmbNum the rmbNum to set
	 */
	public void setRmbNum(double rmbNum) {
		this.rmbNum = rmbNum;
	}
	/**
	 * @return the riceNum
	 */
	public double getRiceNum() {
		return riceNum;
	}
	/**
	 * @param riceNum the riceNum to set
	 */
	public void setRiceNum(double riceNum) {
		this.riceNum = riceNum;
	}
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
