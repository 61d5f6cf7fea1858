/*
 * A composite on/off switch whose sliding cursor sits inside a background container and can be
 * toggled by a click on the whole view or dragged with a finger. Clicks, drag releases and the
 * drag timer all lead into changeChecked, which asks the listener, picks a move direction in
 * currentFlag and starts a short translate animation. When the animation ends, cursorMove computes
 * the cursor's final bounds and lays the cursor out there, and onLayout reapplies those saved
 * bounds after every parent layout so the position survives relayout.
 */
package com.obravia.tandablue.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obravia.tandablue.R;

/**
 * description:自定义开关按钮
 **/

public class SwitchButton extends LinearLayout implements View.OnClickListener {


    /**
     * @function:这是一个自定义组合控件
     * @sv_container：开关背景
     * @iv_switch_cursor：开关滑动按钮
     */
    private RelativeLayout sv_container;
    /**
     * Both views are filled in by findViews from the inflated layout, so they are non-null once
     * the constructor returns.
     */
    private ImageView iv_switch_cursor;
    private Animation animation;

    /**
     * @function:开关状态监听
     */
    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * @function: 标志当前位置（在最左侧还是最右侧）
     */
    private boolean isChecked = true;

    /**
     * @function: 标志滑动按钮处在背景上下左右的距离
     */
    private int bg_left, bg_right, cursor_left, cursor_right, cursor_top, cursor_bottom, margin = 1;

    /**
     * @function: 标志移动动画发生时的currentflag
     */
    private static final int FLAG_MOVE_TRUE = 1;
    /**
     * Set by changeChecked before each cursorMove and read again in onAnimationEnd to decide which
     * edge the cursor ends at.
     */
    private static final int FLAG_MOVE_FALSE = 2;
    private int currentFlag = FLAG_MOVE_TRUE;

    /**
     * @function: 滑动按钮的宽的尺寸
     */
    private int cursorWidth = 0;

    /**
     * @function: 用户手指和屏幕接触的定时器
     */
    private CountDownTimer timer = null;
    /**
     * The caller's own click listener; the view keeps itself as the real click listener so a click
     * always toggles after this one runs.
     */
    private View.OnClickListener clickListner = null;

    static final String TAG = "SwitchButton";

    /**
     * 设置上下文
     */
    private Context context;

    public SwitchButton(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view before initView, because initView and the colour setup
     * touch the child views.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (findViews()) {
            initView();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Zero bounds mean no position has been saved yet, so the default layout is kept;
        // otherwise the saved cursor bounds replace what super.onLayout just placed.
        if (cursor_right > 0 && cursor_bottom > 0) {
            iv_switch_cursor.layout(cursor_left, cursor_top, cursor_right, cursor_bottom);
        }
        bg_left = sv_container.getLeft();
        bg_right = sv_container.getRight();
        cursor_left = iv_switch_cursor.getLeft();
        cursor_top = iv_switch_cursor.getTop();
        cursor_right = iv_switch_cursor.getRight();
        cursor_bottom = iv_switch_cursor.getBottom();
    }

    /**
     * Normally already set from a dimension resource by initialSize, so the measured width is only
     * a fallback when that value is zero.
     */
    private int getCursorWidth() {
        if (cursorWidth == 0) {
            cursorWidth = iv_switch_cursor.getWidth();
        }
        return cursorWidth;
    }

    @Override
    public void onClick(View v) {
        if (clickListner != null) {
            clickListner.onClick(v);
        }
        // Runs after the caller's listener, so that listener sees the state from before the
        // toggle.
        setChecked(!isChecked);
    }

    /**
     * 找到控制按钮的组件
     */
    private boolean findViews() {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_switchbutton, this);
        // Uses super because the overridden setOnClickListener only stores the caller's listener
        // and would not register this view.
        super.setOnClickListener(this);
        sv_container = (RelativeLayout) view.findViewById(R.id.sv_container);
        iv_switch_cursor = (ImageView) view.findViewById(R.id.iv_switch_cursor);
        return true;
    }

