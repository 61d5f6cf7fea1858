/*
 * Drives the title bar views already present in an activity's layout. The constructor looks up the
 * container, left, center and right views and attaches click handlers once; those handlers forward
 * to whatever listeners are set later, reading the fields on each click, so listeners may be set
 * or replaced at any time. setCommonNav shows the bar, toggles the left view, sets the title and
 * configures the right view as text or as an icon. The icon variant first runs the text variant
 * with null, which hides the right view, and shows it again only when an icon id is given.
 */
package com.obravia.tandablue.manager;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obravia.tandablue.R;

/**
 * 标题栏（布局common_title_second）：左侧返回、中间标题、右侧文字或图标
 */
public class TitleSecondManager {

    private View container;
    private View left;
    private TextView center;
    private View right;
    private OnTitleLeftListener mOnTitleLeftListener;
    private OnTitleRightListener mOnTitleRightListener;

    public TitleSecondManager(Activity activity) {
        // The activity must already have set a layout containing these ids; otherwise the lookups
        // return null and attaching the click handlers below throws.
        container = activity.findViewById(R.id.titleSecond_Contanier);
        left = activity.findViewById(R.id.titleSecond_left);
        center = (TextView) activity.findViewById(R.id.titleSecond_center);
        right = activity.findViewById(R.id.titleSecond_right);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTitleLeftListener != null) {
                    mOnTitleLeftListener.onLeftListener();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTitleRightListener != null) {
                    mOnTitleRightListener.onRightListener();
                }
            }
        });
    }

    /**
     * @param rightResId 右侧图标，0为不显示
     */
    public void setCommonNav(boolean showLeft, String title, int rightResId) {
        setCommonNav(showLeft, title, (String) null);
        if (rightResId != 0) {
            right.setVisibility(View.VISIBLE);
            // For a TextView the icon is drawn at its left side; a right view that is neither an
            // ImageView nor a TextView fails the cast.
            if (right instanceof ImageView) {
                ((ImageView) right).setImageResource(rightResId);
            } else {
                ((TextView) right).setCompoundDrawablesWithIntrinsicBounds(rightResId, 0, 0, 0);
            }
        }
    }

    public void setCommonNav(boolean showLeft, String title, String rightText) {
        container.setVisibility(View.VISIBLE);
        // INVISIBLE hides the view while keeping its space in the layout.
        left.setVisibility(showLeft ? View.VISIBLE : View.INVISIBLE);
        refreshTitle(title);
        // The right view is shown only for non-empty text and only when it is a TextView; in every
        // other case it is hidden.
        boolean hasRight = rightText != null && rightText.length() > 0 && right instanceof TextView;
        right.setVisibility(hasRight ? View.VISIBLE : View.INVISIBLE);
        if (hasRight) {
            ((TextView) right).setText(rightText);
        }
    }

    public void refreshTitle(String title) {
        center.setText(title);
    }

    public void setOnTitleLeftLister(OnTitleLeftListener listener) {
        this.mOnTitleLeftListener = listener;
    }

    public void setOnTitleRightLister(OnTitleRightListener listener) {
        this.mOnTitleRightListener = listener;
    }

    public interface OnTitleLeftListener {
        void onLeftListener();
    }

    public interface OnTitleRightListener {
        void onRightListener();
    }
}
