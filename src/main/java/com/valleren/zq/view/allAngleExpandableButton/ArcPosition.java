/*
 * Turns a start angle and an end angle in degrees, plus a button count, into x and y offsets for
 * buttons on an arc of a given radius. Both angles are reduced modulo 360 and converted to
 * radians. The step splits the arc into buttonCount - 1 gaps, so the first and last buttons sit on
 * its two ends.
 */
package com.valleren.zq.view.allAngleExpandableButton;

public class ArcPosition {

	private boolean isFullCircle;
	private double startAngle;
	private double angleStep;

	public ArcPosition(float startAngle, float endAngle, int buttonCount) {
		this.isFullCircle = (endAngle - startAngle) == 0;

		this.startAngle = Math.toRadians(startAngle % 360);
		double adjustedEndAngle = Math.toRadians(endAngle % 360);

		if (buttonCount > 1) {
			this.angleStep = (adjustedEndAngle - this.startAngle)
					/ (buttonCount - 1);

			adjustAngleStep(adjustedEndAngle, buttonCount);
		}
	}

	private double getAngle(int index) {
		// Index 1 sits at startAngle: start 0, end 180 and three buttons give a step of π/2,
		// placing indices 1, 2 and 3 at 0, π/2 and π.
		return startAngle + angleStep * (index - 1);
	}

	/** 起止角度取模后重合时，按整圆均分 */
	private void adjustAngleStep(double endAngle, int buttonCount) {
		// From 0 to 360 degrees both ends reduce to 0, so the step computed as 0 becomes 2π/4 for
		// four buttons.
		if (!isFullCircle && startAngle == endAngle) {
			double fullStep = 2 * Math.PI / buttonCount;

			if (angleStep < 0) {
				angleStep = -fullStep;
			} else {
				angleStep = fullStep;
			}
		}
	}

	public int getX(int radius, int index) {
		double angle = getAngle(index);
		// A zero step, from equal start and end angles or from a single button, lines buttons up
		// along one ray: start = end = 90 with radius 100 puts index 1 at y 100 and index 2 at y
		// 200.
		return angleStep == 0 ? (int) (Math.cos(angle) * radius) * index
				: (int) (Math.cos(angle) * radius);
	}

	public int getY(int radius, int index) {
		double angle = getAngle(index);
		return angleStep == 0 ? (int) (Math.sin(angle) * radius) * index
				: (int) (Math.sin(angle) * radius);
	}

}
