/*
 * Robolectric tests drive the doctor's home screen, SlidingMenHomeActivity, against a stub server
 * whose JSON state the tests read and edit directly. Each test starts from a fresh server and
 * signs a doctor in. It then builds the activity and works it by clicking views, advancing the
 * main looper or waiting on Wait.until for answers that arrive later. Assertions cover view texts,
 * drawables, dialogs, started intents and the server's rows. Helpers look rows up by key under the
 * server's lock and map an order id to its card in the pending-order list. Wait.settle runs after
 * every test.
 */
package com.evrinix.doctor.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.download.DownloadApk;
import com.evrinix.doctor.tencentvideo.DoctorAVManager;
import com.evrinix.doctor.testsupport.ImHub;
import com.evrinix.doctor.testsupport.TestServer;
import com.evrinix.doctor.testsupport.Wait;
import com.evrinix.doctor.ui.account.LoginActivity;
import com.evrinix.doctor.ui.clinic.MyClinicActivity;
import com.evrinix.doctor.ui.disposeorder.DiagnosisDetailActivity;
import com.evrinix.doctor.ui.home.bean.HomeH5ConfigBean;
import com.evrinix.doctor.ui.home.fragment.ChatActivity;
import com.evrinix.doctor.ui.messagecentre.MyMessageActivity;
import com.evrinix.doctor.ui.mine.activity.ConsultRecordsActivity;
import com.evrinix.doctor.ui.mine.activity.DoctorQRCodeActivity;
import com.evrinix.doctor.ui.mine.activity.DoctorSalaryActivity;
import com.evrinix.doctor.ui.mine.activity.PatientListActivity;
import com.evrinix.doctor.ui.mine.activity.PersonalInfoActivity;
import com.evrinix.doctor.ui.mine.activity.SettingActivity;
import com.evrinix.doctor.view.WhewView;
import com.evrinix.doctor.view.slidingmenu.SlidingMenu;
import com.evrinix.frame.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The 4000dp height matters to card(): a ListView only creates child views for rows on screen, so
 * getChildAt(i) matches list index i only while every card fits at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class HomeJobsTest {

    /**
     * Replaced in setUp for each test, and used as the lock for every read or edit of its state.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.fresh();
    }

    // ------------------------------------------------------------ helpers

    private JSONObject row(String table, String key, String id) {
        // The server state is read and written under this lock, so the scan never sees a half-made
        // edit from elsewhere.
        synchronized (server) {
            for (Object o : server.getState().getJSONArray(table)) {
                if (id.equals(((JSONObject) o).getString(key))) {
                    return (JSONObject) o;
                }
            }
        }
        // A missing id fails the test here rather than returning null, so callers can chain on the
        // result.
        throw new AssertionError("no " + id);
    }

    private JSONObject doctor(String id) {
        return row("doctors", "doctor_id", id);
    }

    /**
     * The lock is taken again inside row(); Java monitors are reentrant, so the nested
     * synchronized blocks do not deadlock.
     */
    private void change(String table, String key, String id, String field, Object value) {
        synchronized (server) {
            row(table, key, id).put(field, value);
        }
    }

    /**
     * setup() runs create, start and resume, so the returned controller's activity is already
     * showing and its first requests have been sent.
     */
    private static ActivityController<SlidingMenHomeActivity> home() {
        return Robolectric.buildActivity(SlidingMenHomeActivity.class).setup();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Compares by the resource id the background drawable was inflated from, so tests can match it
     * against R.mipmap constants.
     */
    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static boolean ripple(Activity a, int id) {
        return ((WhewView) a.findViewById(id)).isStarting();
    }

    /** The intent of the screen the activity started next, which must be of type. */
    private static Intent next(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // checked only once. A null intent fails here with an exception.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent awaitNext(final Activity from, Class<?> type) {
        // peek leaves the intent in the queue, so next() below can still take and check it.
        Wait.until(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** The card of the pending order as shown (the screen is tall enough for all). */
    private static View card(SlidingMenHomeActivity home, String inqueryId) {
        ListView list = home.orderListFragment.getView().findViewById(R.id.order_listview);
        // Running the queued main-thread work lays the list out first, so the children for the
        // current inqueryLists exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's data list and the ListView rows are walked by the same index, so an
        // order's position in inqueryLists gives its child view.
        for (int i = 0; i < home.orderListFragment.inqueryLists.size(); i++) {
            if (inqueryId.equals(home.orderListFragment.inqueryLists.get(i).getInquery().getInquery_id())) {
                return list.getChildAt(i);
            }
        }
        // Null means the order is no longer among the pending cards. Tests use this to check that
        // a card has gone.
        return null;
    }

    private static void click(SlidingMenHomeActivity home, String inqueryId, int button) {
        card(home, inqueryId).findViewById(button).performClick();
    }

    private static int cards(SlidingMenHomeActivity home) {
        return home.orderListFragment.inqueryLists.size();
    }

    /**
     * Reads the whole response body into memory, used to compare a downloaded file byte for byte
     * with what the server serves.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop. With a non-empty
            // buffer it does not return 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Depth-first search in child order. It returns the first WebView found, or null if the tree
     * has none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------ jobs

    @After
    public void settle() {
        // Runs after every test, so work started by one test is dealt with before the next fresh
        // server.
        Wait.settle();
    }

    @Test
    public void dashboardRestoresTheSessionAndRefreshesOnEachResume() {
        TestServer.signIn("1001");
        // Clearing the cached home data makes the screen fill its header from the answers for the
        // signed-in doctor.
        GlobalParameters.getInstance().setmHomeDataBean(null);
        ActivityController<SlidingMenHomeActivity> c = home();
        SlidingMenHomeActivity home = c.get();
        assertEquals("张明", text(home, R.id.doctorname_text));
        assertEquals("市第一人民医院", text(home, R.id.hostpital_text));
        assertEquals("内科", text(home, R.id.department_text));
        assertEquals("主任医师", text(home, R.id.doctortitle_text));
        assertEquals("98%", text(home, R.id.good_percent_text));
        assertEquals(R.mipmap.label_authenticat, background(home.findViewById(R.id.check_status_image)));
        assertEquals(R.mipmap.icon_pho_gray, background(home.findViewById(R.id.mobile_type_image)));
        assertEquals("接诊", text(home, R.id.order_receiving_text));

        // The review status changes on the server only, so the new badge can come only from the
        // request sent on resume.
        server.setCheckStatus("1001", "3");
        c.pause().resume();
        Wait.until("the failed review", () -> background(home.findViewById(R.id.check_status_image)) == R.mipmap.label_faile);
        assertEquals(View.VISIBLE, home.findViewById(R.id.again_authen_text).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.order_receiving_text).getVisibility());

        SlidingMenu menu = home.findViewById(R.id.slidingmenu);
        home.findViewById(R.id.menu_btn).performClick();
        // One second of looper time lets the menu's slide animation finish before its state and
        // translation are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isMenuShowing());
        assertTrue(menu.getContent().getTranslationX() > 0);
        assertEquals("张明", text(home, R.id.personal_info_text));
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isMenuShowing());
        // A delta of 0 demands that the content has slid fully back.
        assertEquals(0f, menu.getContent().getTranslationX(), 0f);
    }

    @Test
    public void receivingStartsWithTheChosenTypesAndPausesAfterAsking() {
        TestServer.signIn("1001");
        SlidingMenHomeActivity home = home().get();
        home.findViewById(R.id.bottom_btn_layout).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // Confirming with nothing chosen only shows a toast. The dialog stays open.
        choice.findViewById(R.id.dialog_affirm_btn).performClick();
        assertEquals("您还未选择接诊的服务类型", ShadowToast.getTextOfLatestToast());
        assertTrue(choice.isShowing());
        ListView types = choice.findViewById(R.id.listview);
        assertEquals(3, types.getAdapter().getCount());
        // Row 2 is picked before row 0, yet the server gets "M|P". The stored order of the types
        // therefore does not follow the order of the clicks.
        types.performItemClick(null, 2, 2);
        types.performItemClick(null, 0, 0);
        choice.findViewById(R.id.dialog_affirm_btn).performClick();
        Wait.until("the pause button", () -> "暂停接单".equals(text(home, R.id.order_receiving_text)));
        // The server uses accept_status "0" while receiving; after pausing below it holds "1".
        assertEquals("0", doctor("1001").getString("accept_status"));
        assertEquals("M|P", doctor("1001").getString("accept_type"));
        // Each chosen type animates its own ripple; video was not chosen, so its ripple stays
        // still.
        assertTrue(ripple(home, R.id.mobile_type_image_ripple));
        assertFalse(ripple(home, R.id.vedio_type_image_ripple));
        assertTrue(ripple(home, R.id.p_type_image_ripple));
        assertEquals(R.mipmap.icon_p_blue, background(home.findViewById(R.id.p_type_image)));

        // a new consultation (IM) refreshes the pending orders, whose own button pauses too
        DoctorAVManager.getInstance().updateInquery(null);
        View pause = home.orderListFragment.getView().findViewById(R.id.bottom_btn_layout);
        // every order answer has come, so none shows the button again later
        Wait.until("the orders' pause button", () -> Wait.pending() == 0 && pause.getVisibility() == View.VISIBLE);
        // The pause button on the order list asks first; dialog_rightbtn confirms.
        pause.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbtn).performClick();
        Wait.until("paused", () -> pause.getVisibility() == View.GONE);
        assertEquals("1", doctor("1001").getString("accept_status"));
    }

    @Test
    public void pendingOrdersCountDownAndAreAcceptedOrRefused() {
        // addOrder returns the new order's inquery id, which the cards and server rows are looked
        // up by. The three orders have types P, V and M.
        String chat = server.addOrder("2003", "P", "咳嗽两天", "1001");
        String video = server.addOrder("2004", "V", "头晕", "1001");
        String refused = server.addOrder("2001", "M", "失眠", "1001");
        synchronized (server) {
            // One extra photo on the P order should give its card exactly one image view.
            row("orders", "inquery_id", chat).getJSONArray("photos").add("seed/order_3003.png");
            // the window of order 3002 closes in 30 s
            change("orders", "inquery_id", "3002", "dispatch_ms", System.currentTimeMillis() - 10 * 60000 + 30000);
        }
        TestServer.signIn("1001");
        SlidingMenHomeActivity home = home().get();
        Wait.until("the pending orders", () -> !home.orderListFragment.isHidden());
        View first = card(home, chat);
        assertEquals("吴宝宝  男  3岁", text(first, R.id.patient_info_text));
        assertEquals("咳嗽两天", text(first, R.id.patient_description_text));
        assertEquals(1, ((android.view.ViewGroup) first.findViewById(R.id.ask_image_layout)).getChildCount());
        // A fresh order counts down from its full window, so the number shown has three digits
        // starting with 5.
        assertTrue(text(first, R.id.receiving_order_text).matches("处理诊单\\(5\\d\\d\\)s"));
        // Order 3002 was dispatched 570000 ms ago (600000 − 30000), so it shows 30 s or less,
        // matched here as one or two digits.
        assertTrue(text(card(home, "3002"), R.id.receiving_order_text).matches("处理诊单\\([12]?\\d\\)s"));

        int before = cards(home);
        // 35 s passes 3002's 30 s deadline, so its card drops out of the list by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertEquals(before - 1, cards(home));
        assertNull(card(home, "3002"));

        click(home, chat, R.id.receiving_order_text);
        // Accepting a P order opens the chat for that order, with a room named from its id.
        Intent toChat = awaitNext(home, ChatActivity.class);
        assertEquals(chat, toChat.getStringExtra("zhendanid"));
        assertEquals("room_" + chat, toChat.getStringExtra("roomid"));
        assertTrue(toChat.getBooleanExtra("interfacetype", false));
        click(home, video, R.id.receiving_order_text);
        // A V order opens the diagnosis detail instead. The server then lists the accepting doctor
        // on the order.
        assertEquals(video, awaitNext(home, DiagnosisDetailActivity.class).getStringExtra("inquery_id"));
        assertEquals("1001", row("orders", "inquery_id", video).getString("doctor_id"));

        click(home, refused, R.id.repulse_order_text);
        // Two cards are gone by now: 3002, which expired, and the refused one. The server also
        // records the doctor in that order's refused list.
        Wait.until("the refused card gone", () -> cards(home) == before - 2);
        assertNull(card(home, refused));
        assertTrue(row("orders", "inquery_id", refused).getJSONArray("refused").contains("1001"));
    }

    @Test
    public void sideMenuEntriesOpenTheirScreensAndOperationPages() {
        TestServer.signIn("1001");
        SlidingMenHomeActivity home = home().get();
        home.findViewById(R.id.menu_btn).performClick();
        ListView entries = home.findViewById(R.id.menu_listview);
        // The list reaches seven entries only after the operation entries have arrived from the
        // server.
        Wait.until("the operation entries", () -> entries.getAdapter().getCount() == 7);
        Class<?>[] screens = {ConsultRecordsActivity.class, PatientListActivity.class, MyClinicActivity.class,
                DoctorSalaryActivity.class, DoctorQRCodeActivity.class};
        // Entries 0 to 4 each open a fixed screen, checked in list order.
        for (int i = 0; i < screens.length; i++) {
            entries.performItemClick(null, i, i);
            next(home, screens[i]);
        }
        home.findViewById(R.id.personal_info_lin).performClick();
        next(home, PersonalInfoActivity.class);
        home.findViewById(R.id.setting_lin).performClick();
        next(home, SettingActivity.class);

        // Entry 5 is an operation entry; its config travels as a parcelable to the H5 activity.
        entries.performItemClick(null, 5, 5);
        Intent page = next(home, HomeConfigH5Activity.class);
        HomeH5ConfigBean bean = page.getParcelableExtra(ConfigH5Manager.BUNDLE_KEY);
        assertEquals("医生成长计划", bean.title);
        Activity h5 = Robolectric.buildActivity(HomeConfigH5Activity.class, page).setup().get();
        WebView web = findWebView(h5.getWindow().getDecorView());
        // A relative page address is loaded against the configured domain.
        assertEquals(ConfigNet.getInstance().domainUrl + "h5/activity.html?id=1", shadowOf(web).getLastLoadedUrl());

        // a secure page address loads too
        bean.loadUrl = "https://127.0.0.1/h5/activity.html?id=2";
        // The intent is copied with the changed bean, so the absolute https address bypasses the
        // domain prefix.
        Activity secure = Robolectric.buildActivity(HomeConfigH5Activity.class, new Intent(page).putExtra(ConfigH5Manager.BUNDLE_KEY, bean)).setup().get();
        assertEquals(bean.loadUrl, shadowOf(findWebView(secure.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void headerOpensRecordsAndMessagesWithTheUnreadDot() {
        // Resets the fake IM state so no earlier message counts as unread.
        ImHub.reset();
        TestServer.signIn("1001");
        ActivityController<SlidingMenHomeActivity> c = home();
        SlidingMenHomeActivity home = c.get();
        ImHub.startVideoService();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.inform_num_tv).getVisibility());
        // A message on the system channel should raise the unread dot on the header.
        ImHub.serviceSends(ConfigNet.getInstance().leancloudSystemCid, ImHub.chatMsg("系统通知", "5", ""));
        assertEquals(View.VISIBLE, home.findViewById(R.id.inform_num_tv).getVisibility());
        // The dot must survive a pause and resume rather than being reset by the refresh.
        c.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.inform_num_tv).getVisibility());

        home.findViewById(R.id.datashow_layout).performClick();
        next(home, ConsultRecordsActivity.class);
        home.findViewById(R.id.inform_btn_lin).performClick();
        next(home, MyMessageActivity.class);
    }

    @Test
    public void guidesShowOnceOnHomeAndMenu() {
        TestServer.signIn("1001");
        SlidingMenHomeActivity home = home().get();
        View guide = home.findViewById(R.id.guide_relayout);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Each tap on next moves the home guide on; after three taps it is gone.
        home.findViewById(R.id.next_image).performClick();
        assertEquals(R.mipmap.guide_pic_handle, background(home.findViewById(R.id.guide_image)));
        home.findViewById(R.id.next_image).performClick();
        home.findViewById(R.id.next_image).performClick();
        assertEquals(View.GONE, guide.getVisibility());

        home.findViewById(R.id.menu_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Opening the menu for the first time shows its own guide in the same overlay.
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.left_guide_image).getVisibility());
        home.findViewById(R.id.left_guide_image).performClick();
        assertEquals(View.GONE, guide.getVisibility());

        // A new activity does not show the menu guide again, so seeing it is remembered beyond one
        // activity instance.
        SlidingMenHomeActivity again = home().get();
        again.findViewById(R.id.menu_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, again.findViewById(R.id.guide_relayout).getVisibility());
    }

    @Test
    public void updateAnswerDownloadsTheApkAndHomeOffersItAgain() throws Exception {
        // FileProvider keeps the roots it found in a static map, but each test has its own data directory.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        synchronized (server) {
            // Update type 1, with a minimum app version of 2, makes the home screen ask to update.
            server.getState().getJSONObject("settings").getJSONObject("update").put("type", 1);
        }
        server.setMinAppVersion(2);
        TestServer.signIn("1001");
        SlidingMenHomeActivity home = home().get();
        Wait.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && "发现新版本".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_title)));
        Dialog update = ShadowDialog.getLatestDialog();
        // The update dialog cannot be dismissed with back or by tapping outside it.
        assertFalse(shadowOf(update).isCancelable());
        update.findViewById(R.id.dialog_affirm_btn).performClick();
        Wait.until("the install screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the apk stays in the app's own files; the installer is given a content uri of the app's FileProvider
        assertEquals(home.getPackageName() + ".fileprovider", install.getData().getAuthority());
        // Nothing is written to shared external storage; the file saved in getFilesDir() equals
        // the bytes the server serves.
        assertFalse(new File(Environment.getExternalStorageDirectory(), DownloadApk.APK_NAME).exists());
        byte[] apk = Files.readAllBytes(new File(home.getFilesDir(), DownloadApk.APK_NAME).toPath());
        assertArrayEquals(fetch(ConfigNet.getInstance().domainUrl + "apk/app.apk"), apk);
        Wait.until("the progress", () -> "100%".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.percent)));

        // the saved update data: type 1 may be put off, type 2 may not
        Robolectric.buildActivity(SlidingMenHomeActivity.class).create();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_twobtn_layout).getVisibility());
        JSONObject saved = com.alibaba.fastjson.JSON.parseObject(SharedPreferencesUtils.getCheckUpdateJson());
        saved.getJSONObject("data").getJSONObject("app").put("type", 2);
        SharedPreferencesUtils.saveCheckUpdateJSON(saved.toJSONString());
        Robolectric.buildActivity(SlidingMenHomeActivity.class).create();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_twobtn_layout).getVisibility());
    }

    @Test
    public void expiredSessionShowsTheOfflineDialogThatLeadsToLogin() {
        // The token from the sign-in answer is kept so it can be logged off behind the app's back.
        String token = TestServer.signIn("1001").getData().getAccessToken();
        ActivityController<SlidingMenHomeActivity> c = home();
        TestServer.post(ConfigNet.getInstance().logOffUrl, "access_token=" + token);
        // On resume the refresh runs with the dead token, and the answer raises the offline
        // dialog.
        c.pause().resume();
        // The wait also requires a dialog_title view, which tells the offline dialog apart from
        // any dialog without one.
        Wait.until("the offline dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        Dialog offline = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.offline_title), text(offline.getWindow().getDecorView(), R.id.dialog_title));
        offline.findViewById(R.id.dialog_affirm_btn).performClick();
        next(c.get(), LoginActivity.class);
        // Confirming clears both the in-memory home data and the saved doctor JSON, starts login
        // and finishes home.
        assertNull(GlobalParameters.getInstance().getmHomeDataBean());
        assertEquals("", SharedPreferencesUtils.getDoctorinfoJson(RuntimeEnvironment.getApplication()));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void pushClientIdReachesTheServerAndPayloadsOpenTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.signIn("1001");
        home();
        String cid = null;
        // Every broadcast is checked and the last one with action 10002 wins, so a client id sent
        // again replaces an earlier one.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getIntExtra("action", 0) == 10002) {
                cid = sent.getStringExtra("clientid");
            }
        }
        // Copied to a final local so the lambda can capture it.
        final String delivered = cid;
        // The client id has arrived only once the doctor row carries a push object holding that
        // same id.
        Wait.until("the client id on the server", () -> doctor("1001").getJSONObject("push") != null
                && delivered.equals(doctor("1001").getJSONObject("push").getString("client_id")));

        // The local push action is sent to this package with action 10001 and a payload of raw
        // JSON bytes.
        Intent payload = new Intent("com.igexin.sdk.action.local").setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("payload", "{\"type\":\"order\"}".getBytes())
                .putExtra("taskid", "t1").putExtra("messageid", "m1");
        // Clearing first makes the next started activity the one caused by this broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(payload);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SlidingMenHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // a late home answer would store the doctor again
        Wait.until("the home answers", () -> Wait.pending() == 0);
        // With preferences cleared there is no saved session, so the same payload opens login
        // instead of home.
        SharedPreferencesUtils.clearSharedPreferences(app);
        app.sendBroadcast(payload);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------ rules and error paths

    @Test
    public void receivingStateComesFromTheServerAndASingleTypeStartsAtOnce() {
        // Doctor 1003 offers only type P, and the server has them receiving at sign-in.
        change("doctors", "doctor_id", "1003", "service_type", "P");
        TestServer.signIn("1003");
        SlidingMenHomeActivity home = home().get();
        // The button already offers pausing, so the receiving state is taken from the server, not
        // from a local choice.
        assertEquals("暂停接单", text(home, R.id.order_receiving_text));
        assertTrue(ripple(home, R.id.p_type_image_ripple));
        home.findViewById(R.id.bottom_btn_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbtn).performClick();
        Wait.until("paused", () -> "接诊".equals(text(home, R.id.order_receiving_text)));
        assertEquals("1", doctor("1003").getString("accept_status"));
        assertFalse(ripple(home, R.id.p_type_image_ripple));

        // After pausing, the latest dialog is the pause prompt. The same dialog staying latest
        // proves the next start asks nothing.
        Dialog asked = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.bottom_btn_layout).performClick();
        assertEquals(asked, ShadowDialog.getLatestDialog());
        // With a single service type, receiving starts again at once with that type.
        Wait.until("receiving again", () -> "暂停接单".equals(text(home, R.id.order_receiving_text)));
        assertEquals("P", doctor("1003").getString("accept_type"));
        assertTrue(ripple(home, R.id.p_type_image_ripple));
    }

    @Test
    public void acceptAnswersForOrdersNoLongerOpenToTheDoctor() {
        // The doctor receives every type, so each order below reaches the accept request.
        change("doctors", "doctor_id", "1001", "accept_status", "0");
        change("doctors", "doctor_id", "1001", "accept_type", "M|V|P");
        String done = server.addOrder("2004", "M", "复诊", "1001");
        TestServer.signIn("1001");
        String token = server.getToken("1001");
        SlidingMenHomeActivity home = home().get();
        Wait.until("the pending orders", () -> !home.orderListFragment.isHidden());
        int before = cards(home);
        String accept = ConfigNet.getInstance().diagnosisAcceptUrl;
        // Each setup step leaves one order no longer open to this doctor, in a different way; some
        // go through real accept requests.
        TestServer.post(accept, "access_token=" + server.getToken("1002") + "&inquery_id=3001"); // 920002
        change("orders", "inquery_id", "3003", "finish_flag", "C");                                // 920003
        change("orders", "inquery_id", "3002", "to_doctor_id", "1002");                            // 920013
        TestServer.post(accept, "access_token=" + token + "&inquery_id=3009");                     // 920015
        TestServer.post(accept, "access_token=" + token + "&inquery_id=" + done);                  // 920016
        change("orders", "inquery_id", done, "finish_flag", "Y");

        // Accepting each of these three orders removes its card instead of opening a screen.
        for (String gone : new String[]{"3001", "3003", "3002"}) {
            click(home, gone, R.id.receiving_order_text);
            Wait.until("card " + gone + " gone", () -> card(home, gone) == null);
        }
        assertEquals(before - 3, cards(home));
        // Orders 3009 and done still open the diagnosis detail after their accept answers.
        click(home, "3009", R.id.receiving_order_text);
        assertEquals("3009", awaitNext(home, DiagnosisDetailActivity.class).getStringExtra("inquery_id"));
        click(home, done, R.id.receiving_order_text);
        assertEquals(done, awaitNext(home, DiagnosisDetailActivity.class).getStringExtra("inquery_id"));
    }

    @Test
    public void aRefusedHomeAnswerKeepsTheDoctorThatPausingUpdates() {
        TestServer.signIn("1003");
        // A high minimum version makes the home request lead to the update dialog, covering the
        // case where that answer is not used as home data.
        server.setMinAppVersion(2);
        SlidingMenHomeActivity home = home().get();
        Wait.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && "发现新版本".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_title)));
        // Lowering the version again lets the pause request's answer through normally.
        server.setMinAppVersion(1);
        home.findViewById(R.id.bottom_btn_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbtn).performClick();
        Wait.until("paused", () -> "接诊".equals(text(home, R.id.order_receiving_text)));
        // Pausing must still update the doctor held in homeDataBean, even though the earlier home
        // answer was refused.
        assertEquals("1", home.homeDataBean.getData().getDoctor().getAcceptStatus());
    }

    @Test
    public void refusingAnOrderLeavesEachOtherOrderItsOwnCountdown() {
        String refused = server.addOrder("2001", "M", "失眠", "1001");
        synchronized (server) {
            // 3002 closes in 30 s; 3003, after it in the list, has its whole window
            change("orders", "inquery_id", "3002", "dispatch_ms", System.currentTimeMillis() - 10 * 60000 + 30000);
            change("orders", "inquery_id", "3003", "to_doctor_id", "1001");
            change("orders", "inquery_id", "3003", "dispatch_ms", System.currentTimeMillis());
        }
        TestServer.signIn("1001");
        SlidingMenHomeActivity home = home().get();
        Wait.until("the pending orders", () -> !home.orderListFragment.isHidden());
        int before = cards(home);
        // The refused card sits before the others, so removing it shifts their positions. Each
        // card must keep its own deadline.
        click(home, refused, R.id.repulse_order_text);
        Wait.until("the refused card gone", () -> cards(home) == before - 1);
        // After 35 s only 3002 has expired. 3003 remains, so the counts did not shift onto the
        // wrong cards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertNull(card(home, "3002"));
        assertTrue(card(home, "3003") != null);
        assertEquals(before - 2, cards(home));
    }

    @Test
    public void theSavedDoctorKeepsItsInHospitalMark() {
        TestServer.signIn("1002");
        // Emptying the saved doctor JSON lets the wait below notice a fresh save.
        SharedPreferencesUtils.saveDoctorInfoJson(RuntimeEnvironment.getApplication(), "");
        home();
        Wait.until("the saved doctor", () -> !SharedPreferencesUtils.getDoctorinfoJson(RuntimeEnvironment.getApplication()).isEmpty());
        JSONObject saved = com.alibaba.fastjson.JSON.parseObject(SharedPreferencesUtils.getDoctorinfoJson(RuntimeEnvironment.getApplication()));
        // The saved JSON and the in-memory bean must both keep is_inside as "1" for doctor 1002.
        assertEquals("1", saved.getJSONObject("data").getJSONObject("doctor").getString("is_inside"));
        assertEquals("1", GlobalParameters.getInstance().getmHomeDataBean().getData().getDoctor().getIs_inside());
    }
}
