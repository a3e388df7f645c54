/*
 * Holds one shared public static int array of palette entries; callers index it directly, and any
 * change to an entry is seen by every user of it.
 */
package com.valleren.plugin.im;

public class ChatColorPalette {

	public static final int[] colors = new int[] { -8708048, -65536,
			-11272164, -9624181, -1240576, -8616, -5218702,
			-6488064, -8393819, -45824, -1172868, -1475840,
			-1048400, -7249251, -6522288, -37060, -11084307,
			-6237923, -16724098, -14314565, -16762830, -10313328, -10313328 };
}
