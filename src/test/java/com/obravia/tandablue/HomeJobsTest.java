/*
 * Drives the home screen through AppStart's step driver after a real login against a
 * PlatformServer started fresh for each test, then checks what its tabs and lists show. Tests
 * change server state in two ways: HTTP posts straight to the server's services (post), and
 * controller frames handed to the phone step (send, built by frame). Rows are found by building
 * each adapter row and searching its view tree, so checks work whether or not a list has been laid
 * out. Each login boots again, which clears the activity stack AppStart keeps, and the server is
 * stopped after every test.
 */
package com.obravia.tandablue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.obravia.tandablue.activity.DeviceActivity;
import com.obravia.tandablue.activity.PersonalInfoActivity;
import com.obravia.tandablue.fragment.CopyOfDeviceInfoFragment;
import com.obravia.tandablue.utils.Constant;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppServices;
import standin.PlatformServer;

/** The home screen's jobs (J6-J12), run through AppStart's driver as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * D1 and D2 are the two bluetooth names the tests pick between; HEAD is the fixed run of hex
     * that frame puts after the serial in every controller frame.
     */
    private static final String D1 = "01_TX3252_06AFED408919", D2 = "01_TX3252_06AFED408920", HEAD = "020A00000000000033360859204338FFD4054143";
    private AppServices services;
    private PlatformServer server;
    private int port;

    /**
     * A new seeded service set and server per test, on a port chosen by the system (start(0)), so
     * no test sees another's posts or frames.
     */
    @Before
    public void start() throws Exception {
        services = AppServices.fromSeed();
        server = services.register(new PlatformServer());
        port = server.start(0);
        // Constant.position is static app state; setting it before each boot gives every test the
        // same starting value for it.
        Constant.position = -1;
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Boots, fills both login fields and taps the login button; the returned screen is whatever
     * the app settles on after that tap.
     */
    private Activity login() throws Exception {
        AppStart.boot(port, services.getAppKey());
        AppStart.step("type login_editPhone 13800000000");
        AppStart.step("type login_editPwd 123456");
        return AppStart.step("click login_sure");
    }

    @Test
    public void j6_boundDevicesChosenFromTheDropDownAndBackTwiceLeaves() throws Exception {
        // The home screen starts on the first bound project; picking row 1 of the drop-down
        // switches the title, Constant.bluetoothName and the info list to the second.
        Activity home = login();
        assertEquals(DeviceActivity.class, home.getClass());
        assertEquals("滨江花园一期", text(home, R.id.device_projectName));
        AppStart.step("click device_projectName");
        AppStart.step("item device_blueNameList 1");
        assertEquals("滨江花园二期", text(home, R.id.device_projectName));
        assertEquals(D2, Constant.bluetoothName);
        assertNotNull(row(list(home, R.id.deviceInfo_loadSelfRefList), "滨江路90号"));
        assertTrue(home.findViewById(R.id.device_statue_tv).isShown());
        // The first back only shows the exit toast and leaves the screen open; the second back
        // step finishes it.
        AppStart.step("phone key back");
        assertEquals("再按一次退出TandaBlue", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        AppStart.step("phone key back 2");
        assertTrue(home.isFinishing());
    }

    @Test
    public void deviceInfoCopyOpensOverTheHomeScreen() throws Exception {
        FragmentActivity home = (FragmentActivity) login();
        CopyOfDeviceInfoFragment copy = new CopyOfDeviceInfoFragment();
        // executePendingTransactions makes the add run now, so the fragment has a view before the
        // wait lets its work finish.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, copy).commit();
        home.getSupportFragmentManager().executePendingTransactions();
        AppStart.step("wait 1");
        assertTrue(copy.getView().isShown());
    }

    @Test
    public void j7_infoTabStatusRuleAndSwipeToRefresh() throws Exception {
        Activity home = login();
        // The status row's value, colour and icon are checked before and after the server's device
        // state changes.
        ListView info = list(home, R.id.deviceInfo_loadSelfRefList);
        View status = row(info, "工程状态");
        assertEquals("故障", text(status, R.id.deviceInfo_value));
        assertEquals(home.getResources().getColor(R.color.common_orange), ((TextView) status.findViewById(R.id.deviceInfo_value)).getCurrentTextColor());
        assertEquals(R.drawable.img_1, shadowOf(((ImageView) status.findViewById(R.id.deviceInfo_img)).getDrawable()).getCreatedFromResId());
        // Sets a device state on D1 on the server; the screen only shows it after a refresh.
        post("setDeviceState", "{\"bluetoothName\":\"" + D1 + "\",\"controllerID\":1,\"deviceLoopID\":1,\"deviceAddr\":2,\"deviceState\":2,\"flag\":3}");
        // The swipe is skipped by calling the SwipeRefreshLayout's own listener through
        // reflection; this relies on the list's direct parent being that layout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(info.getParent())).onRefresh();
        AppStart.step("wait 1");
        status = row(info, "工程状态");
        assertEquals("火警", text(status, R.id.deviceInfo_value));
        assertEquals(Color.RED, ((TextView) status.findViewById(R.id.deviceInfo_value)).getCurrentTextColor());
        assertEquals(R.drawable.img_2, shadowOf(((ImageView) status.findViewById(R.id.deviceInfo_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void j8_stateTabRowsWithDecodedPlace() throws Exception {
        // The state tab lists devices by a built name (controller, loop, address); the description
        // line carries the place the app decoded for it.
        View fault = row(list(login(), R.id.deviceState_loadData), "1号控制器 1回路2号");
        assertEquals("故障", text(fault, R.id.deviceState_state));
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.common_orange), ((TextView) fault.findViewById(R.id.deviceState_state)).getCurrentTextColor());
        assertEquals("地址:一号楼三层走廊", text(fault, R.id.deviceState_description));
    }

    @Test
    public void j9_myTabShowsCheckInTimesOrEmptyText() throws Exception {
        Activity home = login();
        // Before any record the My tab shows its empty text.
        assertTrue(AppStart.texts(home.getWindow().getDecorView()).contains("暂无考勤记录"));
        // Adds a check-in record on the server and keeps its recordTime, so the expected texts can
        // be formatted from the same instant the app received.
        long at = JSON.parseObject(post("setRecord", "{\"userID\":1,\"flag\":0}")).getJSONArray("rows").getJSONObject(0).getLongValue("recordTime");
        home = AppStart.step("click menu_tv1");
        View row = row(((com.smile.applibrary.appview.LoadSelfRefListView) home.findViewById(R.id.deviceMy_loadData)).getListView(), "13800000000");
        // Only a start time exists, so the end label shows its not-checked-in text; both dates go
        // through SimpleDateFormat in the test's default time zone.
        assertEquals("上班：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(at)), text(row, R.id.deviceMy_start_time));
        assertEquals("下班：未签到", text(row, R.id.deviceMy_end_time));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(at)), text(row, R.id.deviceMy_date));
        assertEquals("张三", text(row, R.id.deviceMy_name));
    }

    @Test
    public void j10_pushIdRegisteredAndOpeningAPushShowsThatDevice() throws Exception {
        Activity home = login();
        // After login the server holds the same push registration ID the push library returns for
        // this context.
        assertEquals(JPushInterface.getRegistrationID(home), services.user("13800000000").getString("jpushId"));
        // Opening a push for D2 starts a new DeviceActivity on top of the old home screen, showing
        // D2's project.
        Activity pushed = AppStart.step("phone push " + D2);
        assertTrue(pushed != home && pushed instanceof DeviceActivity);
        assertEquals("滨江花园二期", text(pushed, R.id.device_projectName));
        assertNotNull(row(list(pushed, R.id.deviceInfo_loadSelfRefList), "滨江路90号"));
    }

    @Test
    public void j11_controllerFramesReportedAndAcknowledged() throws Exception {
        Activity home = login();
        AppStart.step("phone ble");
        // A remote device that connects first and offers only the service below, so the app has a
        // non-controller GATT connection to ignore.
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        home.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        AppStart.step("wait 0");
        for (BluetoothGatt gatt : shadowOf(headset).getBluetoothGatts()) { // an audio service, not the controller's
            shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.fromString("0000110b-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        }
        shadowOf(headset).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Scanning opens a list screen; the advertise step adds one device, and choosing its row
        // returns to the home screen.
        AppStart.step("click device_scanLeDevice");
        AppStart.step("phone advertise 00:11:22:33:44:55 TX3252");
        assertEquals("00:11:22:33:44:55", text(AppStart.current(), R.id.device_address));
        assertEquals(home, AppStart.step("item listView 0"));
        AppStart.step("phone connect");
        assertEquals("已连接", text(home, R.id.tv_stat));
        assertEquals("0100", Phone.got());
        // Length 4 here counts the type byte plus three data bytes; the expected string is the
        // whole frame the app writes back.
        send("0100", "4F", "010101", 4);
        assertEquals("40400100020A00000000000038FFD40541433336085920430400044E000101262323", Phone.got());
        // The last six hex chars of a frame are the checksum byte and 2323; this keeps everything
        // else and puts 00 as the checksum.
        String bad = frame("0200", "4F", "010101", 4);
        AppStart.step("phone send " + bad.substring(0, bad.length() - 6) + "002323");
        // The expectation is the same string as after the first frame.
        assertEquals("40400100020A00000000000038FFD40541433336085920430400044E000101262323", Phone.got());
        // Ten bytes of place text padded with thirty zero bytes to a 40-byte field.
        String place = "d2bbbac5c2a5b4f3ccfc" + "0".repeat(60);
        // Data here is 14 + 2 + 40 + 6 = 62 bytes, plus the type byte gives the length 0x3F (63).
        send("0300", "02", "0101010028010002000100000000" + "0200" + place + "000000000000", 0x3F);
        assertEquals("40400300020A00000000000038FFD4054143333608592043000003D32323", Phone.got());
        // Picking D1 again reloads the state tab, where the reported device now shows as a fire
        // alarm with the place sent in the frame.
        AppStart.step("click device_projectName");
        AppStart.step("item device_blueNameList 0");
        View fire = row(list(home, R.id.deviceState_loadData), "1号控制器 1回路2号");
        assertEquals("火警", text(fire, R.id.deviceState_state));
        assertEquals(home.getResources().getColor(R.color.common_red), ((TextView) fire.findViewById(R.id.deviceState_state)).getCurrentTextColor());
        assertEquals("地址:一号楼大厅", text(fire, R.id.deviceState_description));
        // Two more frames; the check after them expects the same string as after the 0300 frame.
        send("0500", "50", "010002", 4);
        send("0600", "04", "0101010005", 6);
        assertEquals("40400300020A00000000000038FFD4054143333608592043000003D32323", Phone.got());
        // After those frames, choosing D1 again shows the device status view.
        AppStart.step("click device_projectName");
        AppStart.step("item device_blueNameList 0");
        assertTrue(home.findViewById(R.id.device_statue_tv).isShown());
    }

    @Test
    public void j12_personalInfoScanHandsDevicesToThePopup() throws Exception {
        login();
        AppStart.step("phone ble");
        Activity info = AppStart.step("click device_headView");
        assertEquals(PersonalInfoActivity.class, info.getClass());
        AppStart.step("phone advertise 00:11:22:33:44:66 TX3252");
        Field popup = PersonalInfoActivity.class.getDeclaredField("mBlueListPopupWindow");
        popup.setAccessible(true);
        // One advertised device gives an adapter count of one.
        assertEquals(1, ((ListView) ((PopupWindow) popup.get(info)).getContentView()).getAdapter().getCount());
    }

    /**
     * Builds a frame with a correct checksum and hands it to the phone step as if the controller
     * sent it.
     */
    private void send(String serial, String type, String data, int length) throws Exception {
        AppStart.step("phone send " + frame(serial, type, data, length));
    }

    /** A controller frame: 4040, serial, header, length, control 02, type, data, byte-sum checksum, 2323. */
    private static String frame(String serial, String type, String data, int length) {
        String body = serial + HEAD + String.format("%02X00", length) + "02" + type + data;
        int sum = 0;
        for (int i = 0; i < body.length(); i += 2) sum += Integer.parseInt(body.substring(i, i + 2), 16);
        return "4040" + body + String.format("%02X", sum & 0xff) + "2323";
    }

    /**
     * Posts raw JSON to one service with the app key header and returns the body;
     * HttpURLConnection throws on an error status instead of returning it.
     */
    private String post(String service, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + AppServices.SERVICES + service).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("appKey", services.getAppKey());
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** The row of a list (laid out or not) that shows the given text. */
    private static View row(ListView list, String shown) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, shown)) return row;
        }
        return null;
    }

    /**
     * Depth-first over the view tree; a match must be the whole text, not part of it.
     */
    private static boolean shows(View v, String shown) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(shown)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), shown)) return true;
        }
        return false;
    }

    /**
     * Accepts an Activity or a View as the place to search; a non-TextView at that id fails the
     * cast.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
