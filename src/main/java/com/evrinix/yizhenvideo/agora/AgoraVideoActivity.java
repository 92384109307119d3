/*
 * Runs one Agora video call screen, either as the caller, who joins the channel at once, or as the
 * callee, who rings and joins only after tapping answer. onCreate builds the views and calls
 * startVideo. If any storage, microphone or camera permission is missing, startVideo asks for it
 * first and result() later runs initVideo; otherwise initVideo runs at once. initVideo reads the
 * call parameters from the intent extras, picks the ringing bar, creates the RtcEngine and shows
 * the local preview. The engine is created with an AgoraMessageHandler bound to this activity, and
 * the overridden event callbacks below drive the UI; the first decoded remote stream switches to
 * the in-call layout. Every exit ends in onDestroy, which leaves the channel, broadcasts the
 * finish and sends a cancel message for the room.
 */
package com.evrinix.yizhenvideo.agora;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrinix.yizhenvideo.NetTestHelper;
import com.evrinix.yizhenvideo.R;
import com.evrinix.yizhenvideo.EvriNixVideoManager;
import com.evrinix.yizhenvideo.core.FamilyDoctorBean;
import com.evrinix.yizhenvideo.core.NetDataListener;
import com.evrinix.yizhenvideo.leancloud.LeancloudSDKManager;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMCancelElem;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMEnterElem;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMType;
import com.evrinix.yizhenvideo.leancloud.bean.LCIMVideoElem;
import com.evrinix.yizhenvideo.permission.AskagainCallback;
import com.evrinix.yizhenvideo.permission.FullCallback;
import com.evrinix.yizhenvideo.permission.PermissionEnum;
import com.evrinix.yizhenvideo.permission.PermissionManager;
import com.evrinix.yizhenvideo.permission.PermissionUtils;
import com.evrinix.yizhenvideo.service.MusicPlayManager;
import com.evrinix.yizhenvideo.utils.NetworkConnectivityUtils;
import com.evrinix.yizhenvideo.utils.VideoLogUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;

public class AgoraVideoActivity extends BaseAgoraEventHandlerActivity implements View.OnClickListener, FullCallback {
    private static final String TAG = "AgoraVideoActivity";
    /**
     * Values compared against mCallingType. Only CALLING_TYPE_VIDEO is ever assigned here, so the
     * voice branches in onFirstRemoteVideoDecoded and onUserMuteVideo apply only if that
     * assignment changes.
     */
    public static final int CALLING_TYPE_VIDEO = 0x100;  //视频
    public static final int CALLING_TYPE_VOICE = 0x101;  //音频
    /**
     * No-answer delay in milliseconds: 60000 ms is 60 s, counted from onJoinChannelSuccess.
     */
    private static final int LONG_TIME = 60000;
    /**
     * The message `what` code for timeHandler, not a duration.
     */
    private static final int LONG_TIME_NOUSER = 100;
    private int mCallingType = CALLING_TYPE_VIDEO;
    /**
     * App key handed to setRtcEngine and then to RtcEngine.create.
     */
    private String vendorKey = "YOUR_AGORA_APP_ID";
    /**
     * Which side's values fill these fields depends on isCalling. The caller takes the from*
     * fields of the LCIMVideoElem, and the callee takes the to* fields of the LCIMEnterElem, as
     * done in initBundleData.
     */
    private String mChannelKey;   //视频通话参数：fromChannelKey / toChannelKey
    private String channelId;     //视频通话参数：roomID
    private String mOptionUid;    //视频通话参数：fromUID / toUID
    private String mRecordingKey;  //视频通话参数：fromRecordingKey / toRecordingKey
    private String accessToken;   //视频通话参数：accesToken
    private String inqueryID;    //视频通话参数：inqueryID
    private String mConversationId;  //视频通话参数：conversationID
    /**
     * Read from the "video_call" extra, defaulting to false. When true, this side sends an
     * enter-room reply and joins the channel at once; when false, it shows the answer and hang-up
     * bar and waits. The value is also put in the finish broadcast.
     */
    private boolean isCalling = false;  //是否是打电话 false 呼入电话

