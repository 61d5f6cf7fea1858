/*
 * Runs the device screen: it shows three tabbed fragments for one bound Bluetooth device, loads
 * the user's bound devices from the server and lets the user switch between them. When a Bluetooth
 * ACL connection broadcast arrives it opens a GATT connection, enables notifications on a fixed
 * characteristic, and receives each notification as a hex chunk through a local broadcast. Chunks
 * are collected in stringBuffer until one contains "2323", then the frame's checksum is verified
 * and its control and operation fields decide whether device state, operator info or a heartbeat
 * query goes to the server. After a state or operator upload answers, the confirmation frame built
 * from the last frame (SureStr) is written back over GATT, but only while the phone is the primary
 * channel. The static bluetoothGatt and characteristic are shared with the static
 * sendBlueToothSmg, so writes only work after service discovery has set them.
 */
package com.obravia.tandablue.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.RoundImageView;
import com.smile.applibrary.screenadapter.ActivityUtils;
import com.smile.applibrary.screenadapter.AppContext;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.FrameBaseFragment;
import com.obravia.tandablue.R;
import com.obravia.tandablue.adapter.LoadSelfListAdapter;
import com.obravia.tandablue.bean.BindBluetoothBean;
import com.obravia.tandablue.bean.BindNameBlueBean;
import com.obravia.tandablue.fragment.DeviceInfoFragment;
import com.obravia.tandablue.fragment.DeviceMyFragment;
import com.obravia.tandablue.fragment.DeviceStateFragment;
import com.obravia.tandablue.other.bluetooth.BlueMainActivity;
import com.obravia.tandablue.other.bluetooth.ConvertUtils;
import com.obravia.tandablue.other.bluetooth.SendService;
import com.obravia.tandablue.other.bluetooth.Utils;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.PersonalInfoUtils;
import com.obravia.tandablue.utils.ResFileUtil;
import com.obravia.tandablue.utils.http.NewUrlAsynTask;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;
import com.obravia.tandablue.view.MySwitchPageLineView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the base-activity hooks (getBundle, findViews, formatViews, populateData, setListener,
 * afterPopulate) to wire the screen; most fields below hold values parsed from the latest received
 * frame and are reused by later network and Bluetooth steps.
 */
public class DeviceActivity extends MenuActivity {
    private RoundImageView headView;
    /**
     * BLUE_ONLINE is the device_scanLeDevice view; setListener makes tapping it open
     * BlueMainActivity.
     */
    private TextView projectName,BLUE_ONLINE;
    private TextView tv_stat;
    /**
     * Device name passed in the launch extras; while it is non-empty changeBlueName shows this
     * device instead of the bound one picked from the list, and picking a list item sets it to ""
     * so the list choice takes over.
     */
    private String jpushBlueName = null;
    private String jPush_BlueType = null;
    private DeviceInfoFragment mDeviceInfoFragment;
    private DeviceStateFragment mDeviceStateFragment;
    private DeviceMyFragment mDeviceMyFragment;
    private MySwitchPageLineView circle_switch;
    private RelativeLayout device_titleContainer;
    private ListView device_blueNameList;
    private LoadSelfListAdapter<BindBluetoothBean> mLoadSelfListAdapter;
    /**
     * Extra keys read by getBundle from the launching intent.
     */
    public static final String JPush_BlueName = "JPushBlueName";
    public static final String JPush_BlueType = "JPushBlueType";
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Static so the static sendBlueToothSmg can write without an instance; it stays null until
     * connect has created a connection.
     */
    private static BluetoothGatt bluetoothGatt;
    /**
     * Set in onServicesDiscovered to characteristic fff1 of service fff0, or null when that
     * service or characteristic is absent.
     */
    private static BluetoothGattCharacteristic characteristic;
    /**
     * Address used for the last connectGatt; connect reuses the existing connection only when
     * asked for this same address again.
     */
    private String mBluetoothDeviceAddress;
    private int sendlenth = 0;
    /**
     * Broadcast sent through the system once notifications have been enabled in
     * onServicesDiscovered.
     */
    private Intent in = new Intent("BlueSend");
    /**
     * Reused template for received data; onCharacteristicChanged copies it for each send so every
     * broadcast carries its own "msg" extra.
     */
    private Intent newMsg = new Intent("newMsg");
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Collects hex chunks until a chunk containing "2323" closes a frame; it is emptied whenever a
     * frame fails validation and on every path of Myequals.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    private String  str;//转换后的字符串
    /**
     * Four hex characters taken from positions 4 to 8 of the last frame with operation 4F;
     * afterPopulate puts them at the start of the online or offline reply once the heartbeat
     * request answers.
     */
    private String NeedwaterNum;
    /**
     * Passed to getDeviceStateJson, which leaves the deviceNumber key out while it is null.
     */
    private String deviceNumber;
    /**
     * controllerType through deviceState are filled by updateStat or update from the last frame
     * and then sent in the upload JSON.
     */
    private Integer controllerType;
    private Integer controllerID;
    private String channelID;
    private String booleth;
    private Integer deviceLoopID;
    private Integer deviceAddr;
    private Integer deviceState;
    /**
     * Upload flag: updateStat sets 3 when both loop ID and address are non-zero and 1 otherwise;
     * update sets 1 or 3 from the controller-type byte.
     */
    private Integer flag;
    private Integer OperatorMark;
    /**
     * Confirmation frame built in Myequals for every frame whose control byte is 02; ifsetaisle
     * writes it one second after an upload succeeds.
     */
    private String SureStr;
    private String description;
    private List<String> list;
    /**
     * True while the phone is the primary channel (operation 50 with channel 01) and false after
     * channel 02; ifsetaisle only sends the confirmation while it is true.
     */
    private boolean setaisle=true;
    /**
     * Created while the activity is constructed, so it runs on the main thread and lets GATT
     * callbacks change the status text; what 1 shows connected and what 2 shows not connected.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tv_stat.setText("已连接");
                    break;
                case 2:
                    tv_stat.setText("未连接");
                    break;
            }
        }
    };
    /**
     * Set by updateStat, but the upload JSON takes its own System.currentTimeMillis() value rather
     * than this field.
     */
    private Timestamp currentTime;
    private Integer deviceType;

