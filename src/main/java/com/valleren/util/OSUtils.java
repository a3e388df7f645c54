/*
 * Classifies the device's system build as EMUI, MIUI, Flyme or other by testing vendor-specific
 * property keys through DeviceProps. The checks run in that order and the first match wins. A
 * build display id containing "Flyme" is the last fallback.
 */
package com.valleren.util;

import android.text.TextUtils;

public class OSUtils {

	public enum ROM_TYPE {
		MIUI, FLYME, EMUI, OTHER
	}

	public static ROM_TYPE getRomType() {
		ROM_TYPE rom_type = ROM_TYPE.OTHER;
		try {
			DeviceProps prop = DeviceProps.getInstance();
			if (prop.containsKey("ro.build.version.emui") || prop.containsKey("ro.build.hw_emui_api_level")) {
				rom_type = ROM_TYPE.EMUI;
			} else if (prop.containsKey("ro.miui.ui.version.code") || prop.containsKey("ro.miui.ui.version.name")
					|| prop.containsKey("ro.miui.internal.storage")) {
				rom_type = ROM_TYPE.MIUI;
			} else if (prop.containsKey("persist.sys.use.flyme.icon") || prop.containsKey("ro.meizu.setupwizard.flyme")
					|| prop.containsKey("ro.flyme.published")) {
				rom_type = ROM_TYPE.FLYME;
			} else if (prop.containsKey("ro.build.display.id")) {
				String displayId = prop.getProperty("ro.build.display.id");
				// Case-sensitive: only the exact substring "Flyme" in the display id counts.
				if (!TextUtils.isEmpty(displayId) && displayId.contains("Flyme")) {
					rom_type = ROM_TYPE.FLYME;
				}
			}
		} catch (Exception e) {
			// Any failure while reading properties leaves the result at OTHER instead of
			// propagating.
			e.printStackTrace();
		}
		return rom_type;
	}
}
