package com.obravia.tandablue.view.wheelView;

/**
 * Digit type setting for numeric pickers; valid int values are defined by implementers.
 */
public interface IDigital{
    /**设置数字类型
     * @param type 设置选择器的类型
     * */
    void setDigitType(int type);

}
