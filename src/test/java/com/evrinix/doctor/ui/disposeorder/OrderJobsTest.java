/*
 * Robolectric tests that drive the order screens (detail, call-back, cancel, transfer, advice
 * writing, drug search, preview and prescription) against a stub server whose state is a JSON
 * document of tables. Each test checks both what the screens show and what the server's rows hold
 * afterwards. Robolectric only records started intents and results, so the helpers start each next
 * screen from the recorded intent and hand results back by hand. Network answers arrive
 * asynchronously, so steps wait with Wait.until, and every test ends with Wait.settle.
 */
package com.evrinix.doctor.ui.disposeorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.testsupport.TestServer;
import com.evrinix.doctor.testsupport.Wait;
import com.evrinix.doctor.ui.ElectronicPrescriptionActivity;
import com.evrinix.doctor.ui.clinic.ClinicDoctorListActivity;
import com.evrinix.doctor.ui.disposeorder.bean.DrugListBean;
import com.evrinix.doctor.ui.disposeorder.fragment.ImageDetailFragment;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.doctor.ui.home.fragment.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubhost.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Replaced in every setUp. Rows read through row are the objects the server answers from, and
     * the tests edit them to change what the app loads.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Every test starts from a fresh server, signed in as doctor 1001.
        server = TestServer.fresh();
        TestServer.signIn("1001");
        // The drug list is static and outlives an activity, so drugs left by one test would
        // otherwise count toward another test's five-drug limit.
        WriteDoctorAdviceActivity.druglist.clear();
    }

    /**
     * Scans the named table for the first object whose key field, read as a string, equals id. A
     * row without the key never matches, and the result is null when nothing matches.
     */
    private JSONObject row(String table, String key, String id) {
        // Takes the same lock the tests hold while they edit rows, so a scan never runs in the
        // middle of an edit.
        synchronized (server) {
            for (Object o : server.getState().getJSONArray(table)) {
                if (id.equals(((JSONObject) o).getString(key))) {
                    return (JSONObject) o;
                }
            }
            return null;
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, resume and visible, so the returned activity has already sent
        // its first requests.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the screen the activity started next, which must be of type. */
    private static Intent next(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once. When nothing was started it returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static DiagnosisDetailActivity detail(String inqueryId) {
        DiagnosisDetailActivity detail = start(DiagnosisDetailActivity.class, new Intent().putExtra("inquery_id", inqueryId));
        // The content view becomes visible only after the detail answer has been applied, so later
        // assertions see the loaded order.
        Wait.until("order detail", () -> detail.findViewById(R.id.content_rel).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static void assertShows(Activity screen, String... texts) {
        View root = screen.getWindow().getDecorView();
        // Lays out the whole window first, so the texts are read from measured views.
        layout(root);
        List<String> shown = AppHost.shownTexts(root);
        for (String text : texts) {
            // Each expected text only has to be a substring of all shown texts joined with "|".
            // Short values such as "72岁" therefore match inside longer labels.
            assertTrue(text + " in " + shown, String.join("|", shown).contains(text));
        }
    }

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String repeat(String s, int times) {
        StringBuilder out = new StringBuilder();
        // A count of zero or less gives the empty string.
        for (int i = 0; i < times; i++) {
            out.append(s);
        }
        return out.toString();
    }

    private static void layout(View view) {
        // The exact 480 by 6000 size is tall enough for a list to lay out every loaded row. That
        // is what lets the search list reach its end and ask for the next page.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 6000);
    }

    /** The two-button dialog shown, which must say message, confirmed. */
    private static void confirm(String message) {
        // Uses the most recent dialog. It must have the message view, or the lookup throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString();
        assertTrue(shown, shown.contains(message));
        // The right button is the one that confirms. The looper is then idled so work the click
        // posted to the main thread runs before the caller checks.
        dialog.findViewById(R.id.dialog_rightbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the section's input screen, types text and submits; true when the screen took it back to the advice. */
    private static boolean write(WriteDoctorAdviceActivity advice, int sectionId, String text) {
        // The section click starts the input screen, whose intent is taken and started by hand.
        advice.findViewById(sectionId).performClick();
        Intent asked = next(advice, InputContentActivity.class);
        InputContentActivity input = start(InputContentActivity.class, asked);
        ((EditText) input.findViewById(R.id.input_edit)).setText(text);
        input.findViewById(R.id.headbar_right_btn).performClick();
        // A finished input screen is an accepted one. Its result must be delivered to the advice
        // screen explicitly, because Robolectric does not return it on its own.
        if (input.isFinishing()) {
            shadowOf(advice).receiveResult(asked, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        }
        // False means the input screen refused the text and stayed open, as it does for text that
        // is too long.
        return input.isFinishing();
    }

    /** Searches the key word on the search screen and returns the result list once the first page is in. */
    private static ListView search(String keyWord, MedicineSearchActivity search) {
        ((EditText) search.findViewById(R.id.search_edit)).setText(keyWord);
        search.findViewById(R.id.search_text).performClick();
        // The count label ends with "个结果" only once the first answer has arrived.
        Wait.until("search results", () -> text(search, R.id.result_num_text).endsWith("个结果"));
        return search.findViewById(R.id.listview);
    }

    @After
    public void settle() {
        Wait.settle();
    }

    @Test
    public void detailShowsTheOrderAndItsPhotosOpenInTheViewer() {
        // Six lines of advice, each ending in a newline, so the section holds more than two lines.
        String consult = repeat("多饮水，注意休息。\n", 6);
        JSONObject order = row("orders", "inquery_id", "3006");
        // The order's fields are set before the detail screen is opened, so the screen loads them.
        synchronized (server) {
            order.put("photos", new JSONArray(Arrays.<Object>asList("seed/a.png")));
            order.put("prescribe_photos", new JSONArray(Arrays.<Object>asList("seed/b.png")));
            order.put("consult", consult);
        }
        DiagnosisDetailActivity detail = detail("3006");
        assertShows(detail, "郑老伯", "男", "72岁", "已完成", "内科", "咳嗽有痰一周。", "咳嗽一周，咳白痰", "双肺呼吸音粗",
                consult, "处方", "处方诊断: 急性支气管炎", "氨溴索口服溶液   x1", "用法: 每天三次,   每次10毫升");
        // The bottom actions stay hidden for this completed order.
        assertEquals(View.GONE, visibility(detail, R.id.bottom_lin));
        // the long advice is cut to the two lines its section asks for
        assertEquals(2, ((TextView) detail.findViewById(R.id.consult_lin).findViewById(R.id.expandable_text)).getMaxLines());

        ((ViewGroup) detail.findViewById(R.id.inquery_photos_lin)).getChildAt(1).performClick();
        // Tapping the second photo passes two URLs, one for each seeded photo, to the viewer.
        Intent photos = next(detail, RecordsPhotoActivity.class);
        assertEquals(2, photos.getStringArrayListExtra("photo_urls").size());
        RecordsPhotoActivity viewer = start(RecordsPhotoActivity.class, photos);
        ViewPager pager = viewer.findViewById(R.id.records_photo_viewpager);
        // The viewer opens on the chosen position 1 and draws one dot per photo.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, ((ViewGroup) viewer.findViewById(R.id.layout_dots)).getChildCount());
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1) instanceof ImageDetailFragment);
        // without a chosen photo the viewer opens on the first
        photos.removeExtra("photo_sel_pos");
        assertEquals(0, ((ViewPager) start(RecordsPhotoActivity.class, photos).findViewById(R.id.records_photo_viewpager)).getCurrentItem());
    }

    @Test
    public void phoneCallBackIsAskedThenTheButtonWaitsThirtySeconds() {
        // Order 3005 offers only the phone call-back, and its actions are shown.
        DiagnosisDetailActivity detail = detail("3005");
        assertEquals(View.VISIBLE, visibility(detail, R.id.bottom_lin));
        assertEquals(View.VISIBLE, visibility(detail, R.id.phone_callback_rel));
        assertEquals(View.GONE, visibility(detail, R.id.video_callback_rel));

        View phone = detail.findViewById(R.id.phone_callback_iamge);
        phone.performClick();
        // The click disables the button once the server has taken the request, and the server
        // counts exactly one call.
        Wait.until("call-back asked", () -> !phone.isEnabled());
        assertEquals(1, row("orders", "inquery_id", "3005").getIntValue("calls"));
        assertEquals(View.VISIBLE, visibility(detail, R.id.count_down_text));
        assertTrue(text(detail, R.id.count_down_text).matches("\\d+s"));
        // Advancing the main looper by thirty seconds runs the whole countdown, which re-enables
        // the button and hides the seconds label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(phone.isEnabled());
        assertEquals(View.GONE, visibility(detail, R.id.count_down_text));
    }

    @Test
    public void cancelSendsTheChosenReasonAndGoesHome() {
        DiagnosisDetailActivity detail = detail("3005");
        detail.findViewById(R.id.cancel_text).performClick();
        CancelDiagnosisActivity cancel = start(CancelDiagnosisActivity.class, next(detail, CancelDiagnosisActivity.class));
        View submit = cancel.findViewById(R.id.submit_btn);
        // Submit stays disabled until a reason is picked.
        assertFalse(submit.isEnabled());
        shadowOf((ListView) cancel.findViewById(R.id.cancel_listview)).performItemClick(2);
        submit.performClick();
        Wait.until("cancelled", cancel::isFinishing);
        // Only the CLEAR_TOP bit is checked, by masking the flags, so other flags on the home
        // intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(cancel, SlidingMenHomeActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        JSONObject order = row("orders", "inquery_id", "3005");
        assertEquals("C", order.getString("finish_flag"));
        // The stored reason is the third entry of the reason array, the row that was tapped.
        assertEquals(cancel.getResources().getStringArray(R.array.cancel_cause_array)[2], order.getString("cancel_reason"));
    }

    /** Order 3004's transfer screen with 儿科 chosen, after the first department, 内科, showed nobody online for it. */
    private TransferOrderActivity transferToPediatrics() {
        // Order 3004's transfer opens the department screen. Its first department shows the empty
        // view, and the second row is picked.
        DiagnosisDetailActivity detail = detail("3004");
        detail.findViewById(R.id.transfer_text).performClick();
        TransferOrderActivity transfer = start(TransferOrderActivity.class, next(detail, TransferOrderActivity.class));
        Wait.until("first department", () -> visibility(transfer, R.id.empty_lin) == View.VISIBLE);
        shadowOf((ListView) transfer.findViewById(R.id.department_listview)).performItemClick(1);
        ListView doctors = transfer.findViewById(R.id.doctor_listview);
        // The doctor list becomes visible once the chosen department's online doctors have loaded.
        Wait.until("online doctors of 儿科", () -> doctors.getVisibility() == View.VISIBLE);
        return transfer;
    }

    @Test
    public void transferGivesTheOrderToAnOnlineDoctorOfTheChosenDepartment() {
        TransferOrderActivity transfer = transferToPediatrics();
        ListView doctors = transfer.findViewById(R.id.doctor_listview);
        // Only one doctor of that department is online.
        assertEquals(1, doctors.getAdapter().getCount());
        shadowOf(doctors).performItemClick(0);
        confirm("王芳 (儿科)");
        Wait.until("transferred", transfer::isFinishing);
        next(transfer, SlidingMenHomeActivity.class);
        JSONObject order = row("orders", "inquery_id", "3004");
        // A transferred order keeps finish_flag N and points to the new doctor, 1003.
        assertEquals("N", order.getString("finish_flag"));
        assertEquals("1003", order.getString("to_doctor_id"));
    }

    @Test
    public void aDoctorRowWithoutAFaceDropsThePhotoOfTheRowItReuses() {
        // Makes doctor 1004 a second online doctor of the chosen department, so the list has two
        // rows.
        synchronized (server) {
            row("doctors", "doctor_id", "1004").fluentPut("department_id", "2").fluentPut("check_status", "2")
                    .fluentPut("accept_status", "0").fluentPut("accept_type", "P");
        }
        TransferOrderActivity transfer = transferToPediatrics();
        ListView doctors = transfer.findViewById(R.id.doctor_listview);
        // Row 0 is built fresh and its photo is awaited. The same view is then reused for row 1,
        // the doctor without a photo.
        View row = doctors.getAdapter().getView(0, null, doctors);
        ImageView face = row.findViewById(R.id.face_img);
        Wait.until("王芳's photo", () -> face.getDrawable() != null);
        doctors.getAdapter().getView(1, row, doctors);
        assertEquals("赵磊", ((TextView) row.findViewById(R.id.doctorname_text)).getText().toString());
        // Reusing the view must clear the earlier photo rather than keep showing it.
        assertNull(face.getDrawable());
    }

    @Test
    public void aClinicOrderIsTransferredToAColleagueOfItsClinic() {
        // Order 3005 belongs to a clinic, so transfer opens the colleague list instead of the
        // department screen.
        DiagnosisDetailActivity detail = detail("3005");
        detail.findViewById(R.id.transfer_text).performClick();
        ClinicDoctorListActivity colleagues = start(ClinicDoctorListActivity.class, next(detail, ClinicDoctorListActivity.class));
        ListView list = colleagues.findViewById(R.id.my_listview);
        Wait.until("colleagues", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        confirm("李华");
        Wait.until("transferred", colleagues::isFinishing);
        next(colleagues, SlidingMenHomeActivity.class);
        // The colleague confirmed in the dialog, 1002, now holds the order.
        assertEquals("1002", row("orders", "inquery_id", "3005").getString("to_doctor_id"));
    }

    @Test
    public void adviceIsWrittenSectionBySectionThroughTheInputScreen() {
        DiagnosisDetailActivity detail = detail("3005");
        detail.findViewById(R.id.write_doctoradvice_text).performClick();
        // With no call on record, a confirmation dialog comes first, and the advice screen opens
        // only after it is confirmed.
        Wait.until("no call on record", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv) != null);
        confirm("暂无通话记录");
        WriteDoctorAdviceActivity advice = start(WriteDoctorAdviceActivity.class, next(detail, WriteDoctorAdviceActivity.class));
        View preview = advice.findViewById(R.id.preview_text);
        assertTrue(write(advice, R.id.doctor_desc_lin, "血压160/100"));
        // Preview stays disabled while the advice section is still empty.
        assertFalse(preview.isEnabled());
        // the advice section takes up to 500 characters
        assertFalse(write(advice, R.id.inquiry_consult_lin, repeat("低盐饮食", 126)));
        assertEquals(advice.getString(R.string.word_num_msg), ShadowToast.getTextOfLatestToast());
        // 75 repeats give 300 characters, which are accepted. Preview is enabled once both
        // sections are filled.
        assertTrue(write(advice, R.id.inquiry_consult_lin, repeat("低盐饮食", 75)));
        assertShows(advice, "血压160/100", repeat("低盐饮食", 75));
        assertTrue(preview.isEnabled());
    }

    @Test
    public void adviceHoldsFiveDrugsAtMostAndKeepsItsDraftPerOrder() {
        Intent intent = new Intent().putExtra("inquery_id", "3004").putExtra("isCanMakeRecipe", "Y");
        ActivityController<WriteDoctorAdviceActivity> screen = Robolectric.buildActivity(WriteDoctorAdviceActivity.class, intent).setup();
        // Five drugs placed straight into the static list. Pausing and resuming makes the screen
        // show them.
        for (int i = 1; i <= 5; i++) {
            DrugListBean drug = new DrugListBean();
            drug.drug_code = "D00" + i;
            WriteDoctorAdviceActivity.druglist.add(drug);
        }
        screen.pause().resume();
        ListView drugs = screen.get().findViewById(R.id.medicine_listview);
        screen.get().findViewById(R.id.add_medicine_text).performClick();
        // At five drugs, adding starts no screen and shows a toast instead.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertEquals("操作失败，只能添加五条药品", ShadowToast.getTextOfLatestToast());
        // A long press on the first row asks for confirmation and then removes that drug, leaving
        // four.
        drugs.getOnItemLongClickListener().onItemLongClick(drugs, null, 0, 0);
        confirm("确定删除用药信息？");
        assertEquals(4, drugs.getAdapter().getCount());

        // Destroying the screen empties the static list. Opening another order must not bring the
        // drugs back.
        screen.pause().stop().destroy();
        assertTrue(WriteDoctorAdviceActivity.druglist.isEmpty());
        Robolectric.buildActivity(WriteDoctorAdviceActivity.class, new Intent().putExtra("inquery_id", "3005")).setup();
        assertTrue(WriteDoctorAdviceActivity.druglist.isEmpty());
        // Reopening order 3004 restores its own four drugs, led by D002 because D001 was deleted.
        WriteDoctorAdviceActivity again = start(WriteDoctorAdviceActivity.class, intent);
        assertEquals(4, ((ListView) again.findViewById(R.id.medicine_listview)).getAdapter().getCount());
        assertEquals("D002", WriteDoctorAdviceActivity.druglist.get(0).drug_code);
    }

    @Test
    public void drugsAreSearchedPageByPageAndTheSpecIsPickedIntoTheAdvice() {
        synchronized (server) {
            JSONArray drugs = server.getState().getJSONArray("drugs");
            // Ten copies of the first seeded drug, with codes X00 to X09. A search that matches it
            // then returns 18 results, more than one page.
            for (int i = 0; i < 10; i++) {
                JSONObject copy = (JSONObject) drugs.getJSONObject(0).clone();
                copy.put("drug_code", "X0" + i);
                drugs.add(copy);
            }
        }
        // A drug already in the advice. It is the same code as the one picked below, so it is
        // replaced rather than duplicated.
        DrugListBean earlier = new DrugListBean();
        earlier.drug_code = "D007";
        WriteDoctorAdviceActivity.druglist.add(earlier);
        MedicineSearchActivity search = start(MedicineSearchActivity.class, new Intent().putExtra("inquery_id", "3004"));
        ListView list = search("用于", search);
        assertEquals("18个结果", text(search, R.id.result_num_text));
        // The first page holds 15 rows. Laying out the list reaches its end, which loads the
        // remaining three.
        assertEquals(15, list.getAdapter().getCount());
        layout(list);
        Wait.until("second page", () -> list.getAdapter().getCount() == 18);
        // A search screen opened without an order shows the search history, with the key word just
        // used first.
        ListView history = start(MedicineSearchActivity.class, new Intent()).findViewById(R.id.listview);
        assertEquals("用于", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.search_name_text)).getText().toString());

        shadowOf(list).performItemClick(6);
        // Picking row 6 loads that drug's spec, with a fixed dosage text instead of the dosage
        // input.
        Wait.until("spec of 红霉素软膏", () -> "擦皮肤".equals(text(search, R.id.taking_text)));
        assertEquals("适量", text(search, R.id.dosage_num_text));
        assertEquals(View.INVISIBLE, visibility(search, R.id.dosag_num_edit));
        assertEquals("每天两次", text(search, R.id.frequency_text));
        search.findViewById(R.id.frequency_text).performClick();
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) wheel.findViewById(R.id.wheelview_pop_picker)).setValue(7);
        wheel.findViewById(R.id.wheelview_pop_ok).performClick();
        assertEquals("必要时", text(search, R.id.frequency_text));
        search.findViewById(R.id.add_text).performClick();
        // Adding closes the search screen. The list then holds one entry, D007, with the codes of
        // the picked spec.
        assertTrue(search.isFinishing());
        assertEquals(1, WriteDoctorAdviceActivity.druglist.size());
        DrugListBean drug = WriteDoctorAdviceActivity.druglist.get(0);
        assertEquals(Arrays.asList("D007", "9", "5", "nec"), Arrays.asList(drug.drug_code, drug.takingTypeCode, drug.dosageUnitCode, drug.frequencyCode));
    }

    @Test
    public void aNewSearchEmptiesTheShownResultsUntilItsAnswer() {
        MedicineSearchActivity search = start(MedicineSearchActivity.class, new Intent().putExtra("inquery_id", "3004"));
        ListView list = search("用于", search);
        layout(list);
        ((EditText) search.findViewById(R.id.search_edit)).setText("红霉素");
        // The new search runs while the old results are still in the adapter.
        search.findViewById(R.id.search_text).performClick();
        // a layout pass before the answer shows none of the old rows, whose drugs are gone
        layout(list);
        // No old row may be laid out between the new search and its answer.
        assertEquals(0, list.getChildCount());
        Wait.until("new results", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aRecreatedSearchScreenShowsOnePage() {
        ActivityController<MedicineSearchActivity> screen = Robolectric.buildActivity(MedicineSearchActivity.class, new Intent()).setup();
        // After recreation exactly one child of the content frame may be visible.
        ViewGroup pages = screen.recreate().get().findViewById(R.id.content_frame);
        int shown = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            shown += pages.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void aPrescriptionWrittenFromTheChatCarriesTheSpecCodesAndReturnsToTheChat() {
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra(ChatActivity.KEY_ZHENDAN_ID, "3004").putExtra(ChatActivity.KEY_ROOM_ID, "room_3004"));
        chat.findViewById(R.id.layoutWriteAdv).performClick();
        // peekNextStartedActivity waits without taking the intent, so next can still take it
        // below.
        Wait.until("advice screen", () -> shadowOf(chat).peekNextStartedActivity() != null);
        ActivityController<WriteDoctorAdviceActivity> screen = Robolectric.buildActivity(WriteDoctorAdviceActivity.class,
                next(chat, WriteDoctorAdviceActivity.class)).setup();
        WriteDoctorAdviceActivity advice = screen.get();
        write(advice, R.id.doctor_desc_lin, "手臂红疹伴瘙痒");
        write(advice, R.id.inquiry_consult_lin, "避免抓挠");
        advice.findViewById(R.id.add_medicine_text).performClick();
        MedicineSearchActivity search = start(MedicineSearchActivity.class, next(advice, MedicineSearchActivity.class));
        shadowOf(search("红霉素", search)).performItemClick(0);
        Wait.until("spec", () -> "擦皮肤".equals(text(search, R.id.taking_text)));
        search.findViewById(R.id.add_text).performClick();
        // Pausing and resuming makes the advice screen pick up the drug the search screen added.
        screen.pause().resume();
        ((EditText) advice.findViewById(R.id.recipe_check_edit)).setText("湿疹");
        advice.findViewById(R.id.preview_text).performClick();

        PreviewActivity preview = start(PreviewActivity.class, next(advice, PreviewActivity.class));
        // The preview repeats the written sections, the diagnosis and the drug with its usage.
        assertShows(preview, "手臂红疹伴瘙痒", "避免抓挠", "诊断: 湿疹", "红霉素软膏x1", "用法: 每天两次,   每次适量", "开处方");
        preview.findViewById(R.id.save_text).performClick();
        Wait.until("submitted", preview::isFinishing);
        next(preview, ChatActivity.class);
        JSONObject order = row("orders", "inquery_id", "3004");
        // Submitting from a chat-started advice returns to the chat and leaves the order at D. The
        // saved recipe keeps the spec codes, with frequency bid.
        assertEquals("D", order.getString("finish_flag"));
        JSONObject drug = row("recipes", "recipe_id", order.getString("recipe_id")).getJSONArray("drugs").getJSONObject(0);
        assertEquals(Arrays.asList("D007", "9", "5", "bid"), Arrays.asList(drug.getString("drugCode"), drug.getString("takingType"),
                drug.getString("dosageUnit"), drug.getString("frequency")));
    }

    @Test
    public void aVideoOrderIsFinishedFromTheDetailWithDrugsAloneAndItsDraftDropped() {
        // Order 3002 is first accepted for doctor 1001 through the accept request, so the detail
        // offers writing advice for it.
        TestServer.post(ConfigNet.getInstance().diagnosisAcceptUrl, "access_token=" + server.getToken("1001") + "&inquery_id=3002");
        DiagnosisDetailActivity detail = detail("3002");
        detail.findViewById(R.id.write_doctoradvice_text).performClick();
        ActivityController<WriteDoctorAdviceActivity> screen = Robolectric.buildActivity(WriteDoctorAdviceActivity.class,
                next(detail, WriteDoctorAdviceActivity.class)).setup();
        WriteDoctorAdviceActivity advice = screen.get();
        // For this video order the description and advice sections are hidden, and the drugs alone
        // make the advice.
        assertEquals(View.GONE, visibility(advice, R.id.doctor_desc_lin));
        assertEquals(View.GONE, visibility(advice, R.id.inquiry_consult_lin));
        DrugListBean drug = new DrugListBean();
        drug.drug_code = "D002";
        WriteDoctorAdviceActivity.druglist.add(drug);
        // Stopping the screen saves the drug list as a draft under the order's id.
        screen.pause().stop();
        SharedPreferences drafts = advice.getSharedPreferences(WriteDoctorAdviceActivity.MEDICINE_INFO, 0);
        assertTrue(drafts.contains("3002"));
        screen.start().resume();
        ((EditText) advice.findViewById(R.id.recipe_check_edit)).setText("胃炎");
        advice.findViewById(R.id.preview_text).performClick();

        PreviewActivity preview = start(PreviewActivity.class, next(advice, PreviewActivity.class));
        preview.findViewById(R.id.save_text).performClick();
        Wait.until("submitted", preview::isFinishing);
        next(preview, SlidingMenHomeActivity.class);
        JSONObject order = row("orders", "inquery_id", "3002");
        // The finished video order is closed with its recipe, and the saved draft is removed.
        assertEquals("Y", order.getString("finish_flag"));
        assertEquals("Y", order.getString("recipe_status"));
        assertFalse(drafts.contains("3002"));
    }

    @Test
    public void prescriptionShowsPatientDoctorSealAndDrugRows() {
        ElectronicPrescriptionActivity recipe = start(ElectronicPrescriptionActivity.class,
                new Intent().putExtra(ElectronicPrescriptionActivity.RECIPE_ID, "4001"));
        // The number label starts with "NO：" only once the prescription has loaded.
        Wait.until("prescription", () -> text(recipe, R.id.txtId).startsWith("NO："));
        assertShows(recipe, "本处方由张明电子签名", "NO：CF20240001", "姓名：郑老伯", "性别：男", "年龄：72岁", "健康档案号：DA2004",
                "科别：内科", "电话：139****0004", "初步诊断：急性支气管炎", "氨溴索口服溶液", "100ml:0.6g   x1", "口服，每天三次,每次10毫升");
        // Only the physician signature row is shown. The dispensing and review rows stay hidden.
        assertEquals(View.VISIBLE, visibility(recipe, R.id.llPhysician));
        assertEquals(View.GONE, visibility(recipe, R.id.llDispensingPhysician));
        assertEquals(View.GONE, visibility(recipe, R.id.llReviewPhysician));
    }

    @Test
    public void detailThatFailsToLoadIsFetchedAgainOnRetry() {
        // With the server stopped, the first load fails and the screen shows its retry view.
        server.stop();
        DiagnosisDetailActivity detail = start(DiagnosisDetailActivity.class, new Intent().putExtra("inquery_id", "3006"));
        Wait.until("error view", () -> detail.findViewById(R.id.loading_retry) != null);
        // A fresh server is up before retry is pressed, so the second fetch succeeds.
        TestServer.fresh();
        detail.findViewById(R.id.loading_retry).performClick();
        Wait.until("detail", () -> visibility(detail, R.id.content_rel) == View.VISIBLE);
        assertEquals("郑老伯", text(detail, R.id.name_text));
    }

    @Test
    public void anOrderTheDoctorNoLongerHoldsIsNotCancelled() {
        DiagnosisDetailActivity detail = detail("3005");
        synchronized (server) {
            // The order is marked finished on the server after the detail has loaded, so the
            // screen still offers cancel.
            row("orders", "inquery_id", "3005").put("finish_flag", "Y");
        }
        detail.findViewById(R.id.cancel_text).performClick();
        CancelDiagnosisActivity cancel = start(CancelDiagnosisActivity.class, next(detail, CancelDiagnosisActivity.class));
        shadowOf((ListView) cancel.findViewById(R.id.cancel_listview)).performItemClick(0);
        cancel.findViewById(R.id.submit_btn).performClick();
        // The server refuses with a toast, the cancel screen stays open, and the order keeps its
        // finished flag.
        Wait.until("refusal", () -> "该诊单已完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cancel.isFinishing());
        assertEquals("Y", row("orders", "inquery_id", "3005").getString("finish_flag"));
    }
}
