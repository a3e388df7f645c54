/*
 * Draws a bar chart of one chosen count per StatisticData entry, standing on a baseline 40 px
 * above the bottom, with the value above each bar and a date label below it. setData picks the
 * list and the count type; onDraw draws the baseline and then drawBars, which scales each bar
 * against getMAX for that same type.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valleren.zq.model.StatisticData;

import java.util.ArrayList;
import java.util.List;

public class MonthChat extends View {

    /**
     * 0 selects contentCount, 1 pictureCount and 2 voteCount; any other value charts every bar as
     * 0 against a maximum of 10.
     */
    private int dataType = 0;
    private List<StatisticData> dataList;
    private Paint textPaint;
    private Paint barPaint;

    public MonthChat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthChat(Context context) {
        super(context);
        init();
    }

    private void init() {
        dataList = new ArrayList<StatisticData>();
        textPaint = new Paint();
        textPaint.setStrokeWidth(2.0f);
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
    }

    private void drawAxis(Canvas canvas) {
        canvas.drawLine(10, getHeight() - 40, getWidth() - 80, getHeight() - 40, textPaint);
        canvas.drawText("0", getWidth() - 50, getHeight() - 30, textPaint);
    }

    /**
     * 画 bar
     *
     * @param canvas
     */
    private void drawBars(Canvas canvas) {
        int total = dataList.size();
        for (int i = 0; i < dataList.size(); i++) {
            // Entry i is centred in the i-th of total equal slots across width-80, and an empty
            // list draws only the axis.
            int x = (getWidth() - 80) * (2 * i + 1) / (2 * total);
            StatisticData sd = dataList.get(i);

            // 画下面的 坐标
            String[] arr = dataList.get(i).date.split("-");
            if (arr.length == 3) {
                canvas.drawText(arr[1] + "." + arr[2], x, getHeight() - 5, textPaint);
            } else if (arr.length == 2) {
                canvas.drawText(arr[1] + "月", x, getHeight() - 5, textPaint);
            }

            int data = 0;
            switch (dataType) {
                case 0:
                    data = sd.contentCount;
                    break;
                case 1:
                    data = sd.pictureCount;
                    break;
                case 2:
                    data = sd.voteCount;
                    break;
            }
            RectF rect = new RectF();
            // The bar rises from height-41 by (height-81)*data/max, so a value equal to max tops
            // out at y=40. With height 500, max 30 and data 12, 419*12/30 is 167, so the bar spans
            // 293 to 459 and its value is drawn 10 px above the top.
            rect.set(x - 20, getHeight() - 40 - (getHeight() - 81) * data / getMAX(), x + 20, getHeight() - 41);
            canvas.drawRect(rect, barPaint);

            // bar 上方的数值
            canvas.drawText(data + "", x, getHeight() - 40 - data * (getHeight() - 81) / getMAX() - 10, textPaint);

        }
    }

    /**
     * 拿到当前类型数据的最大值,是柱状图刻度的最大值
     *
     * @return
     */
    private int getMAX() {
        int max = 0;
        for (StatisticData sd : dataList) {
            switch (dataType) {
                case 0:
                    max = (sd.contentCount >= max ? sd.contentCount : max);
                    break;
                case 1:
                    max = (sd.pictureCount >= max ? sd.pictureCount : max);
                    break;
                case 2:
                    max = (sd.voteCount >= max ? sd.voteCount : max);
                    break;
            }

        }
        // Rounds up past the next multiple of ten with a floor of 10: 12 gives 20 and 20 gives 30.
        // The divisor in drawBars is therefore never zero.
        max = max >= 10 ? (max / 10 + 1) * 10 : 10;
        return max;
    }

    public void setData(List<StatisticData> data, int type) {
        // Only stores the values; the chart shows the new list and type on the next draw.
        this.dataList = data;
        this.dataType = type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxis(canvas);
        drawBars(canvas);
    }
}
