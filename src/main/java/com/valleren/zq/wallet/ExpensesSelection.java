/*
 * Holds one selectable expense option: a per-month price, a discount multiplier and a month count,
 * plus a selection flag. getAllExpensesBymonth derives a total from those three fields.
 * allExpenses is a separate stored value that only its setter changes. getmonthNumDesc turns the
 * month count into a period label.
 */
package com.valleren.zq.wallet;

import java.io.Serializable;

import org.json.JSONObject;

public class ExpensesSelection implements Serializable {

    private static final long serialVersionUID = -5365535376269577831L;
    private long id;

    private int monthNum;
    private double discount;
    private double expenses;
    private double allExpenses;
    private boolean isSelect = false;

    public ExpensesSelection() {
    }

    /**
     * Leaves allExpenses at 0 and isSelect false.
     */
    public ExpensesSelection(long id, double expenses, double discount, int monthNum) {
        this.expenses = expenses;
        this.discount = discount;
        this.id = id;
        this.monthNum = monthNum;
    }

    public ExpensesSelection(JSONObject json) {
        this(json, 0);
    }

    public ExpensesSelection(JSONObject json, int type) {
    }

    public double getAllExpenses() {
        return allExpenses;
    }

    /**
     * Multiplies all three fields; for example, expenses 30, discount 0.8 and monthNum 3 give
     * 72.0. A discount of 1 leaves the price unchanged, and a monthNum of 0 gives 0.
     */
    public double getAllExpensesBymonth() {
        return expenses * discount * monthNum;
    }

    public double getDiscount() {
        return discount;
    }

    public double getExpenses() {
        return expenses;
    }

    public long getId() {
        return id;
    }

    public int getMonthNum() {
        return monthNum;
    }

    public String getmonthNumDesc() {
        String str;
        // Only 1, 3, 6 and 12 get fixed labels. Any other count, including 0 or a negative, falls
        // to the default, which prints the number followed by the month suffix; for example, 2
        // gives "2月".
        switch (monthNum) {
            case 1:
                str = "月";
                break;
            case 3:
                str = "季";
                break;
            case 6:
                str = "半年";
                break;
            case 12:
                str = "年";
                break;
            default:
                str = "" + monthNum + "月";
                break;
        }

        return str;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setAllExpenses(double allExpenses) {
        this.allExpenses = allExpenses;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setExpenses(double expenses) {
        this.expenses = expenses;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMonthNum(int monthNum) {
        this.monthNum = monthNum;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

}
