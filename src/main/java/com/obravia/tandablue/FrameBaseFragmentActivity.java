/*
 * Abstract fragment-activity base that only requires subclasses to supply getActivity typed as
 * this class.
 */
package com.obravia.tandablue;

import com.smile.applibrary.BaseFragmentActivity;

/**
 * FragmentActivity 基类
 */
public abstract class FrameBaseFragmentActivity extends BaseFragmentActivity {

    protected abstract FrameBaseFragmentActivity getActivity();
}
