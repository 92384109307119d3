/*
 * Exercises the doctor's chat screen for order 3004 against the stub server. It covers server
 * history and cached rows, sending text and camera pictures, a refresh started by an IM message,
 * prescription links, the image browser, advice and ending the consultation, and the read-only
 * history screen. setUp gives each test a fresh server with doctor 1001 signed in. The open helper
 * builds ChatActivity with an accepted order's extras, waitRows runs the main looper until the
 * adapter reaches a row count, and row forces a layout so a row's views exist. Server state is
 * read under the server's monitor through lastMessage and order3004.
 */
package com.evrinix.doctor.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.testsupport.ImHub;
import com.evrinix.doctor.testsupport.TestServer;
import com.evrinix.doctor.testsupport.Wait;
import com.evrinix.doctor.ui.ElectronicPrescriptionActivity;
import com.evrinix.doctor.ui.disposeorder.WriteDoctorAdviceActivity;
import com.evrinix.doctor.ui.home.fragment.ChatActivity;
import com.evrinix.doctor.ui.home.fragment.HistoryChatActivity;
import com.evrinix.doctor.ui.mine.activity.PatientCaseActivity;
import com.evrinix.frame.net.VolleyRequestController;
import com.evrinix.yizhenvideo.EvriNixVideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        // Signing in before any screen opens gives the chat's requests the doctor's token.
        TestServer.signIn("1001");
        ImHub.reset();
    }

    /** The chat of order 3004 (doctor 1001, patient 2001, room_3004) opened as an accepted P order opens it. */
    private static ActivityController<ChatActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("zhendanid", "3004");
        intent.putExtra("roomid", "room_3004");
        intent.putExtra("interfacetype", true);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    private static ChatActivity open(int rows) {
        ChatActivity chat = open().get();
        waitRows(chat, rows);
        return chat;
    }

    private static void waitRows(Activity chat, int rows) {
        // Counts adapter items, not laid-out child views, so rows off screen still count.
        Wait.until(rows + " rows", () -> list(chat).getAdapter().getItemCount() == rows);
    }

    private static RecyclerView list(Activity chat) {
        return (RecyclerView) chat.findViewById(R.id.recViewChat);
    }

    private static View row(Activity chat, int position) {
        RecyclerView list = list(chat);
        // A RecyclerView creates view holders only during layout; the exact 480 by 8000 size is
        // tall enough for every row, and a position without a holder would throw here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private JSONObject lastMessage() {
        synchronized (server) {
            // The last element of messages is the most recently stored message, for example the
            // one just sent.
            return (JSONObject) server.getState().getJSONArray("messages").get(server.getState().getJSONArray("messages").size() - 1);
        }
    }

    private String order3004(String key) {
        synchronized (server) {
            for (Object o : server.getState().getJSONArray("orders")) {
                if ("3004".equals(((JSONObject) o).getString("inquery_id"))) {
                    return ((JSONObject) o).getString(key);
                }
            }
        }
        // Null only when the data holds no order 3004.
        return null;
    }

    @After
    public void settle() {
        Wait.settle();
    }

    @Test
    public void opensWithServerHistoryThenCachedRowsAndOnlyNewerOnes() {
        ActivityController<ChatActivity> first = open();
        ChatActivity chat = first.get();
        waitRows(chat, 5);
        // The first five rows, in order: patient text, the acceptance tip, the doctor's reply, a
        // picture row that shows imgPic with its text hidden, and the patient's reply.
        assertEquals("医生您好，我手臂上起了很多红疹，很痒。", text(row(chat, 0), R.id.textContent));
        assertEquals("孙小美", text(row(chat, 0), R.id.textName));
        assertTrue(text(row(chat, 1), R.id.textTip).endsWith("张明医生已接诊"));
        assertEquals("张明", text(row(chat, 2), R.id.textName));
        assertEquals(View.VISIBLE, row(chat, 3).findViewById(R.id.imgPic).getVisibility());
        assertEquals(View.GONE, row(chat, 3).findViewById(R.id.textContent).getVisibility());

        // The first screen is destroyed before the server's copy of row 0 is edited, so any
        // difference can only come from the app's own cache.
        first.pause().stop().destroy();
        synchronized (server) {
            server.getState().getJSONArray("messages").getJSONObject(0).put("chat_content", "edited on the server");
        }
        server.addPatientMessage("3004", "还有点发烧");
        ChatActivity again = open().get();
        waitRows(again, 6);
        // Row 0 keeps its old text, so reopening shows cached rows, and only the message added
        // after them is fetched: 5 cached plus 1 new makes 6.
        assertEquals("医生您好，我手臂上起了很多红疹，很痒。", text(row(again, 0), R.id.textContent));
        assertEquals("还有点发烧", text(row(again, 5), R.id.textContent));
    }

    @Test
    public void sendsTextOnlyWithTextAndKeepsTheServersId() {
        ActivityController<ChatActivity> controller = open();
        ChatActivity chat = controller.get();
        waitRows(chat, 5);
        EditText input = (EditText) chat.findViewById(R.id.editInput);
        chat.findViewById(R.id.textSend).performClick();
        // Send with an empty field adds no row.
        assertEquals(5, list(chat).getAdapter().getItemCount());

        input.setText("请先停用新沐浴露");
        chat.findViewById(R.id.textSend).performClick();
        assertEquals(6, list(chat).getAdapter().getItemCount());
        assertEquals("", input.getText().toString());
        assertEquals("请先停用新沐浴露", text(row(chat, 5), R.id.textContent));
        Wait.until("message stored", () -> "请先停用新沐浴露".equals(lastMessage().getString("chat_content")));
        // The text message is stored with act_type 1.
        assertEquals("1", lastMessage().getString("act_type"));

        // the answer's read_id reaches the row: the next open asks only for rows after it
        long answered = System.currentTimeMillis() + 300;
        // Gives the sendMsg answer 300 ms of looper time to arrive, so its read_id is on the new
        // row before the screen closes.
        Wait.until("sendMsg answer", () -> System.currentTimeMillis() > answered);
        controller.pause().stop().destroy();
        server.addPatientMessage("3004", "好的");
        ChatActivity again = open().get();
        // 5 history rows plus the sent one plus the patient's reply make 7: only the reply was
        // newer than the stored read_id.
        waitRows(again, 7);
        assertEquals("好的", text(row(again, 6), R.id.textContent));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendsACameraPictureScaledAndUploaded() throws Exception {
        ChatActivity chat = open(5);
        chat.findViewById(R.id.layoutSelPic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the chooser is the camera; item 1 is the gallery.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries a file Uri here, so its path can be written directly.
        FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        // chat_type 1 marks a picture message; its chat_content is the uploaded path.
        Wait.until("picture message", () -> "1".equals(lastMessage().getString("chat_type")));
        String path = lastMessage().getString("chat_content");
        assertTrue(path.startsWith("upload/hc/1001_"));
        byte[] stored = server.getUploadedFile(path);
        Bitmap scaled = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The 1600 by 1200 photo is stored at 800 by 600: both sides are halved and the 4:3 shape
        // is kept.
        assertEquals(800, scaled.getWidth());
        assertEquals(600, scaled.getHeight());

        View row = row(chat, 5);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgPic).getVisibility());
        row.findViewById(R.id.imgPic).performClick();
        Intent browser = next(chat, ImageBrowserActivity.class);
        // The new picture follows the one in row 3, so the browser opens at index 1 of the chat's
        // picture list, each entry being the image host plus the path.
        assertEquals(1, browser.getIntExtra("position", -1));
        ArrayList<ProductImgVO> pictures = (ArrayList<ProductImgVO>) browser.getSerializableExtra(ImageBrowserActivity.LOAD_IMG);
        assertEquals(ConfigNet.getInstance().imgHostUrl + path, pictures.get(1).image1);
    }

    @Test
    public void aGalleryPictureThatCannotBeOpenedSendsNothing() throws Exception {
        ChatActivity chat = open(5);
        File earlier = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "temp.jpg");
        earlier.getParentFile().mkdirs();
        FileOutputStream photo = new FileOutputStream(earlier);
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        chat.findViewById(R.id.layoutSelPic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        // A real temp.jpg exists in DCIM, but the gallery answers with gone.jpg, which does not
        // exist there.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(earlier.getParent(), "gone.jpg"))));
        boolean[] uploading = {false};
        // The predicate returns false for every request, so nothing is cancelled; it only checks
        // whether any queued request targets the upload URL.
        VolleyRequestController.getInstance(chat).getRequestQueue().cancelAll(request -> {
            uploading[0] |= request.getUrl().endsWith(ConfigNet.getInstance().uploadImg);
            return false;
        });
        assertFalse(uploading[0]);
    }

    @Test
    public void patientsImMessageLoadsTheNewerRows() {
        // Opens the video and IM layer as doc_1001, so messages in room_3004 reach this doctor's
        // client.
        EvriNixVideoManager.getInstance().initVideoSDK(RuntimeEnvironment.getApplication(), "doc_1001");
        ChatActivity chat = open(5);
        // The row is on the server before the IM message arrives; the message only triggers the
        // reload that fetches it.
        server.addPatientMessage("3004", "今天又多了几处");
        AVIMClient patient = AVIMClient.getInstance("pat_2001");
        patient.open(null);
        AVIMMessage message = new AVIMMessage();
        message.setContent("今天又多了几处");
        patient.getConversation("room_3004").sendMessage(message, null);
        waitRows(chat, 6);
        assertEquals("今天又多了几处", text(row(chat, 5), R.id.textContent));
    }

    @Test
    public void prescriptionEventLinksToTheRecipe() {
        // Finishing the diagnosis with recipe_status Y gives the order a recipe_id and adds a
        // prescription row to the chat.
        TestServer.post(ConfigNet.getInstance().diagnosisFinishUrl, "access_token=token-1001&inquery_id=3004&doctor_desc=接触性皮炎"
                + "&recipe_status=Y&recipe_check=接触性皮炎&drug=[{\"drugCode\":\"D001\",\"drugName\":\"x\"}]");
        String recipeId = order3004("recipe_id");
        // 5 history rows plus the prescription event make 6.
        ChatActivity chat = open(6);
        TextView content = (TextView) row(chat, 5).findViewById(R.id.textContent);
        assertEquals("张明医生已为您开具处方\n查看诊断及处方详情", content.getText().toString());
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The first clickable span is the details link; clicking it opens the prescription screen
        // with the order's recipe id.
        links[0].onClick(content);
        assertEquals(recipeId, next(chat, ElectronicPrescriptionActivity.class).getStringExtra(ElectronicPrescriptionActivity.RECIPE_ID));
    }

    @Test
    public void pictureOpensTheBrowserWhichLoadsItAndClosesOnTap() {
        ChatActivity chat = open(5);
        row(chat, 3).findViewById(R.id.imgPic).performClick();
        Intent intent = next(chat, ImageBrowserActivity.class);
        // Row 3 holds the chat's first picture, so the browser opens at position 0.
        assertEquals(0, intent.getIntExtra("position", -1));
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.image_browser_viewpager);
        // The pager's first child is the ImageView for position 0.
        ImageView photo = (ImageView) pager.getChildAt(0);
        Wait.until("picture loaded", () -> photo.getDrawable() != null);
        // Gives the view a size so that the touch at 240,400 lands inside it.
        photo.layout(0, 0, 480, 800);
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 240, 400, 0));
        // Down then up 50 ms later is a single tap; the second of looper time lets any delayed tap
        // handling run before the finish is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void writesAdviceEndsTheConsultationAndOpensThePatientsCase() {
        ChatActivity chat = open(5);
        row(chat, 0).findViewById(R.id.imgFace).performClick();
        // The patient's avatar opens their case with inquiry_id 2001, the patient's id rather than
        // the order's.
        assertEquals("2001", next(chat, PatientCaseActivity.class).getStringExtra("inquiry_id"));

        chat.findViewById(R.id.layoutWriteAdv).performClick();
        // The advice screen starts only after a network answer, so the test waits until a start is
        // queued.
        Wait.until("advice screen", () -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent advice = next(chat, WriteDoctorAdviceActivity.class);
        assertEquals("3004", advice.getStringExtra("inquery_id"));
        // The advice screen learns through isCanMakeRecipe that this order may get a prescription.
        assertEquals("Y", advice.getStringExtra("isCanMakeRecipe"));

        chat.findViewById(R.id.layoutOver).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_leftbtn).performClick();
        // The left button dismisses the dialog and leaves the chat running.
        assertFalse(chat.isFinishing());
        chat.findViewById(R.id.layoutOver).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbtn).performClick();
        Wait.until("chat closed", chat::isFinishing);
        // Confirming with the right button closes the chat and sets the order's finish_flag to Y
        // on the server.
        assertEquals("Y", order3004("finish_flag"));
    }

    @Test
    public void historyShowsTheSameRowsWithoutInput() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryChatActivity.class);
        intent.putExtra("zhendanid", "3004");
        // With interfacetype false, the history screen loads the same five rows.
        intent.putExtra("interfacetype", false);
        HistoryChatActivity history = Robolectric.buildActivity(HistoryChatActivity.class, intent).setup().get();
        waitRows(history, 5);
        assertEquals("两天了，前几天换了沐浴露。", text(row(history, 4), R.id.textContent));
        // The input and operation bars are hidden, so the history screen is read-only.
        assertEquals(View.GONE, history.findViewById(R.id.layoutInput).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.layoutOpr).getVisibility());
    }
}
