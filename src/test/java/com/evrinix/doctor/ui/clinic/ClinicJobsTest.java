/*
 * Drives the clinic screens of the doctor app end to end under Robolectric, against a stub HTTP
 * server whose JSON state the tests read and edit directly. Each test starts from a fresh server
 * and signs a doctor in through TestServer. It then builds a screen, polls with Wait.untilTimed
 * until the asynchronous replies have reached the views, and follows any screen it starts by
 * building that activity from the intent it sent. Helpers read list rows and dialogs, decode QR
 * bitmaps with ZXing and change server tables under the server's monitor. Holding that monitor
 * also holds the server's replies, which the paging tests use to keep a page in flight while a
 * refresh or new search begins.
 */
package com.evrinix.doctor.ui.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.publicdialog.ProgressViewDialog;
import com.evrinix.doctor.testsupport.TestServer;
import com.evrinix.doctor.testsupport.Wait;
import com.evrinix.doctor.ui.mine.activity.DoctorQRCodeActivity;
import com.evrinix.doctor.ui.mine.activity.PatientCaseActivity;
import com.evrinix.doctor.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Tests are grouped as jobs a doctor does, rules and error paths, paging and buttons. Each relies
 * on the doctors, clinics, memberships and patients that TestServer.fresh seeds, such as owner
 * 1001 of clinic 501 and member 1002.
 */
@RunWith(RobolectricTestRunner.class)
public class ClinicJobsTest {

    /**
     * Assigned anew before every test. Helpers that read or change its state synchronize on it, so
     * they don't interleave with the server handling a request.
     */
    private StubServer server;
    /**
     * Set only by byHand to the listener it takes from a list, and called only through
     * scrolledToEnd. It is null until byHand runs, so scrolledToEnd must come after it, and it
     * always refers to the last list passed to byHand.
     */
    private AbsListView.OnScrollListener scrolls;

    @Before
    public void setUp() {
        server = TestServer.fresh();
    }

    // ------------------------------------------------------------ helpers

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the activity's queue, so a second call
        // checks the screen started after that one. The target is built from this very intent so
        // that its extras reach the new screen, and setup() runs it through create, start and
        // resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The view is built anew from the list's own adapter with no view to reuse, so it reflects the
     * adapter's data at the time of the call. Tests call row again inside their waits to see
     * updates. Positions count header views: with one header, the first data row is at 1.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void tapRow(ListView list, int position) {
        // The row's position also serves as its id, as an adapter with stable positions would
        // report it.
        list.performItemClick(row(list, position), position, position);
    }

    /**
     * The view with the id must exist and be a TextView, otherwise the cast or getText throws and
     * the test fails there.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Rows of a list without its header and footer rows. */
    private static int rows(ListView list) {
        // The header and footer are subtracted so that the result counts data rows only. For
        // example, 15 data rows with one header and one footer give getCount() 17, and 17 - 1 - 1
        // = 15. A list with no adapter yet counts 0, so waits can poll before the first reply
        // arrives.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String toast() {
        // The app's own toasts carry a custom view with a toast_content text. A plain toast has no
        // custom view, so its text is read from the shadow instead. getLatestToast is null if no
        // toast has been shown yet.
        View view = ShadowToast.getLatestToast().getView();
        return view != null ? text(view, R.id.toast_content) : ShadowToast.getTextOfLatestToast();
    }

    private static void pressInDialog(int buttonId, String label) {
        // The label is checked before the click so that a dialog whose buttons have swapped roles
        // fails here rather than doing the other action.
        TextView button = ShadowDialog.getLatestDialog().findViewById(buttonId);
        assertEquals(label, button.getText().toString());
        button.performClick();
    }

