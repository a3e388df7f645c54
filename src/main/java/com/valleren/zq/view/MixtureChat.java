/*
 * Draws a combined chart from a list of StatisticData. Each entry gets an upward blue bar for
 * addPersonCount and a downward red bar for leavePersonCount, both meeting at the vertical middle,
 * plus a grey point for personCount joined to its neighbours by a line and a date label below.
 * Three scale lines carry their labels in the rightmost 80 px. drawBars writes each entry's point
 * position and touch area back into its StatisticData, and onTouchEvent and the bubble drawing
 * read them later. A tap lifted inside a point's area selects that entry, and a bubble then shows
 * its date and counts.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valleren.zq.model.StatisticData;

import java.util.ArrayList;

public class MixtureChat extends View {

    private ArrayList<StatisticData> statisticList;
    private Paint gridPaint;
    private Paint textPaint;
    private Paint barPaint;
    private boolean detailVisible = false;//是否显示详细信息
    private StatisticData selectedData;
    private int screenWidth = 0;

    public MixtureChat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MixtureChat(Context context) {
        super(context);
        init();
    }

    private void init() {
        screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        statisticList = new ArrayList<StatisticData>();
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(2.0f);
        gridPaint.setColor(0x5f666666);
        gridPaint.setAntiAlias(true);
        gridPaint.setTextAlign(Align.CENTER);

        textPaint = new Paint();
        textPaint.setStrokeWidth(5.0f);
        textPaint.setTextSize(30);
        textPaint.setColor(0xff666666);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Align.CENTER);

        barPaint = new Paint();
        barPaint.setStrokeWidth(5.0f);
        barPaint.setTextSize(20);
        barPaint.setAntiAlias(true);
        barPaint.setColor(0xff0099FF);
        barPaint.setTextAlign(Align.CENTER);
        this.invalidate();
    }

    /**
     * 画入群，退群 bar
     *
     * @param canvas
     */
    private void drawBars(Canvas canvas) {
        // An empty list skips the loop, so total is never used as a zero divisor. x centres entry
        // i in the i-th of total equal slots across width-80; with width 1080 and 5 entries, i=0
        // gives 1000*1/10=100 and i=4 gives 900.
        int total = statisticList.size();
        for (int i = 0; i < statisticList.size(); i++) {
            // 向上的 bar 代表新增群员
            int x = (getWidth() - 80) * (2 * i + 1) / (2 * total);
            RectF rect = new RectF();
            barPaint.setColor(0xff0099FF);
            // Bars are scaled against getChangePersonMAX over half the height minus 40, so a count
            // equal to that maximum reaches exactly y=40, the top scale line. With height 600, max
            // 30 and 15 added members, the bar spans 300-130=170 to 300. Multiplying before
            // dividing keeps the integer result precise.
            rect.set(x - 20, getHeight() / 2 - statisticList.get(i).addPersonCount * (getHeight() / 2 - 40) / getChangePersonMAX(), x + 20, getHeight() / 2);
            canvas.drawRect(rect, barPaint);

            // 向下的 bar 代表退出群员
            RectF rect2 = new RectF();
            barPaint.setColor(0xffff3333);
            rect2.set(x - 20, getHeight() / 2, x + 20, getHeight() / 2 + statisticList.get(i).leavePersonCount * (getHeight() / 2 - 40) / getChangePersonMAX());
            canvas.drawRect(rect2, barPaint);

            // 画下面的 坐标
            textPaint.setColor(0xff666666);
            // A three-part date a-b-c is labelled b.c and a two-part date a-b is labelled b月; any
            // other shape draws no label.
            String[] arr = statisticList.get(i).date.split("-");
            if (arr.length == 3) {
                canvas.drawText(arr[1] + "." + arr[2], x, getHeight() - 5, textPaint);
            } else if (arr.length == 2) {
                canvas.drawText(arr[1] + "月", x, getHeight() - 5, textPaint);
            }

            // 折线上的点
            textPaint.setColor(0xff666666);
            int y = getHeight() / 2 - statisticList.get(i).personCount * (getHeight() / 2 - 40) / getPersonMAX();
            canvas.drawCircle(x, y, 10, textPaint);

            // drawSelectedHighlight and drawDetailBubble read these, and onTouchEvent hit-tests
            // the 40x40 area, so all of them use the positions from the most recent drawBars pass.
            statisticList.get(i).touchRect = new RectF(x - 20, y - 20, x + 20, y + 20);
            statisticList.get(i).pointX = x;
            statisticList.get(i).pointY = y;
        }
    }

    /**
     * 画刻度
     *
     * @param canvas
     * @param n
     */
    private void drawAxis(Canvas canvas, int n) {
        gridPaint.setColor(0xff666666);
        int y = 0;
        // n picks the line: 0 is drawn at y=40 labelled +max, 1 at the middle labelled 0, and 2 at
        // height-40 labelled -max, matching the farthest the bars in drawBars can reach.
        if (n == 0) {
            y = 10 + 30;
        } else if (n == 1) {
            y = getHeight() / 2 * n;
        } else {
            y = getHeight() / 2 * n - (10 + 30);
        }

        String text = "";
        if (n == 0) {
            text = getChangePersonMAX() + "";
        } else if (n == 1) {
            text = "0";
        } else {
            text = "-" + getChangePersonMAX() + "";
        }
        canvas.drawLine(10, y, getWidth() - 80, y, gridPaint);
        textPaint.setColor(0xff666666);
        canvas.drawText(text, getWidth() - 50, y + 7, textPaint);
    }

    private void drawSelectedHighlight(Canvas canvas) {
        gridPaint.setColor(0x8fbbbbbb);
        canvas.drawCircle(selectedData.pointX, selectedData.pointY, 30, gridPaint);
    }

    private void drawLineChart(Canvas canvas) {
        int total = statisticList.size();
        gridPaint.setColor(0x8f666666);
        // The loop starts at 1 and joins entry i-1 to entry i, so fewer than two entries draws no
        // line. The x values use the same slot formula as drawBars, because 2i-1 is the centre of
        // slot i-1.
        for (int i = 1; i < statisticList.size(); i++) {
            int m = getHeight() / 2 - statisticList.get(i - 1).personCount * (getHeight() / 2 - 40) / getPersonMAX();
            int n = getHeight() / 2 - statisticList.get(i).personCount * (getHeight() / 2 - 40) / getPersonMAX();
            canvas.drawLine((getWidth() - 80) * (2 * i - 1) / (2 * total), m, (getWidth() - 80) * (2 * i + 1) / (2 * total), n, gridPaint);
        }
    }

    /**
     * 画气泡
     *
     * @param canvas
     */
    private void drawDetailBubble(Canvas canvas) {
        textPaint.setColor(0xff666666);
        FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // This baseline offset centres one text line vertically in a 33 px band at the top of the
        // bubble: (33 minus text height)/2 from the band top, minus fmi.top (which is negative) to
        // step from the top of the glyphs down to the baseline.
        int marginTop = (33 - fmi.bottom + fmi.top) / 2 - fmi.top;
        textPaint.setTextAlign(Align.LEFT);
        Path path = new Path();
        // Points left of x=310 get a bubble on their right (x+70 to x+320), and all others get one
        // on their left (x-320 to x-70). Either way the bubble is 250 by 120 px with its arrow tip
        // 30 px from the point, and the three text lines are spaced 40 px apart.
        if (selectedData.pointX < 310) {
            path.moveTo(selectedData.pointX + 70, selectedData.pointY - 60);
            path.lineTo(selectedData.pointX + 320, selectedData.pointY - 60);
            path.lineTo(selectedData.pointX + 320, selectedData.pointY + 60);
            path.lineTo(selectedData.pointX + 70, selectedData.pointY + 60);
            path.lineTo(selectedData.pointX + 30, selectedData.pointY);
            path.close();
            gridPaint.setColor(0xafcccccc);
            canvas.drawPath(path, gridPaint);
            canvas.drawText(selectedData.date, selectedData.pointX + 80, selectedData.pointY - 60 + marginTop, textPaint);
            canvas.drawText("新增群员数：" + selectedData.addPersonCount, selectedData.pointX + 80, selectedData.pointY - 60 + marginTop + 40, textPaint);
            canvas.drawText("退出群员数：" + selectedData.leavePersonCount, selectedData.pointX + 80, selectedData.pointY - 60 + marginTop + 80, textPaint);
        } else {
            path.moveTo(selectedData.pointX - 320, selectedData.pointY - 60);
            path.lineTo(selectedData.pointX - 70, selectedData.pointY - 60);
            path.lineTo(selectedData.pointX - 30, selectedData.pointY);
            path.lineTo(selectedData.pointX - 70, selectedData.pointY + 60);
            path.lineTo(selectedData.pointX - 320, selectedData.pointY + 60);
            path.close();
            gridPaint.setColor(0xafcccccc);
            canvas.drawPath(path, gridPaint);
            canvas.drawText(selectedData.date, selectedData.pointX - 310, selectedData.pointY - 60 + marginTop, textPaint);
            canvas.drawText("新增群员数：" + selectedData.addPersonCount, selectedData.pointX - 310, selectedData.pointY - 60 + marginTop + 40, textPaint);
            canvas.drawText("退出群员数：" + selectedData.leavePersonCount, selectedData.pointX - 310, selectedData.pointY - 60 + marginTop + 80, textPaint);
        }
    }

    /**
     * 拿到最大的人数,是折线图的最大值
     *
     * @return
     */
    private int getPersonMAX() {
        int max = 0;
        for (StatisticData sd : statisticList) {
            max = (sd.personCount >= max ? sd.personCount : max);
        }
        // Adds headroom so the highest point sits below the top line: maxima of 10 or more gain an
        // eighth (40 becomes 45), and smaller ones gain 3 (6 becomes 9). The result is at least 3,
        // so dividing by it never hits zero.
        max = max + (max >= 10 ? (max / 8) : 3);
        return max;
    }

    private int getChangePersonMAX() {

        int max = 0;
        int max1 = 0;
        int max2 = 0;
        for (StatisticData sd : statisticList) {
            max1 = (sd.leavePersonCount >= max1 ? sd.leavePersonCount : max1);
        }
        for (StatisticData sd : statisticList) {
            max2 = (sd.addPersonCount >= max2 ? sd.addPersonCount : max2);
        }
        max = max1 >= max2 ? max1 : max2;
        // Rounds the larger of the leave and add maxima up past the next multiple of ten, with a
        // floor of 10: 23 gives 30, 20 gives 30 and 7 gives 10. The bar divisor is therefore never
        // zero.
        max = max >= 10 ? (max / 10 + 1) * 10 : 10;
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawDetailBubble leaves textPaint left-aligned, so centring is restored here before the
        // scale labels and date labels are drawn.
        textPaint.setTextAlign(Align.CENTER);

        for (int i = 0; i < 3; i++) {
            drawAxis(canvas, i);
        }
        drawBars(canvas);

        drawLineChart(canvas);

        if (detailVisible) {
            drawSelectedHighlight(canvas);
            drawDetailBubble(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps this view receiving the rest of each gesture, so
        // ACTION_UP arrives here. Only the first entry whose touch area contains the lift point is
        // selected.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                for (int i = 0; i < statisticList.size(); i++) {
                    if (statisticList.get(i).touchRect.contains(event.getX(), event.getY())) {
                        // Nothing in this class sets detailVisible back to false, so after the
                        // first hit a bubble stays shown and later hits only change which entry it
                        // describes.
                        detailVisible = true;
                        selectedData = statisticList.get(i);
                        invalidate();
                        break;
                    }
                }
                break;
        }
        return true;
    }

    public void setList(ArrayList<StatisticData> list) {
        this.statisticList = list;
    }
}
