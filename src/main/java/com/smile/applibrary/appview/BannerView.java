/*
 * Stacks a ViewPager of full-bleed images with a row of dots at the bottom center.
 * startBannerAnimation copies the drawable ids, installs an adapter, rebuilds the dots and starts
 * the auto-advance timer again. The fling runnable then moves one page every 3 seconds and wraps
 * back to page 0. Swipes and auto-advance both reach showPage through the page-change listener,
 * which whitens the current dot and calls OnBannerListener. Attaching to a window restarts the
 * timer and detaching cancels it.
 */
package com.smile.applibrary.appview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 图片轮播：可滑动翻页，可自动翻页(每3秒，末页后回到首页)，底部可显示圆点指示。
 * 每显示一页回调OnBannerListener(页码)。
 */
public class BannerView extends FrameLayout {
	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long FLING_DELAY = 3000;

	public interface OnBannerListener {
		void OnBannerListener(int position);
	}

	private final ViewPager pager;
	private final LinearLayout circles;
	private OnBannerListener onBannerListener;
	private boolean autoFling = true;
	private int circleWidth, circleGap;
	private int[] resIds = new int[0];
	private final Runnable fling = new Runnable() {
		@Override
		public void run() {
			// Turns a page only when there are two or more: with 3 pages the order is 0, 1, 2, 0.
			// The runnable reposts itself either way, so it keeps running until removeCallbacks
			// stops it.
			if (resIds.length > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % resIds.length);
			}
			postDelayed(this, FLING_DELAY);
		}
	};

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		circleWidth = (int) (8 * density);
		circleGap = (int) (6 * density);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		circles = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Lifts the dots two dot widths above the bottom, which is 16 dp by default.
		lp.bottomMargin = circleWidth * 2;
		addView(circles, lp);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	public void setBannerAutoFling(boolean autoFling) {
		this.autoFling = autoFling;
		// Cancelling first means repeated calls never leave two copies of the runnable pending.
		removeCallbacks(fling);
		if (autoFling && resIds.length > 1) {
			postDelayed(fling, FLING_DELAY);
		}
	}

	/** 圆点直径和间距(像素) */
	public void setBannerCircleWidthAndGap(int width, int gap) {
		circleWidth = width;
		circleGap = gap;
		buildCircles();
	}

	public void setBannerShowCircle(boolean show) {
		circles.setVisibility(show ? VISIBLE : GONE);
	}

	public void setOnBannerListener(OnBannerListener listener) {
		onBannerListener = listener;
	}

	/** 以这些drawable为页面开始轮播 */
	public void startBannerAnimation(int[] drawableResIds) {
		// The clone keeps later changes to the caller's array from reaching the pager; null gives
		// no pages.
		resIds = drawableResIds == null ? new int[0] : drawableResIds.clone();
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return resIds.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView img = new ImageView(container.getContext());
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setImageResource(resIds[position]);
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The dots are rebuilt for the new page count, then the timer waits a full 3 seconds
		// before the next turn.
		buildCircles();
		setBannerAutoFling(autoFling);
		if (resIds.length > 0) {
			// Page 0 is marked and reported here directly, not through the page-change listener.
			showPage(0);
		}
	}

	private void buildCircles() {
		circles.removeAllViews();
		for (int i = 0; i < resIds.length; i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(circleWidth, circleWidth);
			// The gap goes only between dots, never before the first one.
			lp.leftMargin = i == 0 ? 0 : circleGap;
			circles.addView(dot, lp);
		}
		markCircle(pager.getCurrentItem());
	}

	private void markCircle(int position) {
		for (int i = 0; i < circles.getChildCount(); i++) {
			// Each dot gets a new oval drawable: white for the current page, gray for the rest.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : Color.GRAY);
			circles.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	private void showPage(int position) {
		markCircle(position);
		if (onBannerListener != null) {
			onBannerListener.OnBannerListener(position);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setBannerAutoFling(autoFling);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(fling);
		super.onDetachedFromWindow();
	}
}