    /**
     * One receiver serves both the system registration (ACL events and "BlueSend") and the local
     * registration ("newMsg"); it branches on the action string.
     */
    private BroadcastReceiver my = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("aaa", "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("aaa", "STATE_ON 手机蓝牙开启");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("aaa", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("aaa", "STATE_OFF 手机蓝牙关闭");
                        break;
                }
            }
            if (action.equals("BlueSend")) {
            }
            // Each local "newMsg" carries one notification as hex; chunks without "2323" are
            // buffered, and the chunk that contains it completes the frame and triggers
            // validation.
            if (action.equals("newMsg")) {
                String msg = intent.getStringExtra("msg");
                if (!msg.contains("2323")) {
                    stringBuffer.append(msg);
                } else {
                    stringBuffer.append(msg);
                    Log.i("TAG", "原来的字符串：" + stringBuffer.toString());
                    String s = stringBuffer.toString();
                    // Utils.getString derives the frame string from the buffer; its result must be
                    // non-null, at least 10 characters and of even length (whole bytes) before any
                    // slicing.
                    str = Utils.getString(s);
                    if (str != null && str.length() >= 10 && str.length() % 2 == 0) {
                        Log.i("TAG", "格式化字符串：" + str);
                        //总协议内容
                        String neednum = str.substring(4, str.length() - 6);
                        //校验码
                        String checknum = str.substring(str.length() - 6, str.length() - 4);
                        // On a matching checksum Myequals handles the frame and clears the buffer
                        // itself; on a mismatch the buffer is cleared here so the next frame does
                        // not start with stale data.
                        boolean ischeck = checkChecksum(neednum, checknum);
                        if (ischeck) {
                            Myequals(str);
                        } else {
                            stringBuffer.setLength(0);
                        }
                    } else {
                        stringBuffer.setLength(0);
                    }
                }
            }
            // Any device's ACL connection triggers a GATT connection to that device's address, so
            // the GATT link follows whichever device the system reports as connected.
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d("aaa", device.getName() + "蓝牙设备连接");
                Log.d("aaa", device.getAddress() + "蓝牙设备连接");
                connect(device.getAddress());
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d("aaa", device.getName() + "蓝牙设备断开");
                // A disconnect only updates the status text; the GATT object is kept so connect
                // can reuse it when the same address reconnects.
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * GATT callbacks may arrive off the main thread, so UI changes go through handler and received
     * data goes through a local broadcast.
     */
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        int offset = 0;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Service discovery starts only after a successful connect; the characteristic lookup
            // has to wait for onServicesDiscovered.
            if (status == gatt.GATT_SUCCESS && newState == gatt.STATE_CONNECTED) {
                Log.i("TAG", "连接成功");
                bluetoothGatt.discoverServices();
            } else if (status == gatt.GATT_SUCCESS && newState == gatt.STATE_DISCONNECTED) {
                Log.i("TAG", "连接失败");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // After discovery succeeds it marks the link connected, finds the fff0 service and its
            // fff1 characteristic, enables notifications on it and then announces "BlueSend".
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("TAG", "bluetoothGatt连接成功，服务数量：" + bluetoothGatt.getServices().size());
                handler.sendEmptyMessage(1);
                BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
                characteristic = service == null ? null : service
                        .getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
                if (characteristic != null) {
                    readCharacteristic(characteristic);
                    sendBroadcast(in);
                    Log.i("TAG", "characteristic不等于空");
                } else {
                    Log.i("TAG", "characteristic等于空");
                }
            } else {
                Log.i("TAG", "设备接收到的状态" + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        // Turns each notification value into a hex string and sends it to the receiver's "newMsg"
        // branch, where chunks are put together into frames.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            //默认接收到的结果
            Log.i("TAG", "默认接收到的数据：" + Utils.bytesToHexString(characteristic.getValue()));
            //接收到的字符串
            String msg = Utils.bytesToHexString(characteristic.getValue());
            newMsg.putExtra("msg", msg);
            LocalBroadcastManager.getInstance(DeviceActivity.this).sendBroadcast(new Intent(newMsg));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }
    };

    /**
     * Loads the stored user and sets Constant.userId, defaulting to -1; a push device name is
     * taken only when its key is in the extras, while the type can be set even without a name.
     */
    @Override
    protected void getBundle() {
        super.getBundle();
        Bundle bundle = getIntent().getExtras();
        PersonalInfoUtils.initUserInfo(true);
        Constant.userId = AppContext.userInfoSP.getInt("userId", -1);
        if (bundle != null) {
            if (bundle.containsKey(JPush_BlueName)) {
                jpushBlueName = bundle.getString(JPush_BlueName);
                jPush_BlueType = bundle.getString(JPush_BlueType);
            }
            if (bundle.containsKey(JPush_BlueType)) {
                jPush_BlueType = bundle.getString(JPush_BlueType);
            }
        }
    }

    /**
     * Builds the three fragments and their titles in the same order (info, state, my) so page and
     * title indexes match; Constant.Blue_stat brings back the last status text, and onDestroy
     * resets it to not connected.
     */
    @Override
    protected void findViews() {
        super.findViews();
        circle_switch = (MySwitchPageLineView) findViewById(R.id.circle_switch);
        projectName = (TextView) findViewById(R.id.device_projectName);
        headView = (RoundImageView) findViewById(R.id.device_headView);
        tv_stat = (TextView) findViewById(R.id.tv_stat);
        device_titleContainer = (RelativeLayout) findViewById(R.id.device_titleContainer);
        device_blueNameList = (ListView) findViewById(R.id.device_blueNameList);
        mDeviceInfoFragment = new DeviceInfoFragment();
        mDeviceStateFragment = new DeviceStateFragment();
        mDeviceMyFragment = new DeviceMyFragment();
        BLUE_ONLINE = (TextView) findViewById(R.id.device_scanLeDevice);
        List<Fragment> fragments = new ArrayList<>();
        if (Constant.Blue_stat != null) {
            tv_stat.setText(Constant.Blue_stat);
        }
        fragments.add(mDeviceInfoFragment);
        fragments.add(mDeviceStateFragment);
        fragments.add(mDeviceMyFragment);
        List<String> titles = new ArrayList<>();
        titles.add(getStringByResId(R.string.device_info));
        titles.add(getStringByResId(R.string.device_state));
        titles.add(getStringByResId(R.string.device_my));
        circle_switch.setFragment(fragmentManager, fragments, titles);
    }

    /**
     * The title container's top margin is set to the status bar height so the header sits below
     * it; the list adapter must exist before afterPopulate fills it.
     */
    @Override
    protected void formatViews() {
        super.formatViews();
        setRayMenu(this);
        LayoutUtil.formatCompoundDrawablesRight(projectName, R.drawable.device_arrow_down, ResFileUtil.getDimenByResId(R.dimen.d32), ResFileUtil
                .getDimenByResId(R.dimen.d13), ResFileUtil.getDimenByResId(R.dimen.d6));
        ((ViewGroup.MarginLayoutParams) device_titleContainer.getLayoutParams()).topMargin = AppContext.screenStatusHeight;
        setAdapter();

    }

    /**
     * Each list row shows a bound device's project name; rows are filled from the server's
     * bound-device list in afterPopulate.
     */
    private void setAdapter() {
        mLoadSelfListAdapter = new LoadSelfListAdapter<BindBluetoothBean>(getActivity()) {

            @Override
            protected int getItemLayout() {
                return R.layout.item_bindbluename;
            }

            @Override
            protected void convert(ViewHolder viewHolder, BindBluetoothBean item, int position) {
                TextView bindbluename = (TextView) viewHolder.getView(R.id.bindbluename);
                LayoutUtil.setText(bindbluename, item.getProjectName());

            }
        };
        device_blueNameList.setAdapter(mLoadSelfListAdapter);
    }

    /**
     * Asks for the user's bound devices; afterPopulate's default branch, which takes any request
     * code it does not list, parses that answer.
     */
    @Override
    protected void populateData() {
        super.populateData();
        new UrlAsynTask(this).execute(Urls.BASE + Urls.getUserBindBluetooth, getJson());
        //获取极光id
        String register = JPushInterface.getRegistrationID(this);
        Constant.RegistrationID = register;

        // System and local registrations use the same receiver object, and onDestroy unregisters
        // both.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction("BlueSend");
        registerReceiver(my, filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(my, new IntentFilter("newMsg"));

        bluetoothManager= (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // A missing adapter only shows a toast; connect later returns false because
        // bluetoothAdapter is null.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "该设备不支持LED", Toast.LENGTH_SHORT).show();
        }

        // Requests coarse and fine location one at a time, each only if not yet granted, both with
        // request code 223.
        initpermission();

        //向服务端发送本地极光ID
        new UrlAsynTask(this, 1012).execute(Urls.BASE + Urls.changeJPushID, getChangeJPushIDJson(register));
    }

    /**
     * Each check is separate, so a device holding only one of the two location permissions is
     * asked only for the other.
     */
    private void initpermission(){
        //判断地理位置权限
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                !=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},223);
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                !=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},223);
        }

    }
    /**
     * Reads fields by hex-character offset: control 52 to 53, operation 54 to 55, channel 60 to
     * 61, so frames shorter than 62 characters are dropped. Only control 02 is handled; it builds
     * the confirmation and sends operation 4F to the heartbeat check, 50 to the channel switch, 01
     * and 02 to updateStat and 04 and 05 to update. num10 compares as hex numbers, so "4f" equals
     * "4F"; a pair that is not hex throws NumberFormatException.
     */
    private void Myequals(String str) {
        if (str.length() < 62) {
            stringBuffer.setLength(0);
            return;
        }
        //控制符
        String controlNum = str.substring(52, 54);
        Log.i("TAG", "校验成功,控制符：" + controlNum);
        //控制符是否为2
        if (num10(controlNum) == num10("02")) {
            stringBuffer.setLength(0);
            //组装确认命令
            String waterNum = str.substring(4, 8);
            // The confirmation repeats the received four-character serial with a fixed body;
            // makeChecksum sums its bytes, and "4040" and "2323" frame it the same way as received
            // frames.
            String mingling = waterNum + "020A00000000000038FFD4054143333608592043000003";
            String neednum = makeChecksum(mingling).toUpperCase();
            SureStr = "4040" + mingling + neednum + "2323";
            //数据的操作符
            String operating = str.substring(54, 56);
            Log.i("TAG", "校验成功,操作符：" + operating);
            String aisle = str.substring(60, 62);
            Log.i("TAG", "校验成功,通道：" + aisle);
            // aisle_stat takes the same slice as operating and is handed to update, which does not
            // read it.
            String aisle_stat = str.substring(54, 56);
            if (num10(operating) == num10("4F")) {
                Log.i("TAG", "进入网络查询");
                NeedwaterNum = str.substring(4, 8);
                // Stores the serial before the request so the 535 answer in afterPopulate can
                // build the online or offline reply for this frame.
                new NewUrlAsynTask(this, 535).execute(Urls.BASE + Urls.getHeartBeat, new JSONObject().toString());
            } else if (num10(operating) == num10("50")) {
                if (aisle.equals("01")) {
                    Log.i("TAG", "设置手机为主通道");
                    setaisle=true;
                } else if (aisle.equals("02")) {
                    Log.i("TAG", "设置手机为备用通道");
                    setaisle=false;
                }
            } else if (num10(operating) == num10("01") || num10(operating) == num10("02")) {
                updateStat(str);
            } else if (num10(operating) == num10("04") || num10(operating) == num10("05")) {
                update(str, aisle_stat);
            }
        } else {
            //清空
            stringBuffer.setLength(0);
        }
    }

    /**
     * Needs 168 hex characters. Two-byte fields arrive low byte first, so each pair is swapped
     * before parsing: characters 60 to 63 as "3412" become "1234", which is 4660. Characters 88 to
     * 167 (40 bytes) go out as raw hex in the local description, which shadows the field of the
     * same name. Uploads with request code 2008 under Constant.bluetoothName.
     */
    private void updateStat(String str) {
        if (str.length() < 168) {
            return;
        }
        //控制器类型
        String controlType = str.substring(58, 60);
        controllerType = Integer.parseInt(controlType, 16);
        //控制器编号（高字节+低字节）
        String str_controllerID = str.substring(62, 64) + str.substring(60, 62);
        controllerID = Integer.parseInt(str_controllerID, 16);
        deviceType = Integer.parseInt(str.substring(64, 66), 16);
        String str1 = str.substring(66, 68);
        String str2 = str.substring(68, 70);
        String str_deviceLoopID = str2 + str1;
        deviceLoopID = Integer.parseInt(str_deviceLoopID, 16);
        String str5 = str.substring(70, 72);
        String str6 = str.substring(72, 74);
        String str_deviceAddr = str6 + str5;
        deviceAddr = Integer.parseInt(str_deviceAddr, 16);
        //通道编号
        channelID = str.substring(74, 76);
        //设备状态
        String deviceStat = str.substring(86, 88);
        String deviceState_str = deviceStat + str.substring(84, 86);
        deviceState = Integer.parseInt(deviceState_str, 16);
        //状态描述
        String description = str.substring(88, 168);
        currentTime = new Timestamp(System.currentTimeMillis());
        // Flag 3 only when both the loop ID and the address are non-zero; if either is "0000",
        // flag is 1.
        if (!str_deviceLoopID.equals("0000") && !str_deviceAddr.equals("0000")) {
            flag = 3;
        } else {
            flag = 1;
        }
        new UrlAsynTask(this, 2008).execute(Urls.BASE+Urls.setDeviceState, getDeviceStateJson(Constant.bluetoothName, deviceType, deviceState, description, deviceLoopID, controllerID, System.currentTimeMillis(), channelID, controllerType, deviceNumber, flag, deviceAddr));
    }

    /**
     * Needs 66 hex characters. Characters 58 to 59 give both the flag and controllerType: "01"
     * gives flag 1 and type 1, "02" gives flag 3 and type 2, and any other value leaves flag as
     * the previous frame set it. The controller ID is byte-swapped like in updateStat, and
     * characters 64 to 65 give the operator mark; uploads with request code 2005.
     */
    private void update(String str, String operating) {
        if (str.length() < 66) {
            return;
        }
        String str5 = str.substring(58, 60);
        if (str5.equals("01")) {
            flag = 1;
        } else if (str5.equals("02"))
            flag = 3;
        String str1 = str.substring(58, 60);
        controllerType = Integer.parseInt(str1, 16);

        String str2 = str.substring(62, 64);
        String str3 = str.substring(60, 62);
        String str4 = str2 + str3;
        controllerID = Integer.parseInt(str4, 16);

        OperatorMark = Integer.parseInt(str.substring(64, 66), 16);

        Log.i("TAG", "flag:" + flag);
        Log.i("TAG", "controllerType:" + controllerType);
        Log.i("TAG", "controllerID:" + controllerID);
        Log.i("TAG", "OperatorMark:" + OperatorMark);

        new UrlAsynTask(this, 2005).execute(Urls.BASE+ Urls.setOperatorInfomation, getOperatorInfomationJson(Constant.bluetoothName, System.currentTimeMillis(), OperatorMark, flag, controllerID, controllerType));
    }

    /**
     * Adds each optional field only when it is non-null, so the server gets no key for values
     * never parsed; bluetoothName and currentTime are always put.
     */
    private String getDeviceStateJson(String bluetoothName, Integer deviceType, Integer deviceState, String description, Integer deviceLoopID, Integer controllerID, long currentTime, String channelID, Integer controllerType, String deviceNumber, Integer flag, Integer deviceAddr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bluetoothName", bluetoothName);
            if (deviceType != null) {
                jsonObject.put("deviceType", deviceType);
            }
            if (deviceState != null) {
                jsonObject.put("deviceState", deviceState);
            }
            if (description != null) {
                jsonObject.put("description", description);
            }
            if (deviceLoopID != null) {
                jsonObject.put("deviceLoopID", deviceLoopID);
            }
            if (controllerID != null) {
                jsonObject.put("controllerID", controllerID);
            }
            jsonObject.put("currentTime", currentTime);
            if (channelID != null) {
                jsonObject.put("channelID", channelID);
            }
            if (controllerType != null) {
                jsonObject.put("controllerType", controllerType);
            }
            if (deviceNumber != null) {
                jsonObject.put("deviceNumber", deviceNumber);
            }
            if (flag != null) {
                jsonObject.put("flag", flag);
            }
            if (deviceAddr != null) {
                jsonObject.put("deviceAddr", deviceAddr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Uses capitalised keys ("CurrentTime", "Flag", "ControllerID") where getDeviceStateJson uses
     * lower camel case; renaming either changes what the server receives.
     */
    private String getOperatorInfomationJson(String bluetoothName, long currentTime, Integer OperatorMark, Integer flag, Integer controllerID, Integer controllerType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bluetoothName", bluetoothName);
            jsonObject.put("CurrentTime", currentTime);
            jsonObject.put("OperatorMark", OperatorMark);
            jsonObject.put("Flag", flag);
            jsonObject.put("ControllerID", controllerID);
            jsonObject.put("ControllerType", controllerType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns false for a missing adapter or address, a failed reconnect or an unknown device. The
     * same address with a live GATT reconnects it; any other address closes the old GATT first and
     * opens a new one with autoConnect set to true, then records the address.
     */
    private boolean connect(String address) {
        boolean flag = true;
        if (bluetoothAdapter == null || address == null) {
            flag = false;
        } else if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && bluetoothGatt != null) {
            Log.d("TAG", "Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {
                Log.i("TAG", "bluetoothGatt连接");
            } else {
                Log.i("TAG", "bluetoothGatt没连接");
                flag = false;
            }
        } else {
            final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w("TAG", "设备没有找到. 没有连接.");
                flag = false;
            } else {
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                bluetoothGatt = device.connectGatt(this, true, bluetoothGattCallback);
                Log.d("TAG", "尝试创建一个新的连接");
                mBluetoothDeviceAddress = address;
            }
        }
        return flag;
    }

    /**
     * Turns on notifications: the local flag makes Android deliver them to
     * onCharacteristicChanged, and writing ENABLE_NOTIFICATION_VALUE to the 0x2902 Client
     * Characteristic Configuration descriptor tells the peripheral to send them.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        // 开启特征通知,收到数据时进入 onCharacteristicChanged

        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }


    /**
     * Undoes the work of populateData and connect: both receiver registrations, the send service
     * and the GATT connection; resetting Constant.Blue_stat makes the next findViews show not
     * connected.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(my);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(my);
        Intent intent = new Intent(this, SendService.class);
        stopService(intent);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        Constant.Blue_stat = "未连接";
        Log.i("TAG", "devcie设备页面onDestroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("TAG", "devcie设备页面onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("TAG", "devcie设备页面onStop");
    }

    /**
     * Removes spaces, turns the hex text into bytes and writes them to the notify characteristic.
     * It relies on onServicesDiscovered having set both statics, which stay null until then.
     */
    public static void sendBlueToothSmg(String wite) {
        byte[] bytes = ConvertUtils.strToHexBytes(wite.replace(" ", ""));
        characteristic.setValue(bytes);
        bluetoothGatt.writeCharacteristic(characteristic);
    }
    /**
     * 向服务端发送本地极光ID
     */
    private String getChangeJPushIDJson(String register) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userID", Constant.userId);
            jsonObj.put("newJPushID", register);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Body for the bound-device request: only the user ID.
     */
    private String getJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userID", Constant.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Body for request 1013, which asks for the user's own name for the push-supplied device.
     */
    private String getProjectNameFromBluetoothJson(String bluetoothName) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userID", Constant.userId);
            jsonObj.put("bluetoothName", bluetoothName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * A null result is only logged. The default branch parses the bound-device list, refreshes the
     * adapter and selects Constant.position if it is in range, otherwise the first device; for
     * example a saved position 3 with two devices selects index 0. An empty or unparsable list
     * calls changeBlueName(null).
     */
    @Override
    public void afterPopulate(ResponseResult result, int requestCode) {
        super.afterPopulate(result, requestCode);
        if (result != null) {
            switch (requestCode) {
                default:
                    Log.i("netdata", "绑定的设备：" + result.getRows());
                    List<BindBluetoothBean> mBindBluetoothBeans = JSON.parseArray(result.getRows(),
                            BindBluetoothBean.class);
                    if (mBindBluetoothBeans != null && mBindBluetoothBeans.size() > 0) {
                        mLoadSelfListAdapter.refreshData(mBindBluetoothBeans, false);
                        if (Constant.position != -1 && Constant.position < mBindBluetoothBeans.size()) {
                            BindBluetoothBean mBindBluetoothBean = mBindBluetoothBeans.get(Constant.position);
                            changeBlueName(mBindBluetoothBean);
                        } else {
                            BindBluetoothBean mBindBluetoothBean = mBindBluetoothBeans.get(0);
                            changeBlueName(mBindBluetoothBean);
                        }
                    } else {
                        if (mBindBluetoothBeans == null || mBindBluetoothBeans.size() == 0) {
                            changeBlueName(null);
                        }
                    }
                    break;
                // Shows the custom name when one is set and falls back to the push device name
                // when it is empty.
                case 1013:
                    Log.i("netdata", "获取用户自定义的名称：" + result.getRows());
                    List<BindNameBlueBean> mBindNameBlueBeans = JSON.parseArray(result.getRows(),
                            BindNameBlueBean.class);
                    if (mBindNameBlueBeans != null && mBindNameBlueBeans.size() > 0) {
                        String name = mBindNameBlueBeans.get(0).getResult();
                        Constant.projectName = name;
                        if (TextUtils.isEmpty(name)) {
                            projectName.setText(jpushBlueName);
                        } else {
                            projectName.setText(name);
                        }
                    }
                    break;
                // A successful state or operator upload is what sends the pending confirmation
                // frame back to the device.
                case 2008:
                    Log.i("netdata", "上传蓝牙设备状态：" + result.getRows());
                    ifsetaisle();
                    break;
                case 2005:
                    Log.i("netdata", "上传控制器操作状态：" + result.getRows());
                    ifsetaisle();
                    break;
                //极光
                case 1012:
                    Log.i("netdata", "绑定极光推送：" + result.getRows());
                    break;
                // A "200" answer replies online and anything else replies offline; the two fixed
                // bodies differ only in their last byte pair ("01" or "02"), and both start with
                // the serial saved from the 4F frame.
                case 535:
                    if (result.getRows().equals("200")) {
                        Log.i("TAG", "App在线");
                        if (NeedwaterNum != null) {
                            String online_str = NeedwaterNum + "020A00000000000038FFD40541433336085920430400044E000101";
                            String online_num = makeChecksum(online_str).toUpperCase();
                            String onLine = "4040" + online_str + online_num + "2323";
                            sendBlueToothSmg(onLine);
                        }
                    } else {
                        Log.i("TAG", "App离线");
                        if (NeedwaterNum != null) {
                            String unline_str = NeedwaterNum + "020A00000000000038FFD40541433336085920430400044E000102";
                            String unline_num = makeChecksum(unline_str).toUpperCase();
                            String unLine = "4040" + unline_str + unline_num + "2323";
                            sendBlueToothSmg(unLine);
                        }
                    }
                    break;
            }
        } else {
            Log.i("netdata", "绑定的设备==接口有问题：");
        }
    }

    /**
     * Sends only on the primary channel and only once some frame has built SureStr. The Runnable
     * reads SureStr when it runs, so a newer frame arriving within the 1000 ms delay replaces what
     * gets sent. new Handler() binds to the calling thread's Looper, so this must be called from a
     * thread that has one.
     */
    private void ifsetaisle() {
        Log.i("TAG","通道的值:"+setaisle);
        if (setaisle){
            Log.i("TAG","进入主通道发送信息");
            if (SureStr!=null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceActivity.sendBlueToothSmg(SureStr);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Without a push name, a bean with a Bluetooth name becomes Constant.bluetoothName, but the
     * title and fragments refresh only when it also has a project name; a null bean or empty name
     * clears the name to "" and refreshes. With a push name, only the info fragment (when shown)
     * and the state fragment follow it, and the title waits for request 1013.
     */
    private void changeBlueName(BindBluetoothBean mBindBluetoothBean) {
        if (TextUtils.isEmpty(jpushBlueName)) {
            if (mBindBluetoothBean != null && !TextUtils.isEmpty(mBindBluetoothBean.getBluetoothName())) {
                Constant.bluetoothName = mBindBluetoothBean.getBluetoothName();
                if (!TextUtils.isEmpty(mBindBluetoothBean.getProjectName())) {
                    Constant.bluetoothName = mBindBluetoothBean.getBluetoothName();
                    Constant.projectName = mBindBluetoothBean.getProjectName();
                    projectName.setText(Constant.projectName);
                    mDeviceStateFragment.refreshData();
                    mDeviceMyFragment.refreshData();
                    // The shown fragment decides the refresh: the info fragment updates directly,
                    // while state and my pages update the info fragment in the background so it is
                    // current when the user goes back to it.
                    FrameBaseFragment currentFragment = (FrameBaseFragment) circle_switch.getCurrentFragment();
                    if (currentFragment != null && currentFragment instanceof DeviceInfoFragment) {
                        ((DeviceInfoFragment) currentFragment).refreshBlueData(Constant.bluetoothName);
                    } else if (currentFragment != null && currentFragment instanceof DeviceStateFragment) {
                        mDeviceInfoFragment.refreshBlueData(Constant.bluetoothName);
                    } else if (currentFragment != null && currentFragment instanceof DeviceMyFragment) {
                        mDeviceInfoFragment.refreshBlueData(Constant.bluetoothName);
                        mDeviceStateFragment.refreshData();
                    }

                }
            } else {
                Constant.bluetoothName = "";
                mDeviceStateFragment.refreshData();
                mDeviceMyFragment.refreshData();
                FrameBaseFragment currentFragment = (FrameBaseFragment) circle_switch.getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof DeviceInfoFragment) {
                    ((DeviceInfoFragment) currentFragment).refreshBlueData(Constant.bluetoothName);
                }
            }
        } else {
            Fragment currentFragment = circle_switch.getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof DeviceInfoFragment) {
                ((DeviceInfoFragment) currentFragment).refreshBlueData(jpushBlueName);
                mDeviceStateFragment.refreshData2(jpushBlueName);
            }
            new UrlAsynTask(this, 1013).execute(Urls.BASE+ Urls.getProjectNameFromBluetooth, getProjectNameFromBluetoothJson(jpushBlueName));

        }
    }

    /**
     * The head and title clicks ignore taps within Constant.jumpLongTime ms of the last accepted
     * one; each listener keeps its own last-click time, starting at 0 so the first tap always
     * counts.
     */
    @Override
    protected void setListener() {
        super.setListener();
        headView.setOnClickListener(new View.OnClickListener() {
            long click = 0;
            @Override
            public void onClick(View arg0) {
                if (System.currentTimeMillis() - click >= Constant.jumpLongTime) {
                    click = System.currentTimeMillis();
                    ActivityUtils.jumpTo(getActivity(), PersonalInfoActivity.class, false);
                }
            }
        });
        projectName.setOnClickListener(new View.OnClickListener() {
            long click = 0;
            @Override
            public void onClick(View arg0) {
                if (System.currentTimeMillis() - click >= Constant.jumpLongTime) {
                    click = System.currentTimeMillis();
                    initListView();
                }
            }
        });

        device_blueNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Saves the picked index for the next bound-device load, clears the push name so
                // the list choice takes effect, then switches the device and closes the list.
                BindBluetoothBean mBindBluetoothBean = (BindBluetoothBean) mLoadSelfListAdapter.getItem(arg2);
                Constant.position = arg2;
                jpushBlueName = "";
                Constant.UserProject = mBindBluetoothBean.getProjectName();
                changeBlueName(mBindBluetoothBean);
                initListView();
            }
        });
        BLUE_ONLINE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(DeviceActivity.this, BlueMainActivity.class);
                startActivity(in);
            }
        });
    }

    /**
     * Toggles the device list: visible means hide with the shrink animation, anything else means
     * show.
     */
    private void initListView() {
        if (device_blueNameList.getVisibility() == View.VISIBLE) {
            listViewGONE();
        } else {
            listViewVISIBLE();
        }
    }

    /**
     * Grows the list vertically from 0 to full height in 200 ms; it is made visible at once so the
     * animation can be seen.
     */
    private void listViewVISIBLE() {
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        scaleAnimation.setDuration(200);
        device_blueNameList.startAnimation(scaleAnimation);
        device_blueNameList.setVisibility(View.VISIBLE);
    }

    /**
     * Shrinks vertically over 200 ms and hides the list only when the animation ends; INVISIBLE
     * keeps its layout space, unlike GONE.
     */
    private void listViewGONE() {
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                device_blueNameList.setVisibility(View.INVISIBLE);

            }
        });
        device_blueNameList.startAnimation(scaleAnimation);
    }

    public String getJPushBlueName() {
        return jpushBlueName;
    }

    @Override
    protected FrameBaseActivity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_menu_device;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return DeviceActivity.class;
    }

    /**
     * Sums each two-character hex pair and returns the total mod 256 as two lowercase hex digits;
     * for example "0102FF" gives 1+2+255=258, 258%256=2, so "02". Empty input returns "", and
     * input must have even length or the last substring throws.
     */
    public static String makeChecksum(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        int total = 0;
        int len = data.length();
        int num = 0;
        while (num < len) {
            String s = data.substring(num, num + 2);
            Log.i("TAG","S:"+s);
            total += Integer.parseInt(s, 16);
            num = num + 2;
        }
        int mod = total % 256;
        String hex = Integer.toHexString(mod);
        len = hex.length();
        if (len < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Compares the two as numbers, so the case of the hex letters does not matter; empty data or
     * sign gives false. Example: data "0102FF" with sign "02" gives true.
     */
    public static boolean checkChecksum(String data, String sign) {
        boolean flag = false;
        if (!TextUtils.isEmpty(data)  &&  !TextUtils.isEmpty(sign)) {
            String checksum = makeChecksum(data);
            int check= Integer.parseInt(checksum, 16);
            int signnum = Integer.parseInt(sign, 16);
            if (check == signnum) {
                flag = true;
            } else {
                flag = false;
            }

        }
        return flag;
    }

    /**
     * Parses a two-character hex field as a number so fields can be compared; it throws
     * NumberFormatException on non-hex text.
     */
    private int num10(String num) {
        return Integer.parseInt(num, 16);
    }

    /**
     * 十六进制字符串按GBK解码
     */
    public static String stringToGbk(String str1) throws Exception {
        byte[] data = new byte[str1.length() / 2];
        byte temp1 = 0x00;
        byte temp2 = 0x00;
        for (int i = 0, j = 0; i < str1.length(); i = i + 2, j++) {
            byte temp = (byte) (str1.charAt(i) & 0xff);
            if (temp >= 0x30 && temp <= 0x39) {
                temp1 = (byte) ((((temp - 0x30) << 4)));
            } else if (temp >= 0x61 && temp <= 0x66) {
                temp1 = (byte) (((temp - 0x61 + 0x0a) << 4));
            }
            temp = (byte) (str1.charAt(i + 1) & 0xff);
            if (temp >= 0x30 && temp <= 0x39) {
                temp2 = (byte) ((temp - 0x30));
            } else if (temp >= 0x61 && temp <= 0x66) {
                temp2 = (byte) (temp - 0x61 + 0x0a);
            }
            data[j] = (byte) (temp1 | temp2);
        }
        String str2 = new String(data, "GBK");
        return str2;
    }

    /**
     * Decodes URL-style text: '+' becomes a space and "%XX" becomes the char with that code, so
     * "a+b%41" gives "a bA". Those chars are then taken as ISO-8859-1 bytes and decoded as UTF-8.
     * A non-hex "%XX" throws IllegalArgumentException, and an encoding failure returns null.
     */
    public static String utf8Togb2312(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '+':
                    sb.append(' ');
                    break;
                case '%':
                    try {
                        sb.append((char) Integer.parseInt(
                                str.substring(i + 1, i + 3), 16));
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException();
                    }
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
            byte[] inputBytes = result.getBytes("8859_1");
            res = new String(inputBytes, "UTF-8");
        } catch (Exception e) {
        }
        return res;
    }

    private int findsyncOne(byte[] buf, int len, int sync) {
        int i;
        if (buf.length < len)
            return -1;
        for (i = len - 1; i < 0; i--) {
            if (((buf[i] & 0xff) == sync) && ((buf[i + 1] & 0xff) == sync))
                /* We found a match */
                return i;
        }
        return -1;
    }

    //查找连续两个同步字节的位置
    private int findsync(byte[] buf, int len, int sync) {
        int i;
        if (buf.length < len)
            return -1;
        for (i = 0; i < len - 1; i++) {
            /* check to see if the byte is equal to our sync byte */
            if (((buf[i] & 0xff) == sync) && ((buf[i + 1] & 0xff) == sync))
                /* We found a match */
                return i;
        }
        return -1;
    }

    /**
     * Matches frames of "4040", 48 alphanumerics, "03", two more, then "2323", and removes each
     * match that is not the whole message; a message that is exactly one such frame is returned
     * unchanged.
     */
    private String get40(String message) {
        String patternStr = "4040[a-zA-Z0-9]{48}03[a-zA-Z0-9]{2}2323";
        Pattern mPattern = Pattern.compile(patternStr);
        Matcher matcher = mPattern.matcher(message);
        while (matcher.find()) {
            if (!matcher.group(0).equals(message))
                message = message.replace(matcher.group(0),
                        "");
        }
        return message;
    }
    /**
     * Request code passed with the enable-Bluetooth intent, so its result can be told apart in
     * onActivityResult.
     */
    int REQUEST_ENABLE_BT = 1;
    /**
     * Checks that the device supports BLE; if the adapter is missing or switched off, it starts
     * the system dialog that asks the user to turn Bluetooth on.
     */
    @SuppressLint("NewApi")
    private void operatBlueDevice() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "不支持BLE", 300).show();
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {//如果本地蓝牙没有开启，则开启
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }
}
