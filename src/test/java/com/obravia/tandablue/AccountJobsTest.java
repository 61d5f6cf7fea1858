/*
 * Robolectric tests of the app's account screens: login, registration with picture and SMS codes,
 * password reset, profile edits, logout and settings. Before each test, a PlatformServer
 * registered with seeded AppServices starts on a free port and AppStart boots the app against it;
 * after each test the server stops. Steps are short text commands run one at a time by
 * AppStart.step, and the checks read the current activity, its view texts, the latest toast and
 * the shared preferences the app writes.
 */
package com.obravia.tandablue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.obravia.tandablue.activity.DeviceActivity;
import com.obravia.tandablue.activity.PersonalInfoActivity;
import com.obravia.tandablue.activity.UserAddInfoActivity;
import com.obravia.tandablue.activity.UserLoginActivity;
import com.obravia.tandablue.activity.UserRegisterActivity;
import com.obravia.tandablue.utils.Constant;
import com.smile.applibrary.screenadapter.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppServices;
import standin.PlatformServer;

/** The account jobs, run through AppStart's driver against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Credentials the seeded server accepts, as the login test shows.
     */
    private static final String LOGIN = "type login_editPhone 13800000000; type login_editPwd 123456; click login_sure";
    /**
     * Logging in opens the home screen, where the head view leads to personal info.
     */
    private static final String PROFILE = LOGIN + "; click device_headView";
    private PlatformServer server;
    /**
     * Kept so a test can boot the app again against the same server.
     */
    private int port;

    @Before
    public void start() throws Exception {
        AppServices services = AppServices.fromSeed();
        server = services.register(new PlatformServer());
        // Port 0 lets the server pick a free port; the assignment stores the bound port for later
        // reboots.
        AppStart.boot(port = server.start(0), services.getAppKey());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Activity run(String steps) throws Exception {
        // Clearing toasts first means toast checks see only what these steps showed.
        ShadowToast.reset();
        // Splitting on ';' leaves blank pieces, such as the one after REGISTER's trailing "; ",
        // and these are skipped.
        for (String step : steps.split(";")) if (!step.isBlank()) AppStart.step(step);
        return AppStart.current();
    }

    /** Runs steps after the app's double-click guard (Constant.jumpLongTime, on the wall clock) has passed. */
    private static Activity again(String steps) throws Exception {
        Thread.sleep(Constant.jumpLongTime);
        return run(steps);
    }

    private static void shows(String... lines) {
        // Each expected line is looked up among the texts collected from the current window's view
        // tree, in the same "id: text" form the tests pass in.
        for (String line : lines) assertTrue(line, AppStart.texts(AppStart.current().getWindow().getDecorView()).contains(line));
    }

    private static void toast(String text) {
        assertEquals(text, String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean enabled(String id) {
        Activity a = AppStart.current();
        // The id name is resolved to a resource id at run time, so tests can name any view by
        // string.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).isEnabled();
    }

    @Test
    public void settingsAreSavedAndUsedByTheNextRequest() throws Exception {
        // The settings screen stores the new app key under url_appkey in the My_url preferences.
        run("click login_setting; type url_Appkey other-key; click url_bt");
        toast("配置成功");
        assertEquals("other-key", RuntimeEnvironment.getApplication().getSharedPreferences("My_url", Context.MODE_PRIVATE)
                .getString("url_appkey", null));
        // The next login goes out with that key and stays on the login screen with the
        // connection-failure toast.
        assertEquals(UserLoginActivity.class, run("click url_black; " + LOGIN).getClass());
        toast("网络连接失败,请查看网络或者配置地址");
    }

    @Test
    public void logInOpensHome() throws Exception {
        run("type login_editPhone 13800000000; type login_editPwd 123456");
        // Clicking directly rather than through a step lets the test see the loading dialog before
        // "wait 0" runs and the home screen opens.
        AppStart.current().findViewById(R.id.login_sure).performClick();
        assertTrue("the loading dialog stays while the request runs", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(DeviceActivity.class, run("wait 0").getClass());
        toast("登录成功");
        shows("device_projectName: 滨江花园一期");
        // A successful login stores the login flag and the profile name in userInfoSP.
        assertTrue(AppContext.userInfoSP.getBoolean("isLogin", false));
        assertEquals("张三", AppContext.userInfoSP.getString("nickname", null));
    }

    @Test
    public void logInNeedsAValidPhoneAndPasswordAndTheRightPassword() throws Exception {
        // An empty phone, ten digits, a number starting with 2, an empty password and a
        // five-character one each keep the login button disabled.
        for (String[] in : new String[][]{{"", "123456"}, {"1380000000", "123456"}, {"23800000000", "123456"},
                {"13800000000", ""}, {"13800000000", "12345"}}) {
            run("type login_editPhone " + in[0] + "; type login_editPwd " + in[1]);
            assertFalse(in[0] + "/" + in[1], enabled("login_sure"));
        }
        // The phone from the last case is still filled in; a six-character wrong password enables
        // the button, and the server refuses it.
        assertEquals(UserLoginActivity.class, run("type login_editPwd 654321; click login_sure").getClass());
        toast("用户名和密码错误");
    }

    /**
     * The code step fills the picture-code field before the send button is pressed, since sending
     * needs a correct picture code.
     */
    private static final String REGISTER = "click login_register; type register_editPhone 13900000009; code register_validationCode_edit;"
            + " click register_btnSendcode; type register_editPwd abc123; ";

    @Test
    public void registerAndCompleteProfileOpenHome() throws Exception {
        run(REGISTER);
        assertEquals("no toast once the code is sent", 0, ShadowToast.shownToastCount());
        // The SMS code step names the phone the code went to; a correct code moves on to the
        // profile screen.
        assertEquals(UserAddInfoActivity.class, run("code register_editCode 13900000009; click register_register").getClass());
        // On the profile screen, the name goes in the field whose id is register_editPhone.
        run("type register_editPhone 李四; click register_editbirthday; click data_sure");
        String birthday = ((android.widget.TextView) AppStart.current().findViewById(R.id.register_editbirthday)).getText().toString();
        // Confirming the date picker writes the date as yyyy-MM-dd.
        assertTrue(birthday, birthday.matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals(DeviceActivity.class, run("type register_editmail lisi@example.com; click register_match").getClass());
        toast("添加信息成功");
        // Completing the profile also sets the name and phone held in Constant.
        assertEquals("李四", Constant.userNickName);
        assertEquals("13900000009", Constant.userPhone);
        run("click device_headView");
        shows("info_nameValue: 李四", "info_mailValue: lisi@example.com", "info_phoneValue: 13900000009");
    }

    @Test
    public void registerChecksThePictureCodeTheSmsCodeAndTheProfileFields() throws Exception {
        run("click login_register; type register_editPhone 13900000009; type register_validationCode_edit 0000");
        toast("图形验证码错误");
        // With a wrong picture code, the send button stays disabled.
        assertFalse(enabled("register_btnSendcode"));
        assertEquals(UserRegisterActivity.class, run("code register_validationCode_edit; click register_btnSendcode;"
                + " type register_editPwd abc123; type register_editCode 000000; click register_register").getClass());
        // A wrong SMS code keeps the user on the registration screen.
        toast("验证码错误");
        run("code register_editCode 13900000009; click register_register; click register_match");
        // Submitting the profile while it is empty asks for the name first.
        toast("请填写姓名");
        // again waits out the click guard, because register_match was just clicked.
        again("type register_editPhone 李四; click register_match");
        toast("请填写生日");
        assertEquals(UserAddInfoActivity.class, again("click register_editbirthday; click data_sure; type register_editmail a@b; click register_match").getClass());
        // The birthday is set now, and the short address typed fails the email check.
        toast("邮箱格式不正确");
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() throws Exception {
        run("click login_forgetPwd; type forgetPwd_editPhone 13800000000; code forgetPwd_validationCode_edit;"
                + " click forgetPwd_btnSendcode; code forgetPwd_editCode 13800000000; type forgetPwd_editPwd newpass1;"
                + " type forgetPwd_sureEditPwd newpass1; click forgetPwd_sure");
        // The reset succeeds with matching new passwords and a correct SMS code.
        toast("密码重置成功，请重新登录");
        assertEquals(UserLoginActivity.class, run(LOGIN).getClass());
        // The old password no longer works after the reset.
        toast("用户名和密码错误");
        assertEquals(DeviceActivity.class, run("type login_editPwd newpass1; click login_sure").getClass());
    }

    @Test
    public void personalInfoShowsTheProfile() throws Exception {
        assertEquals(PersonalInfoActivity.class, run(PROFILE).getClass());
        shows("info_nameValue: 张三", "info_projectValue: 滨江花园一期", "info_mailValue: zhangsan@example.com",
                "info_phoneValue: 13800000000");
    }

    @Test
    public void editName() throws Exception {
        // The name is edited through a dialog; the new name shows on the profile and in
        // Constant.userNickName.
        run(PROFILE + "; click info_nameValue; dialog 确定 李四");
        shows("info_nameValue: 李四");
        assertEquals("李四", Constant.userNickName);
    }

    @Test
    public void editEmailChecksTheAddress() throws Exception {
        run(PROFILE + "; click info_mailValue; dialog 确定 bad-mail");
        toast("邮箱格式不正确");
        // The dialog is still open after the rejected address, so the next step answers it again.
        run("dialog 确定 new@example.com");
        shows("info_mailValue: new@example.com");
    }

    @Test
    public void changePhone() throws Exception {
        run(PROFILE + "; click info_phoneValue; type changePhone_editPhone 13900000001; code changePhone_validationCode_edit;"
                + " click changePhone_btnSendcode; type changePhone_editCode 000000; click changePhone_sureChange");
        // A wrong SMS code leaves the phone unchanged.
        toast("修改失败");
        // again waits out the click guard before changePhone_sureChange is pressed a second time.
        again("code changePhone_editCode 13900000001; click changePhone_sureChange");
        assertEquals(PersonalInfoActivity.class, AppStart.current().getClass());
        toast("修改成功");
        shows("info_phoneValue: 13900000001");
    }

    @Test
    public void changePasswordNeedsTheOldOneThenLogsInWithTheNew() throws Exception {
        run(PROFILE + "; click info_setPwdValue; type changePwd_oldPwd 654321; type changePwd_newPwd abcdef;"
                + " type changePwd_sureNewPwd abcdef; click changePwd_sureChange");
        // The old password is checked before anything changes.
        toast("原密码错误，修改失败");
        // A confirmation that differs in one letter is rejected next.
        again("type changePwd_oldPwd 123456; type changePwd_sureNewPwd abcdeg; click changePwd_sureChange");
        toast("两次输入的密码不一致");
        assertEquals(PersonalInfoActivity.class, again("type changePwd_sureNewPwd abcdef; click changePwd_sureChange").getClass());
        toast("密码修改成功");
        // personal_button logs out to the login screen, where the new password works.
        run("click personal_button; type login_editPhone 13800000000; type login_editPwd abcdef; click login_sure");
        assertEquals(DeviceActivity.class, AppStart.current().getClass());
    }

    @Test
    public void renameProject() throws Exception {
        // The first project in the list is renamed through the dialog; the second keeps its name.
        run(PROFILE + "; click info_projectValue; item projectList_loadList 0; dialog 确定 新名字");
        toast("添加成功");
        shows("itemProject_name: 新名字", "itemProject_name: 滨江花园二期");
        // Going back shows the new name on the profile.
        assertEquals(PersonalInfoActivity.class, run("click titleSecond_left").getClass());
        shows("info_projectValue: 新名字");
    }

    @Test
    public void logOutKeepsRememberedLogin() throws Exception {
        // Ticking login_savePwd before logging in makes the login remembered; logging out then
        // clears isLogin.
        assertEquals(UserLoginActivity.class, run("click login_savePwd; " + PROFILE + "; click personal_button").getClass());
        assertFalse(AppContext.userInfoSP.getBoolean("isLogin", true));
        // Booting again shows the remembered phone and a six-dot masked password, with the button
        // already enabled.
        assertEquals(UserLoginActivity.class, AppStart.boot(port, "standin-app-key").getClass());
        shows("login_editPhone: 13800000000", "login_editPwd: ••••••");
        assertTrue(enabled("login_sure"));
    }

    @Test
    public void flowSwitchIsSaved() throws Exception {
        run(PROFILE + "; click personal_flow");
        // The flow switch shows ON and is stored under flowSwitch.
        shows("personal_flow: ON");
        assertTrue(AppContext.userInfoSP.getBoolean("flowSwitch", false));
    }
}
