/*
 * Callback pair around a network request: one hook runs before it, the other receives the result
 * with its request code.
 */
package com.obravia.tandablue.inter;

import com.obravia.tandablue.utils.http.ResponseResult;

/**
 * 网络请求前后的回调：UrlAsynTask在请求前调用beforePopulate，
 * 请求后调用afterPopulate（resp可能为null，未给请求码时requestCode为-1）
 */
public interface PopulateResultInterface {

    void beforePopulate();

    void afterPopulate(ResponseResult resp, int requestCode);
}
