/*
 * A custom LinearLayout that pairs a row of text tabs and an indicator line with a ViewPager of
 * fragments. setFragment builds one tab per fragment, sizes the line to one slot of the screen
 * width and installs the pager adapter and page listener. Tapping a tab moves the pager. Each page
 * selection slides the line from the previous slot to the new one. Tabs copy the styling of a
 * template TextView when setTabView was called before setFragment, and otherwise use built-in
 * defaults. lineCurrentIndex links the page listener to getCurrentFragment.
 */
package com.obravia.tandablue.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smile.applibrary.screenadapter.AppContext;
import com.smile.applibrary.screenadapter.ScreenAdapter;
import com.obravia.tandablue.R;
import com.obravia.tandablue.utils.LayoutUtil;

import java.util.List;

public class MySwitchPageLineView extends LinearLayout{
	private MyFragmentPagerAdapter mMyFragmentPagerAdapter;

	
	private LinearLayout tabLayout;
	private ImageView lineView;
	private TextView exampleTxt;
	private ViewPager mviewPager;
	private FrameLayout myswitchPageContainer;
	/**
	 * Number of tabs and pages. It is also the minimum list size that setFragment accepts: it
	 * starts at 2 and then becomes the size of the last accepted list.
	 */
	private int count=2;//Fragment数量
	/**
	 * Width in pixels of one tab slot and of the indicator line, set by initLineView.
	 */
	private int LineWidth;
	/**
	 * Index of the page last selected. Only onPageSelected updates it, so it stays 0 until the
	 * first selection. It is both the start of the next line animation and the page that
	 * getCurrentFragment returns.
	 */
	private int lineCurrentIndex=0;
	
	public MySwitchPageLineView(Context context) {
		super(context);
		init(context,null);
	}

