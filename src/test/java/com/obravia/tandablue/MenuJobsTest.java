/*
 * Exercises the screens reached from the home screen's radial menu, plus the photo popup and the
 * common web and text screens, with a logged-in user set up before every test. Most input goes
 * through AppStart.step, often chained by steps(); resubmit sleeps out the app's double-tap
 * interval in real time before repeating a tap. Server state is read back through the app's own
 * lists and popups, and in places written straight over HTTP to the PlatformServer. Gallery
 * answers media store queries for the picker test. Toasts come from ShadowToast, and
 * String.valueOf makes a missing toast compare as "null".
 */
package com.obravia.tandablue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obravia.tandablue.activity.CommonTxtActivity;
import com.obravia.tandablue.activity.CommonWebActivity;
import com.obravia.tandablue.activity.DeviceActivity;
import com.obravia.tandablue.activity.DiagnosisActivity;
import com.obravia.tandablue.activity.MaintainApplyActivity;
import com.obravia.tandablue.activity.OAActivity;
import com.obravia.tandablue.activity.ServiceTrainWeb1Activity;
import com.obravia.tandablue.activity.ServiceTrainWeb1ItemActivity;
import com.obravia.tandablue.activity.SupportMaintainActivity;
import com.obravia.tandablue.activity.SupportPhoneActivity;
import com.obravia.tandablue.activity.WorkCheckActivity;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.TimeUtils;
import com.obravia.tandablue.utils.Utils;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.ServerProxy;
import com.obravia.tandablue.utils.http.Urls;
import com.smile.applibrary.function.multi.MultiImageBucketChooseActivity;
import com.smile.applibrary.screenadapter.AppContext;
import com.smile.applibrary.utils.PhotoPopupWindow;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AppServices;
import standin.PlatformServer;

