/*
 * Places three wheel columns side by side: years from 1900 to the current year, months 1–12, and
 * days. Whenever any column is released, updateDays rebuilds the day list to the real length of
 * the chosen month and keeps the day index where it still fits. getDate reads the three indexes
 * back as a zero-padded date.
 */
package com.obravia.tandablue.view.wheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年、月、日三个滚轮组成的日期选择器，getDate返回yyyy-MM-dd
 */
public class WheelDatePicker extends LinearLayout implements AbstractWheelPicker.OnWheelChangeListener {

    private static final int MIN_YEAR = 1900;

    private final Column yearWheel;
    private final Column monthWheel;
    private final Column dayWheel;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearWheel = addColumn(context, range(MIN_YEAR, Calendar.getInstance().get(Calendar.YEAR)));
        monthWheel = addColumn(context, range(1, 12));
        dayWheel = addColumn(context, range(1, 31));
    }

    private Column addColumn(Context context, List<String> data) {
        Column column = new Column(context);
        column.setData(data);
        column.setOnWheelChangeListener(this);
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return column;
    }

    private static List<String> range(int from, int to) {
        List<String> list = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * @param month 1-12
     */
    public void setCurrentDate(int year, int month, int day) {
        // Indexes are offsets from the start of each list, and setItemIndex clamps out-of-range
        // values to the first or last entry.
        yearWheel.setItemIndex(year - MIN_YEAR);
        monthWheel.setItemIndex(month - 1);
        // The days are resized before the day is set, so the day is clamped to the real month:
        // 2023, 2, 30 gives February's 28 entries and so day 28.
        updateDays();
        dayWheel.setItemIndex(day - 1);
    }

    public String getDate() {
        // Year 2024, March and day 5 give "2024-03-05".
        return String.format("%d-%02d-%02d", getYear(), monthWheel.getItemIndex() + 1, dayWheel.getItemIndex() + 1);
    }

    private int getYear() {
        return MIN_YEAR + yearWheel.getItemIndex();
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months start at zero, so the month wheel's index can be used directly.
        c.set(getYear(), monthWheel.getItemIndex(), 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rebuilds only when the length changes. With day 31 selected, switching to April gives 30
        // entries, so index 30 clamps to 29, which is day 30.
        if (dayWheel.getData().size() != days) {
            int day = dayWheel.getItemIndex();
            dayWheel.setData(range(1, days));
            dayWheel.setItemIndex(day);
        }
    }

    @Override
    public void onWheelSelected(int index, String data) {
        updateDays();
    }

    /**
     * Adds nothing to the wheel; it only gives the abstract base a class that can be created.
     */
    private static class Column extends AbstractWheelPicker {
        Column(Context context) {
            super(context, null);
        }
    }
}