    /**
     * @function: 初始化开关、滑动背景，滑动按钮
     */
    private void initialSize() {
        // Must run after findViews, since it also paints the colours for the initial checked
        // state.
        cursorWidth = getResources().getDimensionPixelSize(R.dimen.d54);
        changeSwitchButtonColor();
    }

    /**
     * @function: 初始化开关按钮
     */
    private void initView() {
        initialSize();

        // The cursor consumes its own touches for dragging, so clicks on it do not reach the
        // toggle in onClick.
        iv_switch_cursor.setClickable(false);
        iv_switch_cursor.setOnTouchListener(new OnTouchListener() {
            int lastX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event restarts the 200 ms timer, so if no further event arrives in
                // that time the drag is settled as if released.
                if (timer == null) {
                    timer = new FingerMoveTimer();
                } else {
                    timer.cancel();
                    timer = null;
                    timer = new FingerMoveTimer();
                }
                timer.start();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        cursor_left = v.getLeft();
                        cursor_top = v.getTop();
                        cursor_right = v.getRight();
                        cursor_bottom = v.getBottom();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Uses raw screen X so the delta is not affected by the cursor moving
                        // under the finger; lastX is refreshed after each move.
                        int dx = (int) event.getRawX() - lastX;
                        cursor_left = v.getLeft() + dx;
                        cursor_right = v.getRight() + dx;
                        // Clamps the cursor between the background edges inset by margin, keeping
                        // its width; for bg 0..100, margin 1 and width 40, left stops at 1 and
                        // right at 99.
                        if (cursor_left <= bg_left + margin) {
                            cursor_left = bg_left + margin;
                            cursor_right = cursor_left + v.getWidth();
                        }
                        if (cursor_right >= bg_right - margin) {
                            cursor_right = bg_right - margin;
                            cursor_left = cursor_right - v.getWidth();
                        }
                        // Moves the cursor directly by layout; onLayout then keeps this position
                        // on the next pass.
                        v.layout(cursor_left, cursor_top, cursor_right, cursor_bottom);
                        lastX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The timer is cancelled so the release is not evaluated a second time
                        // when it would have finished.
                        timer.cancel();
                        calculateIscheck();
                        break;
                }
                return true;
            }
        });
    }


    /**
     * @function:修改开关背景和滑动按钮背景
     */
    private void changeSwitchButtonColor() {
        if (isChecked) {
            sv_container.setBackgroundResource(R.drawable.switch_red_bg);
            iv_switch_cursor.setBackgroundResource(R.drawable.switch_btn_open);
        } else {
            sv_container.setBackgroundResource(R.drawable.switch_white_bg);
            iv_switch_cursor.setBackgroundResource(R.drawable.switch_btn_close);
        }
    }

    /**
     * @function: 判断开关状态
     */
    private void calculateIscheck() {
        // center is half the background width and cursor_center half the cursor width. With bg
        // 0..100 and cursor 40 wide, left 5 gives 25 ≤ 50, so off; left 40 gives 60 > 50, so on.
        float center = (float) ((this.bg_right - this.bg_left) / 2.0);
        float cursor_center = (float) ((this.cursor_right - this.cursor_left) / 2.0);
        if (cursor_left + cursor_center <= center) {
            setChecked(false);
        } else {
            setChecked(true);
        }
    }

    /**
     * Always passes force, so the listener is consulted, and always animates.
     */
    private void setChecked(boolean isChecked) {
        this.changeChecked(isChecked, true, true);
    }

    public void setChecked(boolean isChecked, boolean animate) {
        this.changeChecked(isChecked, true, animate);
    }

    /**
     * 切换开关状态
     *
     * @param isChecked
     * @param force
     */
    private void changeChecked(boolean isChecked, boolean force, boolean anim) {
        // With delay true the move lasts 1 ms, so anim false gives an almost instant jump and anim
        // true a 100 ms slide.
        boolean delay = true;

        // The field takes the new value before the listener is asked, so it keeps that value even
        // when onCheckedChanging returns true.
        this.isChecked = isChecked;
        if (this.onCheckedChangeListener != null && force) {
            boolean cancel = this.onCheckedChangeListener.onCheckedChanging(this, isChecked);
            // A true result from onCheckedChanging still moves the cursor, but leaves the colours
            // unchanged and skips onCheckedChanged.
            if (cancel) {
                if (this.isChecked) {
                    this.currentFlag = FLAG_MOVE_TRUE;
                } else {
                    this.currentFlag = FLAG_MOVE_FALSE;
                }

                this.cursorMove(anim ? false : delay);
                return;
            }
        }

        if (isChecked) {
            this.currentFlag = FLAG_MOVE_TRUE;
        } else {
            this.currentFlag = FLAG_MOVE_FALSE;
        }

        this.cursorMove(anim ? false : delay);
        // Colours change when the animation starts, not when it ends.
        this.changeSwitchButtonColor();
        if (this.onCheckedChangeListener != null && force) {
            this.onCheckedChangeListener.onCheckedChanged(this, isChecked);
        }
    }

    /**
     * A TranslateAnimation only shifts where the cursor is drawn, so the real bounds are set by
     * layout in onAnimationEnd.
     */
    private void cursorMove(boolean delay) {
        this.animation = null;
        int moveX;
        if (this.currentFlag == FLAG_MOVE_TRUE) {
            // Distance to the right inset edge; with bg_right 100, margin 1 and cursor_right 60,
            // moveX is 39.
            moveX = this.bg_right - this.margin - this.cursor_right;
            this.animation = new TranslateAnimation(0.0F, (float) moveX, 0.0F, 0.0F);

        } else {
            // Distance to the left inset edge, used as a negative shift; with cursor_left 40,
            // bg_left 0 and margin 1, moveX is 39 and the cursor ends with left 1.
            moveX = this.cursor_left - this.bg_left - this.margin;
            this.animation = new TranslateAnimation(0.0F, (float) (-moveX), 0.0F, 0.0F);
        }

        int duration = !delay ? 100 : 1;
        this.animation.setDuration((long) duration);
        this.animation.setInterpolator(new LinearInterpolator());
        final int moveX1 = moveX;
        this.animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Recomputes the final bounds from the edge and the cursor width, so the layout
                // matches where the animation left the drawing.
                if (SwitchButton.this.currentFlag == FLAG_MOVE_TRUE) {
                    SwitchButton.this.cursor_right = SwitchButton.this.bg_right - SwitchButton.this.margin;
                    SwitchButton.this.cursor_left = SwitchButton.this.cursor_right - SwitchButton.this.getCursorWidth();
                } else {
                    SwitchButton.this.cursor_left = SwitchButton.this.cursor_left - moveX1;
                    SwitchButton.this.cursor_right = SwitchButton.this.cursor_left + SwitchButton.this.getCursorWidth();
                }


                // The layout is posted 2 ms later rather than done inside the animation callback.
                SwitchButton.this.iv_switch_cursor.postDelayed(new Runnable() {
                    public void run() {
                        SwitchButton.this.iv_switch_cursor.layout(SwitchButton.this.cursor_left, SwitchButton.this.cursor_top, SwitchButton.this.cursor_right, SwitchButton.this.cursor_bottom);
                    }
                }, 2L);
            }
        });
        this.iv_switch_cursor.startAnimation(this.animation);
    }

    /**
     * 判定开关状态
     *
     * @return
     */
    public boolean isChecked() {
        return this.isChecked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Stores the listener instead of registering it, so onClick can call it before toggling.
     */
    @Override
    public void setOnClickListener(OnClickListener onclickListner) {
        this.clickListner = onclickListner;
    }

    /**
     * Counts down 200 ms, redrawing every 50 ms, then settles the switch from the cursor position.
     */
    private class FingerMoveTimer extends CountDownTimer {
        public FingerMoveTimer() {
            super(200, 50);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            SwitchButton.this.invalidate();
        }

        @Override
        public void onFinish() {
            SwitchButton.this.calculateIscheck();
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton switchButton, boolean isChecked);

        /**
         * Called before the change takes effect; returning true keeps the colours and skips
         * onCheckedChanged.
         */
        boolean onCheckedChanging(SwitchButton switchButton, boolean isChecked);

    }

}
