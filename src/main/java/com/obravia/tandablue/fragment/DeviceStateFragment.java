/*
 * Shows status entries for a device identified by a Bluetooth name, in a list wrapped by a
 * swipe-to-refresh layout. refreshData, refreshData2 and a swipe each post a JSON body holding
 * bluetoothName to the device-status endpoint. refreshData and a swipe take the name from
 * Constant.bluetoothName, and refreshData2 takes it from the caller. Every request turns the
 * spinner on. afterPopulate turns it off, parses the rows into DeviceStateBean objects, and shows
 * the device_statue_tv view when there are none. Each row colours its status by type and shows a
 * description that is decoded by the two static helpers.
 */
package com.obravia.tandablue.fragment;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.utils.Logger;
import com.obravia.tandablue.FrameBaseFragment;
import com.obravia.tandablue.R;
import com.obravia.tandablue.adapter.LoadSelfListAdapter;
import com.obravia.tandablue.bean.DeviceStateBean;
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
 * 设备状态
 */
public class DeviceStateFragment extends FrameBaseFragment {

	/**
	 * A plain ListView; the surrounding swipeRefreshLayout handles the pull gesture.
	 */
	private ListView listView;
	private LoadSelfListAdapter<DeviceStateBean> mLoadListAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Hidden when rows arrive and made visible when a response has no rows.
	 */
	private TextView tv;

	@Override
	protected void findViews(View viewContainer) {
		super.findViews(viewContainer);
		listView = (ListView) findViewById(R.id.deviceState_loadData);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		/*
		 * 设置下拉进度的主题颜色
		 */
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		tv = (TextView) findViewById(R.id.device_statue_tv);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
	}

