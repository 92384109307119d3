/*
 * Robolectric tests of the video consultation flow between doctor 1001 and a patient simulated in
 * the same process. The patient is a second AVIMClient, whose delivered messages patientInbox
 * parses into toPatient, and a second RtcEngine, whose join and leave events go to patientHeard. A
 * call starts in one of two ways. callBack() presses the video button on order 3004's detail
 * screen and builds the caller AgoraVideoActivity from the intent it starts. ringFromPatient()
 * plays the enter_room, ask and answer exchange so that the app starts the callee screen. Both
 * keep the screen's controller in call; tones are read through playing(), and resetCalls clears
 * static call state before and after each test.
 */
package com.evrinix.yizhenvideo.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.evrinix.doctor.leancloud.LeancloudManager;
import com.evrinix.doctor.testsupport.ImHub;
import com.evrinix.doctor.testsupport.TestServer;
import com.evrinix.doctor.testsupport.Wait;
import com.evrinix.doctor.ui.disposeorder.DiagnosisDetailActivity;
import com.evrinix.doctor.ui.home.SlidingMenHomeActivity;
import com.evrinix.doctor.video.VideoSevice;
import com.evrinix.yizhenvideo.R;
import com.evrinix.yizhenvideo.service.MusicPlayManager;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The video call jobs: the patient is another IM client and another Agora engine in this process. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /** The IM id of the patient of doctor 1001's order 3004 in the server's data file. */
    private static final String PATIENT = "pat_2001";
    /**
     * Conversation and room ids carried by every message the patient sends; cancels for ROOM are
     * the only ones an open callee screen reacts to.
     */
    private static final String CONV = "conv-9";
    private static final String ROOM = "room-9";
    /**
     * Asset names of the three tones: nameTones reads these files, and tone() builds the
     * DataSource values that playing() is compared with.
     */
    private static final String[] TONES = {"video_busy.mp3", "video_calling.mp3", "video_receiving.mp3"};

    private Application app;
    /**
     * The patient's own IM session, opened in setUp; patientSends sends through its conversation
     * CONV.
     */
    private AVIMClient patient;
    /**
     * Parsed JSON of each message delivered to the patient, in arrival order; lastToPatient reads
     * only the last entry.
     */
    private final List<JSONObject> toPatient = new ArrayList<>();
    /**
     * Remote-user events seen by the patient's engine, as "joined uid" or "offline uid" strings,
     * in order.
     */
    private final List<String> patientHeard = new ArrayList<>();
    private RtcEngine patientEngine;
    /**
     * Controller of the most recent call screen built by callBack or ringFromPatient, kept so a
     * test can drive the screen through pause, stop and destroy.
     */
    private ActivityController<AgoraVideoActivity> call;
    private StubServer server;

    private final AVIMMessageHandler patientInbox = new AVIMMessageHandler() {
        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            // The handler is registered for every AVIMMessage, so it can also be called for other
            // clients; comparing the client keeps only deliveries to the patient.
            if (client == patient) {
                toPatient.add(JSON.parseObject(message.getContent()));
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ImHub.reset();
        resetCalls();
        // The descriptor transform must be in place before any MediaPlayer gets a data source,
        // which first happens when a call screen plays a tone.
        nameTones();
        // All four permissions the call screen can ask for are granted up front; the permission
        // tests deny some of them afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        server = TestServer.fresh();
        // the doctor's session and IM login, as LoginActivity keeps them from the login answer
        LeancloudManager.getInstance().initSDK(app, TestServer.signIn("1001").getData().getImId());
        // The patient session opens after the doctor's IM login, and its inbox is registered
        // before any test message is sent.
        patient = AVIMClient.getInstance(PATIENT, "mobile");
        patient.open(null);
        AVIMMessageManager.registerMessageHandler(AVIMMessage.class, patientInbox);
        // The patient's engine records join and offline events of remote users; video is enabled
        // on it like on a calling device.
        patientEngine = RtcEngine.create(app, "YOUR_AGORA_APP_ID", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                patientHeard.add("joined " + uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                patientHeard.add("offline " + uid);
            }
        });
        patientEngine.enableVideo();
        // Drains the main looper so logins and posted callbacks finish before a test starts.
        idle();
    }

    @After
    public void tearDown() {
        // Unregistering the inbox and leaving the patient's channel keeps the next test from
        // receiving this test's messages or seeing its members. The tone player is stopped so that
        // it starts idle next time.
        AVIMMessageManager.unregisterMessageHandler(AVIMMessage.class, patientInbox);
        if (patientEngine != null) {
            patientEngine.leaveChannel();
        }
        resetCalls();
        MusicPlayManager.getInstance().stopPlay();
        Wait.settle();
    }

    @Test
    public void callsThePatientBackFromTheOrder() {
        AgoraVideoActivity screen = callBack();
        // The enter_room sent to the patient must repeat the room, conversation and channel key
        // that the server recorded in last_video for order 3004, plus the order's patient uid 2001
        // and inquiry 3004.
        JSONObject enter = lastToPatient("enter_room");
        JSONObject room = orderState().getJSONObject("last_video");
        assertEquals(room.getString("roomID"), enter.getString("roomID"));
        assertEquals(room.getString("conversationID"), enter.getString("conversationID"));
        assertEquals("2001", enter.getString("toUID"));
        assertEquals(room.getString("toChannelKey"), enter.getString("toChannelKey"));
        assertEquals("张明", enter.getString("toName"));
        assertEquals("3004", enter.getString("inqueryID"));
        // The screen also asks the server to prompt the patient; the stub counts these requests in
        // video_prompts, and exactly one is expected.
        Wait.until("the prompt request", () -> orderState().getIntValue("video_prompts") == 1);
        assertEquals("正在等待对方接听…", text(screen, R.id.agora_video_tips));
        assertEquals(tone("video_calling.mp3"), playing());

        // The patient joins as uid 2001 with the key from enter_room. The patient then hears uid
        // 1001 already in the channel, and the screen shows the remote uid, reveals the video view
        // and stops the calling tone.
        patientEngine.joinChannel(enter.getString("toChannelKey"), enter.getString("roomID"), "", 2001);
        idle();
        assertEquals(Arrays.asList("joined 1001"), patientHeard);
        assertEquals("2001", text(screen, R.id.remote_user_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_view).getVisibility());
        assertNull(playing());
    }

    @Test
    public void patientMutedBeforeTheFirstFrameKeepsTheCallGoing() {
        AgoraVideoActivity screen = callBack();
        JSONObject enter = lastToPatient("enter_room");
        // The patient joins with local video muted, so no remote frame arrives at first; the
        // screen must stay open and must show the remote name once the patient unmutes.
        patientEngine.muteLocalVideoStream(true);
        patientEngine.joinChannel(enter.getString("toChannelKey"), enter.getString("roomID"), "", 2001);
        idle();
        assertFalse(screen.isFinishing());
        patientEngine.muteLocalVideoStream(false);
        idle();
        assertEquals("2001", text(screen, R.id.remote_user_name));
    }

    @Test
    public void tonesCloseTheirAssetFiles() {
        // Plays two tones back to back. A close-guard error whose stack passes through playMusic
        // would mean that an asset descriptor opened there was never closed.
        MusicPlayManager.getInstance().playCalling();
        MusicPlayManager.getInstance().playBusy();
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(Log.getStackTraceString(open).contains("playMusic"));
        }
    }

    @Test
    public void noAnswerWithinAMinuteShowsTheBusyTip() {
        // The video service runs only for this test and is destroyed in finally, even when an
        // assertion fails.
        VideoSevice service = ImHub.startVideoService();
        try {
            AgoraVideoActivity screen = callBack();
            // At 59 seconds the calling tone still plays. One more second reaches the one-minute
            // limit, and the busy tip and busy tone replace it.
            shadowOf(Looper.getMainLooper()).idleFor(59, TimeUnit.SECONDS);
            assertEquals(tone("video_calling.mp3"), playing());
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertEquals("对方忙，请稍后再拨", text(screen, R.id.agora_video_tips));
            assertEquals(tone("video_busy.mp3"), playing());

            // Hanging up and then destroying the screen must send the patient a video_cancel that
            // names the server's room, and must stop the tone.
            screen.findViewById(R.id.agora_call_hand_up).performClick();
            call.pause().stop().destroy();
            idle();
            assertEquals(orderState().getJSONObject("last_video").getString("roomID"), lastToPatient("video_cancel").getString("roomID"));
            assertNull(playing());
            assertNull(shadowOf(app).getNextStartedActivity());  // the home screen comes back only after a received call
        } finally {
            service.onDestroy();
        }
    }

    @Test
    public void hangingUpBeforeAMinuteLeavesNoBusyTone() {
        AgoraVideoActivity screen = callBack();
        // Destroying the screen before the minute is up must also drop the timeout: letting 60
        // seconds pass afterwards starts no busy tone.
        screen.findViewById(R.id.agora_call_hand_up).performClick();
        call.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertNull(playing());
    }

    @Test
    public void receivesACallAndAnswerJoinsTheChannel() {
        AgoraVideoActivity screen = ringFromPatient();
        // The callee screen shows the invitation with the name from enter_room, the answer bar and
        // the receiving tone.
        assertEquals("患者 张三\n邀请您进行视频问诊", text(screen, R.id.agora_video_tips));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.agora_bottom_bar_receive_item).getVisibility());
        assertEquals(tone("video_receiving.mp3"), playing());

        // The patient is already in ROOM as uid 1001 before the doctor answers. After Answer the
        // patient hears 2002, the toUID from enter_room, join, and the screen shows 1001 as the
        // remote user.
        patientEngine.joinChannel("patient-key", ROOM, "", 1001);
        screen.findViewById(R.id.agora_receive_answer).performClick();
        idle();
        assertEquals(Arrays.asList("joined 2002"), patientHeard);
        assertEquals("1001", text(screen, R.id.remote_user_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_view).getVisibility());
        assertNull(playing());
    }

    @Test
    public void inCallControls() {
        AgoraVideoActivity screen = ringFromPatient();
        patientEngine.joinChannel("patient-key", ROOM, "", 1001);
        screen.findViewById(R.id.agora_receive_answer).performClick();
        idle();
        // The screen's private engine is read by reflection so the camera flag can be checked.
        RtcEngine engine = ReflectionHelpers.getField(screen, "rtcEngine");

        // One switch moves from the front camera to the back one, so frontCamera reads false.
        screen.findViewById(R.id.agora_video_switch_camera).performClick();
        assertEquals(false, ReflectionHelpers.getField(engine, "frontCamera"));

        // The case button opens the order detail for the inqueryID carried by enter_room, inq-9.
        screen.findViewById(R.id.agora_video_case).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DiagnosisDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("inq-9", detail.getStringExtra("inquery_id"));

        // Hanging up during the call finishes the screen and leaves the channel, which the patient
        // sees as 2002 going offline.
        screen.findViewById(R.id.agora_video_hand_up).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("joined 2002", "offline 2002"), patientHeard);
    }

    @Test
    public void decliningTellsThePatientAndBringsBackTheHomeScreen() {
        VideoSevice service = ImHub.startVideoService();
        try {
            AgoraVideoActivity screen = ringFromPatient();
            // Declining finishes the screen at once. After destroy, the patient gets video_cancel
            // for ROOM and CONV, the home screen is started again and the manager no longer marks
            // a call in progress.
            screen.findViewById(R.id.agora_receive_hand_up).performClick();
            assertTrue(screen.isFinishing());
            call.pause().stop().destroy();
            idle();
            JSONObject cancel = lastToPatient("video_cancel");
            assertEquals(ROOM, cancel.getString("roomID"));
            assertEquals(CONV, cancel.getString("conversationID"));
            assertEquals(SlidingMenHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertFalse(AgoraVideoManager.getInstance().isVideoing());
        } finally {
            service.onDestroy();
        }
    }

    @Test
    public void patientsCancelForThisRoomClosesTheScreen() {
        AgoraVideoActivity screen = ringFromPatient();
        // A cancel for another room is ignored; only the one for ROOM closes the screen, stops the
        // ringing and shows the hang-up toast.
        patientSends(cancel("room-other"));
        assertFalse(screen.isFinishing());
        patientSends(cancel(ROOM));
        assertTrue(screen.isFinishing());
        assertNull(playing());
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPermissionsAreAskedAndGrantingStartsTheCall() {
        // With only the camera denied, the screen asks for just that permission and does not ring
        // yet.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AgoraVideoActivity screen = ringFromPatient();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        assertNull(playing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Delivering a grant through onRequestPermissionsResult starts the ringing and shows the
        // invitation, as when the permissions were held from the start.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(tone("video_receiving.mp3"), playing());
        assertEquals("患者 张三\n邀请您进行视频问诊", text(screen, R.id.agora_video_tips));
    }

    @Test
    public void refusedPermissionsEndInTheTip() {
        String[] all = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        shadowOf(app).denyPermissions(all);
        AgoraVideoActivity screen = ringFromPatient();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(all), Arrays.asList(asked.requestedPermissions));
        patientSends(cancel(ROOM));  // the patient gives up meanwhile: the room is not known yet
        assertFalse(screen.isFinishing());

        // Every requested permission is refused. The screen must show the permission tip, and that
        // dialog's negative button finishes the screen with no tone playing.
        int[] refused = new int[all.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(asked.requestCode, all, refused);
        idle();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.video_permission_tips), ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertNull(playing());
    }

    @Test
    public void signallingFollowsTheCallState() {
        // With no call in progress, an ask is answered with isInRoom "0", and an enter_room
        // followed by an answer of "0" starts no screen.
        patientSends(ask());
        assertEquals("0", lastToPatient("answer").getString("isInRoom"));
        patientSends(enterRoom());
        patientSends(answer("0"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once a call is ringing, a repeated enter_room gets no reply at all (the count of
        // messages is unchanged), while an ask is answered with isInRoom "1" and the current ROOM.
        ringFromPatient();
        int sent = toPatient.size();
        patientSends(enterRoom());
        assertEquals(sent, toPatient.size());
        patientSends(ask());
        assertEquals("1", lastToPatient("answer").getString("isInRoom"));
        assertEquals(ROOM, lastToPatient("answer").getString("roomID"));
    }

    /** The video button of the order being handled: the server's room, then the caller screen. */
    private AgoraVideoActivity callBack() {
        // Opens order 3004's detail. The video row shows only after the order has loaded from the
        // stub server, hence the wait before clicking the image inside it.
        DiagnosisDetailActivity detail = Robolectric.buildActivity(DiagnosisDetailActivity.class,
                new Intent(app, DiagnosisDetailActivity.class).putExtra("inquery_id", "3004")).setup().get();
        View button = detail.findViewById(com.evrinix.doctor.R.id.video_callback_rel);
        Wait.until("the order's detail", () -> button.isShown());
        detail.findViewById(com.evrinix.doctor.R.id.video_callback_iamge).performClick();
        // A one-element array lets the lambda keep the intent it polls for; getNextStartedActivity
        // removes the intent from Robolectric's queue, so it must be kept the moment it is seen.
        Intent[] started = new Intent[1];
        Wait.until("the call screen", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AgoraVideoActivity.class.getName(), started[0].getComponent().getClassName());
        // The caller screen is built from the captured intent, and the looper is idled so its
        // startup callbacks run.
        call = Robolectric.buildActivity(AgoraVideoActivity.class, started[0]).setup();
        idle();
        return call.get();
    }

    private JSONObject orderState() {
        // Scans the stub server's orders for id 3004 while holding the server object's lock;
        // returns null when no order has that id.
        synchronized (server) {
            for (Object order : server.getState().getJSONArray("orders")) {
                if ("3004".equals(((JSONObject) order).getString("inquery_id"))) {
                    return (JSONObject) order;
                }
            }
        }
        return null;
    }

    /** The patient's enter_room is answered with ask; its answer "in the room" opens the callee screen. */
    private AgoraVideoActivity ringFromPatient() {
        patientSends(enterRoom());
        JSONObject ask = lastToPatient("ask");
        assertEquals("1", ask.getString("isInRoom"));
        assertEquals(ROOM, ask.getString("roomID"));
        patientSends(answer("1"));
        // Answering "1" makes the app start the callee screen; its intent is taken from the
        // application's queue and built into a screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AgoraVideoActivity.class.getName(), intent.getComponent().getClassName());
        call = Robolectric.buildActivity(AgoraVideoActivity.class, intent).setup();
        idle();
        return call.get();
    }

    private static String enterRoom() {
        // A fixed enter_room payload: toUID 2002 is the uid the doctor joins as, and inqueryID
        // inq-9 is what the case button opens; the tests check both.
        return "{\"cmd\":\"enter_room\",\"bizData\":{\"conversationID\":\"" + CONV + "\",\"toID\":\"" + PATIENT
                + "\",\"time\":\"1700000000\",\"toUID\":\"2002\",\"roomID\":\"" + ROOM + "\",\"toChannelKey\":\"doctor-key\","
                + "\"toName\":\"张三\",\"toRecordingKey\":\"doctor-rec\",\"inqueryID\":\"inq-9\"}}";
    }

    private static String ask() {
        // The ask always claims isInRoom "1" for ROOM; the tests check only the app's answer to
        // it.
        return "{\"cmd\":\"ask\",\"bizData\":{\"conversationID\":\"" + CONV + "\",\"isInRoom\":\"1\",\"roomID\":\"" + ROOM
                + "\",\"time\":\"1700000000\",\"toID\":\"" + PATIENT + "\"}}";
    }

    private static String answer(String inRoom) {
        // "1" makes the app start the callee screen in ringFromPatient; "0" is used to show that
        // no screen starts.
        return "{\"cmd\":\"answer\",\"bizData\":{\"conversationID\":\"" + CONV + "\",\"isInRoom\":\"" + inRoom + "\",\"roomID\":\"" + ROOM
                + "\",\"toID\":\"" + PATIENT + "\"}}";
    }

    /** The bizData of the last message the patient got, which must be a cmd one. */
    private JSONObject lastToPatient(String cmd) {
        // Throws when the patient has received nothing, and fails unless the last message has the
        // given cmd.
        JSONObject last = toPatient.get(toPatient.size() - 1);
        assertEquals(cmd, last.getString("cmd"));
        return last.getJSONObject("bizData");
    }

    private static String cancel(String room) {
        // Takes the room as a parameter so a test can send a cancel for a room that is not open.
        return "{\"cmd\":\"video_cancel\",\"bizData\":{\"conversationID\":\"" + CONV + "\",\"roomID\":\"" + room + "\"}}";
    }

    private void patientSends(String json) {
        AVIMMessage message = new AVIMMessage();
        message.setContent(json);
        // Sends on the patient's conversation CONV, then idles so the app's handler and any reply
        // run before the caller checks.
        patient.getConversation(CONV).sendMessage(message, null);
        idle();
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper without moving the clock, so timed
        // work such as the one-minute timeout fires only through idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AgoraVideoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The tone MusicPlayManager's player is playing, or null. */
    private static DataSource playing() {
        // Reads MusicPlayManager's private player. Only a player in the STARTED state counts, so a
        // paused, stopped or finished tone gives null.
        MediaPlayer player = ReflectionHelpers.getField(MusicPlayManager.getInstance(), "mMediaPlayer");
        ShadowMediaPlayer shadow = shadowOf(player);
        return shadow.getState() == ShadowMediaPlayer.State.STARTED ? shadow.getDataSource() : null;
    }

    private static DataSource tone(String name) {
        // Gives the same DataSource that the transform in nameTones yields for a matching tone
        // asset, so it compares equal to what playing() returns.
        return DataSource.toDataSource(name);
    }

    /** The player is given an asset's file descriptor: name it by its bytes (the three tones differ). */
    private static void nameTones() throws Exception {
        // Each tone's bytes are read once from src/main/assets, a path relative to the test's
        // working directory.
        final List<byte[]> tones = new ArrayList<>();
        for (String name : TONES) {
            tones.add(Files.readAllBytes(Paths.get("src/main/assets", name)));
        }
        // a tone lasts an hour, so a looping one does not flood the looper while a test lets a minute pass
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // For each descriptor handed to a player, reads as many bytes as each tone holds, starting
        // at the given offset, and returns the first tone name whose bytes match. Unmatched
        // descriptors are named by descriptor and offset. For example, a match with
        // video_calling.mp3 yields the name that tone("video_calling.mp3") uses.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                for (int i = 0; i < TONES.length; i++) {
                    ByteBuffer read = ByteBuffer.allocate(tones.get(i).length);
                    new FileInputStream(fd).getChannel().read(read, offset);
                    if (Arrays.equals(read.array(), tones.get(i))) {
                        return TONES[i];
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return fd + "@" + offset;
        });
    }

    /**
     * The call state (AgoraVideoManager) and the Agora stand-in's channels are static and outlive each test,
     * also a screen left open: reset them as a new process would have them.
     */
    private static void resetCalls() {
        // Clearing the in-call flag and the stored enter_room and cancel elements lets each test
        // begin with no call marked.
        AgoraVideoManager.getInstance().setVideoing(false);
        AgoraVideoManager.getInstance().setmLCIMEnterElem(null);
        AgoraVideoManager.getInstance().setmVideoCancel(null);
        // The static channel map is read by reflection and emptied, so no engine from an earlier
        // test is still a member of any channel.
        Map<?, ?> channels = ReflectionHelpers.getStaticField(RtcEngine.class, "channels");
        channels.clear();
    }
}
