/*
 * Robolectric tests of how the signed-in doctor app reacts to instant-messaging events. Each test
 * resets the IM hub and the stub server, then opens the home screen as doctor 1001 through home().
 * It then causes one event: a message passed to ImHub.serviceSends, or an AVIMClient session
 * opened or closed for the doctor's own IM id. The outcome is read from the message database,
 * dialogs, started activities, posted notifications, shared preferences and the home screen's
 * views. Wait.until polls for work that finishes asynchronously, and settle() after each test lets
 * leftover work end before the next setUp.
 */
package com.evrinix.doctor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.evrinix.doctor.R;
import com.evrinix.doctor.constant.GlobalParameters;
import com.evrinix.doctor.db.LeanCloudDBConfig;
import com.evrinix.doctor.db.LeanCloudMessageDB;
import com.evrinix.doctor.testsupport.ImHub;
import com.evrinix.doctor.testsupport.TestServer;
import com.evrinix.doctor.testsupport.Wait;
import com.evrinix.doctor.ui.account.LoginActivity;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.doctor.ui.home.bean.MyDiagnosisListBean;
import com.evrinix.doctor.ui.messagecentre.bean.MessageBean;
import com.evrinix.doctor.ui.mine.activity.SettingActivity;
import com.evrinix.frame.utils.SharedPreferencesUtils;
import com.evrinix.yizhenvideo.leancloud.LeancloudSDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

    /**
     * A fresh stub server from setUp; only the consultation test calls it directly, to add an
     * order.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Both shared helpers are reset for every test, so IM sessions and server data from an
        // earlier test do not carry over.
        ImHub.reset();
        server = TestServer.fresh();
    }

    /** Doctor 1001 (IM id doc_1001) logged in, on the home screen with its pending orders, the IM service running. */
    private static SlidingMenHomeActivity home() {
        // Signs in before building the activity so the home screen starts with doctor 1001's
        // session; the video service is started once the activity exists.
        TestServer.signIn("1001");
        SlidingMenHomeActivity home = Robolectric.buildActivity(SlidingMenHomeActivity.class).setup().get();
        ImHub.startVideoService();
        // Blocks until the order list fragment holds at least one order, so the stub server's data
        // for 1001 must contain a pending order.
        Wait.until("pending orders", () -> home.orderListFragment.inqueryLists.size() > 0);
        return home;
    }

    @After
    public void settle() {
        // Runs after every test so work it left pending cannot act during the next test's setUp.
        Wait.settle();
    }

    @Test
    public void loginElsewhereTakesTheHomeScreenOffline() {
        SlidingMenHomeActivity home = home();
        // A second client for doc_1001 with the tag web, while the app's own session uses the tag
        // mobile, must raise the offline dialog on the home screen.
        AVIMClient.getInstance("doc_1001", "web").open(null);
        // Waits for a dialog that carries the message text view, not merely for any dialog to
        // exist.
        Wait.until("offline dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.offline_content), ((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString());

        // Confirming must start LoginActivity, drop the cached home data and clear the offline
        // flag kept in preferences.
        dialog.findViewById(R.id.dialog_affirm_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(GlobalParameters.getInstance().getmHomeDataBean());
        assertFalse(SharedPreferencesUtils.getOfflineStatus());
    }

    @Test
    public void logoutClosesTheClient() {
        home();
        // Settings is built after home(), so the logout runs against a live IM session.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.conform_button).performClick();
        // The confirm button only opens a confirmation dialog; its right button performs the
        // logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbtn).performClick();
        // Runs the logout work posted to the main looper before the started activity is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // After logout, a web login for the same id must leave the offline flag unset, and the IM
        // login flag stays off.
        AVIMClient.getInstance("doc_1001", "web").open(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(SharedPreferencesUtils.getOfflineStatus());
        assertFalse(LeancloudSDKManager.getInstance().isLogin());
    }

    @Test
    public void stoppedServiceHandlesNoMessages() {
        home();
        // A service instance is created and destroyed here; a chat message sent afterwards must
        // leave conv-1 with no stored rows.
        Robolectric.buildService(VideoSevice.class).create().destroy();
        ImHub.serviceSends("conv-1", ImHub.chatMsg("hello", "3", ""));
        assertEquals(0, LeanCloudMessageDB.queryMessageTable("conv-1").size());
    }

    @Test
    public void unlockingOpensTheClosedClientAgain() {
        home();
        // Closes the app's own mobile session and clears the login flag. The user-present
        // broadcast must then log in again before the next message arrives, and that message is
        // stored.
        AVIMClient.getInstance("doc_1001", "mobile").close(null);
        LeancloudSDKManager.getInstance().setLogin(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Wait.until("IM login", () -> LeancloudSDKManager.getInstance().isLogin());
        ImHub.serviceSends("conv-1", ImHub.chatMsg("hello", "3", ""));
        assertEquals(1, LeanCloudMessageDB.queryMessageTable("conv-1").size());
    }

    @Test
    public void chatMsgIsStoredAndLightsTheHomeDot() {
        SlidingMenHomeActivity home = home();
        View dot = home.findViewById(R.id.inform_num_tv);
        // The unread dot starts INVISIBLE, so the final VISIBLE check shows that the stored
        // message turned it on.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        ImHub.serviceSends("conv-1", ImHub.chatMsg("hello", "3", "{\"uid\":\"u1\"}"));

        // Exactly one row is expected, unread (read state "0"), with the goto type "3" that was
        // passed to chatMsg.
        List<MessageBean> stored = LeanCloudMessageDB.queryMessageTable("conv-1");
        assertEquals(1, stored.size());
        assertEquals("hello", stored.get(0).mMsg);
        assertEquals("Service", stored.get(0).mNickName);
        assertEquals("0", stored.get(0).mMsgReadState);
        assertEquals("3", stored.get(0).mGotoType);
        // The new row also counts toward the main unread total.
        assertEquals(1, LeanCloudMessageDB.mainMessageUnreadCount());
        // Opens the per-doctor database file, named by LeanCloudDBConfig.getDBName for 1001,
        // read-only, to check that the sender was saved in lc_user as well. Both cursor and
        // database are closed before the view check.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(LeanCloudDBConfig.getDBName("1001")).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor user = db.rawQuery("select user_nickname from lc_user where user_id=?", new String[]{"service-user"});
        assertTrue(user.moveToFirst());
        assertEquals("Service", user.getString(0));
        user.close();
        db.close();
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void messagesWithoutLoginTokenAreNotStored() {
        home();
        // Only the access token in the cached home data is cleared, while IM stays logged in;
        // incoming messages must then stay out of the database.
        GlobalParameters.getInstance().getmHomeDataBean().getData().setAccessToken(null);
        ImHub.serviceSends("conv-1", ImHub.chatMsg("hello", "3", ""));
        assertEquals(0, LeanCloudMessageDB.queryMessageTable("conv-1").size());
    }

    @Test
    public void newConsultationNotifiesOpensHomeAndRefreshesPendingOrders() {
        SlidingMenHomeActivity home = home();
        // Adds an order for doctor 1001 on the stub server before the command arrives, so the
        // refreshed pending list can contain it; the returned value is its inquery id.
        String order = server.addOrder("2001", "P", "头痛三天", "1001");
        // A bare doctor_inquery_new command must post exactly one notification, with the inquiry
        // title and a tap intent for the home screen.
        ImHub.serviceSends("conv-1", "{\"cmd\":\"doctor_inquery_new\"}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_inquiry_title), shadowOf(posted.get(0)).getContentTitle().toString());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SlidingMenHomeActivity.class.getName(), opens.getComponent().getClassName());
        // Polls until the added order's id appears in the fragment's list, which shows that the
        // pending orders were fetched again.
        Wait.until("new order listed", () -> {
            for (MyDiagnosisListBean.InqueryList shown : home.orderListFragment.inqueryLists) {
                if (order.equals(shown.getInquery().getInquery_id())) {
                    return true;
                }
            }
            return false;
        });
    }
}
