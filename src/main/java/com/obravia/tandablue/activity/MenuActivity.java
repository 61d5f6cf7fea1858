/*
 * Abstract base screen for a home page built around a RayMenu with six entries. A subclass calls
 * setRayMenu(Activity) to look up the menu views and add the icon and text items, and that call
 * also captures a blurred screenshot to show behind the menu. Opening the menu shows the six
 * labels and the blurred image and dims the menu's own image. Every way of choosing an entry (an
 * icon, a text item or one of tv1–tv6) ends in switchMenuItem, which collapses the menu, releases
 * both bitmaps through huishou and opens the matching activity. setRayMenu(Activity) must run
 * before setListener(), because it is where tv1–tv6 are looked up, and pressing back twice within
 * 2 seconds leaves the app.
 */
package com.obravia.tandablue.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smile.applibrary.screenadapter.ActivityUtils;
import com.smile.applibrary.screenadapter.AppManager;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.utils.FastBlur;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.PromptWindowUtil;
import com.obravia.tandablue.utils.SystemBarTintManager;
import com.obravia.tandablue.view.RayMenu;
import com.obravia.tandablue.view.RayMenu.OnExpandedListener;

/**
 * 首页采用雷达功能
 *
 */
public abstract class MenuActivity extends FrameBaseActivity {
	
	/**
	 * Both bitmaps are created by blur() and recycled by huishou(); after huishou() they are null
	 * until the menu opens again and runs blur() again.
	 */
	private Bitmap mBitmap=null;
	/**
	 * The expand listener checks this field for null to decide whether a new blur has to be built.
	 */
	private Bitmap overlay=null;
	
	
	/**
	 * Holds the activity given to setRayMenu; it is the root for view lookups, the source of every
	 * jump and the window that gets blurred.
	 */
	private Activity activity;
	private ImageView img;
	private RelativeLayout menuContainer;
	private TextView tv1,tv2,tv3,tv4,tv5,tv6;
	
	private RayMenu rayMenu;
	
	/**
	 * ITEM_DRAWABLES and ITEM_TEXTS are index-aligned with the cases of switchMenuItem: index 2 is
	 * the diagnosis icon, the diagnosis text and DiagnosisActivity, so reordering one array means
	 * reordering all three.
	 */
	private final static int[] ITEM_DRAWABLES = { R.drawable.menu_device, R.drawable.menu_work_check,
		R.drawable.menu_diagnosis, R.drawable.menu_support_phone, R.drawable.menu_spport_maintain, R.drawable.menu_service_train };
	private final static int[] ITEM_TEXTS = { R.string.menu_device, R.string.menu_work_check,
		  R.string.menu_diagnosis, R.string.menu_support_phone, R.string.menu_spport_maintain, R.string.menu_service_train };