    /**
     * Created lazily in sendEnterRoom and reused on later calls.
     */
    private NetTestHelper mDataHelper;
    /**
     * Kept so onDestroy can unbind the activity from it.
     */
    private AgoraMessageHandler handler;
    /**
     * Stays null until setupRtcEngine runs from initVideo, so anything touching it before
     * permissions are settled would hit null.
     */
    private RtcEngine rtcEngine;
    private FrameLayout mRemoteUserContainer;
    private FrameLayout mLocalContainerView;
    /**
     * Created once by ensureLocalViewIsCreated, then moved back into mLocalContainerView when the
     * first remote stream decodes.
     */
    private SurfaceView mLocalView;
    private Chronometer mVideoTime;
    private TextView mTips;
    /**
     * Pixel sizes converted from dp in onCreate. The preview is 80 x 120 dp; at a density of 2.0
     * that gives 160 x 240 px.
     */
    private int mLocalViewWidth;
    private int mLocalViewHeight;
    private int mRemoteUserViewWidth;
    /**
     * Only set by the error 101 branch of onError. While non-null it blocks a second dialog, and
     * finish dismisses it.
     */
    private Dialog alertDialog;
    private EnterListener mListener;  //进入通话请求回调

    /**
     * Bottom bars for outgoing, incoming and in-call states. Each state change sets exactly one of
     * them VISIBLE.
     */
    private View mAgoraCall;
    private View mAgoraReceive;
    private View mAgoraVideo;

    private TextView mAgoraVideoSwitchCamera;
    private TextView mAgoraVideoHandUp;
    private TextView mAgoraVideoDetail;
    private TextView mAgoraReceiveHandUp;
    private TextView mAgoraReceiveAnswer;
    private TextView mAgoraReceiveDetail;
    private TextView mAgoraCallHandUp;
    /**
     * Only filled on the callee path; it is shown in the incoming-call tip.
     */
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the manager as in a call; onDestroy sets it back to false.
        AgoraVideoManager.getInstance().setVideoing(true);
        setContentView(R.layout.activity_agora_video);
        setSystemTitleColor(getResources().getColor(R.color.agora_transparent));
        // dp to px using the current display density, for example 80 dp at density 3.0 becomes 240
        // px.
        mLocalViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        mLocalViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        mRemoteUserViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

        Window window = getWindow();
        // Lets an incoming call appear over the lock screen, wake the display and keep it on while
        // the activity is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Generate UI components
        mRemoteUserContainer = (FrameLayout) findViewById(R.id.agora_video_frame);
        mLocalContainerView = (FrameLayout) findViewById(R.id.agora_local_view);
        mVideoTime = (Chronometer) findViewById(R.id.video_time);
        mTips = (TextView) findViewById(R.id.agora_video_tips);
        mAgoraCall = findViewById(R.id.agora_bottom_bar_call_item);
        // All three bars start hidden; initVideo and the event callbacks choose which one appears.
        mAgoraCall.setVisibility(View.GONE);
        mAgoraReceive = findViewById(R.id.agora_bottom_bar_receive_item);
        mAgoraReceive.setVisibility(View.GONE);
        mAgoraVideo = findViewById(R.id.video_view);
        mAgoraVideo.setVisibility(View.GONE);

        mAgoraVideoSwitchCamera = (TextView) findViewById(R.id.agora_video_switch_camera);
        mAgoraVideoHandUp = (TextView) findViewById(R.id.agora_video_hand_up);
        mAgoraVideoDetail = (TextView) findViewById(R.id.agora_video_case);
        mAgoraReceiveHandUp = (TextView) findViewById(R.id.agora_receive_hand_up);
        mAgoraReceiveAnswer = (TextView) findViewById(R.id.agora_receive_answer);
        mAgoraReceiveDetail = (TextView) findViewById(R.id.agora_receive_detail);
        mAgoraCallHandUp = (TextView) findViewById(R.id.agora_call_hand_up);
        mAgoraVideoDetail.setOnClickListener(this);
        mAgoraVideoHandUp.setOnClickListener(this);
        mAgoraVideoSwitchCamera.setOnClickListener(this);
        mAgoraCallHandUp.setOnClickListener(this);
        mAgoraReceiveAnswer.setOnClickListener(this);
        mAgoraReceiveHandUp.setOnClickListener(this);
        mAgoraReceiveDetail.setOnClickListener(this);

