/*
 * Base activity with a single title bar. findViews fills the bar from overridable hooks (left
 * button shown, title, right text or icon), then makes the status bar translucent on KitKat and
 * later and tints it with common_bg. The bar is set up only when the subclass returns a
 * TitleSecondManager; taps are forwarded to no-op methods that subclasses override. findViews does
 * not call the parent findViews.
 */
package com.obravia.tandablue;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.obravia.tandablue.manager.TitleSecondManager;
import com.obravia.tandablue.utils.SystemBarTintManager;

/**
 * 单标题显示Activity
 */
public abstract class TitleSecondActivity extends FrameBaseActivity {

    protected abstract TitleSecondManager getTitleStoreManager();

    @Override
    protected void findViews() {
        this.initViewNavTop();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.common_bg);

    }

    public void initViewNavTop() {
        TitleSecondManager mTitleStoreManager = getTitleStoreManager();
        if (mTitleStoreManager != null) {
            // Right-side text wins: the resource id (default 0) is used only when
            // setTitleRightText returns an empty string.
            if(TextUtils.isEmpty(setTitleRightTxt())){
                mTitleStoreManager.setCommonNav(this.displayNavTopLeft(), this.setTitle(), setTitleRightResId());
            }else{
                mTitleStoreManager.setCommonNav(this.displayNavTopLeft(), this.setTitle(), setTitleRightTxt());
            }
            // The listeners forward to overridable methods, so subclasses handle taps by
            // overriding them rather than registering their own listeners.
            mTitleStoreManager.setOnTitleLeftLister(new TitleSecondManager.OnTitleLeftListener() {
                @Override
                public void onLeftListener() {
                    onTitleSecondLeftListener();
                }
            });

            mTitleStoreManager.setOnTitleRightLister(new TitleSecondManager.OnTitleRightListener() {
                @Override
                public void onRightListener() {
                    onTitleSecondRightListener();
                }
            });
        }
    }


    protected boolean displayNavTopLeft() {
        return true;
    }

    protected String setTitle() {
        return "";
    }

    protected String setTitleRightTxt() {
        return "";
    }

    protected int setTitleRightResId(){
        return 0;
    }

    protected void onTitleSecondLeftListener() {
    }

    protected void onTitleSecondRightListener() {
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent-status bit is set or cleared; the other window flags keep their
        // values.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
