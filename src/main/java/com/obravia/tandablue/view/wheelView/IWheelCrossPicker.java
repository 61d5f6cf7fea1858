/*
 * Declares the orientation setter for a cross-direction wheel picker.
 */
package com.obravia.tandablue.view.wheelView;

interface IWheelCrossPicker {
    /**
     * 设置方向
     */
    void setOrientation(int orientation);
}
