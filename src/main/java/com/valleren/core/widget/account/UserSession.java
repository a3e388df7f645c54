/*
 * Reads the logged-in account's id, name and logo from the BaseApplication instance on each call,
 * and keeps no copy of its own. The alias getters (getAid, getUserName, getUserLogo) return the
 * same values as the methods they forward to.
 */
package com.valleren.core.widget.account;

import com.valleren.core.widget.session.BaseApplication;

/**
 * The logged-in user, read from the account info that BaseApplication keeps.
 */
public class UserSession {
	private static UserSession instance;

	public static synchronized UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}

	/** 0 when nobody is logged in. */
	public static long getAccountId() {
		BaseApplication app = BaseApplication.getInstance();
		// With no application instance the result is 0 for the id and an empty string for name and
		// logo, the same values as when nobody is logged in.
		return app == null ? 0 : app.getAccountId();
	}

	public long getAid() {
		return getAccountId();
	}

	public String getName() {
		BaseApplication app = BaseApplication.getInstance();
		return app == null ? "" : app.getAccountName();
	}

	public String getLogo() {
		BaseApplication app = BaseApplication.getInstance();
		return app == null ? "" : app.getAccountLogo();
	}

	public String getUserName() {
		return getName();
	}

	public String getUserLogo() {
		return getLogo();
	}
}
