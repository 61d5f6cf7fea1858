package com.obravia.tandablue.view.wheelView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Wheel decor
 */
public abstract class AbstractWheelDecor {

    /**
     * 绘制遮罩
     * @param canvas 画布
     * @param rectCenter 中间选中条目区域
     * @param rectDrawn 转轮总体绘制边框
     */
    public abstract void drawDecor(Canvas canvas, Rect rectCenter, Rect rectDrawn,Paint paint);
}
