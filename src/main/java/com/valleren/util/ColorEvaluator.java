/*
 * Blends two ARGB colors channel by channel, with each channel moving linearly from its start
 * value to its end value.
 */
package com.valleren.util;

/**
 * 在起止两个ARGB颜色之间按比例取色：fraction为0得起始色，为1得结束色
 */
public class ColorEvaluator {
	private final int startColor;
	private final int endColor;

	public ColorEvaluator(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}

	public int evaluate(float fraction) {
		int startA = (startColor >> 24) & 0xff;
		int startR = (startColor >> 16) & 0xff;
		int startG = (startColor >> 8) & 0xff;
		int startB = startColor & 0xff;
		int endA = (endColor >> 24) & 0xff;
		int endR = (endColor >> 16) & 0xff;
		int endG = (endColor >> 8) & 0xff;
		int endB = endColor & 0xff;
		// Each channel is start + (int)(fraction * (end - start)), truncated toward zero. From
		// 0xFF000000 to 0xFFFFFFFF at 0.5 this gives 127 per color channel, 0xFF7F7F7F. Channels
		// stay in 0..255 only while fraction is within 0..1.
		return ((startA + (int) (fraction * (endA - startA))) << 24)
				| ((startR + (int) (fraction * (endR - startR))) << 16)
				| ((startG + (int) (fraction * (endG - startG))) << 8)
				| (startB + (int) (fraction * (endB - startB)));
	}
}