/** The jobs behind the home screen's radial menu, run as a logged-in user through AppStart's driver. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * port is kept for building the expected URLs of pages the server serves.
     */
    private PlatformServer server;
    private int port;

    /**
     * Every test starts on DeviceActivity with a fresh seeded server, its port stored as a side
     * effect of the boot call.
     */
    @Before
    public void logIn() throws Exception {
        AppServices services = AppServices.fromSeed();
        server = services.register(new PlatformServer());
        AppStart.boot(port = server.start(0), services.getAppKey());
        assertEquals(DeviceActivity.class, steps("type login_editPhone 13800000000; type login_editPwd 123456; click login_sure").getClass());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Each part is trimmed by AppStart.step, so "type x ; click y" works; returns the screen after
     * the last step.
     */
    private static Activity steps(String input) throws Exception {
        Activity a = null;
        for (String step : input.split(";")) a = AppStart.step(step);
        return a;
    }

    /** Taps the screen's submit again after the button's double-tap guard. */
    private static Activity resubmit(String step) throws Exception {
        // Constant.jumpLongTime is slept in real time because the taps' guards compare real time,
        // not the paused looper's clock.
        Thread.sleep(Constant.jumpLongTime);
        return steps(step);
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static String text(int id) {
        return ((TextView) AppStart.current().findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Takes the latest popup the application shadow recorded and fails at once if it is no longer
     * showing.
     */
    private static String popupText(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void rayMenuItemsAndLabelsOpenTheirScreens() throws Exception {
        // Opening the menu shows the blurred background image with a bitmap behind it.
        Activity home = steps("click ray_menu");
        ImageView blurred = home.findViewById(R.id.ray_img);
        assertEquals(View.VISIBLE, blurred.getVisibility());
        assertNotNull(((BitmapDrawable) blurred.getBackground()).getBitmap());
        // In the order of menu_tv1 to menu_tv6; each screen is opened once by its label and once
        // by its icon.
        Class<?>[] screens = {DeviceActivity.class, WorkCheckActivity.class, DiagnosisActivity.class,
                SupportPhoneActivity.class, SupportMaintainActivity.class, ServiceTrainWeb1Activity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], steps("click menu_tv" + (i + 1)).getClass());
            assertEquals(home, steps("back"));
            ViewGroup ray = home.findViewById(R.id.ray_menu);
            // For i = 0 this taps child getChildCount()/2, for i = 5 child getChildCount()/2 - 5.
            ray.getChildAt(ray.getChildCount() / 2 - i).performClick();// icons were added from the last item to the first
            assertEquals(screens[i], steps("wait 0").getClass());
            assertEquals(home, steps("back"));
        }
        steps("click ray_menu");// opened again after the screens it left: blurred afresh
        // After six round trips the menu's blur bitmap is still usable, not recycled.
        assertFalse(((BitmapDrawable) blurred.getBackground()).getBitmap().isRecycled());
    }

    @Test
    public void workCheckInThenOutKeepsTheServerTimes() throws Exception {
        // Tapping end before any start is refused with a toast and leaves both button labels as
        // they were.
        steps("click ray_menu; click menu_tv2; click workcheck_endWork");
        assertEquals("请先上班打卡", toast());
        assertEquals("上班打卡 下班打卡", text(R.id.workcheck_startWork) + " " + text(R.id.workcheck_endWork));
        AppStart.current().findViewById(R.id.workcheck_startWork).performClick();
        // Both taps land before the paused check-in request has run.
        AppStart.current().findViewById(R.id.workcheck_endWork).performClick(); // before the check-in reply
        steps("wait 0");
        // The end time key is still zero, so the early end tap stored nothing.
        assertEquals(0, AppContext.userInfoSP.getLong(Constant.userId + "workTimeEtart", 0));
        steps("click workcheck_endWork");
        // The start and end times come from the server replies and are kept in the user prefs
        // under the user id plus these suffixes.
        long start = AppContext.userInfoSP.getLong(Constant.userId + "workTimeStart", 0);
        long end = AppContext.userInfoSP.getLong(Constant.userId + "workTimeEtart", 0);
        assertTrue(start > 0 && end >= start);
        // Reopening the screen reads the stored times back, and the start button stays disabled
        // once checked in.
        steps("back; click menu_tv2");
        assertEquals(TimeUtils.getStringFromLong(start), text(R.id.workcheck_startTime));
        assertEquals(TimeUtils.getStringFromLong(end), text(R.id.workcheck_endTime));
        assertFalse(AppStart.current().findViewById(R.id.workcheck_startWork).isEnabled());
        assertEquals("上班打卡 下班打卡", text(R.id.workcheck_startWork) + " " + text(R.id.workcheck_endWork));
    }

    @Test
    public void diagnosisSubmitsAMaintenanceRequestForTheFaultyDevices() throws Exception {
        Activity diagnosis = steps("click ray_menu; click menu_tv3");
        // Two devices in the diagnosis list, but only one offered to pick on the request form.
        assertEquals(2, ((AdapterView<?>) diagnosis.findViewById(R.id.diagnosis_list)).getAdapter().getCount());
        Activity apply = steps("click diagnosis_support");
        assertEquals(1, ((AdapterView<?>) apply.findViewById(R.id.maintainApply_gridView)).getAdapter().getCount());
        assertEquals("1号控制器 1回路2号", text(R.id.itemMaintainApply_statue));
        // Title and content filled but no device picked: the form asks for a selection first.
        steps("type maintainApply_title 一号楼烟感故障; type maintainApply_content 烟感故障灯常亮; click maintainApply_title_sure");
        assertEquals("请选择要提交的问题", toast());
        // "type maintainApply_content " trims to two words, which sets the field to empty text.
        resubmit("click itemMaintainApply_statue; type maintainApply_content ; click maintainApply_title_sure");
        assertEquals(string(R.string.oaApply_context_error), toast());
        // Each resubmit leaves exactly one input missing, so each toast names that one.
        resubmit("type maintainApply_content 烟感故障灯常亮; type maintainApply_title ; click maintainApply_title_sure");
        assertEquals(string(R.string.oaApply_title_error), toast());
        // A complete request closes the form and returns to the diagnosis screen.
        assertEquals(diagnosis, resubmit("type maintainApply_title 一号楼烟感故障; click maintainApply_title_sure"));
        assertEquals("维保申请提交成功", toast());
        // The new request appears in the maintenance records, and its popup shows the description
        // prefixed with the device problem label.
        steps("click ray_menu; click menu_tv5; click supportMaintian_apply; click itemOa_info");
        assertEquals("设备问题:烟感故障灯常亮", popupText(R.id.oaPopup_content));
    }

    @Test
    public void supportPhoneCallsTheTappedContact() throws Exception {
        Activity phones = steps("click ray_menu; click menu_tv4");
        assertEquals("02158880001", text(R.id.itemPhone_phone));
        phones.findViewById(R.id.itemPhone_name).performClick();
        // The call intent is only recorded by Robolectric, not started, so it is read straight
        // from the shadow.
        Intent call = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02158880001", call.getDataString());
    }

    @Test
    public void maintenanceRecordsListWhatThePlatformKeeps() throws Exception {
        steps("click ray_menu; click menu_tv5; click supportMaintian_apply");
        // No records yet, so the list shows its empty text.
        assertTrue(AppStart.texts(AppStart.current().getWindow().getDecorView()).contains(string(R.string.maintain_empty)));
        steps("click titleSecond_right; click maintainApply_title_sure");
        assertEquals("请选择要提交的问题", toast());// opened from the records, the form has no devices to pick
        // Writes a record straight to the server with the app's own base URL and key; setDoOutput
        // makes HttpURLConnection send it as a POST.
        HttpURLConnection post = (HttpURLConnection) new URL(Urls.BASE + Urls.addMaintainingRecord).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("appKey", Urls.Appkey);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"userID\":" + Constant.userId + ",\"bluetoothName\":\"" + Constant.bluetoothName
                    + "\",\"Title\":\"喷淋漏水\",\"Description\":\"地下车库B区喷头漏水\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        // Leaving and reopening the records screen reloads the list from the server, where the
        // posted record now is.
        steps("click maintainApply_title_cancel; back");
        resubmit("click supportMaintian_apply; click itemOa_info");
        assertEquals("喷淋漏水", popupText(R.id.oaPopup_title));
        assertEquals("设备问题:地下车库B区喷头漏水", popupText(R.id.oaPopup_content));
    }

    @Test
    public void feedbackAndQuestionsReachThePlatform() throws Exception {
        // Title without content fails first on content, then content without title fails on title.
        steps("click ray_menu; click menu_tv5; click supportMaintian_feedback; type feedback_title 建议; click titleSecond_right");
        assertEquals(string(R.string.feedback_context_error), toast());
        resubmit("type feedback_title ; type feedback_content 界面清晰; click titleSecond_right");
        assertEquals(string(R.string.feedback_title_error), toast());
        // A full feedback returns to the support screen with a thank-you toast.
        assertEquals(SupportMaintainActivity.class, resubmit("type feedback_title 建议; click titleSecond_right").getClass());
        assertEquals("感谢您的反馈", toast());
        steps("click supportMaintian_QA");
        assertTrue(AppStart.texts(AppStart.current().getWindow().getDecorView()).contains(string(R.string.device_info_empty)));
        // With no questions yet, the list shows its empty text; submitting one returns to the
        // list, which shows the new title.
        Activity questions = steps("click titleSecond_right; type oaApply_title 如何消音; type oaApply_content 控制器报警如何消音; click titleSecond_right");
        assertEquals(OAActivity.class, questions.getClass());
        assertEquals("答疑提交成功", toast());
        assertEquals("如何消音", text(R.id.itemOa_info));
        steps("click itemOa_info");
        assertTrue(popupText(R.id.oaPopup_content).contains("控制器报警如何消音"));
    }

    @Test
    public void trainingPageBridgeOpensAnItemPage() throws Exception {
        Activity train = steps("click ray_menu; click menu_tv6");
        // The training screen loads the server's page under the server's own origin, not the
        // services path.
        String page = "http://127.0.0.1:" + port + "/PushManage/mobileWeb";
        assertEquals(page, shadowOf((WebView) train.findViewById(R.id.serviceTrainWeb_webview)).getLastLoadedUrl());
        // Tapping that link runs the page's bridge call, which opens an item screen for the linked
        // page.
        Activity item = steps("web 灭火器的使用");
        assertEquals(ServiceTrainWeb1ItemActivity.class, item.getClass());
        assertEquals(page + "/1", shadowOf((WebView) item.findViewById(R.id.serviceTrainWeb_webview)).getLastLoadedUrl());
        // The item page's link reports back through the bridge, which shows the toast.
        steps("web 学完了");
        assertEquals("已学习：灭火器的使用", toast());
    }

    @Test
    public void updateCheckIsAnsweredByThePlatform() throws Exception {
        // Calls the update check directly; an error reply fails the test through the thrown
        // AssertionError.
        AtomicReference<ResponseResult> reply = new AtomicReference<>();
        ServerProxy.checkUpdateApk(reply::set, error -> { throw new AssertionError(error); });
        // The request runs on its own thread; idling the main looper every 20 ms lets the reply
        // callback run, for at most five seconds of real time.
        for (long until = System.currentTimeMillis() + 5000; reply.get() == null && System.currentTimeMillis() < until; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals("1.0", JSON.parseArray(reply.get().getRows()).getJSONObject(0).getString("versionName"));
        assertTrue(reply.get().getDataShape().contains("versionCode"));
    }

    /** The gallery as the media store lists it: one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered; the path every query reports.
         */
        static String picture;
        @Override public boolean onCreate() { return true; }
        /**
         * Puts the path and bucket name in the first two requested columns; MatrixCursor rejects
         * the row if the query asked for any other number of columns.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{picture, "Camera"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void photoPopupOpensTheCameraOrTheGalleryPicker() throws Exception {
        Activity home = AppStart.current();
        PhotoPopupWindow popup = new PhotoPopupWindow(home, home.getWindow().getDecorView());
        popup.getContentView().findViewById(com.smile.applibrary.R.id.multi_popup_camera).performClick();
        IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(185, camera.requestCode);
        assertEquals(Uri.fromFile(new File(popup.getCameraPath())), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertFalse(popup.isShowing());

        // Registering Gallery under the media store authority makes the picker's queries read its
        // one row.
        Gallery.picture = File.createTempFile("shot", ".jpg").getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        popup = new PhotoPopupWindow(home, home.getWindow().getDecorView());
        // Two places left, so after one pick the done button reads 1/2.
        popup.setSurplusSize(2);
        popup.getContentView().findViewById(com.smile.applibrary.R.id.multi_popup_photo).performClick();
        // The gallery button starts the picker with request code 1.
        assertEquals(1, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        Activity picker = steps("wait 0");
        assertEquals(MultiImageBucketChooseActivity.class, picker.getClass());
        Thread.sleep(300);// the gallery is read off the main thread
        // The picker's content holds a header bar at child 0, the bucket list at 1 and the image
        // grid at 2.
        ViewGroup lists = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        steps("wait 0");
        AdapterView<?> buckets = (AdapterView<?>) lists.getChildAt(1), images = (AdapterView<?>) lists.getChildAt(2);
        assertEquals("Camera (1)", buckets.getAdapter().getItem(0));
        buckets.performItemClick(null, 0, 0);
        images.performItemClick(null, 0, 0);
        TextView done = (TextView) ((ViewGroup) lists.getChildAt(0)).getChildAt(2);
        assertEquals("完成(1/2)", done.getText().toString());
        done.performClick();
        // Done finishes the picker with RESULT_OK and the chosen path; the wait then hands that
        // result back to the home screen.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Gallery.picture, shadowOf(picker).getResultIntent()
                .getStringArrayListExtra(MultiImageBucketChooseActivity.EXTRA_IMAGE_PATHS).get(0));
        assertEquals(home, steps("wait 0"));
    }

    @Test
    public void commonWebAndTextScreensShowWhatTheyAreGiven() throws Exception {
        Activity home = AppStart.current();
        // An empty title starts nothing.
        Utils.jumpToCommonWeb(home, "", Urls.Ip);
        assertNull(shadowOf(home).peekNextStartedActivity());
        // A titled page opens the common web screen with that title and URL.
        Utils.jumpToCommonWeb(home, "消防知识", Urls.Ip + "/PushManage/mobileWeb/2");
        Activity web = steps("wait 0");
        assertEquals(CommonWebActivity.class, web.getClass());
        assertEquals("消防知识", text(R.id.titleSecond_center));
        assertEquals(Urls.Ip + "/PushManage/mobileWeb/2", shadowOf((WebView) web.findViewById(R.id.webview_webview)).getLastLoadedUrl());
        assertEquals(home, steps("back"));
        // The text screen shows the given title and body as they are.
        Utils.jumpToCommonTxt(home, "使用说明", "长按设备名称可修改工程名称。");
        assertEquals(CommonTxtActivity.class, steps("wait 0").getClass());
        assertEquals("使用说明", text(R.id.titleSecond_center));
        assertEquals("长按设备名称可修改工程名称。", text(R.id.common_txt));
    }
}