	/**
	 * Maps each of the six label ids to the positions 0–5; any other id does nothing.
	 */
	private OnClickListener myclick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.menu_tv1:
					switchMenuItem(0);
					break;
				case R.id.menu_tv2:
					switchMenuItem(1);
					break;
				case R.id.menu_tv3:
					switchMenuItem(2);
					break;
				case R.id.menu_tv4:
					switchMenuItem(3);
					break;
				case R.id.menu_tv5:
					switchMenuItem(4);
					break;
				case R.id.menu_tv6:
					switchMenuItem(5);
					break;
			}
		}
	};
	
	
	
	@Override
	protected void findViews() {
		super.findViews();
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices skip it and
		// only get the tint.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.common_bg);// 通知栏所需颜色
	}
	
	//设置菜单
	protected void setRayMenu(Activity activity){
		// The given activity is stored first, because blur() and switchMenuItem rely on it later.
		this.activity=activity;
		rayMenu = (RayMenu) activity.findViewById(R.id.ray_menu);
		LayoutUtil.formatCommonMargin(rayMenu, 40, 0, 0, 79);
		menuContainer = (RelativeLayout) activity.findViewById(R.id.menuContainer);
		tv1 = (TextView) activity.findViewById(R.id.menu_tv1);
		tv2 = (TextView) activity.findViewById(R.id.menu_tv2);
		tv3 = (TextView) activity.findViewById(R.id.menu_tv3);
		tv4 = (TextView) activity.findViewById(R.id.menu_tv4);
		tv5 = (TextView) activity.findViewById(R.id.menu_tv5);
		tv6 = (TextView) activity.findViewById(R.id.menu_tv6);
		img = (ImageView) activity.findViewById(R.id.ray_img);

		// Starts collapsed, hiding the labels and the blur image before any menu items are added.
		setContainer(false);
		setRayMenu();
		// A blur is built right away, so overlay is non-null and the first expand reuses it until
		// huishou clears it.
		img.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), blur(activity)));
	}
	
	/**
	 * 模糊当前屏幕
	 * @param activity
	 */
	private Bitmap blur(Activity activity){
		long start = System.currentTimeMillis();
		View decorView = activity.getWindow().getDecorView();
		// The decor view is measured with unconstrained specs and laid out at its measured size,
		// so the width and height read by loadBitmapFromView come from this pass.
		decorView.setDrawingCacheEnabled(true);
		decorView.buildDrawingCache(true);
		decorView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)); 
		decorView.layout(0, 0, decorView.getMeasuredWidth(), decorView.getMeasuredHeight()); 
		decorView.buildDrawingCache(); 
		mBitmap = loadBitmapFromView(decorView, true);
		
		//缩放比例
		float scaleRatio = 8;
		
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		// 模糊半径
		float scale = 10;
		// The overlay is one eighth of the screenshot on each side, with int truncation: 1080×1920
		// gives 135×240, and 1081 also gives 135. The canvas is scaled by 1/8 so that the whole
		// screenshot fits, and filtering smooths the downscale.
		overlay = Bitmap.createBitmap((int) (w/scaleRatio), (int) (h/scaleRatio), Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.scale(1 / scaleRatio, 1 / scaleRatio);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(mBitmap, 0, 0, paint);
		//第二个参数是模糊的半径
		overlay = FastBlur.doBlur(overlay, (int)scale, true);
		return overlay; 
	}
	
	/** 
	 * 获取屏幕图片
	 * @param v 
	 * @param isParemt
	 * @return 
	 */ 
	public static Bitmap loadBitmapFromView(View v,boolean isParemt) { 
	 
		Bitmap screenshot; 
	    // A null view yields null. Otherwise the view must already be laid out with a non-zero
	    // size, because Bitmap.createBitmap rejects a zero width or height.
	    if(v==null){
	    	return null;
	    }
		screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Config.ARGB_8888);
	  	Canvas c = new Canvas(screenshot); 
	  	// Shifting by the negative scroll offset draws the visible, scrolled part of the view at
	  	// the bitmap's origin.
	  	c.translate(-v.getScrollX(), -v.getScrollY());
	    v.draw(c);   
	    return screenshot;
	}	
	
	
	
	private void setRayMenu(){
		final int itemCount = ITEM_DRAWABLES.length;
		// Icons and then text items are added from index 5 down to 0, and each click passes its
		// own index to switchMenuItem.
		for (int i = itemCount - 1; i >= 0; i--) {
			TextView item = new TextView(this);
			LayoutUtil.formatCompoundDrawablesLeft(item, ITEM_DRAWABLES[i], 81, 81, 23);
			LayoutUtil.formatCommonTextView(item, 30, R.color.menu_black);
			// A final copy of i is needed so that the anonymous listener can capture this
			// iteration's value.
			final int position = i;
			rayMenu.addItem(item, new OnClickListener() {
				@Override
				public void onClick(View v) {
					switchMenuItem(position);
				}
			});
		}
		
		final int itemCountText = ITEM_TEXTS.length;
		for (int i = itemCountText - 1; i >= 0; i--) {
			TextView item = new TextView(this);
			LayoutUtil.formatCommonTextView(item, 30, R.color.menu_black);
			final int position = i;
			item.setText(ITEM_TEXTS[i]);
			rayMenu.addItemTxt(item, new OnClickListener() {
				@Override
				public void onClick(View v) {
					switchMenuItem(position);
				}
			});
		}
		
		rayMenu.setOnExpandedListener(new OnExpandedListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onExpandedListener(boolean isExpanded) {
				// After huishou has cleared overlay, expanding rebuilds the blur from the current
				// screen. Otherwise the existing image is kept.
				if (isExpanded && overlay == null) {
					img.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), blur(activity)));
				}
				setContainer(isExpanded);
			}
		});
	}

	
	@Override
	protected void setListener() {
		super.setListener();
		
		// All six labels share myclick, which tells them apart by view id.
		tv1.setOnClickListener(myclick);
		tv2.setOnClickListener(myclick);
		tv3.setOnClickListener(myclick);
		tv4.setOnClickListener(myclick);
		tv5.setOnClickListener(myclick);
		tv6.setOnClickListener(myclick);
	}
	
	private void switchMenuItem(int position) {
		// The menu collapses first for every position. A position outside 0–5 only collapses it,
		// without releasing the bitmaps or navigating.
		setContainer(false);
		switch (position) {
		case 0:
			huishou();
			ActivityUtils.jumpTo(activity, DeviceActivity.class, false);
			break;
		case 1:			
			huishou();
			ActivityUtils.jumpTo(activity, WorkCheckActivity.class, false);
			break;
		case 2:
			huishou();
			ActivityUtils.jumpTo(activity, DiagnosisActivity.class, false);
			break;
		case 3:
			huishou();
			ActivityUtils.jumpTo(activity, SupportPhoneActivity.class, false);
			break;
		case 4:
			huishou();
			ActivityUtils.jumpTo(activity, SupportMaintainActivity.class, false);
			break;
		case 5:
			huishou();	
				ActivityUtils.jumpTo(activity, ServiceTrainWeb1Activity.class, false);
			break;
		}
	}

	
	private void setContainer(boolean isExpanded){
		// The six labels and the blur image are always shown or hidden together. The menu's image
		// is drawn at alpha 1.0 when collapsed and 0.2 when expanded.
		if (!isExpanded) {
			tv1.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
			tv3.setVisibility(View.GONE);
			tv4.setVisibility(View.GONE);
			tv5.setVisibility(View.GONE);
			tv6.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
			rayMenu.getImageView().setAlpha(1.0f);
		}else{
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
			tv3.setVisibility(View.VISIBLE);
			tv4.setVisibility(View.VISIBLE);
			tv5.setVisibility(View.VISIBLE);
			tv6.setVisibility(View.VISIBLE);
			img.setVisibility(View.VISIBLE);
			rayMenu.getImageView().setAlpha(0.2f);
		}
	}
	
	/**
	 * 释放内存
	 */
	private void huishou(){
		// Each bitmap is recycled and then set to null, so calling this again does nothing, and
		// the next expand builds a fresh blur.
		if (overlay != null) {
			overlay.recycle();
			overlay = null;
			System.gc();// 通知系统回收
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			System.gc();// 通知系统回收
		}
		
	}
	
	/**
	 * 通知栏设置为透明
	 * @param on
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit. The changed params take effect only
			// once they are written back through setAttributes.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	
	/**
	 * Time of the last back press that showed the toast. Starting at 0 means the first press
	 * always shows it.
	 */
	private long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Held-key repeats are ignored. For example, a press at t=10,000 ms shows the toast; a
		// press at 11,500 (1,500 ≤ 2,000) exits; a press at 12,500 would show the toast again and
		// reset the timer.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				String name = getResources().getString(R.string.app_name);
				String msg = getResources().getString(R.string.logoin_back) + name;
				PromptWindowUtil.toastContent(msg);
				exitTime = System.currentTimeMillis();
			} else {
				// To exit, this finishes, opens the home screen and then has AppManager finish
				// every activity it tracks.
				finish();
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				AppManager.getAppManager().finishAllActivity();
			}
			// Back is always consumed here, so the base class never handles it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
