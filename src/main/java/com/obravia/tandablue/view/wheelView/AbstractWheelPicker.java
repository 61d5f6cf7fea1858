/*
 * Draws a vertical wheel: the string list is drawn centered on the selected index, with neighbor
 * rows above and below. Dragging adds the finger's movement to offset. Whenever offset passes half
 * a row, the index steps by one and offset is reduced by a row. On release, offset goes back to
 * zero and the listener gets the index and its string. Size setters request a new layout, color
 * setters only redraw, and an optional decor is drawn over the center row.
 */
package com.obravia.tandablue.view.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器的基类：拖动时条目跟随手指，松手后停在最近的条目上并通知监听
 */
public abstract class AbstractWheelPicker extends View implements IWheelPicker {

    private List<String> data = new ArrayList<String>();
    private int itemIndex;
    private int textColor = Color.GRAY;
    private int currentTextColor = Color.BLACK;
    private int itemSpace;
    private int itemCount = 5;
    private boolean showDecor;
    private AbstractWheelDecor decor;
    private OnWheelChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offset;
    private float lastY;

    public AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * density);
        itemSpace = (int) (12 * density);
    }

    @Override
    public void setData(List<String> data) {
        // A null list becomes an empty one, and the current index is clamped again to the new
        // size.
        this.data = data == null ? new ArrayList<String>() : data;
        setItemIndex(itemIndex);
        requestLayout();
    }

    public List<String> getData() {
        return data;
    }

    @Override
    public void setItemIndex(int position) {
        // Clamps the index to the list, so size 10 and position 15 give 9. For an empty list, min
        // gives -1 and max lifts it to 0; drawing and the release callback then skip the missing
        // entry.
        itemIndex = Math.max(0, Math.min(position, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getItemIndex() {
        return itemIndex;
    }

    @Override
    public void setTextSize(int textSize) {
        paint.setTextSize(textSize);
        requestLayout();
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    @Override
    public void setCurrentTextColor(int centerTextColor) {
        this.currentTextColor = centerTextColor;
        invalidate();
    }

    @Override
    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        requestLayout();
    }

    @Override
    public void setWheelDecor(boolean showDecor, AbstractWheelDecor abstractWheelDecor) {
        this.showDecor = showDecor;
        this.decor = abstractWheelDecor;
        invalidate();
    }

    @Override
    public void setItemCount(int itemCount) {
        // Never fewer than one visible row.
        this.itemCount = Math.max(1, itemCount);
        requestLayout();
    }

    @Override
    public void clearCache() {
        offset = 0;
        invalidate();
    }

    @Override
    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    private int itemHeight() {
        // Row height is the text size plus the gap: 16 dp + 12 dp = 28 dp by default.
        return (int) paint.getTextSize() + itemSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // "0000" sets a minimum width, so short or empty lists still get a usable column.
        float textWidth = paint.measureText("0000");
        for (String s : data) {
            textWidth = Math.max(textWidth, paint.measureText(s));
        }
        setMeasuredDimension(resolveSize((int) textWidth + itemSpace * 2, widthMeasureSpec),
                resolveSize(itemHeight() * itemCount, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        // (ascent + descent) / 2 is the distance from the baseline to the middle of the text, and
        // it is negative. Subtracting it puts the middle of each string on its row's center.
        float baseline = (paint.descent() + paint.ascent()) / 2f;
        // Draws one extra row on each side beyond the half that fits, so rows sliding in during a
        // drag are already drawn: itemCount 5 gives half 3, so rows -3..3.
        int half = itemCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = itemIndex + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setColor(i == 0 ? currentTextColor : textColor);
            canvas.drawText(data.get(index), getWidth() / 2f, centerY + i * h + offset - baseline, paint);
        }
        if (showDecor && decor != null) {
            Rect center = new Rect(0, (int) (centerY - h / 2f), getWidth(), (int) (centerY + h / 2f));
            decor.drawDecor(canvas, center, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int h = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops scrolling parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // With h = 40, an offset of +25 moves the index back by one and leaves offset at
                // -15. A downward drag moves toward earlier entries. At the first or last entry
                // offset is not reduced, so the rows keep following the finger.
                while (offset > h / 2f && itemIndex > 0) {
                    itemIndex--;
                    offset -= h;
                }
                while (offset < -h / 2f && itemIndex < data.size() - 1) {
                    itemIndex++;
                    offset += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the row the drag stopped on; ACTION_CANCEL also reports a selection,
                // just like a release.
                offset = 0;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    listener.onWheelSelected(itemIndex, data.get(itemIndex));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 滚轮停下时回调选中的条目
     */
    public interface OnWheelChangeListener {
        void onWheelSelected(int index, String data);
    }
}
