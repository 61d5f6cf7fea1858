/*
 * Lists the user's technical questions in a two-column grid, with pull-to-refresh turned off.
 * populateData posts the user id as JSON through UrlAsynTask, and afterPopulate parses the
 * returned rows into OABean items, or shows an empty-state text if there are none. Each cell's
 * ToggleButton shows a question's title. Checking it opens a popup with the question's content
 * below the cell, and checkedInfo and popupWindow keep at most one such toggle and popup active.
 * The title's right button opens OAApplyActivity with request code 1007, and a RESULT_OK reply
 * reloads the list.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.CornersImageView;
import com.smile.applibrary.appview.LoadSelfRefGridView;
import com.smile.applibrary.appview.PullToRefresh.PullToRefreshBase;
import com.smile.applibrary.appview.PullToRefresh.PullToRefreshGridView;
import com.smile.applibrary.appview.RoundImageView;
import com.smile.applibrary.screenadapter.ActivityUtils;
import com.smile.applibrary.utils.Logger;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.TitleSecondActivity;
import com.obravia.tandablue.adapter.LoadSelfListAdapter;
import com.obravia.tandablue.bean.OABean;
import com.obravia.tandablue.manager.TitleSecondManager;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.ResFileUtil;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技术答疑列表
 *
 */
public class OAActivity extends TitleSecondActivity {
	private LoadSelfRefGridView mLoadSelfRefGridView;
	private LoadSelfListAdapter<OABean> mLoadSelfListAdapter;
	
	/**
	 * Holds the most recently parsed response rows.
	 */
	private List<OABean> mOABeans;
	/**
	 * At most one popup is kept at a time; showPopupWindow dismisses the previous one before
	 * creating a new one.
	 */
	private PopupWindow popupWindow;
	/**
	 * The toggle whose popup is currently showing, or null when none is.
	 */
	private CompoundButton checkedInfo;
	
	
	@Override
	protected void findViews() {
		super.findViews();
		
		mLoadSelfRefGridView = (LoadSelfRefGridView) findViewById(R.id.oa_loadData);
		formatGridView(mLoadSelfRefGridView.getGridView());
		setAdapter();
	}
	
