/*
 * Robolectric tests of the message centre, where doctor 1001 is signed in on the home screen and
 * ImHub delivers chat messages on the clinic and system conversation ids. Each test sends
 * messages, opens the message list or the clinic message screen, lays out the RecyclerView to
 * reach its rows, then clicks rows and checks the next started activity's intent or what
 * LeanCloudMessageDB stored. JUnit runs setUp before each test and settle after it, so IM and
 * server state start afresh every time.
 */
package com.evrinix.doctor.ui.messagecentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.ConfigNet;
import com.evrinix.doctor.db.LeanCloudMessageDB;
import com.evrinix.doctor.testsupport.ImHub;
import com.evrinix.doctor.testsupport.TestServer;
import com.evrinix.doctor.testsupport.Wait;
import com.evrinix.doctor.ui.clinic.ClinicDetailActivity;
import com.evrinix.doctor.ui.clinic.ClinicMemberListActivity;
import com.evrinix.doctor.ui.clinic.DoctorInfoActivity;
import com.evrinix.doctor.ui.clinic.MyClinicActivity;
import com.evrinix.doctor.ui.home.ConfigH5Manager;
import com.evrinix.doctor.ui.home.HomeConfigH5Activity;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.doctor.ui.home.bean.HomeH5ConfigBean;
import com.evrinix.doctor.ui.messagecentre.bean.MessageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Conversation ids from ConfigNet: messages sent on the clinic id appear under the clinic
     * header row, and those on the system id appear as rows of their own.
     */
    private final String clinic = ConfigNet.getInstance().leancloudClinicCid;
    private final String system = ConfigNet.getInstance().leancloudSystemCid;

    @Before
    public void setUp() {
        ImHub.reset();
        TestServer.fresh();
    }

    /** Doctor 1001 logged in, on the home screen, with the IM service running. */
    private SlidingMenHomeActivity home() {
        // The doctor is signed in before the home activity is built, and the IM service is started
        // only after setup. Messages sent afterwards therefore reach a running service.
        TestServer.signIn("1001");
        SlidingMenHomeActivity home = Robolectric.buildActivity(SlidingMenHomeActivity.class).setup().get();
        ImHub.startVideoService();
        return home;
    }

    /** The intent of the screen the activity started next, which must be of type. */
    private static Intent next(Activity from, Class<?> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so back-to-back calls
        // see successive starts in order; the class name is asserted before the intent is returned
        // for its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView binds view holders only during layout, so without this measure and layout
        // findViewHolderForAdapterPosition returns null. The 4000 px height is large enough for
        // every row these tests use. Layout runs again on each call, so rows reflect data changes
        // since the last call.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @After
    public void settle() {
        // Waits for leftover background work before the next test's reset.
        Wait.settle();
    }

    @Test
    public void bellShowsClinicHeaderAndSystemRowsNewestFirst() {
        SlidingMenHomeActivity home = home();
        // Three messages arrive: the clinic one fills the header at row 0 with its red dot, and
        // the system rows follow newest first, "system two" at row 1 and "system one" at row 2.
        ImHub.serviceSends(system, ImHub.chatMsg("system one", "5", ""));
        ImHub.serviceSends(clinic, ImHub.chatMsg("clinic one", "5", ""));
        ImHub.serviceSends(system, ImHub.chatMsg("system two", "5", ""));
        home.findViewById(R.id.inform_btn_lin).performClick();
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class, next(home, MyMessageActivity.class)).setup().get();
        RecyclerView list = messages.findViewById(R.id.message_center_rv);
        assertEquals(messages.getString(R.string.clinic_messgae_title), text(row(list, 0), R.id.message_clinic_text));
        assertEquals("clinic one", text(row(list, 0), R.id.message_clinic_info));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.message_point_red).getVisibility());
        assertEquals("system two", text(row(list, 1), R.id.message_title));
        assertEquals("system one", text(row(list, 2), R.id.message_title));

        // A message arriving while the list is open goes in at row 1, ahead of the older system
        // rows. The count goes from 3 to 4: the header plus three system rows.
        ImHub.serviceSends(system, ImHub.chatMsg("system three", "5", ""));
        assertEquals("system three", text(row(list, 1), R.id.message_title));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void clinicMessagesFromHeaderAndReadOnReturn() {
        SlidingMenHomeActivity home = home();
        ImHub.serviceSends(clinic, ImHub.chatMsg("clinic one", "5", ""));
        home.findViewById(R.id.inform_btn_lin).performClick();
        // The controller is kept so the list activity can later be paused and resumed, as it would
        // be on returning from the clinic screen.
        ActivityController<MyMessageActivity> messages = Robolectric.buildActivity(MyMessageActivity.class, next(home, MyMessageActivity.class)).setup();
        RecyclerView list = messages.get().findViewById(R.id.message_center_rv);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.message_point_red).getVisibility());
        row(list, 0).performClick();
        ClinicMessageActivity clinicScreen = Robolectric.buildActivity(ClinicMessageActivity.class, next(messages.get(), ClinicMessageActivity.class)).setup().get();
        RecyclerView clinicList = clinicScreen.findViewById(R.id.clinic_message_rcview);
        assertEquals("clinic one", text(row(clinicList, 0), R.id.message_clinic_info));
        row(clinicList, 0).performClick();
        // A clinic message with goto type "5" opens MyClinicActivity.
        next(clinicScreen, MyClinicActivity.class);

        messages.pause().resume();
        // The dot is checked only after pause and resume, once the clinic message has been opened.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.message_point_red).getVisibility());
    }

    @Test
    public void aTappedMessageStaysReadWhenItsRowIsDrawnAgain() {
        home();
        ImHub.serviceSends(system, ImHub.chatMsg("system one", "5", ""));
        ImHub.serviceSends(clinic, ImHub.chatMsg("clinic one", "5", ""));
        // Both screens are built directly, without the home screen's intent. Row 1 is the system
        // message because row 0 is the clinic header.
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        RecyclerView list = messages.findViewById(R.id.message_center_rv);
        row(list, 1).performClick();
        // Rebinding after the click must not leave the row's text view selected. Both lists are
        // checked only after their notifyDataSetChanged.
        list.getAdapter().notifyDataSetChanged();
        ClinicMessageActivity clinicScreen = Robolectric.buildActivity(ClinicMessageActivity.class).setup().get();
        RecyclerView clinicList = clinicScreen.findViewById(R.id.clinic_message_rcview);
        row(clinicList, 0).performClick();
        clinicList.getAdapter().notifyDataSetChanged();
        assertFalse(row(list, 1).findViewById(R.id.message_title).isSelected());
        assertFalse(row(clinicList, 0).findViewById(R.id.message_clinic_info).isSelected());
    }

    @Test
    public void clinicMessagesShowEmptyTextUntilOneArrives() {
        home();
        ClinicMessageActivity clinicScreen = Robolectric.buildActivity(ClinicMessageActivity.class).setup().get();
        TextView empty = clinicScreen.findViewById(R.id.clinic_message_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(clinicScreen.getString(R.string.clinic_no_message), empty.getText().toString());

        // The screen is already open when the first clinic message arrives, so the empty text has
        // to hide and the row has to appear without reopening.
        ImHub.serviceSends(clinic, ImHub.chatMsg("clinic one", "5", ""));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, ((RecyclerView) clinicScreen.findViewById(R.id.clinic_message_rcview)).getAdapter().getItemCount());
    }

    @Test
    public void openingAMessageMarksItReadAndGoesByGotoType() {
        home();
        // Six system messages, one per goto type plus two type-4 variants. Newest first puts "to
        // my clinic" at row 1 and "to a page" at row 6, below the header at row 0.
        ImHub.serviceSends(system, ImHub.chatMsg("to a page", "1", "{\"url\":\"http://127.0.0.1/page\"}"));
        ImHub.serviceSends(system, ImHub.chatMsg("to a clinic", "2", "{\"uid\":\"u2\",\"clinicId\":\"c2\"}"));
        ImHub.serviceSends(system, ImHub.chatMsg("to a doctor", "3", "{\"uid\":\"u3\",\"clinicId\":\"c3\"}"));
        ImHub.serviceSends(system, ImHub.chatMsg("to my members", "4", "{\"clinicId\":\"c4\",\"clinicMasterId\":\"1001\"}"));
        ImHub.serviceSends(system, ImHub.chatMsg("to others' members", "4", "{\"clinicId\":\"c5\",\"clinicMasterId\":\"d99\"}"));
        ImHub.serviceSends(system, ImHub.chatMsg("to my clinic", "5", ""));
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        RecyclerView list = messages.findViewById(R.id.message_center_rv);

        // Type 1 opens the H5 page with the payload's url, type 2 opens clinic detail with
        // clinicId and uid, and type 3 opens doctor info with uid. Type 4 opens the member list
        // with is_oneself "2" only when clinicMasterId equals the signed-in 1001, and without it
        // for d99.
        row(list, 6).performClick();
        HomeH5ConfigBean page = next(messages, HomeConfigH5Activity.class).getParcelableExtra(ConfigH5Manager.BUNDLE_KEY);
        assertEquals("http://127.0.0.1/page", page.loadUrl);
        row(list, 5).performClick();
        Intent clinicDetail = next(messages, ClinicDetailActivity.class);
        assertEquals("c2", clinicDetail.getStringExtra("clinic_id"));
        assertEquals("u2", clinicDetail.getStringExtra("doctor_id"));
        row(list, 4).performClick();
        assertEquals("u3", next(messages, DoctorInfoActivity.class).getStringExtra("doctor_id"));
        row(list, 3).performClick();
        Intent mine = next(messages, ClinicMemberListActivity.class);
        assertEquals("c4", mine.getStringExtra("clinic_id"));
        assertEquals("2", mine.getStringExtra("is_oneself"));
        row(list, 2).performClick();
        assertNull(next(messages, ClinicMemberListActivity.class).getStringExtra("is_oneself"));
        row(list, 1).performClick();
        next(messages, MyClinicActivity.class);

        // After all six clicks every stored system message must have both states set to "1". mMsg
        // is the assertion message, so a failure names the message that was left unread.
        List<MessageBean> stored = LeanCloudMessageDB.queryMessageTable(system);
        for (MessageBean bean : stored) {
            assertEquals(bean.mMsg, "1", bean.mMsgReadState);
            assertEquals(bean.mMsg, "1", bean.mMsgClickState);
        }
    }
}
