/*
 * Drives the doctor app's account screens (login, registration, the hidden server switch and the
 * profile web page) under Robolectric against the in-process stub server that TestServer starts.
 * Each test begins from setUp's fresh server and cleared session. It acts through views and
 * dialogs, then uses Wait to run the paused main looper until network answers land. It checks both
 * the screen and what the server recorded: tokens, SMS codes, doctors and uploads. The captcha and
 * smsCode helpers chain the two-step phone check that the login and register tests need. The
 * @After method cancels leftover requests and closes windows so that a late answer reaches no
 * view.
 */
package com.evrinix.doctor.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.testsupport.ImHub;
import com.evrinix.doctor.testsupport.TestServer;
import com.evrinix.doctor.testsupport.Wait;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.doctor.ui.mine.activity.ServiceProInfoActivity;
import com.evrinix.frame.utils.SharedPreferencesUtils;
import com.evrinix.yizhenvideo.leancloud.LeancloudSDKManager;
import com.evrinix.yizhenvideo.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

import stubhost.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Replaced in every setUp; the helpers read the captcha and SMS codes the server issued from
     * it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Must run before any screen sends a request: it restarts the server with the data file's
        // state and drops the Volley singleton.
        server = TestServer.fresh();
        ImHub.reset();
        // A test that needs a doctor's session creates one through TestServer.signIn or the login
        // flow; all others start with no session bean.
        GlobalParameters.getInstance().setmHomeDataBean(null);
        // FileProvider keeps the roots it found in a static map, but each test has its own data directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is opened by reflection and read with a null
        // receiver.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Types the phone, taps "send code" and types the captcha the dialog shows; returns the dialog. */
    private Dialog captcha(Activity screen, String phone, String typed) {
        ((EditText) screen.findViewById(R.id.edit_phone)).setText(phone);
        // The captcha dialog exists as soon as the click returns, so getLatestDialog can take it
        // before any answer arrives.
        screen.findViewById(R.id.btn_send_identify).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's parent layout is waited for until it is visible, which is taken as the sign
        // that the captcha image has loaded.
        Wait.until("captcha image", () -> dialog.findViewById(R.id.parent).getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.edit_identify)).setText(typed == null ? server.getLastCaptchaCode() : typed);
        dialog.findViewById(R.id.btn_enter).performClick();
        return dialog;
    }

    /** The whole SMS step: captcha typed right, the dialog closes and the code the server sent is returned. */
    private String smsCode(Activity screen, String phone) {
        // The dialog closing is the sign that the captcha passed and the SMS went out; getSmsCode
        // then returns the code stored for this phone.
        Dialog dialog = captcha(screen, phone, null);
        Wait.until("SMS sent", () -> !dialog.isShowing());
        return server.getSmsCode(phone);
    }

    private static Intent next(Activity from, Class<?> type) {
        // Takes the earliest start not yet consumed, so successive calls see successive starts; it
        // fails if a different screen was started, and throws if none was.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @After
    public void settle() {
        // Runs after every test, including failed ones, so the next test's setup meets no pending
        // request or open window.
        Wait.settle();
    }

    @Test
    public void doctorLogsInBySmsCodeAndReachesHome() throws Exception {
        // Starting from false lets the later wait on isLogin show that the login flow itself
        // opened the IM client.
        LeancloudSDKManager.getInstance().setLogin(false);
        Activity login = AppHost.launch();
        String sms = smsCode(login, "13800000001");
        // While counting down, the button shows the remaining seconds with this suffix and stays
        // disabled.
        Wait.until("countdown", () -> text(login, R.id.btn_send_identify).endsWith("S重新获取"));
        assertFalse(login.findViewById(R.id.btn_send_identify).isEnabled());

        ((EditText) login.findViewById(R.id.edit_smsCode)).setText(sms);
        login.findViewById(R.id.btn_login).performClick();
        Wait.until("logged in", login::isFinishing);
        next(login, SlidingMenHomeActivity.class);
        // Phone 13800000001 belongs to doctor 1001 in the data file, so that doctor's token must
        // appear in both the session bean and the stored JSON.
        String token = server.getToken("1001");
        assertEquals(token, GlobalParameters.getInstance().getmHomeDataBean().getData().getAccessToken());
        assertEquals(token, JSON.parseObject(SharedPreferencesUtils.getDoctorinfoJson(login)).getJSONObject("data").getString("access_token"));
        assertEquals("13800000001", SharedPreferencesUtils.getUserPhone(login));
        Wait.until("IM client open", () -> LeancloudSDKManager.getInstance().isLogin());
        // The IM id is the doctor id with the prefix doc_, here doc_1001.
        assertEquals("doc_1001", SPUtils.getLeancloudId(login));
    }

    @Test
    public void loginRefusesBadPhoneCaptchaAndSmsCodeThenOpensProfileForUnfinishedDoctor() throws Exception {
        Activity login = AppHost.launch();
        ((EditText) login.findViewById(R.id.edit_phone)).setText("23800000005");
        login.findViewById(R.id.btn_send_identify).performClick();
        // A number starting with 2 is refused on the phone itself: only a toast, and no captcha
        // dialog or request.
        assertEquals(login.getString(R.string.phone_imlagel), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The captcha alphabet has no "0": the dialog stays, with a new image.
        Dialog dialog = captcha(login, "13800000005", "0000");
        ImageView image = dialog.findViewById(R.id.img_identify);
        // Kept by reference, so the wait below notices a reload by identity, even if the new image
        // looks the same.
        Object shown = image.getDrawable();
        Wait.until("new captcha", () -> image.getDrawable() != shown);
        assertEquals("图片验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_identify)).setText(server.getLastCaptchaCode());
        dialog.findViewById(R.id.btn_enter).performClick();
        Wait.until("SMS sent", () -> !dialog.isShowing());
        String sms = server.getSmsCode("13800000005");

        ((EditText) login.findViewById(R.id.edit_smsCode)).setText(sms.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        Wait.until("refusal", () -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong SMS code leaves the login screen open and lets the doctor retry with the right
        // one.
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.edit_smsCode)).setText(sms);
        login.findViewById(R.id.btn_login).performClick();
        Wait.until("logged in", login::isFinishing);
        // Doctor 13800000005 has no finished profile, so the login success opens
        // PerfectInfoActivity on modifyInfoUrl instead of the home screen.
        assertEquals(ConfigNet.getInstance().modifyInfoUrl, next(login, PerfectInfoActivity.class).getStringExtra("url"));
    }

    @Test
    public void elevenTapsWithinFiveSecondsOpenTheServerSwitch() throws Exception {
        Activity login = AppHost.launch();
        View bottom = login.findViewById(R.id.bottom_layout);
        for (int i = 0; i < 10; i++) {
            bottom.performClick();
        }
        // The looper clock moves 5 seconds past the first ten taps, so the window closes before
        // tap eleven.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        bottom.performClick();
        // Ten taps followed by one after the gap open nothing, so taps from before the window
        // lapsed are no longer counted.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < 10; i++) {
            bottom.performClick();
        }
        // The tap after the gap plus these ten make eleven within five seconds, which opens the
        // choice dialog.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button selects the server_url_sit address, and the image host follows it
        // with img/ appended.
        assertEquals(login.getString(R.string.server_url_sit), ConfigNet.getInstance().domainUrl);
        assertEquals(login.getString(R.string.server_url_sit) + "img/", ConfigNet.getInstance().imgHostUrl);
    }

    @Test
    public void newDoctorRegistersWithRecommendCodeAndGoesToProfile() throws Exception {
        Activity login = AppHost.launch();
        login.findViewById(R.id.txt_register).performClick();
        // The register screen is built from the very intent the login screen started, so it
        // receives the same extras.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next(login, RegisterActivity.class)).setup().get();
        register.findViewById(R.id.txt_agreement).performClick();
        next(register, ServiceProInfoActivity.class);

        String sms = smsCode(register, "13900000009");
        ((EditText) register.findViewById(R.id.edit_smsCode)).setText(sms);
        ((EditText) register.findViewById(R.id.edit_commend)).setText("ZM1001");
        register.findViewById(R.id.btn_register).performClick();
        Wait.until("registered", register::isFinishing);
        assertEquals(ConfigNet.getInstance().modifyInfoUrl, next(register, PerfectInfoActivity.class).getStringExtra("url"));
        // The stub server assigns the new doctor's id; it is looked up by the phone that
        // registered.
        String id = server.getDoctorId("13900000009");
        // The state is read under the server's monitor, as every getState read in these tests is.
        synchronized (server) {
            for (Object d : server.getState().getJSONArray("doctors")) {
                if (id.equals(((JSONObject) d).getString("doctor_id"))) {
                    assertEquals("1001", ((JSONObject) d).getString("referrer"));
                }
            }
        }
        // Registration also signs the new doctor in: the session bean and the saved doctor JSON
        // both carry the new doctor's token.
        assertEquals(server.getToken(id), GlobalParameters.getInstance().getmHomeDataBean().getData().getAccessToken());
        assertTrue(SharedPreferencesUtils.getDoctorinfoJson(register).contains(server.getToken(id)));
    }

    @Test
    public void registeredPhoneClosesTheCaptchaDialogWithoutCountdown() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // 13800000002 is already registered, so the server refuses it right after the captcha.
        Dialog dialog = captcha(register, "13800000002", null);
        Wait.until("refusal", () -> !dialog.isShowing());
        assertEquals("该手机号已注册，请直接登录", ShadowToast.getTextOfLatestToast());
        // No countdown started and no SMS code was stored for the number.
        assertTrue(register.findViewById(R.id.btn_send_identify).isEnabled());
        assertNull(server.getSmsCode("13800000002"));
    }

    @Test
    public void countdownTimersEndWithTheirScreens() {
        // A java.util.Timer thread is named Timer- plus a number by default; only threads absent
        // from this snapshot count as started by the screens.
        java.util.Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        smsCode(login.get(), "13800000001");
        // The login screen is destroyed while its countdown runs; the register screen below is
        // destroyed without ever starting one.
        login.pause().stop().destroy();
        Robolectric.buildActivity(RegisterActivity.class).setup().pause().stop().destroy();
        Wait.until("the timer threads ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !earlier.contains(t) && t.getName().startsWith("Timer-")));
    }

    @Test
    public void countdownEndsAtZeroThoughTheScreenHandlesTicksLate() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        smsCode(register, "13900000009");
        // the countdown is put near its end; the main thread is busy while it ticks away
        java.lang.reflect.Field remain = RegisterActivity.class.getDeclaredField("remainTime");
        remain.setAccessible(true);
        // With 3 seconds left and a 6-second sleep on the test thread, every remaining tick queues
        // up on the paused main looper; idle then runs them in one go.
        remain.setInt(register, 3);
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idle();
        // The button is back to its first text and enabled, so the late ticks still ended the
        // countdown instead of leaving it at a stale or negative count.
        assertEquals("发送验证码", text(register, R.id.btn_send_identify));
        assertTrue(register.findViewById(R.id.btn_send_identify).isEnabled());
    }

    private PerfectInfoActivity profilePage() throws Exception {
        // Signing in first gives the page's getParamters call a token to return.
        TestServer.signIn("1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfectInfoActivity.class)
                .putExtra("url", ConfigNet.getInstance().modifyInfoUrl);
        PerfectInfoActivity page = Robolectric.buildActivity(PerfectInfoActivity.class, intent).setup().get();
        // Lets the page's load requests posted during setup run before the test reads the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static Object bridge(PerfectInfoActivity page, String method, String... args) throws Exception {
        // The page's JavaScript interface is registered under EvriNixJSBridge; the shadow WebView
        // hands back the object itself.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("EvriNixJSBridge");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // Every bridge method takes only String arguments, so the signature is built from the
        // argument count; getMethod finds public methods only.
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        return m.invoke(bridge, (Object[]) args);
    }

    /** The app started the camera (or crop) for a result: an image is written where it asked, and it answers OK. */
    private static void answerWithPhoto(PerfectInfoActivity page, String action) throws Exception {
        // Consumes the earliest start-for-result, so calling this twice in a row matches the
        // camera and then the crop request.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // EXTRA_OUTPUT carries a content Uri, which is written through the content resolver; this
        // is why setUp clears FileProvider's cache.
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream stream = page.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // Passing back the started intent lets Robolectric match the original request code for
        // onActivityResult.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    /** The page's nativeCallBack call for callId, once the WebView has been told it. */
    private static String callback(PerfectInfoActivity page, String callId) {
        WebView web = page.findViewById(R.id.webView);
        String prefix = "javascript:window.nativeCallBack(\"" + callId + "\",'";
        Wait.until("callback " + callId, () -> shadowOf(web).getLastLoadedUrl().startsWith(prefix));
        String url = shadowOf(web).getLastLoadedUrl();
        // The payload sits between the prefix and the closing two characters: for
        // javascript:window.nativeCallBack("face",'{"image_url":"u"}') the result is
        // {"image_url":"u"}.
        return url.substring(prefix.length(), url.length() - 2);
    }

    @Test
    public void profilePageTakesACroppedPhotoAndGetsItsUploadedUrl() throws Exception {
        PerfectInfoActivity page = profilePage();
        WebView web = page.findViewById(R.id.webView);
        // modifyInfoUrl is resolved against the server address to the page's h5 file.
        assertEquals(ConfigNet.getInstance().domainUrl + "h5/modifyInfoUrl.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(server.getToken("1001"), JSON.parseObject((String) bridge(page, "getParamters")).getString("access_token"));

        // A showEdit value of 1 adds the crop step after the camera, so two results are answered
        // below.
        bridge(page, "enterNativeWithData", "getPicture", "{\"callId\":\"face\",\"showEdit\":\"1\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        answerWithPhoto(page, MediaStore.ACTION_IMAGE_CAPTURE);
        answerWithPhoto(page, "com.android.camera.action.CROP");
        String imageUrl = JSON.parseObject(callback(page, "face")).getString("image_url");
        // Uploaded face pictures are stored under upload/face/ with the doctor id and an
        // underscore as the prefix.
        assertTrue(imageUrl.startsWith("upload/face/1001_"));
        assertNotNull(server.getUploadedFile(imageUrl));
    }

    @Test
    public void profilePageCallsMapToNativeActions() throws Exception {
        // Without cropping the camera's own photo is uploaded.
        PerfectInfoActivity page = profilePage();
        // Without showEdit, only the camera is started and its own photo is uploaded.
        bridge(page, "enterNativeWithData", "getPicture", "{\"callId\":\"face2\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        answerWithPhoto(page, MediaStore.ACTION_IMAGE_CAPTURE);
        assertNotNull(server.getUploadedFile(JSON.parseObject(callback(page, "face2")).getString("image_url")));

        bridge(page, "enterNativeWithData", "share", "{\"callId\":\"x\"}");
        // The share action leaves the page open.
        assertFalse(page.isFinishing());
        bridge(page, "enterNativeWithData", "updateCommit", "{\"callId\":\"submit\"}");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // A submit answers its callId with an empty JSON object.
        assertEquals("{}", callback(page, "submit"));

        // Each remaining action finishes its page, so every one gets a fresh page, signed in
        // again.
        PerfectInfoActivity first = profilePage();
        bridge(first, "enterNativeWithData", "home", "{\"callId\":\"submit\"}");
        assertTrue(first.isFinishing());
        next(first, SlidingMenHomeActivity.class);

        PerfectInfoActivity other = profilePage();
        // The back action closes the page with RESULT_CANCELED, unlike updateCommit's RESULT_OK.
        bridge(other, "enterNativeWithData", "back", "{\"callId\":\"b\"}");
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
