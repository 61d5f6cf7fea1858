/*
 * Shows the signed-in user's profile (name, project, email, phone, password), lets the user edit
 * the name and email through dialogs, and opens other screens for phone, password and project.
 * Edits go to the server as JSON through UrlAsynTask, and replies come back through afterPopulate,
 * keyed by request code. Each successful edit or RESULT_OK return from another screen triggers a
 * fresh profile fetch, and showData redraws the fields from it. Separately, operatBlueDevice
 * checks for BLE and sets up the adapter and handler that scanLeDevice later needs to run a
 * 10-second scan feeding found devices into a popup list.
 */
package com.obravia.tandablue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.RoundImageView;
import com.smile.applibrary.screenadapter.ActivityUtils;
import com.smile.applibrary.screenadapter.AppContext;
import com.smile.applibrary.screenadapter.AppManager;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.TitleSecondActivity;
import com.obravia.tandablue.bean.MessageBean;
import com.obravia.tandablue.bean.PersonalInfoBean;
import com.obravia.tandablue.manager.TitleSecondManager;
import com.obravia.tandablue.other.bluetooth.MyGattCallback;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.PersonalInfoUtils;
import com.obravia.tandablue.utils.PromptWindowUtil;
import com.obravia.tandablue.utils.ResFileUtil;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;
import com.obravia.tandablue.view.BlueListPopupWindow;
import com.obravia.tandablue.view.EditDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends TitleSecondActivity{
	
	private RoundImageView bluetooth_headImg;
	private TextView nameValue;
	private TextView projectValue;
	private TextView mailValue;
	private TextView phoneValue;
	private TextView setPwdValue;
	private Button personal_button;
	private ToggleButton flowBtn;
	/**
	 * Filled by mLeScanCallback with every device reported during a scan.
	 */
	private BlueListPopupWindow mBlueListPopupWindow;
	
	/**
	 * Last parsed profile; stays null until afterPopulate's default branch parses a reply, and the
	 * phone row ignores taps while it is null.
	 */
	private PersonalInfoBean mPersonalInfoBean;
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * True from startLeScan until the delayed or explicit stop in scanLeDevice.
	 */
	private boolean mScanning;
	private Handler mHandler;
	/**
	 * Scan length in milliseconds, so each scan stops itself after 10 seconds.
	 */
	private static final long SCAN_PERIOD = 10000;
	
	/**
	 * Request code for the system Bluetooth-enable prompt; 1 cannot collide with the 1004–1006
	 * codes used for the other screens.
	 */
	int REQUEST_ENABLE_BT = 1;
	
	/**
	 * Cached from showData to prefill the edit dialogs; null before the first profile loads.
	 */
	private String str_name;
	private String str_email;
	private String str_project;
	/**
	 * Reply codes told apart in afterPopulate; any other code there is treated as a profile reply.
	 */
	private static final int requestCode_changeEmail = 113;
	private static final int requestCode_changeName = 114;
	
	List<BluetoothGattService> list_service;
	
	private MyGattCallback bleGattCallback = new MyGattCallback();
	BluetoothGatt mBluetoothGatt = null;
	
	@Override
	protected void findViews() {
		super.findViews();
		
		// Must run before setListener calls scanLeDevice, because it creates mHandler and
		// mBluetoothAdapter, without which the scan returns at once.
		operatBlueDevice();
		
		bluetooth_headImg = (RoundImageView) findViewById(R.id.bluetooth_headImg);
		nameValue = (TextView) findViewById(R.id.info_nameValue);
		projectValue = (TextView) findViewById(R.id.info_projectValue);
		mailValue = (TextView) findViewById(R.id.info_mailValue);
		phoneValue = (TextView) findViewById(R.id.info_phoneValue);
		setPwdValue = (TextView) findViewById(R.id.info_setPwdValue);
		flowBtn = (ToggleButton) findViewById(R.id.personal_flow);
		personal_button = (Button) findViewById(R.id.personal_button);
		
		mBlueListPopupWindow = new BlueListPopupWindow(getActivity(), null);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		// Type 0 (edit icon) marks fields edited in a dialog here, and type 1 (arrow) marks those
		// that open another screen.
		formatItem(nameValue, 0);
		formatItem(projectValue, 1);
		formatItem(mailValue, 0);
		formatItem(phoneValue, 1);
		formatItem(setPwdValue, 1);
	}

	@Override
	protected void populateData() {
		super.populateData();
		// 获取用户信息
		getUserInfomation();
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfomation(){
		// The reply is parsed by the default branch of afterPopulate, the only branch that calls
		// showData.
		PersonalInfoUtils.getUserInfomation(this, PersonalInfoActivity.this);
	}
	
	private void saveOpInfo(boolean isChecked){
		SharedPreferences.Editor editor = AppContext.userInfoSP.edit();
		editor.putBoolean("flowSwitch", isChecked);
		// commit writes synchronously, so the switch state is stored before the listener returns.
		editor.commit();
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		flowBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveOpInfo(isChecked);
			}
		});
		
		personal_button.setOnClickListener(new View.OnClickListener() {
			// Per-listener debounce: lastClick starts at 0, so the first tap always passes, and
			// any tap within Constant.jumpLongTime of the last accepted one is ignored.
			long lastClick = 0;
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					// Clears the stored user data, starts the login screen, then closes every
					// activity that AppManager tracks.
					PersonalInfoUtils.initUserInfo(false);// 退出登录
					ActivityUtils.jumpTo(getActivity(), UserLoginActivity.class, true);// 跳转到登录页
					AppManager.getAppManager().finishAllActivity();
				}
			}
		});
		
		nameValue.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					changeUserNameDialog();
				}
			}
		});
		
		mailValue.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					changeEmailDialog();
				}
			}
		});
		
		phoneValue.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					// The current phone number is handed to the change screen, so nothing can open
					// until a profile has loaded, even though lastClick is already updated.
					if (mPersonalInfoBean == null) return;
					Bundle bundle = new Bundle();
					bundle.putString("userPhone", mPersonalInfoBean.getPhoneNumber());
					// 1005 is answered in onActivityResult with a profile refetch.
					ActivityUtils.jumpToForResult(getActivity(), UserChangePhoneActivity.class, false, 1005, bundle);
				}
			}
		});
		
		setPwdValue.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					ActivityUtils.jumpToForResult(getActivity(), UserChangePwdActivity.class, false, 1006);
				}
			}
		});
		
		projectValue.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					ActivityUtils.jumpToForResult(getActivity(), ProjectListActivity.class, false, 1004);
				}
			}
		});
		
		// Starts one scan once the listeners are wired; it does nothing if BLE was unsupported.
		scanLeDevice(true);
	}
	
	/**
	 * 修改用户昵称
	 */
	private void changeUserNameDialog(){
		EditDialog dialog = new EditDialog(getActivity(), 0);
		dialog.setText(str_name);
		dialog.setListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Empty input shows a toast and leaves the dialog open; only non-empty names are
				// sent.
				String str = dialog.getEdit();
				if(TextUtils.isEmpty(str)){
					PromptWindowUtil.toastContent(R.string.personal_name_toast);
				}else{
					// The dialog closes as soon as the request is sent; the displayed name changes
					// only after a successful reply triggers a refetch.
					changeUserName(str);
					dialog.dismiss();
				}
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 修改邮箱
	 */
	private void changeEmailDialog(){
		EditDialog dialog = new EditDialog(getActivity(), 2);
		dialog.setText(str_email);
		dialog.setListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String str = dialog.getEdit();
				if(TextUtils.isEmpty(str)){
					PromptWindowUtil.toastContent(R.string.personal_email_toast);
				}else{
					// Badly formatted addresses show an error toast and keep the dialog open for
					// correction.
					if(matchEmail(str)){
						changeEmail(str);
						dialog.dismiss();
					}else{
						PromptWindowUtil.toastContent(R.string.personal_email_error);
					}
				}
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 邮箱验证
	 */
	private boolean matchEmail(String str){
		// Returns false for null or empty input without compiling the pattern.
		boolean isMatch = false;
		if(!TextUtils.isEmpty(str)){
			String regex = "^[a-z0-9A-Z]+([-.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(str);
			return m.matches();
		}
		return isMatch;
	}
	
	/**
	 * 修改昵称
	 * @param newName 修改后的用户昵称
	 */
	private void changeUserName(String newName){
		// The reply arrives in afterPopulate under requestCode_changeName (114).
		new UrlAsynTask(this, requestCode_changeName).execute(Urls.BASE + Urls.changeUserName, getChangeUserNameJson(newName));
	}
	
	/**
	 * 修改邮箱
	 * @param newEmail
	 */
	private void changeEmail(String newEmail){
		new UrlAsynTask(this, requestCode_changeEmail).execute(Urls.BASE + Urls.changeEmail, getChangeEmailJson(newEmail));
	}
	
	private String getChangeUserNameJson(String newName){
		// If a put throws, the trace is printed and the partly filled object is still sent.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userID", Constant.userId);
			jsonObj.put("newName", newName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	private String getChangeEmailJson(String newEmail){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userID", Constant.userId);
			jsonObj.put("newEmail", newEmail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored, so the displayed profile stays as it was.
		if (resultCode == RESULT_OK) {
			// Restarts the scan once the user has turned Bluetooth on from the prompt requested in
			// operatBlueDevice.
			if (requestCode == REQUEST_ENABLE_BT) scanLeDevice(true);
			switch (requestCode) {
			case 1005:
				getUserInfomation();
				break;
			case 1004:
				getUserInfomation();
				break;
			case 1006:
				getUserInfomation();
				break;
			}
		}
	}
	
	/**
	 * 
	 * @param value
	 * @param type 0 输入项  1 选项
	 */
	private void formatItem(TextView value, int type){
		// The edit icon uses d23 for both of the first two sizes, the arrow uses d12 and d26, and
		// both use d20 for the last.
		if(type == 0){
			LayoutUtil.formatCompoundDrawablesRight(value, R.drawable.info_edit, 
					ResFileUtil.getDimenByResId(R.dimen.d23), ResFileUtil.getDimenByResId(R.dimen.d23), 
					ResFileUtil.getDimenByResId(R.dimen.d20));
		}else{
			LayoutUtil.formatCompoundDrawablesRight(value, R.drawable.arrow_right, 
					ResFileUtil.getDimenByResId(R.dimen.d12), ResFileUtil.getDimenByResId(R.dimen.d26), 
					ResFileUtil.getDimenByResId(R.dimen.d20));
		}
	}
	
	@SuppressLint("NewApi")
	private void operatBlueDevice(){
		// 确保设备支持BLE
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
		    // Without BLE, mBluetoothAdapter and mHandler stay null, which makes every later
		    // scanLeDevice call return early.
		    Toast.makeText(this, "不支持BLE", 300).show();
		    
		} else {
			 // 初始化蓝牙适配器
		    final BluetoothManager bluetoothManager =
		            (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		    mBluetoothAdapter = bluetoothManager.getAdapter();
		    
		    // 蓝牙不可用或未开启时，请求用户开启蓝牙
		    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
		        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		    }
		    
		    // Created even when enabling was requested, so an adapter that exists but is off still
		    // lets scanLeDevice proceed.
		    mHandler = new Handler();
		}
	}
	
	// 扫描BLE设备
	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
	    // 设备不支持BLE或没有蓝牙适配器时无法扫描
	    if (mHandler == null || mBluetoothAdapter == null) {
	        return;
	    }
	    if (enable) {
	        // 经过预定义的扫描周期后停止扫描
	        mHandler.removeCallbacksAndMessages(null);
	        mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                mScanning = false;
	                // The same callback instance must be passed to stop the scan that was started
	                // with it.
	                mBluetoothAdapter.stopLeScan(mLeScanCallback);
	            }
	        }, SCAN_PERIOD);
	        	        
	        mScanning = true;
	        mBluetoothAdapter.startLeScan(mLeScanCallback);
	    } else {
	        mScanning = false;
	        mBluetoothAdapter.stopLeScan(mLeScanCallback);
	    }
	}
	
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
	        new BluetoothAdapter.LeScanCallback() {

	    @Override
	    
	    public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
	        // The scan callback is not guaranteed to run on the UI thread, so the popup's list is
	        // changed on it.
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                mBlueListPopupWindow.addDevice(device, rssi);
            		mBlueListPopupWindow.notifyDataSetChanged();
	            }
	        });
	    }
	};
	
	@Override
	protected FrameBaseActivity getActivity() {
		return this;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_personal_info;
	}

	@Override
	protected void onTitleSecondLeftListener() {
		super.onTitleSecondLeftListener();
		// The back action on the title bar simply closes this screen.
		this.getActivity().finish();
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return PersonalInfoActivity.class;
	}

	@Override
	protected TitleSecondManager getTitleStoreManager() {
		return new TitleSecondManager(this.getActivity());
	}
	
	/**
	 * Caches name and email for the dialogs, fills the four text rows, and saves the bean through
	 * PersonalInfoUtils.
	 */
	private void showData(PersonalInfoBean mPersonalInfoBean){
		Log.i("TAG", "名字:"+mPersonalInfoBean.getName());
		Log.i("TAG", "邮箱:"+mPersonalInfoBean.getEmail());
		
		str_name = mPersonalInfoBean.getName();
		str_email = mPersonalInfoBean.getEmail();
		
		LayoutUtil.setText(phoneValue, mPersonalInfoBean.getPhoneNumber());
		LayoutUtil.setText(setPwdValue, mPersonalInfoBean.getPassword());
		LayoutUtil.setText(nameValue, mPersonalInfoBean.getName());
		LayoutUtil.setText(mailValue, mPersonalInfoBean.getEmail());
		// Only the first Bluetooth entry's project name is shown; if the list is null, empty or
		// starts with null, projectValue keeps its previous text.
		if(mPersonalInfoBean.getmBluetoothBeans() != null && !mPersonalInfoBean.getmBluetoothBeans().isEmpty()
				&& mPersonalInfoBean.getmBluetoothBeans().get(0) != null){
			LayoutUtil.setText(projectValue, mPersonalInfoBean.getmBluetoothBeans().get(0).getProjectName());
		}
		
		PersonalInfoUtils.savePersonalInfo(mPersonalInfoBean);
	}
	
	@Override
	public void afterPopulate(ResponseResult result, int requestCode) {
		// A null result is skipped in every branch, so network failures change nothing on screen.
		switch (requestCode) {
		case requestCode_changeEmail:
			if(result == null) break;
			// Rows are parsed as a MessageBean list, and only a first element with result 1 counts
			// as success and refetches the profile; anything else is dropped silently.
			List<MessageBean> emailValues = JSON.parseArray(result.getRows(), MessageBean.class);
			if(emailValues != null && emailValues.size() > 0){
				MessageBean mMessageBean = emailValues.get(0);
				if(mMessageBean != null && mMessageBean.getResult() == 1){
					getUserInfomation();
				}
			}
			break;
		case requestCode_changeName:
			if(result == null) break;
			List<MessageBean> values = JSON.parseArray(result.getRows(), MessageBean.class);
			if(values != null && values.size() > 0){
				MessageBean mMessageBean = values.get(0);
				if(mMessageBean != null && mMessageBean.getResult() == 1){
					getUserInfomation();
				}
			}
			break;
		default:
			// Any code other than 113 or 114 is read as profile data, and a null parse is skipped
			// without touching the views.
			Log.i("TAG", "进入网络请求获取个人信息");
			if(result != null){
				mPersonalInfoBean = PersonalInfoUtils.parserData(result.getRows());
				if(mPersonalInfoBean != null)
					showData(mPersonalInfoBean);
			}
			break;
		}
	}
}
