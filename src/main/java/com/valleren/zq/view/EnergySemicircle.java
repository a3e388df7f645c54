package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class EnergySemicircle extends View {

    // 弧线的宽度
    private int strokeWidth = 25;
    /**
     * Empty by default, so no text shows until it is set.
     */
    private String energyNum = "";
    // 能量的百分比:0-100
    private int energyPercent = -1;

    private Paint paint;
    private Paint arcPaint = new Paint();
    private Path pointerPath;

    // 圆的直径
    private int diameter = 600;
    // 指针的长度
    private int pointerWidth = 60;


    public EnergySemicircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);//防抖动
        arcPaint.setColor(Color.parseColor("#09c6d2"));

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#09c6d2"));
        paint.setStrokeWidth(5);// 笔宽5像素
        paint.setStyle(Paint.Style.FILL);

        pointerPath = new Path();
    }

    private void drawPointer(Canvas canvas) {
        pointerPath.reset();
        // 指针画在弧线内侧
        int diameter = this.diameter - strokeWidth/2;
        // Height of an equilateral triangle with side 60: sqrt(3600 - 900) = 51.96, truncated to
        // 51.
        int fixVerticalLength = new Double(Math.sqrt(Math.pow(pointerWidth, 2) - Math.pow(pointerWidth / 2, 2))).intValue();
        // Distance from the arc centre to each base corner when the tip sits at radius 294:
        // sqrt(30² + (294 - 51)²) = sqrt(59949), about 244.
        int fixHorizontalLength = new Double(Math.sqrt(Math.pow(pointerWidth / 2, 2) + Math.pow(diameter / 2 - fixVerticalLength, 2))).intValue();
        paint.setColor(Color.parseColor("#999999"));
        // Cases: 0 to 4 draws a flat pointer at the left end, 5 to 49 and 51 to 95 draw a rotated
        // pointer, 96 and up draws a flat pointer at the right end, 50 points straight up, and a
        // negative value draws nothing.
        if (energyPercent >= 0&&energyPercent<50){
            if (energyPercent<5){
                // The tip sits at the x where a chord 30 px above the centre line meets radius
                // 294: sqrt(294² - 30²) = sqrt(85536), about 292. The base is a vertical edge 51
                // px further in, spanning y from h-80 to h-20.
                int horizontalLength = new Double(Math.sqrt(Math.pow(diameter / 2, 2) - Math.pow(pointerWidth / 2, 2) )).intValue();
                pointerPath.moveTo(getWidth()/2 - horizontalLength, getHeight()-pointerWidth/2-20);
                pointerPath.lineTo(getWidth()/2 - horizontalLength+fixVerticalLength, getHeight()-pointerWidth-20);
                pointerPath.lineTo(getWidth()/2 - horizontalLength+fixVerticalLength, getHeight()-20);
            }else {
                // Half the angle the base spans as seen from the centre: atan(30 / 243), about
                // 7.04 degrees.
                double offsetAngle = Math.toDegrees(Math.atan2(pointerWidth / 2, diameter / 2 - fixVerticalLength));
                // The angle uses integer arithmetic: 33 gives 5940 / 100 = 59, not 59.4. At 25 the
                // tip is at 45 degrees and the corners are at about 37.96 and 52.04 degrees.
                double sideAngle = energyPercent*180/100 - offsetAngle;
                // The tip lies at radius 294: x = centreX - cos(angle) * 294 and y = (h - 20) -
                // sin(angle) * 294. Past 90 degrees the cosine is negative, which moves the tip to
                // the right half.
                pointerPath.moveTo((float)(getWidth()/2 - Math.cos(Math.toRadians(energyPercent*180/100))*diameter/2), (float)(getHeight() - Math.sin(Math.toRadians(energyPercent*180/100))*diameter/2-20));
                pointerPath.lineTo((float)(getWidth()/2 - Math.cos(Math.toRadians(sideAngle))*fixHorizontalLength), (float)(getHeight()-Math.sin(Math.toRadians(sideAngle))*fixHorizontalLength-20));
                pointerPath.lineTo((float)(getWidth()/2 - Math.cos(Math.toRadians(energyPercent*180/100 + offsetAngle))*fixHorizontalLength), (float)(getHeight()-Math.sin(Math.toRadians(energyPercent*180/100 + offsetAngle))*fixHorizontalLength-20));
            }
        }else if (energyPercent >50){
            // Mirrors the left-end case, with the base edge 51 px to the left of the tip.
            if (energyPercent>95){
                int horizontalLength = new Double(Math.sqrt(Math.pow(diameter / 2, 2) - Math.pow(pointerWidth / 2, 2) )).intValue();
                pointerPath.moveTo(getWidth()/2 + horizontalLength, getHeight()-pointerWidth/2-20);
                pointerPath.lineTo(getWidth()/2 + horizontalLength-fixVerticalLength, getHeight()-pointerWidth-20);
                pointerPath.lineTo(getWidth()/2 + horizontalLength-fixVerticalLength, getHeight()-20);
            }else {
                double offsetAngle = Math.toDegrees(Math.atan2(pointerWidth / 2, diameter / 2 - fixVerticalLength));
                double sideAngle = energyPercent*180/100 - offsetAngle;
                pointerPath.moveTo((float)(getWidth()/2 - Math.cos(Math.toRadians(energyPercent*180/100))*diameter/2), (float)(getHeight() - Math.sin(Math.toRadians(energyPercent*180/100))*diameter/2-20));
                pointerPath.lineTo((float)(getWidth()/2 - Math.cos(Math.toRadians(sideAngle))*fixHorizontalLength), (float)(getHeight()-Math.sin(Math.toRadians(sideAngle))*fixHorizontalLength-20));
                pointerPath.lineTo((float)(getWidth()/2 - Math.cos(Math.toRadians(energyPercent*180/100 + offsetAngle))*fixHorizontalLength), (float)(getHeight()-Math.sin(Math.toRadians(energyPercent*180/100 + offsetAngle))*fixHorizontalLength-20));
            }
        }else if (energyPercent == 50){
            // Points straight up. The tip is at y = h - 294 - 20, directly above the centre, and
            // the base is 51 px lower, spanning ±30 px around centreX.
            pointerPath.moveTo(getWidth()/2, (getHeight()*2-diameter)/2-20);
            pointerPath.lineTo(getWidth()/2 + pointerWidth/2, (getHeight()*2-diameter)/2 + fixVerticalLength -20);
            pointerPath.lineTo(getWidth()/2 - pointerWidth/2, (getHeight()*2-diameter)/2 + fixVerticalLength-20);
        }

        // When no branch matched, the path is still empty after reset, so the draw call paints
        // nothing.
        pointerPath.close();
        canvas.drawPath(pointerPath, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 创建颜色渐变器
        Shader shader = new LinearGradient(0, getHeight(), getWidth(), getHeight(), Color.parseColor("#09c6d2"), Color.RED, Shader.TileMode.MIRROR);

        // The oval runs from ltY - 20 to 2h - ltY - 20, so its centre is (w/2, h - 20) with radius
        // 300. Example: h = 400 gives ltY = 100, an oval from y 80 to 680, and a centre at 380.
        float ltX = (getWidth() - diameter) / 2;
        float ltY = (getHeight() * 2 - diameter) / 2;
        // 确定弧线的范围
        RectF oval = new RectF(ltX, ltY - 20, getWidth() - ltX, getHeight() * 2 - ltY - 20);// 当Y过小的时候上半部分不会显示完整

        // 画环形（空心的扇形）
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setShader(shader);

        // 只画上半圆
        canvas.drawArc(
                oval, // 确定弧线
                180, // 起始位置
                180, // 弧线扫过的角度
                false, // 是否需要连接到中心点
                arcPaint); //画笔

        // 画文本
        paint.setTextSize(50);

        // 取得字符串的边界
        Rect bounds = new Rect();
        // The bounds width centres the text horizontally; its baseline h - 20 is the line the arc
        // is centred on.
        paint.getTextBounds(energyNum, 0, energyNum.length(), bounds);

        // 文字水平居中，画在底部
        canvas.drawText(
                energyNum,
                getWidth() / 2 - bounds.width() / 2,
                getHeight() - 20,
                paint);

        // The pointer is drawn last, so it lies on top of the arc and the text; it also leaves
        // paint set to gray.
        drawPointer(canvas);
    }

    /**
     * Only stores the text; a redraw needs invalidate from the caller.
     */
    public void setEnergyNum(String energyNum){
        this.energyNum = energyNum;
    }

    /**
     * Only stores the value, which drawPointer reads on the next onDraw.
     */
    public void setEnergyPercent(int energyPercent){
        this.energyPercent = energyPercent;
    }

}
