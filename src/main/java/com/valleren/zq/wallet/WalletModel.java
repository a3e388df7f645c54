/*
 * A serializable snapshot of the wallet figures built from a JSON object, so it can travel in
 * fragment bundles and be saved by WalletPrefs. The JSON constructor reads each field by name. The
 * empty constructor and the setters let callers fill it instead.
 */
package com.valleren.zq.wallet;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 和钱包相关的model
 */
public class WalletModel implements Serializable {
    private static final long serialVersionUID = 7945221228523330929L;
    private double balance;
    private double income;
    private String status;
    private String binds;
    private double todayIncome;
    private double totalIncome;

    /**
     * optDouble yields NaN for a missing or non-numeric key, and optString yields an empty string.
     * A missing balance therefore reaches the fragments as NaN, and Math.round turns it into 0.
     */
    public WalletModel(JSONObject jsonObject) {
        this.balance = jsonObject.optDouble("balance");
        this.income = jsonObject.optDouble("income");
        this.status = jsonObject.optString("status");
        this.binds = jsonObject.optString("binds");
        this.todayIncome = jsonObject.optDouble("todayIncome");
        this.totalIncome = jsonObject.optDouble("totalIncome");

    }

    /**
     * Leaves the numbers at 0.0 and the strings at null, unlike the JSON constructor, which gives
     * NaN and an empty string for missing keys.
     */
    public WalletModel() {

    }

    public double getBalance() {
        return balance;
    }

    public String getBinds() {
        return binds;
    }

    public double getIncome() {
        return income;
    }

    public String getStatus() {
        return status;
    }

    public double getTodayIncome() {
        return todayIncome;
    }

    public double getTotalIncome() {
        return totalIncome;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBinds(String binds) {
        this.binds = binds;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTodayIncome(double todayIncome) {
        this.todayIncome = todayIncome;
    }

    public void setTotalIncome(double totalIncome) {
        this.totalIncome = totalIncome;
    }
}
