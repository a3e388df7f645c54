/*
 * Provides one shared, lazily created instance of a GroupIconLoader subclass; the private
 * constructor makes getSharedInstance the only way to get it.
 */
package com.valleren.zq.util;

import com.valleren.plugin.util.GroupIconLoader;

public class ZqSingletonUtil extends GroupIconLoader {
	private ZqSingletonUtil() {
	}

	private static ZqSingletonUtil instance;

	public static ZqSingletonUtil getSharedInstance() {
		if (instance == null) {
			instance = new ZqSingletonUtil();
		}
		return instance;
	}
}
