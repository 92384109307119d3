/*
 * Robolectric tests of the doctor's own screens: order records by tab, patient lists, a patient's
 * case, profile services and certification, income, and settings with logout. setUp gives each
 * test a fresh StubServer from TestServer signed in as 1001; some tests then sign in as 1002 or
 * 1003 or stop the server. Tests build activities, poll with Wait.untilTimed until rows or views
 * reflect the server's answers, then click and check the next started intent or the server's
 * state. Helpers reach ViewPager pages, count ListView rows, scroll to trigger next-page loads and
 * detect open Volley requests. Server state is read and changed only inside synchronized (server)
 * blocks.
 */
package com.evrinix.doctor.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.testsupport.ImHub;
import com.evrinix.doctor.testsupport.TestServer;
import com.evrinix.doctor.testsupport.Wait;
import com.evrinix.doctor.ui.account.LoginActivity;
import com.evrinix.doctor.ui.account.PerfectInfoActivity;
import com.evrinix.doctor.ui.disposeorder.DiagnosisDetailActivity;
import com.evrinix.doctor.ui.home.bean.MyDiagnosisListBean;
import com.evrinix.doctor.ui.home.fragment.ChatActivity;
import com.evrinix.doctor.ui.home.fragment.HistoryChatActivity;
import com.evrinix.doctor.ui.mine.activity.ConsultRecordsActivity;
import com.evrinix.doctor.ui.mine.activity.DoctorQRCodeActivity;
import com.evrinix.doctor.ui.mine.activity.DoctorSalaryActivity;
import com.evrinix.doctor.ui.mine.activity.FeedbackInfoActivity;
import com.evrinix.doctor.ui.mine.activity.IncomeRecordActivity;
import com.evrinix.doctor.ui.mine.activity.PatientCaseActivity;
import com.evrinix.doctor.ui.mine.activity.PatientListActivity;
import com.evrinix.doctor.ui.mine.activity.PersonalInfoActivity;
import com.evrinix.doctor.ui.mine.activity.ServiceProInfoActivity;
import com.evrinix.doctor.ui.mine.activity.SettingActivity;
import com.evrinix.doctor.ui.mine.activity.VersionInfoActivity;
import com.evrinix.doctor.ui.mine.adapter.ConsultRecordsAdapter;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.frame.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Source of the URLs that loaded pages and started intents are compared against.
     */
    private final ConfigNet net = ConfigNet.getInstance();
    /**
     * Replaced in setUp and again when a test restarts the server after stopping it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        ImHub.reset();
        server = TestServer.fresh();
        TestServer.signIn("1001");
    }

    private static View page(Activity screen, int index) {
        // Returns the root view of the fragment the pager's adapter gives for index, which is null
        // until that fragment has a view.
        ViewPager pager = screen.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static int rows(ListView list) {
        // Header and footer views are left out of the count, so an adapter count of 17 with one
        // header and one footer gives 15. A list with no adapter yet counts as 0, so polling can
        // start before the first answer.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int index) {
        // Builds a fresh row view from the adapter at the header-shifted position, so a row can be
        // read or clicked without being laid out on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, so ids inside headers and page views are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lays the list out scrolled to the row (at its end, the footer asks for the next page). */
    private static void scrollTo(ListView list, int position) {
        // setSelection takes effect only at layout, so the list is measured and laid out at
        // 480x800 right after it.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static void confirmDialog() {
        // Taps the right-hand button of the most recent dialog, which these tests use to accept
        // the prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbtn).performClick();
    }

    /** Whether every request the app sent has had its answer. */
    private static boolean answered() {
        // cancelAll is used only as a way to visit every request in the queue: the filter counts
        // each one and returns false, so nothing is cancelled. The count sits in an array because
        // the lambda cannot change a local.
        int[] open = {0};
        VolleyRequestController.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> {
            open[0]++;
            return false;
        });
        return open[0] == 0;
    }

    /** Runs what the screen posted for the next 300 ms (a tab fetches 200 ms after it shows) and waits for the answers. */
    private static void fetched() {
        // Advances the main looper's clock by 300 ms, running delayed posts such as a tab's 200 ms
        // fetch, then waits until no request is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Wait.until("answers", MineJobsTest::answered);
    }

    /** A patient's order sent to doctor 1001, who takes it. */
    private void taken(String patientId) {
        // addOrder returns the new order's id, and posting the accept URL with doctor 1001's token
        // as the app would assigns the order to that doctor.
        String id = server.addOrder(patientId, "M", "order " + patientId, "1001");
        TestServer.post(net.diagnosisAcceptUrl, "access_token=token-1001&inquery_id=" + id);
    }

    private JSONObject doctor(String id) {
        synchronized (server) {
            // Linear scan of the state's doctors by doctor_id; an unknown id fails the test with
            // that id as the message. Tests put fields on the returned entry to change what the
            // server later reports.
            for (Object d : server.getState().getJSONArray("doctors")) {
                if (id.equals(((JSONObject) d).getString("doctor_id"))) {
                    return (JSONObject) d;
                }
            }
        }
        throw new AssertionError(id);
    }

    private String serviceType(String doctorId) {
        synchronized (server) {
            // Read under the server's lock so a Wait poll sees the value the server answers with.
            return doctor(doctorId).getString("service_type");
        }
    }

    @After
    public void settle() {
        Wait.settle();
    }

    @Test
    public void myOrdersByTabPagedWithTheInProgressCountAndRowsOpeningDetailOrChat() {
        // Twelve orders taken on top of the seed's. The all tab shows a first page of 15 rows, and
        // the in-progress badge reads 14, counting these 12 with the seed's.
        for (int i = 0; i < 12; i++) {
            taken("2003");
        }
        ConsultRecordsActivity screen = Robolectric.buildActivity(ConsultRecordsActivity.class).setup().get();
        View allPage = page(screen, 0);
        final ListView all = allPage.findViewById(R.id.orderList);
        Wait.untilTimed("page 1", () -> rows(all) == 15);
        assertEquals("14", text(screen, R.id.doing_num));
        // Scrolling to the last position lets the footer ask for page 2, which adds one row for
        // 16.
        scrollTo(all, all.getCount() - 1);
        Wait.untilTimed("page 2", () -> rows(all) == 16);
        assertEquals("主诉: 腰痛。", text(row(all, 15), R.id.patient_desc));

        // Row 12 is seed order 3004 and opens ChatActivity with its room. Row 14 is 3006 and opens
        // DiagnosisDetailActivity with its service type V.
        row(all, 12).performClick();
        Intent chat = next(screen, ChatActivity.class);
        assertEquals("3004", chat.getStringExtra("zhendanid"));
        assertEquals("room_3004", chat.getStringExtra("roomid"));
        row(all, 14).performClick();
        Intent detail = next(screen, DiagnosisDetailActivity.class);
        assertEquals("3006", detail.getStringExtra("inquery_id"));
        assertEquals("V", detail.getStringExtra("serviceType"));

        // A new order from patient 2004 is taken before the pull-to-refresh, so the refreshed
        // first row must show that patient's name.
        taken("2004");
        scrollTo(all, 0);
        ((PtrFrameLayout) allPage.findViewById(R.id.ptr_for_sv)).autoRefresh();
        // the list's end may load page 2 again after the refresh: the refreshed first row is what counts
        Wait.untilTimed("refreshed", () -> rows(all) > 0 && "郑老伯".equals(text(row(all, 0), R.id.patient_name)));

        screen.findViewById(R.id.canceled_order).performClick();
        // The cancelled tab is pager page 3. Its fragment view is read only after the tab click
        // shows it.
        final ListView cancelled = page(screen, 3).findViewById(R.id.orderList);
        Wait.untilTimed("cancelled", () -> rows(cancelled) == 1);
        assertEquals("周大伟", text(row(cancelled, 0), R.id.patient_name));
    }

    @Test
    public void tabsShownTwiceBeforeTheirAnswerOrShownAgainListEachOrderOnce() {
        for (int i = 0; i < 12; i++) {
            taken("2003");
        }
        ConsultRecordsActivity screen = Robolectric.buildActivity(ConsultRecordsActivity.class).setup().get();
        // shown at once: the doing tab's resume and its showing both ask for page 1
        screen.findViewById(R.id.doing_order).performClick();
        fetched();
        // Counts are collected in the order doing (page 1), done (page 2), cancelled (page 3),
        // then all (page 0). Duplicated fetches would make the expected "14 1 1 15" larger.
        String counts = rows((ListView) page(screen, 1).findViewById(R.id.orderList)) + " ";
        // each shown twice before its first answer
        for (int tab : new int[] {R.id.canceled_order, R.id.done_order, R.id.canceled_order, R.id.done_order}) {
            screen.findViewById(tab).performClick();
        }
        fetched();
        counts += rows((ListView) page(screen, 2).findViewById(R.id.orderList)) + " " + rows((ListView) page(screen, 3).findViewById(R.id.orderList)) + " ";
        // shown again after its page 1
        screen.findViewById(R.id.all_order).performClick();
        fetched();
        assertEquals("14 1 1 15", counts + rows((ListView) page(screen, 0).findViewById(R.id.orderList)));
    }

    @Test
    public void anOnlineRevisitRowWithoutAFinishFlagOpensItsDetail() {
        // One order parsed from JSON with no finish_flag and service type P, handed straight to
        // the adapter. A bare Activity is enough to start the next screen from.
        MyDiagnosisListBean.InqueryList order = JSON.parseObject("{\"inquery\":{\"inquery_id\":\"3004\",\"serviceType\":\"P\"},\"patient\":{}}", MyDiagnosisListBean.InqueryList.class);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new ConsultRecordsAdapter(new ArrayList<>(Collections.singletonList(order)), screen, true).getView(0, null, null).performClick();
        assertEquals("3004", next(screen, DiagnosisDetailActivity.class).getStringExtra("inquery_id"));
    }

    @Test
    public void myPatientsTabsShowTheirCountsAndListsAndAddPatientOpensTheQrCards() {
        // The tab pages are not in click order: signed is page 0, inquired page 1 and concerned
        // page 2, each with its own count in sign_num, 1, 3 and 2.
        PatientListActivity screen = Robolectric.buildActivity(PatientListActivity.class).setup().get();
        final View signed = page(screen, 0);
        Wait.untilTimed("signed", () -> "1".equals(text(signed, R.id.sign_num)));
        assertEquals("孙小美", text(row(signed.findViewById(R.id.list), 0), R.id.patient_name));

        screen.findViewById(R.id.patient_concerned).performClick();
        final View concerned = page(screen, 2);
        Wait.untilTimed("concerned", () -> "2".equals(text(concerned, R.id.sign_num)));

        screen.findViewById(R.id.patient_inquired).performClick();
        final View inquired = page(screen, 1);
        Wait.untilTimed("inquired", () -> "3".equals(text(inquired, R.id.sign_num)));
        ListView list = inquired.findViewById(R.id.list);
        // The inquired list must hold all three patients in this order.
        assertEquals("孙小美周大伟郑老伯", text(row(list, 0), R.id.patient_name) + text(row(list, 1), R.id.patient_name) + text(row(list, 2), R.id.patient_name));

        screen.findViewById(R.id.headbar_right_btn).performClick();
        next(screen, DoctorQRCodeActivity.class);
    }

    /** The case of patient 2001, with 14 more orders than the seed's: its first page of 15 shown. */
    private PatientCaseActivity patientCase() {
        // The orders have no doctor. The patient's id goes in the extra named "inquiry_id".
        for (int i = 0; i < 14; i++) {
            server.addOrder("2001", "M", "order " + i, null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientCaseActivity.class).putExtra("inquiry_id", "2001");
        PatientCaseActivity screen = Robolectric.buildActivity(PatientCaseActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.list);
        Wait.untilTimed("page 1", () -> rows(list) == 15);
        return screen;
    }

    @Test
    public void patientCaseShowsThePatientAndTheirOrdersPageByPageOpeningDetailOrHistoryChat() {
        PatientCaseActivity screen = patientCase();
        final ListView list = screen.findViewById(R.id.list);
        assertEquals("孙小美 女 28岁", text(screen, R.id.patient_name) + " " + text(screen, R.id.patient_sex) + " " + text(screen, R.id.patient_age));
        // Row 14 is the last row of page 1, order 3001, which opens its detail.
        row(list, 14).performClick();
        assertEquals("3001", next(screen, DiagnosisDetailActivity.class).getStringExtra("inquery_id"));

        scrollTo(list, list.getCount() - 1);
        // Row 15 is the only row on page 2. It shows the doctor's name and department and opens
        // HistoryChatActivity for 3004.
        Wait.untilTimed("page 2", () -> rows(list) == 16);
        View p = row(list, 15);
        assertEquals("张明", text(p, R.id.guest_name));
        assertEquals("内科", text(p, R.id.guest_department));
        p.performClick();
        Intent chat = next(screen, HistoryChatActivity.class);
        assertEquals("3004", chat.getStringExtra("zhendanid"));
        // The default of true makes a missing extra fail as well as a true one.
        assertFalse(chat.getBooleanExtra("interfacetype", true));
    }

    @Test
    public void patientCaseRefreshedWhileItsNextPageLoadsStartsAgainFromPageOne() {
        PatientCaseActivity screen = patientCase();
        final ListView list = screen.findViewById(R.id.list);
        String first = text(row(list, 0), R.id.case_content);
        // page 2 asked for, then a refresh before its answer
        scrollTo(list, list.getCount() - 1);
        // Idling runs the posted page-2 request so it is in flight before the refresh begins.
        shadowOf(Looper.getMainLooper()).idle();
        scrollTo(list, 0);
        ((PtrFrameLayout) screen.findViewById(R.id.ptr_for_sv)).autoRefresh();
        // Page 2's answer is let in first, then fetched runs the refresh's delayed fetch. Row 0
        // must still match the first page's first row taken before.
        Wait.until("page 2's answer before the refresh asks", MineJobsTest::answered);
        fetched();
        assertEquals(first, text(row(list, 0), R.id.case_content));
    }

    @Test
    public void myProfileEnablesServicesOpensCertificationPagesAndReloadsOnTheirResult() throws Exception {
        // Clearing 1003's service_type before signing in makes the profile show no service
        // enabled, along with the first-visit guide.
        synchronized (server) {
            doctor("1003").put("service_type", "");
        }
        TestServer.signIn("1003");
        PersonalInfoActivity screen = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertEquals("王芳", text(screen, R.id.doctor_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.base_guide_rel).getVisibility());
        screen.findViewById(R.id.base_guide_image).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.base_guide_rel).getVisibility());
        Wait.untilTimed("personalInfo", () -> screen.findViewById(R.id.personal_desc).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.phone_view).performClick();
        // Tapping the phone service stores "M" on the server and disables the button. P is then
        // appended as "M|P".
        Wait.untilTimed("phone service", () -> "M".equals(serviceType("1003")) && !screen.findViewById(R.id.phone_view).isEnabled());
        screen.findViewById(R.id.p_view).performClick();
        Wait.untilTimed("P service", () -> !screen.findViewById(R.id.p_view).isEnabled());
        assertEquals("M|P", serviceType("1003"));
        assertEquals(screen.getString(R.string.pass_status), text(screen, R.id.p_status));

        screen.findViewById(R.id.video_view).performClick();
        // Each certification entry asks for confirmation before opening PerfectInfoActivity with
        // its own URL from ConfigNet.
        confirmDialog();
        assertEquals(net.videoInfoUrl, next(screen, PerfectInfoActivity.class).getStringExtra("url"));
        screen.findViewById(R.id.modify).performClick();
        confirmDialog();
        assertEquals(net.modifyInfoUrl, next(screen, PerfectInfoActivity.class).getStringExtra("url"));
        screen.findViewById(R.id.name_view).performClick();
        confirmDialog();
        Intent realName = next(screen, PerfectInfoActivity.class);
        assertEquals(net.nameInfoUrl, realName.getStringExtra("url"));
        // The real-name data is posted straight to the server, as the opened page would, before
        // RESULT_OK is delivered so the screen reloads and shows the name as certified.
        TestServer.post("h5/api/realName", "access_token=token-1003&real_name=" + URLEncoder.encode("王芳", "UTF-8") + "&id_no=11010119900101123X");
        shadowOf(screen).receiveResult(realName, Activity.RESULT_OK, null);
        Wait.untilTimed("reloaded", () -> screen.getString(R.string.pass_certify).equals(text(screen, R.id.name_status)));

        screen.findViewById(R.id.call_consult).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        // A second instance keeps the guide hidden, so the guide-dismissal tap outlasts the first
        // screen.
        PersonalInfoActivity again = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.base_guide_rel).getVisibility());
    }

    @Test
    public void thePServiceTappedBeforeTheProfileHasComeIsIgnored() {
        synchronized (server) {
            doctor("1003").put("service_type", "");
        }
        TestServer.signIn("1003");
        // the profile never comes
        server.stop();
        PersonalInfoActivity screen = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        screen.findViewById(R.id.p_view).performClick();
        assertTrue(screen.findViewById(R.id.p_view).isEnabled());
    }

    @Test
    public void incomeHeaderButtonFollowsReviewedAndTheMonthOpensItsPagedRecords() throws Exception {
        TestServer.signIn("1002");
        DoctorSalaryActivity screen = Robolectric.buildActivity(DoctorSalaryActivity.class).setup().get();
        // Idling runs the screen's posted loadUrl before the WebView's last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        final WebView web = screen.findViewById(R.id.webView);
        assertEquals(net.domainUrl + net.mySalary, shadowOf(web).getLastLoadedUrl());
        ViewGroup header = screen.findViewById(R.id.headbar_right_layout);
        // The account button is the header's last child. The first tap loads the account page, and
        // after bank_status is set to 3 the same tap shows the re-auth dialog.
        View account = header.getChildAt(header.getChildCount() - 1);
        account.performClick();
        Wait.untilTimed("account page", () -> (net.domainUrl + net.salaryAccount).equals(shadowOf(web).getLastLoadedUrl()));
        synchronized (server) {
            doctor("1002").put("bank_status", 3);
        }
        account.performClick();
        Wait.untilTimed("re-auth dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv) != null);
        assertEquals(screen.getString(R.string.account_reAuth_content), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message_tv));

        // the page's month row, as the page lists it from salaryMonths
        JSONArray months = JSON.parseObject(TestServer.post("h5/api/salaryMonths", "access_token=token-1002")).getJSONObject("data").getJSONArray("months");
        // The loop keeps the last month in the list whose count is above zero.
        String month = null;
        for (Object m : months) {
            if (((JSONObject) m).getIntValue("count") > 0) {
                month = ((JSONObject) m).getString("month");
            }
        }
        // Day 15 of that month in the default time zone gives a timestamp inside the month for the
        // 15 added incomes. Together with the seed's records for that month this is more than one
        // page of 15.
        long ms = new java.text.SimpleDateFormat("yyyyMMdd").parse(month + "15").getTime();
        synchronized (server) {
            for (int i = 0; i < 15; i++) {
                server.getState().getJSONArray("incomes").add(JSON.parseObject("{\"doctor_id\":\"1002\",\"amount\":\"1.00\",\"type\":\"推荐用户\",\"ms\":" + ms + "}"));
            }
        }
        Object bridge = shadowOf(web).getJavascriptInterface("EvriNixJSBridge");
        // The page's JavaScript call is made by reflection on the registered bridge object, with
        // action incomeHistory and the month as JSON.
        bridge.getClass().getMethod("enterNativeWithData", String.class, String.class).invoke(bridge, "incomeHistory", "{\"month\":\"" + month + "\"}");
        Intent intent = next(screen, IncomeRecordActivity.class);
        assertEquals(month, intent.getStringExtra("incomeTime"));
        IncomeRecordActivity records = Robolectric.buildActivity(IncomeRecordActivity.class, intent).setup().get();
        final ListView list = records.findViewById(R.id.record_listview);
        Wait.untilTimed("page 1", () -> rows(list) == 15);
        // The total covers the seed's amounts for the month plus the fifteen added 1.00 amounts.
        assertEquals("共计:   45.00  元", text(records, R.id.price_count_tv));
        scrollTo(list, list.getCount() - 1);
        Wait.untilTimed("page 2", () -> rows(list) == 16);
    }

    @Test
    public void settingsFeedbackVersionProtocolDebugDialogAndLogout() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.advice_type).performClick();
        FeedbackInfoActivity feedback = Robolectric.buildActivity(FeedbackInfoActivity.class, next(screen, FeedbackInfoActivity.class)).setup().get();
        // Submitting with an empty box only shows a toast.
        feedback.findViewById(R.id.bt_submit).performClick();
        assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edit_main)).setText("很好用\uD83D\uDE00！");
        feedback.findViewById(R.id.bt_submit).performClick();
        Wait.untilTimed("feedback", () -> "提交成功,感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            JSONArray stored = server.getState().getJSONArray("feedbacks");
            assertEquals(1, stored.size());
            // The surrogate pair and the trailing full-width mark are gone from what the server
            // stored.
            assertEquals("很好用", stored.getJSONObject(0).getString("content"));
        }

        screen.findViewById(R.id.version_type).performClick();
        assertEquals(" v 2.4.0", text(Robolectric.buildActivity(VersionInfoActivity.class, next(screen, VersionInfoActivity.class)).setup().get(), R.id.version_number));
        screen.findViewById(R.id.service_type).performClick();
        ServiceProInfoActivity protocol = Robolectric.buildActivity(ServiceProInfoActivity.class, next(screen, ServiceProInfoActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(net.domainUrl + net.serProtocol, shadowOf((WebView) protocol.findViewById(R.id.webView)).getLastLoadedUrl());

        View title = screen.findViewById(R.id.headbar_title);
        // Six title taps show no dialog. The seventh opens the one whose message starts with
        // "VerCode:".
        for (int i = 0; i < 6; i++) {
            title.performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        title.performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message_tv).startsWith("VerCode:"));

        screen.findViewById(R.id.conform_button).performClick();
        // Confirming logout starts LoginActivity, clears the in-memory home data and the stored
        // doctor JSON, and ends with the server dropping 1001's token.
        confirmDialog();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(GlobalParameters.getInstance().getmHomeDataBean());
        assertEquals("", SharedPreferencesUtils.getDoctorinfoJson(DoctorApplication.getApp()));
        Wait.untilTimed("logged off", () -> server.getToken("1001") == null);
    }

    @Test
    public void theInProgressBadgeShows99PlusAboveNinetyNineAndHidesAtNone() {
        synchronized (server) {
            JSONArray orders = server.getState().getJSONArray("orders");
            // Ninety-eight orders are set to 1001 with finish_flag D. Together with the seed's,
            // the count passes 99, so the badge shows "99+".
            for (int i = 0; i < 98; i++) {
                server.addOrder("2002", "M", "order", null);
                orders.getJSONObject(orders.size() - 1).fluentPut("doctor_id", "1001").put("finish_flag", "D");
            }
        }
        ConsultRecordsActivity screen = Robolectric.buildActivity(ConsultRecordsActivity.class).setup().get();
        View allPage = page(screen, 0);
        final ListView all = allPage.findViewById(R.id.orderList);
        Wait.untilTimed("page 1", () -> rows(all) == 15);
        assertEquals("99+", text(screen, R.id.doing_num));
        synchronized (server) {
            // With every D order moved to Y and the list refreshed, nothing is in progress and the
            // badge view is hidden.
            for (Object o : server.getState().getJSONArray("orders")) {
                if ("D".equals(((JSONObject) o).getString("finish_flag"))) {
                    ((JSONObject) o).put("finish_flag", "Y");
                }
            }
        }
        ((PtrFrameLayout) allPage.findViewById(R.id.ptr_for_sv)).autoRefresh();
        Wait.untilTimed("hidden", () -> screen.findViewById(R.id.count_view).getVisibility() == View.GONE);
    }

    @Test
    public void listsWithoutAnAnswerOfferRetryAndARefusedPatientCaseShowsEmpty() {
        // Stopping the server first makes the all tab's first load fail and show its retry view.
        server.stop();
        ConsultRecordsActivity screen = Robolectric.buildActivity(ConsultRecordsActivity.class).setup().get();
        View allPage = page(screen, 0);
        final View retry = allPage.findViewById(R.id.loading_retry);
        Wait.untilTimed("error view", retry::isShown);
        // The retry click goes to a new server, which lists the seed's four orders, and the retry
        // view hides.
        server = TestServer.fresh();
        retry.performClick();
        final ListView all = allPage.findViewById(R.id.orderList);
        Wait.untilTimed("rows", () -> rows(all) == 4 && !retry.isShown());

        // Patient 2999 gets no case from the server, so the screen shows its empty view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientCaseActivity.class).putExtra("inquiry_id", "2999");
        PatientCaseActivity patientCase = Robolectric.buildActivity(PatientCaseActivity.class, intent).setup().get();
        Wait.untilTimed("empty", () -> patientCase.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }
}