        // The call fields may still be null after this, because startVideo can defer initVideo
        // until the permission result arrives.
        startVideo();
        VideoLogUtils.e(TAG, "width=" + mLocalViewWidth + "        height=" + mLocalViewHeight + "   mRemoteUserViewWidth= " + mRemoteUserViewWidth);

        // Without a network, the onError(104) path is reused, which only shows a toast; call setup
        // is not stopped.
        boolean isConnectedToNetwork = NetworkConnectivityUtils.isConnectedToNetwork(getApplicationContext());
        if (!isConnectedToNetwork) {
            onError(104);
        }
    }

    /**
     * Only reached on the caller path, after initBundleData has set inqueryID and accessToken from
     * the extras.
     */
    private void sendEnterRoom() {
        if (mDataHelper == null) {
            mDataHelper = new NetTestHelper();
        }
        if (mListener == null) {
            mListener = new EnterListener();
        }
        mDataHelper.setmEnterRoomListener(mListener);
        mDataHelper.sendEnterRoomRequest(inqueryID, accessToken);
    }

    /**
     * Delivers the no-answer timeout on the main thread. The message is queued in
     * onJoinChannelSuccess and removed in onUserJoined and onDestroy, so the busy tip and tone
     * come only if no remote user joined within LONG_TIME.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LONG_TIME_NOUSER) {   //长时间没人接听，提示对方忙
                mTips.setText(R.string.video_suer_busy);
                MusicPlayManager.getInstance().playBusy();
            }
        }
    };

    /**
     * permissionArr lists only the missing permissions. If it is non-empty, PermissionManager asks
     * for them, shows showDialog when a re-ask is needed, and reports back through result(this);
     * if it is empty, initVideo runs directly.
     */
    private void startVideo() {
        if (this.permissionArr().size() > 0) {
            PermissionManager.with(this)
                    .askagain(true)
                    .permissions(this.permissionArr())
                    .askagainCallback(new AskagainCallback() {
                        @Override
                        public void showRequestPermission(final UserResponse response) {
                            showDialog(response);
                            VideoLogUtils.e(TAG, "AskagainCallback");
                        }
                    })
                    .callback(this)
                    .ask();
        } else {
            initVideo();
        }

        // Registered on both permission paths and cleared again in onDestroy, so a cancel message
        // reaches only the live call screen.
        AgoraVideoManager.getInstance().setmVideoCancel(new AgoraVideoManager.VideoCancel() {
            @Override
            public void cancel(LCIMCancelElem elem) {
                // Only a cancel for this call's room closes the screen. Cancels for other rooms
                // are ignored. While the permissions are still being asked the room is not read
                // from the extras yet, so a cancel then is not recognised.
                if (TextUtils.equals(channelId, elem.bizData.roomID)) {  //对方挂断电话，则本端需要主动挂断
                    Toast.makeText(EvriNixVideoManager.getInstance().getContext(), "对方已挂断", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /**
     * The order is required. initBundleData must come first because the tips and channel values
     * depend on it; setupRtcEngine must precede initView, which uses rtcEngine; only the caller
     * joins here, and the callee joins from the answer button.
     */
    private void initVideo() {
        initBundleData();
        if (!isCalling) {  //接听电话，自己是接听方
            mTips.setText("患者 " + userName + "\n" + getResources().getString(R.string.video_doctor_receiver));
            mAgoraCall.setVisibility(View.GONE);
            mAgoraVideo.setVisibility(View.GONE);
            mAgoraReceive.setVisibility(View.VISIBLE);
            MusicPlayManager.getInstance().playReceiving();
        } else {     //自己是呼叫方
            mTips.setText(R.string.video_doctor_calling);
            mAgoraCall.setVisibility(View.VISIBLE);
            mAgoraVideo.setVisibility(View.GONE);
            mAgoraReceive.setVisibility(View.GONE);
            // The caller sends the enter-room request over the network before joining the channel
            // below.
            sendEnterRoom();
            MusicPlayManager.getInstance().playCalling();
        }
        setupRtcEngine(); //初始化agora
        initView();      //初始化界面
        if (isCalling) {
            setupChannel();  //呼叫方主动加入channel
        }
    }

    /**
     * The same "agora_parmas" key carries an LCIMVideoElem when isCalling is true and an
     * LCIMEnterElem otherwise; reading it as the other type would fail the cast.
     */
    private void initBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isCalling = bundle.getBoolean("video_call", false);
            if (isCalling) { //自己为呼叫方，收到doctor回复，
                LCIMVideoElem videoElem = bundle.getParcelable("agora_parmas");
                mConversationId = videoElem.bizData.conversationID;
                channelId = videoElem.bizData.roomID;
                mChannelKey = videoElem.bizData.fromChannelKey;
                mRecordingKey = videoElem.bizData.fromRecordingKey;
                inqueryID = videoElem.bizData.inqueryID;
                accessToken = videoElem.bizData.accesToken;
                mOptionUid = videoElem.bizData.fromUID;
                //回复进入房间消息
                LCIMEnterElem elem = new LCIMEnterElem();
                elem.cmd = LCIMType.enter_room.toString();
                elem.bizData.conversationID = videoElem.bizData.conversationID;
                elem.bizData.toID = videoElem.bizData.fromID;
                elem.bizData.time = videoElem.bizData.createTime;
                elem.bizData.toUID = videoElem.bizData.toUID;
                elem.bizData.roomID = videoElem.bizData.roomID;
                elem.bizData.toChannelKey = videoElem.bizData.toChannelKey;
                elem.bizData.toName = videoElem.bizData.fromName;
                elem.bizData.toRecordingKey = videoElem.bizData.toRecordingKey;
                elem.bizData.inqueryID = videoElem.bizData.inqueryID;
                String json = JSON.toJSONString(elem);
                // Sent through AgoraVideoManager from this user's LeanCloud id into the invite's
                // conversation, so the other side learns the caller is entering the room.
                AgoraVideoManager.getInstance().sendEnterMessage(LeancloudSDKManager.getInstance().getLeancloudId(), videoElem.bizData.conversationID, json);
                VideoLogUtils.e(TAG, "iscalling =true  enter room content =" + json);
            } else {    //doc为呼叫方
                LCIMEnterElem videoElem = bundle.getParcelable("agora_parmas");
                mConversationId = videoElem.bizData.conversationID;
                channelId = videoElem.bizData.roomID;
                mChannelKey = videoElem.bizData.toChannelKey;
                mRecordingKey = videoElem.bizData.toRecordingKey;
                inqueryID = videoElem.bizData.inqueryID;
                mOptionUid = videoElem.bizData.toUID;
                userName = videoElem.bizData.toName;
            }
        } else {
            VideoLogUtils.e(TAG, "video parmas =null");
            finish();
        }
    }

    /**
     * Not cancelable, so the only way out is confirm, and response.result(true) lets
     * PermissionManager ask the system again.
     */
    private void showDialog(AskagainCallback.UserResponse response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.video_permission_request));
        builder.setMessage(getString(R.string.video_permission_tips));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.video_permi_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                response.result(true);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds the list of permissions still to request. Storage is checked as one pair and added as
     * both entries. For example, with storage and audio granted but the camera not, the list is
     * [CAMERA]; an empty list means everything is granted.
     */
    private ArrayList<PermissionEnum> permissionArr() {
        ArrayList<PermissionEnum> permission = new ArrayList<>();
        boolean writeFile = PermissionUtils.isGranted(this, PermissionEnum.WRITE_EXTERNAL_STORAGE, PermissionEnum.READ_EXTERNAL_STORAGE);
        boolean recordAudio = PermissionUtils.isGranted(this, PermissionEnum.RECORD_AUDIO);
        boolean camera = PermissionUtils.isGranted(this, PermissionEnum.CAMERA);
        if (!writeFile) {
            permission.add(PermissionEnum.WRITE_EXTERNAL_STORAGE);
            permission.add(PermissionEnum.READ_EXTERNAL_STORAGE);
        }
        if (!recordAudio) {
            permission.add(PermissionEnum.RECORD_AUDIO);
        }
        if (!camera) {
            permission.add(PermissionEnum.CAMERA);
        }
        return permission;
    }

    /**
     * Builds and binds the local preview, then enables and unmutes the local and remote streams.
     * Remote user views are rebound after 500 ms; if no remote view exists by then, the loop in
     * updateRemoteUserViews does nothing.
     */
    private void initView() {
        ensureLocalViewIsCreated();  //初始化本地界面
        rtcEngine.enableVideo();
        rtcEngine.muteLocalVideoStream(false);  //取消本地静音
        rtcEngine.muteLocalAudioStream(false);  //取消本地静音
        rtcEngine.muteAllRemoteVideoStreams(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateRemoteUserViews(CALLING_TYPE_VIDEO);   //界面初始化显示
            }
        }, 500);
    }

    /**
     * For each remote user view, this always hides the voice placeholder. For video, it rebinds
     * the first SurfaceView child to the engine, using the uid saved as the frame's tag.
     */
    void updateRemoteUserViews(int callingType) {
        int childCount = mRemoteUserContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mRemoteUserContainer.getChildAt(i);
            View containerVoice = view.findViewById(R.id.remote_user_voice_container);
            containerVoice.setVisibility(View.GONE);
            // Rebind the remote video of each user view for video calls
            if (CALLING_TYPE_VIDEO == callingType) {
                FrameLayout frameContainer = (FrameLayout) view.findViewById(R.id.viewlet_remote_video_user);
                if (frameContainer.getChildCount() > 0) {
                    SurfaceView surfaceView = (SurfaceView) frameContainer.getChildAt(0);
                    if (surfaceView == null) {
                        continue;
                    }

                    surfaceView.setZOrderOnTop(true);
                    surfaceView.setZOrderMediaOverlay(true);
                    // The tag was set to the Integer uid in onFirstRemoteVideoDecoded and is
                    // unboxed here.
                    int uid = (int) frameContainer.getTag();
                    VideoLogUtils.e("saved uid: " + uid);
                    rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                }
            }
        }
    }

    /**
     * Called by initVideo for the caller and by the answer button for the callee. Recording starts
     * with mRecordingKey before the join; mOptionUid must be a decimal int string, or
     * Integer.valueOf throws NumberFormatException.
     */
    void setupChannel() {
        rtcEngine.startRecordingService(mRecordingKey);
        rtcEngine.joinChannel(mChannelKey, channelId, "", Integer.valueOf(mOptionUid));
        VideoLogUtils.e(TAG, "mChannelKey=" + mChannelKey + "      channerlId=" + channelId + "        roomId=" + mOptionUid);
    }

    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        VideoLogUtils.e(TAG, "onJoinChannelSuccess  channel=" + channel + "    uid=" + uid);
        super.onJoinChannelSuccess(channel, uid, elapsed);
        // Starts the no-answer countdown: after 60000 ms without onUserJoined, the busy tip and
        // tone appear.
        timeHandler.sendEmptyMessageDelayed(LONG_TIME_NOUSER, LONG_TIME);   //超过1分钟没人接听，提示对方忙
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
    }

    /**
     * Runs its body only once. From KITKAT on, the preview container is placed 25 dp from the top
     * at the parent's left; the renderer view is then added at 80 x 120 dp and bound as the local
     * canvas.
     */
    void ensureLocalViewIsCreated() {
        if (mLocalView == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mLocalContainerView.setLayoutParams(params);
            }
            mLocalView = RtcEngine.CreateRendererView(getApplicationContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    mLocalViewWidth, mLocalViewHeight);

            mLocalContainerView.addView(mLocalView, params);
            rtcEngine.setupLocalVideo(new VideoCanvas(mLocalView));
        }
    }


    /**
     * After the engine exists, the SDK log file goes to the app's external files directory, video
     * is enabled and headset events are monitored for audio routing.
     */
    void setupRtcEngine() {
        setRtcEngine(vendorKey);
        rtcEngine.setLogFile(this.getApplicationContext().getExternalFilesDir(null).toString() + "/agorasdkdoctor.log");
        rtcEngine.enableVideo();

        rtcEngine.monitorBluetoothHeadsetEvent(true);
        rtcEngine.monitorHeadsetEvent(true);
        rtcEngine.setPreferHeadset(true);
        rtcEngine.setEnableSpeakerphone(true);
    }

    /**
     * Creates the engine only when none exists, so repeated calls keep the first engine and
     * handler. The handler is bound to this activity, and onDestroy unbinds it.
     */
    public void setRtcEngine(String key) {
        if (rtcEngine == null) {
            handler = new AgoraMessageHandler();
            handler.setActivity(this);
            rtcEngine = RtcEngine.create(getApplicationContext(), key, handler);
            rtcEngine.monitorBluetoothHeadsetEvent(true);
            rtcEngine.monitorHeadsetEvent(true);
            rtcEngine.setPreferHeadset(true);
            rtcEngine.setEnableSpeakerphone(true);
        }
    }

    @Override
    public void onUpdateSessionStats(IRtcEngineEventHandler.RtcStats stats) {
        VideoLogUtils.e(TAG, "onUpdateSessionStats");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 根据接收的刚刚解码的视频流，建立一个远程服务器分配的刚初始化好的视频流的view。
     *
     * @param uid 表示产生视频流整数型的user Id
     */
    @Override
    public synchronized void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
        VideoLogUtils.e(("onFirstRemoteVideoDecoded: uid: " + uid + ", width: " + width + ", height: " + height));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first remote stream gets a view. Once the container has a child, later
                // decodes, whether from another user or the same one, return without rebuilding
                // anything.
                if (mRemoteUserContainer.getChildCount() > 0) {
                    return;
                }

                // View ids use the absolute uid, so a uid of -5 is stored and looked up as 5,
                // matching onUserMuteVideo.
                View view = mRemoteUserContainer.findViewById(Math.abs(uid));
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.agora_remote_user_view, null);
                    view.setId(Math.abs(uid));

                    TextView textView = (TextView) view.findViewById(R.id.remote_user_name);
                    textView.setText(String.valueOf(uid));

                    mRemoteUserContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // The call timer starts from zero when the first remote video is decoded, not
                    // when the channel is joined.
                    mVideoTime.setVisibility(View.VISIBLE);
                    mVideoTime.setBase(SystemClock.elapsedRealtime());// 计时器清零
                    mVideoTime.start();
                }
                // Ringing or calling tones stop and the status tip is hidden once video arrives.
                MusicPlayManager.getInstance().stopPlay();  //停止播放
                mTips.setVisibility(View.GONE);
                FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.viewlet_remote_video_user);
                // Any old surface is cleared, and the uid is kept in the tag for
                // updateRemoteUserViews to rebind.
                frameLayout.removeAllViews();
                frameLayout.setTag(uid);
                final SurfaceView surfaceView = RtcEngine.CreateRendererView(getApplicationContext());
                frameLayout.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
                rtcEngine.enableVideo();
                // setupRemoteVideo returns a negative value on failure. In that case, one more
                // attempt with the same surface is made 500 ms later; there are no further
                // retries.
                int result = rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                if (result < 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                            surfaceView.invalidate();
                        }
                    }, 500);
                }
                // With mCallingType as VIDEO the voice placeholder stays hidden; the else branch
                // shows it for voice calls.
                if (view != null && CALLING_TYPE_VIDEO == mCallingType) {
                    View containerVoice = view.findViewById(R.id.remote_user_voice_container);
                    containerVoice.setVisibility(View.GONE);
                } else {
                    View containerVoice = view.findViewById(R.id.remote_user_voice_container);
                    containerVoice.setVisibility(View.VISIBLE);
                }
                // This switches to the in-call bar with hang-up, switch-camera and case buttons.
                mAgoraCall.setVisibility(View.GONE);
                mAgoraVideo.setVisibility(View.VISIBLE);
                mAgoraReceive.setVisibility(View.GONE);
                // The local preview is detached and re-added, then rebound and raised with
                // setZOrderOnTop, so it stays drawn above the full-screen remote surface.
                mLocalContainerView.removeAllViews();
                rtcEngine.enableVideo();
                mLocalContainerView.addView(mLocalView, new FrameLayout.LayoutParams(mLocalViewWidth, mLocalViewHeight));
                rtcEngine.setupLocalVideo(new VideoCanvas(mLocalView));
                mLocalView.setZOrderMediaOverlay(true);
                mLocalView.setZOrderOnTop(true);
                mLocalView.setVisibility(View.VISIBLE);
                VideoLogUtils.e(TAG, "enable");
            }
        });
    }

    @Override
    public synchronized void onUserJoined(int uid, int elapsed) {
        VideoLogUtils.e("onUserJoined: uid: " + uid);
        // A remote user joined, so the pending no-answer timeout is cancelled.
        timeHandler.removeMessages(LONG_TIME_NOUSER);
    }

    @Override
    public void onUserOffline(final int uid) {
        VideoLogUtils.e(("onUserOffline: uid: " + uid));

        if (isFinishing()) {
            return;
        }
        if (mRemoteUserContainer == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void finish() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        MusicPlayManager.getInstance().stopPlay();
        super.finish();
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserMuteVideo(final int uid, final boolean muted) {
        VideoLogUtils.e("onUserMuteVideo uid: " + uid + ", muted: " + muted);
        if (isFinishing()) {
            return;
        }
        if (mRemoteUserContainer == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the mute arrives before the first decode, no view exists yet and the event is
                // dropped.
                View view = mRemoteUserContainer.findViewById(Math.abs(uid));
                if (view == null) {
                    return;
                }
                View containerVoice = view.findViewById(R.id.remote_user_voice_container);
                // The voice placeholder shows for voice calls, or for video calls while the remote
                // side has muted its video.
                containerVoice.setVisibility(CALLING_TYPE_VOICE == mCallingType || (CALLING_TYPE_VIDEO == mCallingType && muted) ? View.VISIBLE : View.GONE);
                view.invalidate();
            }
        });
    }

    @Override
    public void onBackPressed(){
        new Thread(new Runnable(){
            @Override
            public void run() {
                if (rtcEngine != null) {
                    rtcEngine.leaveChannel();
                }
            }}).run();
        finish();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public synchronized void onError(int err) {
        // Errors are ignored once the activity is finishing, so no dialog or toast appears during
        // teardown.
        if (isFinishing()) {
            return;
        }
        // Shows one non-cancelable dialog; the alertDialog check keeps repeats of this code from
        // stacking dialogs. Confirming leaves the channel, which finishes the activity through
        // onLeaveChannel.
        if (101 == err) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (alertDialog != null) {
                        return;
                    }
                    alertDialog = new android.app.AlertDialog.Builder(AgoraVideoActivity.this).setCancelable(false)
                            .setMessage(getString(R.string.agora_error_101))
                            .setPositiveButton(getString(R.string.agora_error_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    rtcEngine.leaveChannel();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            });
        }
        if (109 == err) {
            // Asks the engine to renew the channel key, passing channelId; the call continues.
            rtcEngine.renewChannelKey(channelId);
        }
        // Only shows a toast and does not end the call; onCreate raises this same code when there
        // is no network.
        if (104 == err) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AgoraVideoActivity.this, getResources().getString(R.string.agora_network_error), Toast.LENGTH_LONG).show();
                }
            });
        }
        // Offers the same choice as result() for permanently denied permissions: open app settings
        // or ignore. Both buttons finish the activity.
        if (1501 == err) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AgoraVideoActivity.this);
                    builder.setTitle(getString(R.string.video_permission_request));
                    builder.setMessage(getString(R.string.video_permission_tips));
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.video_permis_ignore), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.video_permi_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(PermissionUtils.openApplicationSettings(getPackageName()));
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * Listener handed to NetTestHelper for the enter-room response.
     */
    private class EnterListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean messageBean) {

        }
    }

    @Override
    protected void onDestroy() {
        // Result code returned to the starting activity; its value is not interpreted here.
        setResult(0x1000);
        // A call hung up before anyone answered must not show the busy tip and tone later.
        timeHandler.removeMessages(LONG_TIME_NOUSER);
        // The engine handler is unbound after the reset, so later engine events no longer reach
        // this destroyed activity; leaveChannel then runs on a background thread.
        AgoraVideoManager.getInstance().resetAgora();
        super.onDestroy();
        if (handler != null) {
            handler.setActivity(null);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine != null) {
                    rtcEngine.leaveChannel();
                }
            }
        }).start();

        // Tells local listeners the call screen closed; the "videoCall" extra says whether this
        // side was the caller.
        Intent intent = new Intent("com.evrinix.yizhenvideo.videofinish");
        intent.putExtra("videoCall", isCalling);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        AgoraVideoManager.getInstance().setVideoing(false);
        // A cancel with this room and conversation is sent on every destroy, so the other side's
        // cancel listener can match roomID and close; this happens even when the other side
        // already hung up.
        LCIMCancelElem elem = new LCIMCancelElem();
        elem.cmd = LCIMType.video_cancel.toString();
        elem.bizData.conversationID = mConversationId;
        elem.bizData.roomID = channelId;
        AgoraVideoManager.getInstance().sendCancelMessage(LeancloudSDKManager.getInstance().getLeancloudId(), mConversationId, JSON.toJSONString(elem));
        // Cleared last so no cancel message can reach this activity after destruction.
        AgoraVideoManager.getInstance().setmVideoCancel(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agora_call_hand_up) {  //呼出，主动挂机
            onBackPressed();
        } else if (id == R.id.agora_receive_answer) {  //呼入，接听
            // After answering, only the hang-up bar shows until the first remote frame decodes and
            // onFirstRemoteVideoDecoded switches to the in-call bar.
            mAgoraCall.setVisibility(View.VISIBLE);
            mAgoraReceive.setVisibility(View.GONE);
            mAgoraVideo.setVisibility(View.GONE);
            MusicPlayManager.getInstance().shakeCancel();
            setupChannel(); // 显示接听界面
        } else if (id == R.id.agora_receive_hand_up) {  //呼入，挂机
            onBackPressed();
        } else if (id == R.id.agora_video_case || id == R.id.agora_receive_detail) {  //通话中，病例
            if(EvriNixVideoManager.getInstance().getVideoCallBack() != null){
                EvriNixVideoManager.getInstance().getVideoCallBack().caseCallback(inqueryID);
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.evrinix.yizhenvideo.videocasenotification"));
        } else if (id == R.id.agora_video_hand_up) {  //通话中，挂断
            onBackPressed();
        } else if (id == R.id.agora_video_switch_camera) { //通话中，切换摄像头
            if (null != rtcEngine) {
                rtcEngine.switchCamera();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to PermissionManager, which reports the outcome through
        // result().
        PermissionManager.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public void result(ArrayList<PermissionEnum> permissionsGranted,
                       ArrayList<PermissionEnum> permissionsDenied,
                       ArrayList<PermissionEnum> permissionsDeniedForever,
                       ArrayList<PermissionEnum> permissionsAsked) {
        VideoLogUtils.e(TAG, "permissionsGranted =" + permissionsGranted.size() + "       permissionsDenied=" + permissionsDenied.size() + "    permissionsDeniedForever= " + permissionsDeniedForever.size() + "    permissionsAsked=" + permissionsAsked.size());
        // If nothing was denied, initVideo runs. If the denied count equals the permanently denied
        // count, only the settings dialog can help. Otherwise the missing permissions are asked
        // for again. For example, denied [CAMERA, RECORD_AUDIO] with forever [CAMERA] gives 2 and
        // 1, so it asks again.
        if (permissionsDenied.size() > 0) {
            if (permissionsDenied.size() == permissionsDeniedForever.size()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.video_permission_request));
                builder.setMessage(getString(R.string.video_permission_tips));
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.video_permis_ignore), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setPositiveButton(getString(R.string.video_permi_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(PermissionUtils.openApplicationSettings(getPackageName()));
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.show();
            } else {
                // permissionArr is recomputed, so only the permissions still missing are
                // requested, and the outcome returns to this method.
                PermissionManager.with(this)
                        .askagain(true)
                        .permissions(this.permissionArr())
                        .askagainCallback(new AskagainCallback() {
                            @Override
                            public void showRequestPermission(final UserResponse response) {
                                showDialog(response);
                                VideoLogUtils.e(TAG, "result  AskagainCallback");
                            }
                        })
                        .callback(this)
                        .ask();
            }
        } else {
            initVideo();
        }

    }
}
