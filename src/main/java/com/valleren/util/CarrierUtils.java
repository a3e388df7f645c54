/*
 * Maps the SIM operator code from TelephonyManager to a one-character carrier code by comparing it
 * with fixed lists. An unknown code, or one that cannot be read, gives "".
 */
package com.valleren.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM卡运营商代码："1"移动，"2"联通，"3"电信，未知为""
 */
public class CarrierUtils {

	public static String getCarrierCode(Context context) {
		String operator = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null && tm.getSimOperator() != null) {
				operator = tm.getSimOperator();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
				|| operator.equals("46007") || operator.equals("46008")) {
			return "1";
		} else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return "2";
		} else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return "3";
		}
		return "";
	}
}