	@Override
	protected void setListener() {
		super.setListener();
		// The adapter exists before the swipe listener can start a request whose response needs
		// it.
		setAdapter(activity);
		Logger.i("devuser", "可以设置adapter");
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Reads the global name at the time of each swipe, so a change to
						// Constant.bluetoothName applies on the next pull.
						populateDataById2(Constant.bluetoothName);
					}
				});
	}

	@Override
	protected void populateData() {
		// No request is started here; loading comes from refreshData, refreshData2 or a swipe.
		super.populateData();
	}

	@Override
	public void refreshData() {
		super.refreshData();
		// Page 1 and false are passed, but neither goes into the request body.
		populateDataById(1, false);

	}
	
	/**
	 * 刷新数据
	 * 
	 * @param bluetoothName
	 */
	public void refreshData2(String bluetoothName) {
		// Lets a caller query a device name other than the stored global.
		populateDataById2(bluetoothName);
	}

	/**
	 * 请求和动态改变设备状态信息 有刷新效果
	 * 
	 * @param page
	 * @param isAppend
	 */
	private void populateDataById(int page, boolean isAppend) {
		// The spinner is turned off only in afterPopulate.
		swipeRefreshLayout.setRefreshing(true);
		// Unlike DeviceMyFragment, only this fragment is handed to the task, not the list view.
		new UrlAsynTask(this).execute(Urls.BASE + Urls.getDeviceStatus,
				getJson());
	}

	/**
	 * 请求和动态改变设备状态信息 有刷新效果
	 * 
	 * @param bluetoothName
	 */
	private void populateDataById2(String bluetoothName) {
		swipeRefreshLayout.setRefreshing(true);
		new UrlAsynTask(this).execute(Urls.BASE + Urls.getDeviceStatus,
				getJson2(bluetoothName));
	}

	/**
	 * 获取json串
	 * 
	 * @param bluetoothName
	 * @return
	 */
	private String getJson2(String bluetoothName) {
		JSONObject jsonObj = new JSONObject();
		try {
			// A null name yields a body without the key, because org.json's put removes the
			// mapping when the value is null.
			jsonObj.put("bluetoothName", bluetoothName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * 获取json串
	 * 
	 * @return
	 */
	private String getJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			Logger.i("netdata", "蓝牙名称：" + Constant.bluetoothName);
			jsonObj.put("bluetoothName", Constant.bluetoothName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * 设置适配器 设置
	 * 
	 * @param activity
	 */
	private void setAdapter(Activity activity) {
		mLoadListAdapter = new LoadSelfListAdapter<DeviceStateBean>(activity) {

			// Shared by all rows and reassigned in each convert call, like the fields in
			// DeviceMyFragment's adapter.
			private TextView deviceState_name; // 名称
			private TextView deviceState_state; // 状态
			private TextView deviceState_description; // 描述

			@Override
			protected int getItemLayout() {
				return R.layout.item_device_state2;
			}

			@Override
			protected void convert(ViewHolder viewHolder,
					final DeviceStateBean item, int position) {
				deviceState_name = ((TextView) viewHolder
						.getView(R.id.deviceState_name)); // 名称
				deviceState_description = ((TextView) viewHolder
						.getView(R.id.deviceState_description)); // 描述
				LayoutUtil.setText(deviceState_name, item.getDeviceDisplayName());
				deviceState_state = ((TextView) viewHolder
						.getView(R.id.deviceState_state)); // 状态
				// Only the exact type 火警 turns the status red; a null, empty or different type
				// turns it orange. The isEmpty check comes first so equals is never called on
				// null.
				if (!TextUtils.isEmpty(item.getStatusType())
						&& item.getStatusType().equals("火警")) {
					deviceState_state.setTextColor(ResFileUtil
							.getColorByResId(R.color.common_red));
				} else {
					deviceState_state.setTextColor(ResFileUtil
							.getColorByResId(R.color.common_orange));
				}
				LayoutUtil.setText(deviceState_state, item.getStatusName());
				// The description is first percent-decoded, then read as hex pairs of GBK bytes.
				// If either step throws, the text stays empty. A null description
				// skips both steps.
				deviceState_description.setText("");
				if (item.getDeviceDescription() != null) {
					try {
						// Worked example: the description "%34%31" percent-decodes to "41", which
						// becomes the single byte 0x41, read as "A", giving the text 地址:A.
						LayoutUtil.setText(deviceState_description,
								"地址:"
										+ stringToGbk(utf8Togb2312(item
												.getDeviceDescription())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		listView.setAdapter(mLoadListAdapter);
	}

	@Override
	protected int getLayoutView() {
		return R.layout.fragment_device_state;
	}

	@Override
	public void afterPopulate(ResponseResult result, int requestCode) {
		// A null result only stops the spinner; the list and tv keep their current state.
		if (result != null) {
			Logger.i("netdata", "获取设备状态：" + result.getRows());
			List<DeviceStateBean> mDeviceStateBeans = JSON.parseArray(
					result.getRows(), DeviceStateBean.class);
			if (mDeviceStateBeans != null && mDeviceStateBeans.size() > 0) {
				mLoadListAdapter.refreshData(mDeviceStateBeans, false);
				swipeRefreshLayout.setRefreshing(false);
				tv.setVisibility(View.GONE);
			} else {
				// setEmpty does nothing here; the empty state is shown by making tv visible.
				setEmpty();
				swipeRefreshLayout.setRefreshing(false);
				tv.setVisibility(View.VISIBLE);
				mLoadListAdapter.delete();
			}
		} else {
			Logger.i("netdata", "获取设备状态：" + "返回为空");
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	private void setEmpty() {
	}

	@Override
	public void beforePopulate() {

	}

	/**
	 * Gbk转字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String stringToGbk(String str) throws Exception {
		// Two input characters make one output byte, so the array is half the input length.
		byte[] bytes = new byte[str.length() / 2];
		byte tempHigh = 0;
		byte tempLow = 0;
		byte tempByte;
		// An odd-length input throws StringIndexOutOfBoundsException at charAt(i + 1), which
		// convert catches.
		for (int i = 0, j = 0; i < str.length(); i += 2, j++) {
			// 先处理 16 进制高位
			tempByte = (byte) (str.charAt(i) & 0xff);
			// Only ASCII digits and lowercase a to f are recognised as hex digits.
			if (tempByte >= 0x30 && tempByte <= 0x39) {
				// '0' - '9'
				tempHigh = (byte) ((tempByte - 0x30) << 4);
			} else if (tempByte >= 0x61 && tempByte <= 0x66) {
				// 'a' - 'f'
				tempHigh = (byte) (((tempByte - 0x61) + 0xa) << 4);
			}
			// 处理 16 进制低位
			tempByte = (byte) (str.charAt(i + 1) & 0xff);
			if (tempByte >= 0x30 && tempByte <= 0x39) {
				// '0' - '9'
				tempLow = (byte) (tempByte - 0x30);
			} else if (tempByte >= 0x61 && tempByte <= 0x66) {
				// 'a' - 'f'
				tempLow = (byte) ((tempByte - 0x61) + 0xa);
			}
			// Example: for "4a" the high part is 0x40 and the low part is 0x0a, giving the byte
			// 0x4a.
			bytes[j] = (byte) (tempHigh | tempLow);
		}
		// ASCII-range bytes decode to themselves in GBK, so "4142" yields "AB".
		String result = new String(bytes, "GBK");
		return result;
	}

	/**
	 * 将UTF-8编码转换成GB2312
	 * 
	 * @param str
	 * @return
	 */
	public static String utf8Togb2312(String str) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			// A plus sign decodes to a space, as in form URL encoding.
			case '+':
				sb.append(' ');
				break;
			case '%':
				try {
					// The two characters after a percent sign are read as hex into one char from 0
					// to 255. Non-hex digits raise IllegalArgumentException, and fewer than two
					// following characters make substring throw.
					sb.append((char) Integer.parseInt(
							str.substring(i + 1, i + 3), 16));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException();
				}
				// Skips the two hex digits; the loop's i++ then moves past them.
				i += 2;
				break;
			default:
				sb.append(c);
				break;
			}
		}
		String result = sb.toString();
		String res = null;
		try {
			// ISO-8859-1 turns each char from 0 to 255 back into one byte, and the bytes are then
			// read as UTF-8; for example "a+b%21" ends as "a b!".
			byte[] inputBytes = result.getBytes("8859_1");
			res = new String(inputBytes, "UTF-8");
		} catch (Exception e) {
		}
		// If the charset step threw, res is still null, so stringToGbk throws on str.length() and
		// convert catches it.
		return res;
	}
}
