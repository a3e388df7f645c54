/*
 * Touch events build an ordered list of hit cells, and onDraw paints the grid, the picked dots and
 * the path from that list. When the finger lifts, finishGesture turns the list into the digit
 * string and judges it by mode. The live stroke (chosen), the last finished gesture (chooseStr),
 * the pending first gesture of set-password mode (firstPassword) and the misses left (tryTimes)
 * are all kept across calls. The listener and, in compare mode, the answer must be set before a
 * stroke, because without a listener a finished gesture is stored but not reported.
 */
package com.valleren.zq.wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A 3 x 3 pattern lock. The points touched in one stroke form the gesture, written as their
 * numbers 0 to 8 in order (for example "0125"); a gesture needs at least four points.
 * <p>
 * In set-password mode the first gesture is remembered (onFirstSetPassword) and the second must
 * repeat it (onGestureEvent). Otherwise each gesture is compared with the answer, which is the
 * Sha1Util.sha1Base64 of the saved gesture as WalletPrefs stores it; after the allowed number of
 * misses onUnmatchedExceedBoundary is called.
 */
public class GestureLockViewGroup extends FrameLayout {

    /**
     * onBlockSelected fires during the stroke for each newly hit cell, and the other three fire
     * only from finishGesture.
     */
    public interface OnGestureLockViewListener {
        void onBlockSelected(int id);

        void onGestureEvent(boolean matched);

        void onUnmatchedExceedBoundary();

        void onFirstSetPassword(boolean isValid);
    }

    /**
     * Checked only on the first gesture of set-password mode; the repeat and compare mode do not
     * check length.
     */
    private static final int MIN_POINTS = 4;

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Integer> chosen = new ArrayList<Integer>();
    private OnGestureLockViewListener listener;
    private String answer = "";
    /**
     * Null while no first gesture is pending; a mismatched repeat clears it, so the user starts
     * over.
     */
    private String firstPassword = null;
    private String chooseStr = "";
    private boolean setPasswordMode = false;
    private boolean pathVisible = true;
    /**
     * Misses left: each mismatch takes one, and a match does not give any back.
     */
    private int tryTimes = 5;
    private float touchX;
    private float touchY;

    public GestureLockViewGroup(Context context) {
        super(context);
        init();
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // FrameLayout skips onDraw unless this flag is cleared, so without it the grid would not
        // be drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        pointPaint.setColor(Color.parseColor("#CCCCCC"));
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(2 * density);
        selectedPaint.setColor(Color.parseColor("#24C6D1"));
        pathPaint.setColor(Color.parseColor("#24C6D1"));
        // Widths are scaled by density: a 2 dp ring and a 3 dp path.
        pathPaint.setStrokeWidth(3 * density);
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        this.listener = listener;
    }

    public void setAnswer(String answer) {
        this.answer = answer == null ? "" : answer;
    }

    public void setPathVisible(boolean visible) {
        this.pathVisible = visible;
    }

    public void setUnMatchExceedBoundary(int times) {
        this.tryTimes = times;
    }

    public void setSetPasswordMode(boolean mode) {
        this.setPasswordMode = mode;
    }

    public int getmTryTimes() {
        return tryTimes;
    }

    public String getChooseStr() {
        return chooseStr;
    }

    private float cellSize() {
        // The grid is a square on the shorter side; for example a 300 x 450 view gives 100 px
        // cells.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        // Column is index % 3, with the grid centred across; at a width of 300, cell 5 is in
        // column 2, so x = 0 + 100 × 2.5 = 250.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        // Row is index / 3, with the grid centred down; at 300 x 450, cell 5 is in row 1, so y =
        // 75 + 100 × 1.5 = 225.
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (index / 3 + 0.5f);
    }

    private int hitPoint(float x, float y) {
        // A hit needs the touch within a quarter cell of a centre, and centres are a full cell
        // apart, so at most one cell can match; touches between circles give -1.
        float radius = cellSize() / 4;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Kept for onDraw, which draws the trailing line to the finger.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press drops any stroke left over.
                chosen.clear();
                addPoint(hitPoint(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(hitPoint(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled stroke is judged just like a lifted one.
            case MotionEvent.ACTION_CANCEL:
                finishGesture();
                break;
        }
        invalidate();
        // Returning true keeps the move and up events of the stroke coming to this view.
        return true;
    }

    private void addPoint(int index) {
        // Each cell counts once per stroke, and only when the finger enters its circle; -1 from
        // hitPoint is ignored.
        if (index >= 0 && !chosen.contains(index)) {
            chosen.add(index);
            if (listener != null) {
                listener.onBlockSelected(index);
            }
        }
    }

    private void finishGesture() {
        StringBuilder sb = new StringBuilder();
        for (Integer index : chosen) {
            sb.append(index);
        }
        // For example touching cells 0, 1, 2 and 5 gives "0125", which stays readable through
        // getChooseStr.
        chooseStr = sb.toString();
        chosen.clear();
        // A stroke that touched no cell is ignored and costs no try.
        if (chooseStr.length() == 0 || listener == null) {
            return;
        }
        if (setPasswordMode) {
            if (firstPassword == null) {
                // A too short first gesture reports false and leaves the view still waiting for a
                // first gesture.
                boolean valid = chooseStr.length() >= MIN_POINTS;
                if (valid) {
                    firstPassword = chooseStr;
                }
                listener.onFirstSetPassword(valid);
            } else {
                boolean same = firstPassword.equals(chooseStr);
                if (!same) {
                    firstPassword = null;
                }
                listener.onGestureEvent(same);
            }
            return;
        }
        // The digit string is hashed before the comparison, since the answer is held as a hash.
        boolean matched = Sha1Util.sha1Base64(chooseStr).equals(answer);
        if (!matched) {
            tryTimes--;
        }
        listener.onGestureEvent(matched);
        // Called after onGestureEvent(false) on each miss once no tries remain, so every later
        // miss calls it again.
        if (!matched && tryTimes <= 0) {
            listener.onUnmatchedExceedBoundary();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every cell gets a ring of a quarter cell, and picked cells also get a filled dot of a
        // third of that.
        float radius = cellSize() / 4;
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX(i), centerY(i), radius, pointPaint);
            if (chosen.contains(i)) {
                canvas.drawCircle(centerX(i), centerY(i), radius / 3, selectedPaint);
            }
        }
        // Since finishGesture clears chosen, the redraw after a lift shows no path.
        if (pathVisible && chosen.size() > 0) {
            for (int i = 1; i < chosen.size(); i++) {
                canvas.drawLine(centerX(chosen.get(i - 1)), centerY(chosen.get(i - 1)),
                        centerX(chosen.get(i)), centerY(chosen.get(i)), pathPaint);
            }
            int last = chosen.get(chosen.size() - 1);
            // The last segment follows the finger from the latest picked cell.
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, pathPaint);
        }
    }
}
