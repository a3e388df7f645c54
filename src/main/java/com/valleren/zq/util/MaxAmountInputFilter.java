/*
 * Limits an amount field to digits with at most one decimal point and a value of at most 20000.
 * When typing at the end, it allows only one digit after the point.
 */
package com.valleren.zq.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.valleren.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaxAmountInputFilter implements InputFilter {
    Pattern p = Pattern.compile("[0-9]*");
    Pattern withPoint = Pattern.compile("[0-9]*\\.?[0-9]*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        String dStr = dest.toString();
        System.out.println(dStr);
        // An empty source, as on deletion, returns null so the edit goes through unchanged.
        if ("".equals(source.toString())) {
            return null;
        }
        // 选择合适的正则表达式，限制输入
        Matcher m = p.matcher(source);
        // Once the field holds a point, only digits may be added; before that, one point is
        // allowed.
        if (dStr.contains(".")) {
            if (!m.matches()) {
                return "";
            }
        } else {
            if (!withPoint.matcher(source).matches()) {
                return "";
            }
        }

        // 限制最大金额
        if (!source.toString().equals("")) {
            double amount;
            try {
                amount = Double.parseDouble(dStr + source.toString());
            } catch (NumberFormatException e) {
                // 例如空输入框中只输入"."
                amount = 0;
            }
            if (amount > 20000) {
                ToastUtil.showToast("输入的最大金额不能大于20000大米");
                // Returning the replaced range keeps the field as it was; for a plain insertion
                // that range is empty, so typing "1" after "2000" (20001) is dropped.
                return dest.subSequence(dstart, dend);
            }
            if (amount == 20000 && source.toString().equals(".")) {
                ToastUtil.showToast("输入的最大金额不能小于0大米");
                return dest.subSequence(dstart, dend);
            }
        }
        // For "12.", the point is at 2 and dend is 3, so one digit is accepted; after that, 4 - 2
        // > 1 rejects more.
        if (dStr.contains(".") && dend - dStr.indexOf(".") > 1) {
            return dest.subSequence(dstart, dend);
        }
        return dest.subSequence(dstart, dend) + source.toString();
    }
}
