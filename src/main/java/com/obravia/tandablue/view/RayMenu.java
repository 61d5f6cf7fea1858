/*
 * Lays out a menu by hand. The main button sits at the bottom-left, and when the menu is expanded
 * each item and its label at the same index form a row stacked upward above it. Rows are counted
 * from items only, so a label with no item at its index is never placed. setExpanded shows or
 * hides every child except the main button and fades them in on expand. onMeasure then sizes the
 * group to the main button plus the visible rows, and onLayout places them.
 */
package com.obravia.tandablue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.obravia.tandablue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 射线菜单：左下角是主按钮，点击后条目自下而上展开成一列，每个条目右侧是其文字。
 * 条目按加入顺序与文字一一对应，先加入的离主按钮最近；点击条目先收起菜单再回调
 */
public class RayMenu extends ViewGroup {

	private final ImageView mainButton;
	private final List<View> items = new ArrayList<View>();
	private final List<View> labels = new ArrayList<View>();
	private boolean expanded = false;
	private OnExpandedListener mOnExpandedListener;

	public RayMenu(Context context) {
		this(context, null);
	}

	public RayMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainButton = new ImageView(context);
		mainButton.setImageResource(R.drawable.ray_menu_main);
		OnClickListener toggle = new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		};
		mainButton.setOnClickListener(toggle);
		setOnClickListener(toggle);// 菜单收起时只露出主按钮，点在菜单上即点主按钮
		addView(mainButton);
	}

	public void addItem(View item, OnClickListener listener) {
		add(items, item, listener);
	}

	public void addItemTxt(View label, OnClickListener listener) {
		add(labels, label, listener);
	}

	/**
	 * Items and labels get the same wrapper: a click collapses the menu first and then calls the
	 * caller's listener, which may be null. A new view starts hidden or shown to match the current
	 * state.
	 */
	private void add(List<View> list, View view, final OnClickListener listener) {
		view.setVisibility(expanded ? VISIBLE : GONE);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(false);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		list.add(view);
		addView(view);
	}

	/**
	 * 主按钮
	 */
	public ImageView getImageView() {
		return mainButton;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// Child 0 is the main button and the rest follow in the order they were added; the main
		// button is skipped so it stays visible.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mainButton) {
				child.setVisibility(expanded ? VISIBLE : GONE);
				if (expanded) {
					AlphaAnimation anim = new AlphaAnimation(0f, 1f);
					anim.setDuration(200);
					child.startAnimation(anim);
				}
			}
		}
		if (mOnExpandedListener != null) {
			mOnExpandedListener.onExpandedListener(expanded);
		}
	}

	public void setOnExpandedListener(OnExpandedListener listener) {
		this.mOnExpandedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is measured at its natural size, with no limit from the parent.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(unspecified, unspecified);
		}
		int width = mainButton.getMeasuredWidth();
		int height = mainButton.getMeasuredHeight();
		for (int k = 0; k < items.size(); k++) {
			if (items.get(k).getVisibility() == GONE) {
				continue;
			}
			View label = k < labels.size() ? labels.get(k) : null;
			// A row's width is the offset that centers the item under the main button, plus the
			// item's and the label's widths: main 60, item 40 and label 100 give 10 + 40 + 100 =
			// 150.
			width = Math.max(width, Math.max(0, (mainButton.getMeasuredWidth() - items.get(k).getMeasuredWidth()) / 2) + items.get(k).getMeasuredWidth() + (label == null ? 0 : label.getMeasuredWidth()));
			height += rowHeight(k);
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int bw = mainButton.getMeasuredWidth();
		int bh = mainButton.getMeasuredHeight();
		// y starts at the main button's top, flush with the bottom edge; each row then moves y up
		// by its own height.
		int y = b - t - bh;
		mainButton.layout(0, y, bw, y + bh);
		for (int k = 0; k < items.size(); k++) {
			int rowH = rowHeight(k);
			y -= rowH;
			View item = items.get(k);
			// Centers the item over the main button: bw 60 and an item 40 wide give x = 10, and an
			// item wider than the button starts at 0.
			int x = Math.max(0, (bw - item.getMeasuredWidth()) / 2);
			layoutInRow(item, x, y, rowH);
			if (k < labels.size()) {
				layoutInRow(labels.get(k), x + item.getMeasuredWidth(), y, rowH);
			}
		}
	}

	/**
	 * A row is as tall as the taller of the item and its label: item 40 and label 24 give 40, and
	 * layoutInRow then places the label 8 px lower.
	 */
	private int rowHeight(int k) {
		int h = items.get(k).getMeasuredHeight();
		return k < labels.size() ? Math.max(h, labels.get(k).getMeasuredHeight()) : h;
	}

	private static void layoutInRow(View v, int x, int rowTop, int rowH) {
		int top = rowTop + (rowH - v.getMeasuredHeight()) / 2;
		v.layout(x, top, x + v.getMeasuredWidth(), top + v.getMeasuredHeight());
	}

	public interface OnExpandedListener {
		void onExpandedListener(boolean isExpanded);
	}
}