	private void formatGridView(PullToRefreshGridView gridView) {
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(ResFileUtil.getDimenByResId(R.dimen.d23));
		gridView.setVerticalSpacing(ResFileUtil.getDimenByResId(R.dimen.d23));
		// Mode.DISABLED turns off pull-to-refresh, so reloads come only from populateData calls
		// and the listener below.
		gridView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	private void setAdapter() {
		mLoadSelfListAdapter = new LoadSelfListAdapter<OABean>(this) {

			@Override
			protected int getItemLayout() {
				return R.layout.item_oa;
			}

			@Override
			protected void convert(ViewHolder viewHolder, OABean item, final int position) {
				
				CornersImageView itemImg = (CornersImageView) viewHolder.getView(R.id.itemOa_img);
				ToggleButton info = (ToggleButton) viewHolder.getView(R.id.itemOa_info);
				RoundImageView headImg = (RoundImageView) viewHolder.getView(R.id.itemOa_headImg);
				ImageButton view = (ImageButton) viewHolder.getView(R.id.itemOa_statue);
				TextView itemOa_showPopupddd = (TextView) viewHolder.getView(R.id.itemOa_showPopupddd);
				// Default images are set on every bind, because this method shows no per-item
				// image loading.
				headImg.setBackgroundResource(R.drawable.head_default);
				
				itemImg.setBackgroundResource(R.drawable.oa_item_defalut);
				
				LayoutUtil.formatCompoundDrawablesBottomD(info,R.drawable.oa_txt_selector,R.dimen.d23,R.dimen.d15,R.dimen.d15);
				LayoutUtil.setText(info, item.getTitle());
				// Only items with non-empty content get a listener, so checking the toggle of an
				// item with empty content opens nothing.
				setTBtnListener(info,itemOa_showPopupddd,item.getContent());
			}
		};
		mLoadSelfRefGridView.getGridView().setAdapter(mLoadSelfListAdapter);
	}
	
	

	private void setTBtnListener(ToggleButton info, final View showPopupddd,final String content) {
		// The listener is removed before setChecked(false), so the reset does not fire the
		// listener from an earlier bind.
		info.setOnCheckedChangeListener(null);
		// If this button is the one currently checked, as when a cell is bound again, its popup is
		// closed and the tracking is cleared.
		if (info == checkedInfo) {
			checkedInfo = null;
			dismissPopupWindow();
		}
		info.setChecked(false);
		if (!TextUtils.isEmpty(content)) {
			
			info.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// previous is read before checkedInfo moves to the new button. If A is
						// checked and B is then checked, unchecking A runs A's listener, which
						// sees checkedInfo == B and does nothing. showPopupWindow then closes A's
						// popup itself.
						CompoundButton previous = checkedInfo;
						checkedInfo = buttonView;
						if (previous != null && previous != buttonView) {
							previous.setChecked(false);
						}
						showPopupWindow(showPopupddd, content);
					}else if (checkedInfo == buttonView) {
						checkedInfo = null;
						dismissPopupWindow();
					}
				}
			});
			
		}
	}
	
	
	private void showPopupWindow(View view,String content){
		// Any existing popup is closed first, so only one stays on screen.
		dismissPopupWindow();
		View popupView = View.inflate(getApplicationContext(), R.layout.oa_popupwindow, null);
        popupWindow = new PopupWindow(popupView);
        TextView textView = (TextView) popupView.findViewById(R.id.oaPopup_content);
        LayoutUtil.setText(textView, content);
        popupWindow.setWidth(ResFileUtil.getDimenByResId(R.dimen.d320));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is not focusable or touchable and ignores outside touches, so it does not take
        // input from the grid.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);
        popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {

			}
		});
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is anchored directly below the given view, with no offset.
        popupWindow.showAsDropDown(view,0,0);
	}
	
	
	private void dismissPopupWindow(){
		// The reference is cleared only when the popup was showing; a popup that is not showing
		// stays referenced.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The popup is closed before the base teardown, so it does not stay open past this
		// activity.
		dismissPopupWindow();
		super.onDestroy();
	}

	@Override
	protected void setListener() {
		super.setListener();

		mLoadSelfRefGridView.setOnLoadGridViewListener(new LoadGridViewListener());
	}

	/**
	 * Both refresh and page-load events reload the whole list. page and isAppend are not used, and
	 * item clicks do nothing.
	 */
	class LoadGridViewListener implements LoadSelfRefGridView.OnLoadGridViewListener {

		@Override
		public void onRefreshDataListener(View view) {
			populateData();
		}

		@Override
		public void onLoadDataListener(int page, boolean isAppend) {
			populateData();
		}

		@Override
		public void onItemClickListener(AdapterView<?> parent, View view, int position) {
		
		}
	}

	@Override
	protected void populateData() {
		super.populateData();
		
		getUserQuestions();
	}

	
	private String getJson() {
		// Produces {"userID": <Constant.userId>}. If the put fails, the stack trace is printed and
		// whatever JSON was built so far is returned.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userID", Constant.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	private void getUserQuestions() {
		
		// The task gets two string parameters, the full endpoint URL and the JSON body.
		new UrlAsynTask(this, mLoadSelfRefGridView).execute(new String[] { Urls.BASE + Urls.getUserQuestions,
				getJson() });
	}

	@Override
	public void afterPopulate(ResponseResult result, int requestCode) {
		super.afterPopulate(result, requestCode);
		
		// A null result is only logged, and the grid keeps whatever it was showing.
		if(result != null){
			Logger.i("netdata", "技术答疑：" + result.getRows());
			mOABeans = JSON.parseArray(result.getRows(), OABean.class);
			// An empty or unparsable row list shows the empty-state text instead of refreshing the
			// adapter.
			if (mOABeans != null && mOABeans.size() > 0) {
				mLoadSelfListAdapter.refreshData(mOABeans, false);
			} else {
				setEmpty();
			}
		}else{
			Logger.i("netdata", "接口有问题：技术答疑");
		}
	}
	
	private void setEmpty() {
		// Old empty-state views are removed first, so repeated empty responses do not stack
		// several texts.
		mLoadSelfRefGridView.getEmptyContainer().removeAllViews();
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setText(ResFileUtil.getStringByResId(R.string.device_info_empty));
		tv.setTextColor(ResFileUtil.getColorByResId(R.color.common_red));
		mLoadSelfRefGridView.getEmptyContainer().addView(tv);
		mLoadSelfRefGridView.refreshStatus(LoadSelfRefGridView.LoadGridStatue.STATUS_EMPTY);
	}

	@Override
	protected void onTitleSecondLeftListener() {
		super.onTitleSecondLeftListener();

		getActivity().finish();
	}
	
	
	
	@Override
	protected void onActivityResult(int requstCode, int responseCode, Intent data) {
		super.onActivityResult(requstCode, responseCode, data);
		
		// 1007 matches the request code used in onTitleSecondRightListener. OAApplyActivity
		// returns RESULT_OK only after a successful submit.
		if (requstCode == 1007 && responseCode == Activity.RESULT_OK) {
			populateData();
		}
	}

	@Override
	protected void onTitleSecondRightListener() {
		super.onTitleSecondRightListener();
		
		ActivityUtils.jumpToForResult(getActivity(), OAApplyActivity.class,false,1007);
	}
	
	@Override
	protected String setTitleRightTxt() {
		return ResFileUtil.getStringByResId(R.string.oa_apply);
	}

	@Override
	protected String setTitle() {
		return ResFileUtil.getStringByResId(R.string.supportMaintian_QA);
	}

	@Override
	protected TitleSecondManager getTitleStoreManager() {
		return new TitleSecondManager(getActivity());
	}

	@Override
	protected FrameBaseActivity getActivity() {
		return this;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_oa;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return OAActivity.class;
	}

	
}