    private static String decodeQr(Drawable drawable) throws Exception {
        // The drawable must be a BitmapDrawable. getPixels copies ARGB values row by row with a
        // stride equal to the width, HybridBinarizer turns them into black and white, and
        // QRCodeReader throws if it finds no code.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** My clinic (the side menu's 我的云诊所) of a signed-in doctor, once it shows the screen with the id. */
    private static ActivityController<MyClinicActivity> myClinic(String doctorId, int screenId) {
        // Signing in happens before the build so the screen's first request already carries the
        // session. Which of its screens ends up visible (empty, created, joined one or joined
        // list) depends on the signed-in doctor's data, so waiting for screenId also checks that
        // the right one was chosen.
        TestServer.signIn(doctorId);
        ActivityController<MyClinicActivity> controller = Robolectric.buildActivity(MyClinicActivity.class).setup();
        Wait.untilTimed("my clinic", () -> shown(controller.get(), screenId));
        return controller;
    }

    /** The action button of a clinic's detail screen. */
    private static TextView detail(String clinicId) {
        // Only the action button is returned. Its label arrives with the detail reply, so callers
        // poll it instead of reading it at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClinicDetailActivity.class).putExtra("clinic_id", clinicId);
        return Robolectric.buildActivity(ClinicDetailActivity.class, intent).setup().get().findViewById(R.id.btn);
    }

    private static ClinicMemberListActivity members(String clinicId, String isOneself) {
        // isOneself may be null, in which case the extra is present with a null value. The wait
        // needs at least one row, because the screen's buttons and long clicks act on loaded data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClinicMemberListActivity.class)
                .putExtra("clinic_id", clinicId).putExtra("is_oneself", isOneself);
        ClinicMemberListActivity screen = Robolectric.buildActivity(ClinicMemberListActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.my_listview);
        Wait.untilTimed("members", () -> rows(list) > 0);
        return screen;
    }

    private static View latestPopup() {
        // Fails unless the latest popup is still showing, so a filter pick made on a closed popup
        // would not pass unnoticed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** An NV21 preview frame whose luminance shows the QR code of text in its top left corner. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // QRCodeWriter gives a square matrix height modules wide, placed at the left of the frame.
        // NV21 holds width*height luminance bytes followed by width*height/2 interleaved chroma
        // bytes. For 640x480 that is 307200 + 153600 = 460800 bytes. Filling everything with 128
        // leaves the chroma neutral, and the loop then overwrites only the luminance plane.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A dark module becomes luminance 0 and everything else 255. Columns right of the
                // code, at x at or above the code's width, stay white, and the bound check also
                // keeps code.get within the matrix. (byte) 255 is -1 in Java, but its bit pattern
                // is 0xFF, as NV21 expects.
                frame[y * width + x] = (byte) (x < code.getWidth() && code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /** The membership row of a doctor in a clinic in the server's state, or null. */
    private JSONObject member(String clinicId, String doctorId) {
        // The row returned is the live object in the server's state, not a copy, so a caller that
        // puts into it changes what the server answers next. Only the first matching clinic and
        // member are looked at.
        synchronized (server) {
            for (Object c : server.getState().getJSONArray("clinics")) {
                if (clinicId.equals(((JSONObject) c).getString("clinic_id"))) {
                    for (Object m : ((JSONObject) c).getJSONArray("members")) {
                        if (doctorId.equals(((JSONObject) m).getString("doctor_id"))) {
                            return (JSONObject) m;
                        }
                    }
                }
            }
            return null;
        }
    }

    private String qrUrl(String clinicId) {
        // The address every clinic QR code in these tests is expected to hold, built on the stub
        // server's base URL.
        return server.getBaseUrl() + "h5/clinicCard.html?clinic_id=" + clinicId;
    }

    /** Rows added to a table of the server's state. */
    private void add(String table, int count, IntFunction<JSONObject> row) {
        // row receives the index 0 to count-1. A table name missing from the state makes
        // getJSONArray return null and the add throw.
        synchronized (server) {
            for (int i = 0; i < count; i++) {
                server.getState().getJSONArray(table).add(row.apply(i));
            }
        }
    }

    /** count more patients with orders in clinic 501, named 患者0, 患者1... */
    private void clinicPatients(int count) {
        // Ids are concatenated, not added: i = 0 gives patient 30 and i = 13 gives 313. Each
        // patient gets an order in clinic 501, which is how the patient belongs to that clinic.
        // With the two seeded patients, clinicPatients(14) makes 16 rows, which is one full page
        // of 15 and one more.
        add("patients", count, i -> JSONObject.parseObject("{patient_id:'3" + i + "',name:'患者" + i + "',sex:'M',age:'30',age_type:'岁',face:''}"));
        add("orders", count, i -> JSONObject.parseObject("{clinic_id:'501',patient_id:'3" + i + "'}"));
    }

    /** count more certified doctors, named 医生0, 医生1... */
    private void doctors(int count) {
        // check_status 2 is the same value the certified-doctor test sets with setCheckStatus. Ids
        // run 40, 41 and so on, again by concatenation.
        add("doctors", count, i -> JSONObject.parseObject("{doctor_id:'4" + i + "',name:'医生" + i + "',check_status:'2',face:''}"));
    }

    /** While on, a row the server can't read stands in the table, so that its lists fail (HTTP 500) as a network error would. */
    private void failing(String table, boolean on) {
        // Only one marker is added per call with on, and remove(Object) takes out only the first
        // equal element, so on and off calls must pair up one to one.
        synchronized (server) {
            JSONArray rows = server.getState().getJSONArray(table);
            if (on) {
                rows.add("unreadable");
            } else {
                rows.remove("unreadable");
            }
        }
    }

    /** The list, its scroll callbacks left to the test (scrolledToEnd) rather than to its layout passes. */
    private ListView byHand(Activity screen, int id) {
        // mOnScrollListener is AbsListView's private field holding the listener the screen
        // installed, so byHand must run after the screen set it. The join screen test calls it
        // after create and before resume for this reason. Clearing the listener stops layout
        // passes from firing end-of-list loads of their own, so page requests happen only where
        // the test calls scrolledToEnd.
        ListView list = screen.findViewById(id);
        scrolls = ReflectionHelpers.getField(list, "mOnScrollListener");
        list.setOnScrollListener(null);
        return list;
    }

    /** The list's scroll listener told that its last row is in view, as each scroll step at the end tells it. */
    private void scrolledToEnd(ListView list) {
        // With first visible 0 and visible count equal to total count, first + visible == total,
        // which is the usual end-of-list test. For 15 rows plus header and footer this calls
        // onScroll(list, 0, 17, 17).
        scrolls.onScroll(list, 0, list.getCount(), list.getCount());
    }

    /** Page 2 fails as a network error would (its toast shows), then the next scroll at the end asks for it again. */
    private void failedPageAskedAgain(ListView list, String table) {
        // The failing row must be in place before the scroll sends the page request. The toast
        // count is taken first so that the wait ends on a toast from this failure, not an older
        // one. The 16 rows awaited at the end assume callers seeded 16 rows in all.
        failing(table, true);
        int toasts = ShadowToast.shownToastCount();
        scrolledToEnd(list);
        Wait.untilTimed("failed page", () -> ShadowToast.shownToastCount() > toasts);
        failing(table, false);
        scrolledToEnd(list);
        Wait.untilTimed("second page", () -> rows(list) == 16);
    }

    /** A refresh, then one while page 2 is held at the server until the refresh has begun: page 1 stands alone. */
    private void refreshDropsAPageOnItsWay(ListView list, Runnable refresh) {
        // The first refresh brings the list back from 16 rows to page 1's 15. Inside the
        // synchronized block the page 2 request is sent but can't be answered, and the refresh is
        // started behind it. Once the block ends, both replies come back with page 2 arriving
        // stale.
        refresh.run();
        Wait.untilTimed("refreshed", () -> rows(list) == 15);
        synchronized (server) {
            scrolledToEnd(list);
            refresh.run();
        }
        // The wait uses >= so that it also ends if the stale page does land. The assertion then
        // reports 16 rows instead of the wait timing out.
        Wait.untilTimed("refreshed while a page loads", () -> rows(list) >= 15);
        assertEquals(15, rows(list));
    }

    private static boolean progressShown() {
        // The static mDialog of ProgressViewDialog is taken as the overlay: non-null counts as
        // shown. A test that sees it non-null at its end has left an overlay behind.
        return ReflectionHelpers.getStaticField(ProgressViewDialog.class, "mDialog") != null;
    }

    // ------------------------------------------------------------ jobs

    @After
    public void settle() {
        // Waits for outstanding work before the next test builds a fresh server.
        Wait.settle();
    }

    @Test
    public void ownerSeesCreatedClinicWithChecksQrAndServiceLine() throws Exception {
        MyClinicActivity mine = myClinic("1001", R.id.my_apply_clinic).get();
        View created = mine.findViewById(R.id.my_apply_clinic);
        assertEquals("张明的云诊所", text(created, R.id.clinic_name));
        assertTrue(shown(mine, R.id.clinic_pass_status));
        assertEquals(mine.getString(R.string.pass_status), text(created, R.id.clinic_video_status));
        assertEquals(mine.getString(R.string.pass_status), text(created, R.id.clinic_phone_status));
        // This QR code is the view's background, not an ImageView drawable, which is why
        // getBackground is decoded here.
        assertEquals(qrUrl("501"), decodeQr(created.findViewById(R.id.clinic_qr_code).getBackground()));

        created.findViewById(R.id.server_phone).performClick();
        pressInDialog(R.id.server_phone_call, "呼叫");
        // Pressing the dialog's call button only opens the dialer with the number filled in
        // (ACTION_DIAL), and does not place a call.
        Intent dial = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void ownerRemovesAcceptsAndInvitesMembers() {
        MyClinicActivity mine = myClinic("1001", R.id.my_apply_clinic).get();
        mine.findViewById(R.id.clinic_member_rl).performClick();
        ClinicMemberListActivity members = open(mine, ClinicMemberListActivity.class);
        ListView list = members.findViewById(R.id.my_listview);
        // Seeded clinic 501 has the owner and 李华 (1002). Row 1 is 李华, and the long click below
        // removes 1002.
        Wait.untilTimed("members", () -> rows(list) == 2);
        assertEquals("李华", text(row(list, 1), R.id.clinic_name_tv));

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        pressInDialog(R.id.dialog_rightbtn, "确认");
        // Both the server's membership row and the visible list must change, so a screen that only
        // edits its local list would not pass.
        Wait.untilTimed("removed", () -> member("501", "1002") == null && rows(list) == 1);

        members.findViewById(R.id.btn_addDoctor).performClick();
        // The add screen may start only after a reply, so the test polls for the intent without
        // consuming it, then open takes it.
        Wait.untilTimed("add screen", () -> shadowOf(members).peekNextStartedActivity() != null);
        AddMemberActivity add = open(members, AddMemberActivity.class);
        ListView candidates = add.findViewById(R.id.orderList);
        Wait.untilTimed("candidates", () -> rows(candidates) > 0);
        assertEquals(2, rows(candidates)); // 1006 runs a clinic of his own
        assertEquals("王芳", text(row(candidates, 0), R.id.doctor_name));
        // Accepting 1003's pending request should set that membership's join_status to 1. member()
        // must find the seeded 501 row for 1003, or the wait throws.
        row(candidates, 0).findViewById(R.id.btn).performClick();
        Wait.untilTimed("accepted", () -> "1".equals(member("501", "1003").getString("join_status")));
        Wait.untilTimed("accepted row", () -> "已加入".equals(text(row(candidates, 0), R.id.btn)));

        add.findViewById(R.id.search_view).performClick();
        SearchDoctorActivity search = open(add, SearchDoctorActivity.class);
        ((EditText) search.findViewById(R.id.edit_content)).setText("李");
        search.findViewById(R.id.headbar_right_lin).performClick();
        ListView found = search.findViewById(R.id.orderList);
        Wait.untilTimed("found", () -> rows(found) == 1);
        tapRow(found, 0);
        DoctorInfoActivity doctor = open(search, DoctorInfoActivity.class);
        TextView invite = doctor.findViewById(R.id.doctor_status);
        // The invite label appears once the profile reply for 李华 is in, since 1002 was just
        // removed from 501.
        Wait.untilTimed("profile", () -> doctor.getString(R.string.invite_add).equals(invite.getText().toString()));
        invite.performClick();
        Wait.untilTimed("invited", () -> member("501", "1002") != null);
        // An owner's invitation is stored with add_type 1 and join_status 0. A doctor's own
        // application (see the join test) has add_type 0.
        assertEquals("1", member("501", "1002").getString("add_type"));
        assertEquals("0", member("501", "1002").getString("join_status"));
    }

    @Test
    public void certifiedDoctorAppliesForAClinicFromTheEmptyScreen() {
        // check_status 2 makes 1004 certified. Without it the empty screen refuses to apply, as
        // the uncertified test shows.
        server.setCheckStatus("1004", "2");
        ActivityController<MyClinicActivity> controller = myClinic("1004", R.id.myclinc_empty);
        MyClinicActivity mine = controller.get();
        mine.findViewById(R.id.myclinc_apply).performClick();
        ApplyForClinicActivity apply = open(mine, ApplyForClinicActivity.class);
        EditText description = apply.findViewById(R.id.edit_clinic_info);
        Wait.untilTimed("good_at prefilled", () -> "颈椎病、腰椎间盘突出".equals(description.getText().toString()));
        assertEquals("赵磊的云诊所", text(apply.getWindow().getDecorView(), R.id.clinic_name));

        apply.findViewById(R.id.clinic_name_ll).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.change_name)).setText("赵磊骨科诊所");
        rename.findViewById(R.id.btn_enter).performClick();
        assertEquals("赵磊骨科诊所", text(apply.getWindow().getDecorView(), R.id.clinic_name));

        // 501 characters, one over what the counter allows: info_num shows the remaining count,
        // and 500 - 501 = -1 matches the value asserted below.
        description.setText(new String(new char[501]).replace('\0', '字'));
        apply.findViewById(R.id.commit_btn).performClick();
        assertEquals("诊所简介太长啦~", toast());
        assertEquals("-1", text(apply.getWindow().getDecorView(), R.id.info_num));
        description.setText("颈腰椎病线上复诊");
        apply.findViewById(R.id.commit_btn).performClick();
        Wait.untilTimed("applied", apply::isFinishing);

        // Pausing and resuming makes the screen fetch again. The new clinic is not yet reviewed,
        // so the no-pass status shows instead of the pass status.
        controller.pause().resume();
        Wait.untilTimed("created clinic", () -> shown(mine, R.id.my_apply_clinic));
        assertEquals("赵磊骨科诊所", text(mine.findViewById(R.id.my_apply_clinic), R.id.clinic_name));
        assertTrue(shown(mine, R.id.clinic_nopass_status));
        assertFalse(shown(mine, R.id.clinic_pass_status));
    }

    @Test
    public void memberQuitsOneOfHisClinicsThenAcceptsTheOtherOnMyClinic() {
        // 1002 belongs to clinics 501 and 502, so the list screen shows two rows. After quitting
        // 501 only the invitation from 502 is left, which switches the screen to its single-clinic
        // layout.
        MyClinicActivity mine = myClinic("1002", R.id.my_add_clinic_list).get();
        ListView clinics = mine.findViewById(R.id.clinic_listview);
        assertEquals(2, rows(clinics));
        assertEquals("张明的云诊所", text(row(clinics, 0), R.id.clinic_name_tv));
        assertEquals("刘洋的云诊所", text(row(clinics, 1), R.id.clinic_name_tv));

        tapRow(clinics, 0);
        ClinicDetailActivity detail = open(mine, ClinicDetailActivity.class);
        TextView quit = detail.findViewById(R.id.btn);
        Wait.untilTimed("joined detail", () -> detail.getString(R.string.leave_clinic).equals(quit.getText().toString()));
        quit.performClick();
        pressInDialog(R.id.dialog_leftbtn, "退出");
        // Both the detail screen finishing and the membership row disappearing are required.
        Wait.untilTimed("quit", () -> detail.isFinishing() && member("501", "1002") == null);

        ((PtrFrameLayout) mine.findViewById(R.id.ptr_for_sv)).autoRefresh(); // pull to refresh
        TextView button = mine.findViewById(R.id.my_add_clinic).findViewById(R.id.btn);
        // The joined screen may show before its button label arrives, so both are checked in one
        // condition.
        Wait.untilTimed("joined screen with the invitation", () -> shown(mine, R.id.my_add_clinic) && "接受邀请".equals(button.getText().toString()));
        assertEquals("刘洋的云诊所", text(mine.findViewById(R.id.my_add_clinic), R.id.clinic_name));
        button.performClick();
        Wait.untilTimed("accepted", () -> "退出诊所".equals(button.getText().toString()));
        assertEquals("1", member("502", "1002").getString("join_status"));
    }

    @Test
    public void clinicListLoadsTheNextPageAtItsEnd() throws Exception {
        server.setCheckStatus("1004", "2");
        // Sets up a third clinic for 1002 by posting as the app would: 1004 applies for a clinic,
        // which is then marked reviewed (status 1) as 503, and 1002 is added to it. A page size of
        // 2 means the three clinics need two pages.
        TestServer.post("doctor/v1/applyClinic", "access_token=" + server.getToken("1004") + "&clinic_name="
                + URLEncoder.encode("赵磊的云诊所", "UTF-8") + "&description=");
        server.setClinicStatus("503", "1");
        TestServer.post("doctor/v1/addClicMemberUrl", "access_token=" + server.getToken("1002") + "&clinic_id=503&add_doctor_id=1002&add_type=2");
        synchronized (server) {
            server.getState().getJSONObject("settings").put("clinic_page_size", 2);
        }
        MyClinicActivity mine = myClinic("1002", R.id.my_add_clinic_list).get();
        ListView clinics = mine.findViewById(R.id.clinic_listview);
        // Three rows can only come from the second page, which the list must request by itself
        // when its end comes into view.
        Wait.untilTimed("both pages", () -> rows(clinics) == 3);
        assertEquals("赵磊的云诊所", text(row(clinics, 2), R.id.clinic_name_tv));
    }

    @Test
    public void joinScreenFiltersTheClinicsAndJoinsFromARow() {
        // 1003 has a pending application to 501, so its button is disabled with the applied label,
        // and the header's right view leads to the join screen.
        MyClinicActivity mine = myClinic("1003", R.id.my_add_clinic).get();
        TextView applied = mine.findViewById(R.id.my_add_clinic).findViewById(R.id.btn);
        assertEquals("已申请", applied.getText().toString());
        assertFalse(applied.isEnabled());
        assertTrue(mine.getHeaderRightView().isShown());
        mine.getHeaderRightView().performClick();
        JoinClinicActivity join = open(mine, JoinClinicActivity.class);
        ListView list = join.findViewById(R.id.clinic_listview);
        Wait.untilTimed("clinics", () -> rows(list) == 2);
        assertEquals("已申请", text(row(list, 0), R.id.add_tv));
        assertEquals("加入", text(row(list, 1), R.id.add_tv));

        join.findViewById(R.id.province_city_lin).performClick();
        View cities = latestPopup();
        ListView provinces = cities.findViewById(R.id.province_listview);
        provinces.performItemClick(null, 5, 5); // 河北省
        ((ListView) cities.findViewById(R.id.city_listview)).performItemClick(null, 0, 0); // 石家庄市
        // Picking a province and then a city reloads the list with only clinics of that city.
        Wait.untilTimed("clinics of the city", () -> rows(list) == 1);
        assertEquals("刘洋的云诊所", text(row(list, 0), R.id.clinic_name_tv));
        row(list, 0).findViewById(R.id.add_tv).performClick();
        Wait.untilTimed("applied", () -> "已申请".equals(text(row(list, 0), R.id.add_tv)));
        // The application made from a row is stored with add_type 0, the same as from the detail
        // screen.
        assertEquals("0", member("502", "1003").getString("add_type"));

        // The office popup lists the departments the screen has loaded into its departmentList
        // field. Opening it earlier would find no item at position 1.
        Wait.untilTimed("departments", () -> ((List<?>) ReflectionHelpers.getField(join, "departmentList")).size() > 0);
        join.findViewById(R.id.office_lin).performClick();
        ((ListView) latestPopup().findViewById(R.id.listview)).performItemClick(null, 1, 1); // 内科
        // With both filters set, no clinic matches, and the screen shows its empty view instead of
        // the list.
        Wait.untilTimed("no 内科 clinic in 石家庄", () -> shown(join, R.id.empty_lin));

        join.findViewById(R.id.headbar_search_lin).performClick();
        open(join, SearchClinicActivity.class);
    }

    @Test
    public void keywordSearchAcceptsAnInvitationFromARow() {
        TestServer.signIn("1002");
        SearchClinicActivity search = Robolectric.buildActivity(SearchClinicActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("刘洋");
        search.findViewById(R.id.headbar_right_lin).performClick();
        ListView list = search.findViewById(R.id.clinic_listview);
        Wait.untilTimed("found", () -> rows(list) == 1);
        assertEquals("接受邀请", text(row(list, 0), R.id.add_tv));
        row(list, 0).findViewById(R.id.add_tv).performClick();
        Wait.untilTimed("joined", () -> "已加入".equals(text(row(list, 0), R.id.add_tv)));
        assertEquals("1", member("502", "1002").getString("join_status"));
        tapRow(list, 0);
        assertEquals("502", shadowOf(search).getNextStartedActivity().getStringExtra("clinic_id"));
    }

    @Test
    public void clinicDetailOffersTheActionOfItsLabel() {
        TestServer.signIn("1003");
        TextView apply = detail("502");
        Wait.untilTimed("apply", () -> "申请加入".equals(apply.getText().toString()));
        apply.performClick();
        Wait.untilTimed("applied", () -> "已申请".equals(apply.getText().toString()) && !apply.isEnabled());
        assertEquals("0", member("502", "1003").getString("join_status"));
        TextView applied = detail("501");
        Wait.untilTimed("applied before", () -> "已申请".equals(applied.getText().toString()) && !applied.isEnabled());

        TestServer.signIn("1002");
        TextView accept = detail("502");
        Wait.untilTimed("accept", () -> "同意加入".equals(accept.getText().toString()));
        accept.performClick();
        Wait.untilTimed("accepted", () -> "退出诊所".equals(accept.getText().toString()));
        assertEquals("1", member("502", "1002").getString("join_status"));
    }

    @Test
    public void clinicPatientsAreSearchedByNameAndOpenTheirCases() {
        MyClinicActivity mine = myClinic("1001", R.id.my_apply_clinic).get();
        mine.findViewById(R.id.clinic_patient_rl).performClick();
        ClinicPatientListActivity patients = open(mine, ClinicPatientListActivity.class);
        ListView list = patients.findViewById(R.id.my_listview);
        // Clinic 501's two seeded patients, 周大伟 and 吴宝宝. The age text joins age and age_type, for
        // example 3 and 岁.
        Wait.untilTimed("patients", () -> rows(list) == 2);
        assertEquals("周大伟", text(row(list, 0), R.id.patient_name_tv));
        assertEquals("3岁", text(row(list, 1), R.id.patient_age_tv));

        patients.findViewById(R.id.search_patient_lin).performClick();
        SearchClinicPatientActivity search = open(patients, SearchClinicPatientActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("吴");
        search.findViewById(R.id.headbar_right_lin).performClick();
        ListView found = search.findViewById(R.id.clinic_listview);
        Wait.untilTimed("found", () -> rows(found) == 1);
        tapRow(found, 0);
        // The tapped search result opens that patient's cases. The name shows at once, while the
        // case list arrives later.
        PatientCaseActivity cases = open(search, PatientCaseActivity.class);
        assertEquals("吴宝宝", text(cases.getWindow().getDecorView(), R.id.patient_name));
        ListView caseList = cases.findViewById(R.id.list);
        Wait.untilTimed("cases", () -> rows(caseList) == 2);
    }

    @Test
    public void qrCardsShowTheDoctorsCardAndHisClinicsCards() throws Exception {
        TestServer.signIn("1002");
        DoctorQRCodeActivity cards = Robolectric.buildActivity(DoctorQRCodeActivity.class).setup().get();
        assertEquals("李华", text(cards.getWindow().getDecorView(), R.id.doctor_name));
        assertEquals(server.getBaseUrl() + "h5/doctorCard.html?doctor_id=1002",
                decodeQr(((ImageView) cards.findViewById(R.id.qr_code)).getDrawable()));

        cards.findViewById(R.id.clinic_qr).performClick();
        ListView list = cards.findViewById(R.id.listview);
        Wait.untilTimed("clinic cards", () -> rows(list) == 1);
        View card = row(list, 1);
        assertEquals("张明的云诊所", text(card, R.id.clinic_name));
        assertEquals(qrUrl("501"), decodeQr(((ImageView) card.findViewById(R.id.qr_code)).getDrawable()));
    }

    @Test
    public void scanningAClinicsQrCodeOpensItsDetail() throws Exception {
        TestServer.signIn("1003");
        // A back camera is registered and CAMERA granted so that CaptureActivity can open a camera
        // under Robolectric. surfaceCreated is called directly with the preview's holder so the
        // activity opens it.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.capture_preview)).getHolder());
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // The frames are built at the camera's preview size so the activity reads them with the
        // dimensions it expects.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // Clinic 999 isn't on the server, so the scan must end in the not-found toast without
        // starting a screen.
        shadowOf(camera).invokePreviewCallback(frame(qrUrl("999"), size.width, size.height));
        Wait.untilTimed("not found", () -> "没有找到二维码对应的诊所".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(capture).getNextStartedActivity());

        shadowOf(camera).invokePreviewCallback(frame(qrUrl("502"), size.width, size.height));
        Wait.untilTimed("detail", () -> shadowOf(capture).peekNextStartedActivity() != null);
        assertEquals("502", open(capture, ClinicDetailActivity.class).getIntent().getStringExtra("clinic_id"));
        // A found clinic opens its detail and closes the scanner.
        assertTrue(capture.isFinishing());
    }

    // ------------------------------------------------------------ rules and error paths

    @Test
    public void uncertifiedDoctorIsKeptFromApplyingAndJoining() {
        // 1004 keeps the seeded check status here. The apply button only toasts the certification
        // message, and the join button starts nothing.
        MyClinicActivity mine = myClinic("1004", R.id.myclinc_empty).get();
        mine.findViewById(R.id.myclinc_apply).performClick();
        assertEquals(mine.getString(R.string.doctor_status_msg), toast());
        mine.findViewById(R.id.myclinc_add).performClick();
        assertNull(shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void onlyTheOwnerOfAReviewedClinicManagesItsMembers() {
        // Status 0 marks clinic 501 as not yet reviewed, so even its owner is refused adding
        // members.
        server.setClinicStatus("501", "0");
        TestServer.signIn("1001");
        ClinicMemberListActivity owner = members("501", null);
        owner.findViewById(R.id.btn_addDoctor).performClick();
        Wait.untilTimed("refused", () -> "诊所通过审核后才能添加成员".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(owner).getNextStartedActivity());

        TestServer.signIn("1002");
        // is_oneself 1 opens the list as a member: the add button is hidden, and the long-click
        // listener returns false, so no removal dialog is handled.
        ClinicMemberListActivity member = members("501", "1");
        ListView list = member.findViewById(R.id.my_listview);
        assertFalse(shown(member, R.id.btn_addDoctor));
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0));
    }

    // ------------------------------------------------------------ paging

    @Test
    public void clinicPatientsPageAgainAfterAFailedPageAndARefreshDropsAPageOnItsWay() {
        // 2 seeded plus 14 added makes 16 patients: one page of 15, then a page of 1.
        clinicPatients(14);
        TestServer.signIn("1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClinicPatientListActivity.class).putExtra("clinic_id", "501");
        ClinicPatientListActivity patients = Robolectric.buildActivity(ClinicPatientListActivity.class, intent).setup().get();
        ListView list = byHand(patients, R.id.my_listview);
        Wait.untilTimed("first page", () -> rows(list) == 15);

        View recycled = row(list, 0); // 周大伟 has a photo, 吴宝宝 none
        // Waits for row 0's photo to load, so that the reuse below starts from a view that really
        // holds an image.
        Wait.untilTimed("photo", () -> ((ImageView) recycled.findViewById(R.id.face_img)).getDrawable() != null);
        list.getAdapter().getView(1, recycled, list);
        // Binding 吴宝宝, who has no photo, into the recycled view must clear 周大伟's image rather than
        // leave it showing.
        assertNull(((ImageView) recycled.findViewById(R.id.face_img)).getDrawable());

        failedPageAskedAgain(list, "orders");

        refreshDropsAPageOnItsWay(list, patients::doRefresh); // as a pull does
        assertEquals("周大伟", text(row(list, 0), R.id.patient_name_tv));
    }

    @Test
    public void patientSearchStartsEachNameAtPageOneAndPagesAgainAfterAFailedPage() {
        // Only the 16 added patients match 患者, giving pages of 15 and 1.
        clinicPatients(16);
        TestServer.signIn("1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchClinicPatientActivity.class).putExtra("clinic_id", "501");
        SearchClinicPatientActivity search = Robolectric.buildActivity(SearchClinicPatientActivity.class, intent).setup().get();
        EditText name = search.findViewById(R.id.search_edit);
        ListView found = byHand(search, R.id.clinic_listview);
        name.setText("患者");
        search.findViewById(R.id.headbar_right_lin).performClick();
        Wait.untilTimed("first page", () -> rows(found) == 15);
        failedPageAskedAgain(found, "orders");

        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        // A search from the keyboard restarts at page 1, so the list goes back from 16 rows to 15
        // instead of adding to them.
        Wait.untilTimed("first page again", () -> rows(found) == 15);
        assertEquals("患者0", text(row(found, 0), R.id.patient_name_tv));
        scrolledToEnd(found);
        Wait.untilTimed("second page again", () -> rows(found) == 16);
        // A new name also starts at page 1, and 吴 matches only 吴宝宝.
        name.setText("吴");
        search.findViewById(R.id.headbar_right_lin).performClick();
        Wait.untilTimed("new name", () -> rows(found) == 1);
        assertEquals("吴宝宝", text(row(found, 0), R.id.patient_name_tv));
    }

    @Test
    public void clinicSearchPagesAgainAfterAFailedPageAndANewKeywordDropsAPageOnItsWay() {
        // 14 clinics owned by 1003 and reviewed, all matching 云诊所, plus the two seeded ones make
        // 16 results.
        add("clinics", 14, i -> JSONObject.parseObject("{clinic_id:'6" + i + "',clinic_name:'第" + i + "云诊所',doctor_id:'1003',status:'1',members:[]}"));
        TestServer.signIn("1002");
        SearchClinicActivity search = Robolectric.buildActivity(SearchClinicActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.search_edit);
        ListView list = byHand(search, R.id.clinic_listview);
        keyword.setText("云诊所");
        search.findViewById(R.id.headbar_right_lin).performClick();
        Wait.untilTimed("first page", () -> rows(list) == 15);
        failedPageAskedAgain(list, "clinics");

        // Searching again with the same keyword goes back to page 1.
        search.findViewById(R.id.headbar_right_lin).performClick();
        Wait.untilTimed("first page again", () -> rows(list) == 15);
        synchronized (server) { // the page is held at the server until the new search has begun
            scrolledToEnd(list);
            keyword.setText("刘洋");
            search.findViewById(R.id.headbar_right_lin).performClick();
        }
        // The wait ends when the last row is the new keyword's result. Exactly one row then shows
        // that the held page 2 of the old keyword was dropped instead of appended.
        Wait.untilTimed("found", () -> rows(list) > 0 && "刘洋的云诊所".equals(text(row(list, rows(list) - 1), R.id.clinic_name_tv)));
        assertEquals(1, rows(list));
    }

    @Test
    public void joinScreenPagesAgainAfterAFailedPageAndARefreshDropsAPageOnItsWay() {
        add("clinics", 14, i -> JSONObject.parseObject("{clinic_id:'6" + i + "',clinic_name:'第" + i + "云诊所',doctor_id:'1003',status:'1',members:[]}"));
        TestServer.signIn("1002");
        // Only created, so byHand can take the scroll listener before the first load, which starts
        // on resume.
        ActivityController<JoinClinicActivity> controller = Robolectric.buildActivity(JoinClinicActivity.class).create();
        JoinClinicActivity join = controller.get();
        ListView list = byHand(join, R.id.clinic_listview);
        controller.start().resume().visible(); // its list loads on resume
        Wait.untilTimed("first page", () -> rows(list) == 15);
        failedPageAskedAgain(list, "clinics");

        refreshDropsAPageOnItsWay(list, join::doRefresh); // as a pull or a filter pick does
        assertEquals("张明的云诊所", text(row(list, 0), R.id.clinic_name_tv));
    }

    @Test
    public void memberListAsksForOnePageAtATime() {
        // Adds 30 certified doctors, each a joined member of the first clinic in the state. With
        // its seeded members that is more than two pages of 15.
        doctors(30);
        synchronized (server) {
            JSONArray members = ((JSONObject) server.getState().getJSONArray("clinics").get(0)).getJSONArray("members");
            for (int i = 0; i < 30; i++) {
                members.add(JSONObject.parseObject("{doctor_id:'4" + i + "',add_type:'1',join_status:'1'}"));
            }
        }
        TestServer.signIn("1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClinicMemberListActivity.class).putExtra("clinic_id", "501");
        ClinicMemberListActivity screen = Robolectric.buildActivity(ClinicMemberListActivity.class, intent).setup().get();
        ListView list = byHand(screen, R.id.my_listview);
        Wait.untilTimed("first page", () -> rows(list) == 15);
        scrolledToEnd(list);
        // The second scroll arrives while page 2 is still on its way, and must not request another
        // page.
        scrolledToEnd(list); // the next scroll step, while page 2 loads
        Wait.untilTimed("second page", () -> rows(list) >= 30);
        // Exactly 30 rows, two pages of 15, shows that only one request followed the two scrolls.
        // A third page would have added the remaining members.
        assertEquals(30, rows(list));
        // The footer is back at its idle label once page 2 has arrived.
        assertEquals("上拉加载更多", ReflectionHelpers.<TextView>getField(screen, "footerLoadmoreTv").getText().toString());
    }

    @Test
    public void doctorSearchKeepsItsNameAndAsksForOnePageAtATime() {
        doctors(31);
        TestServer.signIn("1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDoctorActivity.class).putExtra("clinic_id", "501");
        SearchDoctorActivity search = Robolectric.buildActivity(SearchDoctorActivity.class, intent).setup().get();
        EditText name = search.findViewById(R.id.edit_content);
        ListView found = byHand(search, R.id.orderList);
        name.setText("李");
        search.findViewById(R.id.headbar_right_lin).performClick();
        // 李 matches only 李华 among the seeded and added doctors.
        Wait.untilTimed("found", () -> rows(found) == 1);
        name.setText("");
        search.findViewById(R.id.headbar_right_lin).performClick();
        ((PtrFrameLayout) search.findViewById(R.id.ptr_for_sv)).autoRefresh();
        // After the field is cleared and search is pressed, a pull refresh still lists only 李华, so
        // the list keeps the name of the last search. Waiting for the overlay to close ensures the
        // refresh has finished.
        Wait.untilTimed("refreshed", () -> rows(found) == 1 && !progressShown());
        assertEquals("李华", text(row(found, 0), R.id.doctor_name));

        name.setText("医生");
        search.findViewById(R.id.headbar_right_lin).performClick();
        // All 31 added doctors match 医生, so two pages give 30 rows and the 31st stays unrequested.
        Wait.untilTimed("first page", () -> rows(found) == 15);
        scrolledToEnd(found);
        scrolledToEnd(found); // the next scroll step, while page 2 loads
        Wait.untilTimed("second page", () -> rows(found) >= 30);
        assertEquals(30, rows(found));
        assertEquals("上拉加载更多", ReflectionHelpers.<TextView>getField(search, "footerLoadmoreTv").getText().toString());
    }

    @Test
    public void myClinicListShowsItsChangesOnReturn() {
        ActivityController<MyClinicActivity> controller = myClinic("1002", R.id.my_add_clinic_list);
        ListView clinics = controller.get().findViewById(R.id.clinic_listview);
        assertEquals(2, rows(clinics));
        // A new reviewed clinic with 1002 already joined. The screen only shows it after it
        // fetches again.
        add("clinics", 1, i -> JSONObject.parseObject("{clinic_id:'601',clinic_name:'王芳的云诊所',doctor_id:'1003',status:'1',members:[{doctor_id:'1002',add_type:'1',join_status:'1'}]}"));
        // Returning to the screen (pause, then resume) must reload the list.
        controller.pause().resume();
        Wait.untilTimed("three clinics", () -> rows(clinics) == 3);
    }

    // ------------------------------------------------------------ buttons

    @Test
    public void invitedDoctorIsShownInvitedAndNotInvitedAgain() {
        TestServer.signIn("1001");
        // Opens 1006's profile from clinic 501, so the button offers an invitation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorInfoActivity.class)
                .putExtra("doctor_id", "1006").putExtra("clinic_id", "501");
        DoctorInfoActivity doctor = Robolectric.buildActivity(DoctorInfoActivity.class, intent).setup().get();
        TextView invite = doctor.findViewById(R.id.doctor_status);
        Wait.untilTimed("profile", () -> "邀请加入".equals(invite.getText().toString()));
        invite.performClick();
        Wait.untilTimed("invited", () -> "已邀请".equals(invite.getText().toString()) && !progressShown());
        invite.performClick();
        // Once invited, pressing again must not start a request, which would show the progress
        // overlay.
        assertFalse("a second invitation was sent", progressShown());

        DoctorInfoActivity again = Robolectric.buildActivity(DoctorInfoActivity.class, intent).setup().get();
        TextView label = again.findViewById(R.id.doctor_status);
        Wait.untilTimed("profile again", () -> !progressShown());
        // A new profile screen reads the invited state from the server, not from the previous
        // screen.
        assertEquals("已邀请", label.getText().toString());
    }

    @Test
    public void quittingWithoutASessionLeavesNoProgressOverlay() {
        TestServer.signIn("1002");
        TextView quit = detail("501");
        Wait.untilTimed("joined detail", () -> quit.getContext().getString(R.string.leave_clinic).equals(quit.getText().toString()) && !progressShown());
        // The home data bean is cleared so that the quit runs without a session. The overlay must
        // not stay up when the request can't be sent.
        GlobalParameters.getInstance().setmHomeDataBean(null); // the session is gone, as after the app was restarted
        quit.performClick();
        pressInDialog(R.id.dialog_leftbtn, "退出");
        assertFalse(progressShown());

        // member() returns the live row, so this makes 1003 a joined member of 501 for the screen
        // built next.
        member("501", "1003").put("join_status", "1");
        MyClinicActivity mine = myClinic("1003", R.id.my_add_clinic).get();
        TextView button = mine.findViewById(R.id.my_add_clinic).findViewById(R.id.btn);
        Wait.untilTimed("joined screen", () -> "退出诊所".equals(button.getText().toString()) && !progressShown());
        // The same session loss, now on the joined screen's leave button.
        GlobalParameters.getInstance().setmHomeDataBean(null);
        button.performClick();
        pressInDialog(R.id.dialog_leftbtn, "退出");
        assertFalse(progressShown());
    }
}
