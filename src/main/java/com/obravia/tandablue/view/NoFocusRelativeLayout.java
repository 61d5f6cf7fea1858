/*
 * A RelativeLayout whose own onTouchEvent reports every touch as handled. Touches that its
 * children leave unhandled are therefore consumed here and do not go back up to its parents.
 */
package com.obravia.tandablue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 消费所有触摸事件的RelativeLayout
 */
public class NoFocusRelativeLayout extends RelativeLayout{
    public NoFocusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoFocusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFocusRelativeLayout(Context context) {
        super(context);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
