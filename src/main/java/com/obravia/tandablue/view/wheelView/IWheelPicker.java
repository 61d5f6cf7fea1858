package com.obravia.tandablue.view.wheelView;

import java.util.List;

/**
 * Shared setup for wheel pickers. Sizes, colors and indices are plain ints. Units, valid ranges
 * and out-of-range handling are left to each implementation. The decor is given together with its
 * on/off flag.
 */
public interface IWheelPicker {
    /**
     * Set the data of wheel view
     *
     * @param data
     */
    void setData(List<String> data);

    /**
     * set current item position
     *
     * @param position
     */
    void setItemIndex(int position);

    /**
     * set the wheel viewy text size
     *
     * @param textSize
     */
    void setTextSize(int textSize);

    /**
     * set the color of wheel view text
     *
     * @param textColor
     */
    void setTextColor(int textColor);

    /**
     * set the current position text color
     *
     * @param centerTextColor
     */
    void setCurrentTextColor(int centerTextColor);

    /**
     * Set the space between the text
     *
     * @param itemSpace
     */
    void setItemSpace(int itemSpace);

    /**
     * set wheel view decor
     *
     * @param showDecor
     */
    void setWheelDecor(boolean showDecor, AbstractWheelDecor abstractWheelDecor);

    /**
     * set the wheel view show item count
     *
     * @param itemCount
     */
    void setItemCount(int itemCount);

    /**
     * clear all cache
     */
    void clearCache();

    /**
     * set wheel view listener
     *
     * @param listener
     */
    void setOnWheelChangeListener(AbstractWheelPicker.OnWheelChangeListener listener);
}
