/*
 * Builds one ExpensesSelection per month count from the monthly price and shows them as a
 * single-choice list, each label carrying that option's total. A tap stores its index at once, and
 * the confirm button only notifies the listener, which then reads the choice through getSelected.
 * The index lives in the object, so showing the dialog again preselects the last tapped option.
 */
package com.valleren.zq.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Picks how many months to pay for at a monthly price: 1, 3, 6 or 12 months, the first picked
 * by default. getSelected gives the picked option.
 */
public class ExpensesSelectDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Array order is the index order shared by selections, the labels and selectedIndex.
     */
    private static final int[] MONTHS = {1, 3, 6, 12};

    private Context context;
    private ExpensesSelection[] selections = new ExpensesSelection[MONTHS.length];
    private int selectedIndex = 0;
    private OnConfirmListener listener;

    public ExpensesSelectDialog(Context context, double expenses) {
        this.context = context;
        for (int i = 0; i < MONTHS.length; i++) {
            // Each selection gets its index, the same monthly price and its month count.
            selections[i] = new ExpensesSelection(i, expenses, 1.0, MONTHS[i]);
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Can be read before show; it then gives the one-month option.
     */
    public ExpensesSelection getSelected() {
        return selections[selectedIndex];
    }

    public void show() {
        String[] labels = new String[MONTHS.length];
        for (int i = 0; i < MONTHS.length; i++) {
            // For example the second label reads "3个月  ￥" followed by the text of that selection's
            // getAllExpensesBymonth.
            labels[i] = MONTHS[i] + "个月  ￥" + selections[i].getAllExpensesBymonth();
        }
        new AlertDialog.Builder(context)
                .setTitle("选择时长")
                .setSingleChoiceItems(labels, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored on tap, not on confirm, so a cancelled dialog still keeps the
                        // option last tapped.
                        selectedIndex = which;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, confirming just closes the dialog.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