	public MySwitchPageLineView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context,attrs);
	}
	
	@SuppressLint("NewApi")
	public MySwitchPageLineView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		init(context,attrs);
	}

	private void init(Context context,AttributeSet attrs){
		inflate(context,R.layout.view_switch_page, this);
		tabLayout=(LinearLayout) findViewById(R.id.myswitchPageTabContainer);
		lineView=(ImageView) findViewById(R.id.myswitchPageline);
		mviewPager=(ViewPager) findViewById(R.id.myswitchPageViewPager);
		// A limit of 3 pages on each side means that, with four or fewer pages, no page is
		// destroyed when switching.
		mviewPager.setOffscreenPageLimit(3);
		myswitchPageContainer=(FrameLayout) findViewById(R.id.myswitchPageContainer);
		
		
		LinearLayout.LayoutParams tabContainerParames=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		myswitchPageContainer.setLayoutParams(tabContainerParames);
	}
	/**
	 * 设置滚动条对应的Fragment
	 * @param fm
	 * @param baseFragments
	 */
	public void setFragment(FragmentManager fm,List<Fragment> baseFragments){
		
		// Null inputs and lists shorter than count are ignored with no change. After 3 fragments
		// are accepted, for example, a later 2-fragment list returns here.
		if(fm==null||baseFragments==null||baseFragments.size()<count){
			return;
		}
		count=baseFragments.size();
		// Clearing first keeps each tab's child index equal to its page index, which
		// getTextViewByIndex and setTabText rely on.
		tabLayout.removeAllViews();
		addTabLayout(tabLayout);
		// This must follow the count update because initLineView divides the screen width by
		// count.
		initLineView();
		mMyFragmentPagerAdapter=new MyFragmentPagerAdapter(fm,baseFragments);
		mviewPager.setAdapter(mMyFragmentPagerAdapter);
		mviewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	    //设置初始化数字标签颜色
		setSelectedTabColor(getTextViewByIndex(0));
	}
	/**
	 * 返回当前显示的Fragment
	 * @return
	 */
	public Fragment getCurrentFragment(){
		// Needs an earlier accepted setFragment call, since the adapter is only created there.
		return mMyFragmentPagerAdapter.getItem(lineCurrentIndex);
	}
	
	/**
	 * 设置滚动条对应的Fragment
	 * @param fm
	 * @param baseFragments
	 */
	public void setFragment(FragmentManager fm,List<Fragment> baseFragments,List<String> titles){
		
		// The checks match the other overload, with one more: there must be exactly one title per
		// fragment. titles must be non-null, because its size is read.
		if(fm==null||baseFragments==null||baseFragments.size()<count||baseFragments.size()!=titles.size()){
			return;
		}
		count=baseFragments.size();
		tabLayout.removeAllViews();
		addTabLayout(tabLayout,titles);
		initLineView();
		mMyFragmentPagerAdapter=new MyFragmentPagerAdapter(fm,baseFragments);
		mviewPager.setAdapter(mMyFragmentPagerAdapter);
		mviewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	    //设置初始化数字标签颜色
		setSelectedTabColor(getTextViewByIndex(0));
	}
	
	/**
	 * 设置默认的显示的Fragment
	 *
	 * @param item
	 */
	public void setCurrentItem(int item) {
		if (item >= 0 && item <= count) {
			mviewPager.setCurrentItem(item);
		}
	}
	/**
	 * 返回TabLayout，可以添加点击事件
	 * @return
	 */
	public LinearLayout getTabLayout(){
		return tabLayout;
	}
	
	/**
	 * 设置swithcPage标签名称
	 * @param titles 标签内容集合
	 */
	public void setTabText(List<String> titles) {
		// Titles apply only when there is one per existing tab. An empty entry leaves that tab's
		// current text in place.
		if (titles == null || titles.size() < count || titles.size() != tabLayout.getChildCount()) {
			return;
		}
		for (int i = 0; i < titles.size(); i++) {
			if (!TextUtils.isEmpty(titles.get(i))) {
				TextView textView = (TextView) tabLayout.getChildAt(i);
				textView.setText(titles.get(i));
			}
		}
	}

	/**
	 * The template is read only while tabs are built, so it must be set before setFragment to take
	 * effect.
	 */
	public void setTabView(TextView textView) {
		if (textView != null) {
			exampleTxt = textView;
		}
	}

	/**
	 * 设置标签栏的高度
	 * @param tabHeight
	 */
	public void setTabHeight(int tabHeight){
		// LayoutParams.MATCH_PARENT and WRAP_CONTENT are negative, so this check rejects them as
		// well. Only explicit pixel heights get through.
		if(tabHeight<0){
			return ;
		}
		LinearLayout.LayoutParams tabContainerParames=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                tabHeight);
		tabLayout.setLayoutParams(tabContainerParames);
	}

	public TextView getTextViewByIndex(int index){
		if (index < 0 || index > count) {
			return null;
		}
		return (TextView) tabLayout.getChildAt(index);
	}
	/**
	 * 是否显示底部的滚动条
	 * @param visibity
	 */
	public void setLineView(int visibity){
		// Expects View.VISIBLE, INVISIBLE or GONE.
		lineView.setVisibility(visibity);
	}
	/**
	 * 添加标签
	 * @param tabLayout2
	 */
	private void addTabLayout(LinearLayout tabLayout2) {
		for (int i = 0; i < count; i++) {
			TextView tvTabNew = createTabView();
			// The tag and the click listener both carry the tab's position, so a tap selects the
			// page at the same index.
			tvTabNew.setTag(i);
			tabLayout2.addView(tvTabNew);//在LinearLayout的viewGroup里添加一个view
			tvTabNew.setOnClickListener(new MyOnClickListener(i));
		}
	}
	/**
	 * 添加标签
	 * @param tabLayout2
	 */
	private void addTabLayout(LinearLayout tabLayout2,List<String> titles) {
		
		for (int i = 0; i < count; i++) {
			TextView tvTabNew = createTabView();
			tvTabNew.setTag(i); 
			tabLayout2.addView(tvTabNew);//在LinearLayout的viewGroup里添加一个view
			tvTabNew.setOnClickListener(new MyOnClickListener(i));
			if (!TextUtils.isEmpty(titles.get(i))) {
				tvTabNew.setText(titles.get(i));
			}
			// Only the first three tabs get an icon. From index 3 on, resId stays 0 when passed
			// along.
			int resId = 0;
			if (i == 0) {
				resId = R.drawable.device_icon_info;
			} else if (i == 1) {
				resId = R.drawable.device_icon_state;
			} else if (i == 2) {
				resId = R.drawable.device_icon_workcheck;
			}
			LayoutUtil.formatCompoundDrawablesTop(tvTabNew, resId, 48, 48, 5);
		}
	}

	private TextView createTabView() {
		TextView textView = new TextView(getContext());
		// A view set through setTabView serves as a template whose styling each tab copies, and
		// none of the default styling below is applied.
		if (exampleTxt != null) {
			if (exampleTxt.getLayoutParams() != null) {
				textView.setLayoutParams(exampleTxt.getLayoutParams());
			}
			if (exampleTxt.getBackground() != null && exampleTxt.getBackground().getConstantState() != null) {
				textView.setBackgroundDrawable(exampleTxt.getBackground().getConstantState().newDrawable());
			}
			textView.setGravity(exampleTxt.getGravity());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, exampleTxt.getTextSize());
			textView.setTextColor(exampleTxt.getTextColors());
			textView.setTypeface(exampleTxt.getTypeface());
			textView.setText(exampleTxt.getText());
			textView.setPadding(exampleTxt.getPaddingLeft(), exampleTxt.getPaddingTop(),
					exampleTxt.getPaddingRight(), exampleTxt.getPaddingBottom());
		}else {
			// Zero width with weight 1 shares the row equally among all tabs. The height is scaled
			// by ScreenAdapter.
			LinearLayout.LayoutParams tabParames=new LinearLayout.LayoutParams(
					0,
					ScreenAdapter.getIntance().computeWidth(119),1.0f);
			textView.setLayoutParams(tabParames);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			textView.setBackgroundResource(R.drawable.bg_border_device_switch_item);
			LayoutUtil.formatCommonPadding(textView, 0,8,0,12);
			LayoutUtil.formatCommonTextView(textView,28, R.color.common_white);
		}

		return textView;
	}
	//初始化底部线条
	private void initLineView() {
		// Integer division, for example 1080 / 3 = 360 px per slot. Any remainder is dropped, so
		// the slots can fall slightly short of the full width.
		LineWidth=AppContext.screenWidth/count;
		lineView.getLayoutParams().width=LineWidth;
		lineView.getLayoutParams().height=ScreenAdapter.getIntance().computeWidth(5);
	}
	
	private void setSelectedTabColor(TextView textview){
	}
	
	private class MyOnClickListener implements View.OnClickListener{

		private int index=0;
		public MyOnClickListener(int i) {
			index=i;
		}
		
		@Override
		public void onClick(View v) {
			mviewPager.setCurrentItem(index);
		}
		
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int position) {};
	
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {}
	
		@Override
		public void onPageSelected(int position) {
			// The animation moves from the old slot's x to the new one, for example from 0 to 720
			// when going from page 0 to page 2 with 360 px slots. lineCurrentIndex must be read
			// here before it is overwritten below.
			Animation animation=new TranslateAnimation(LineWidth*lineCurrentIndex, LineWidth*position, 0, 0);
			setSelectedTabColor(getTextViewByIndex(position));
			lineCurrentIndex=position;
			// A TranslateAnimation leaves the view's layout position unchanged. Keeping the end
			// state makes the line stay under the selected tab, and the next animation starts from
			// that same slot.
			animation.setFillAfter(true);
			// The duration shrinks as pages are added, for example 600 / 3 = 200 ms.
			animation.setDuration(600/count);
			lineView.startAnimation(animation);
		} 
	}
	
	/**
	 * Serves fragments straight from the supplied list by position. The page count is the list's
	 * size.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter{

		private List<Fragment> fragmentsList;
		
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		public MyFragmentPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
			super(fm);
			fragmentsList=fragments;
		}
		@Override
		public int getCount() {
			return fragmentsList.size();
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}
}
