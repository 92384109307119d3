// Stand-in for Agora's io.agora.rtc.RtcEngine (video calls), which no registry serves. There is no media and no
// network: engines made in this process meet in channels kept here (one set of channels per app id). Joining
// tells the joiner onJoinChannelSuccess and about everyone already there, and tells them about the joiner
// (onUserJoined, and onFirstRemoteVideoDecoded for each user whose video is on: enableVideo() and not
// muteLocalVideoStream(true), unless the receiver muted all remote video). Binding a decoded uid with
// setupRemoteVideo gives onFirstRemoteVideoFrame. Leaving tells the leaver onLeaveChannel and the others
// onUserOffline. Every callback comes on the main thread.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RtcEngine {

    /** Size of the stream every engine reports sending (no camera is read). */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_REFUSED = -5;
    /** onUserOffline reason: the user left the channel. */
    private static final int USER_OFFLINE_QUIT = 0;

    /** appId + '/' + channel name -> engines in that channel, in join order. */
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static final Random random = new Random();

    private final String appId;
    private final IRtcEngineEventHandler handler;

    private String channel;          // null while not in a channel
    private int uid;
    private long joinTime;
    private String channelKey;
    private String recordingKey;
    private String logFile;
    private boolean videoEnabled;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private boolean remoteVideoMuted;
    private boolean speakerphone;
    private boolean preferHeadset;
    private boolean monitorHeadset;
    private boolean monitorBluetoothHeadset;
    private boolean frontCamera = true;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    /** Remote uids whose first video frame was decoded / rendered here during this stay. */
    private final Set<Integer> decoded = new HashSet<>();
    private final Set<Integer> rendered = new HashSet<>();

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(appId, handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * uid 0 lets the engine pick a free one. Returns 0, or a negative code when the channel name is empty,
     * this engine is already in a channel or the uid is taken there.
     */
    public int joinChannel(String channelKey, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (RtcEngine.class) {
            if (channel != null) {
                return ERR_REFUSED;
            }
            String key = appId + "/" + channelName;
            List<RtcEngine> members = channels.get(key);
            if (members == null) {
                members = new ArrayList<>();
                channels.put(key, members);
            }
            int assigned = optionalUid;
            if (assigned == 0) {
                do {
                    assigned = random.nextInt(Integer.MAX_VALUE - 1) + 1;
                } while (findUser(members, assigned) != null);
            } else if (findUser(members, assigned) != null) {
                return ERR_REFUSED;
            }
            this.channelKey = channelKey;
            this.channel = key;
            this.uid = assigned;
            this.joinTime = SystemClock.elapsedRealtime();

            final String joinedChannel = channelName;
            final int joinedUid = assigned;
            final int joinElapsed = elapsed();
            post(() -> handler.onJoinChannelSuccess(joinedChannel, joinedUid, joinElapsed));
            for (final RtcEngine other : members) {
                final int otherUid = other.uid;
                post(() -> handler.onUserJoined(otherUid, joinElapsed));
                if (other.localVideoMuted) {
                    post(() -> handler.onUserMuteVideo(otherUid, true));
                }
                final int otherElapsed = other.elapsed();
                other.post(() -> other.handler.onUserJoined(joinedUid, otherElapsed));
                if (localVideoMuted) {
                    other.post(() -> other.handler.onUserMuteVideo(joinedUid, true));
                }
            }
            members.add(this);
            syncVideo(members);
        }
        return 0;
    }

    /** Returns 0, or a negative code when this engine is not in a channel. */
    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return ERR_REFUSED;
            }
            List<RtcEngine> members = channels.get(channel);
            members.remove(this);
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = elapsed() / 1000;
            stats.users = members.size() + 1;
            if (members.isEmpty()) {
                channels.remove(channel);
            }
            final int leftUid = uid;
            for (final RtcEngine other : members) {
                other.decoded.remove(leftUid);
                other.rendered.remove(leftUid);
                other.remoteCanvases.remove(leftUid);
                other.post(() -> other.handler.onUserOffline(leftUid, USER_OFFLINE_QUIT));
            }
            channel = null;
            decoded.clear();
            rendered.clear();
            remoteCanvases.clear();
            post(() -> handler.onLeaveChannel(stats));
        }
        return 0;
    }

    public int renewChannelKey(String channelKey) {
        synchronized (RtcEngine.class) {
            this.channelKey = channelKey;
        }
        return 0;
    }

    public int enableVideo() {
        synchronized (RtcEngine.class) {
            videoEnabled = true;
            if (channel != null) {
                syncVideo(channels.get(channel));
            }
        }
        return 0;
    }

    /** While in a channel, the others hear onUserMuteVideo for each change. */
    public int muteLocalVideoStream(boolean muted) {
        synchronized (RtcEngine.class) {
            if (localVideoMuted == muted) {
                return 0;
            }
            localVideoMuted = muted;
            if (channel != null) {
                List<RtcEngine> members = channels.get(channel);
                final int mutedUid = uid;
                for (final RtcEngine other : members) {
                    if (other != this) {
                        other.post(() -> other.handler.onUserMuteVideo(mutedUid, muted));
                    }
                }
                syncVideo(members);
            }
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        synchronized (RtcEngine.class) {
            localAudioMuted = muted;
        }
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        synchronized (RtcEngine.class) {
            remoteVideoMuted = muted;
            if (channel != null) {
                syncVideo(channels.get(channel));
            }
        }
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        synchronized (RtcEngine.class) {
            localCanvas = canvas;
        }
        return 0;
    }

    /**
     * Binds a view to a remote uid. Returns a negative code when this engine is not in a channel or the uid is
     * not another user in it.
     */
    public int setupRemoteVideo(VideoCanvas canvas) {
        synchronized (RtcEngine.class) {
            if (canvas == null || channel == null) {
                return ERR_REFUSED;
            }
            RtcEngine user = findUser(channels.get(channel), canvas.uid);
            if (user == null || user == this) {
                return ERR_INVALID_ARGUMENT;
            }
            if (canvas.view == null) {
                remoteCanvases.remove(canvas.uid);
                return 0;
            }
            remoteCanvases.put(canvas.uid, canvas);
            reportFirstFrame(canvas.uid);
        }
        return 0;
    }

    public int switchCamera() {
        synchronized (RtcEngine.class) {
            frontCamera = !frontCamera;
        }
        return 0;
    }

    public int startRecordingService(String recordingKey) {
        synchronized (RtcEngine.class) {
            this.recordingKey = recordingKey;
        }
        return 0;
    }

    public int setLogFile(String filePath) {
        synchronized (RtcEngine.class) {
            logFile = filePath;
        }
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        synchronized (RtcEngine.class) {
            speakerphone = enabled;
        }
        return 0;
    }

    public int setPreferHeadset(boolean enabled) {
        synchronized (RtcEngine.class) {
            preferHeadset = enabled;
        }
        return 0;
    }

    public int monitorHeadsetEvent(boolean monitor) {
        synchronized (RtcEngine.class) {
            monitorHeadset = monitor;
        }
        return 0;
    }

    public int monitorBluetoothHeadsetEvent(boolean monitor) {
        synchronized (RtcEngine.class) {
            monitorBluetoothHeadset = monitor;
        }
        return 0;
    }

    /** Gives each receiver onFirstRemoteVideoDecoded once for every sender whose video now reaches it. */
    private static void syncVideo(List<RtcEngine> members) {
        for (final RtcEngine receiver : members) {
            if (receiver.remoteVideoMuted) {
                continue;
            }
            for (RtcEngine sender : members) {
                if (sender != receiver && sender.videoEnabled && !sender.localVideoMuted && receiver.decoded.add(sender.uid)) {
                    final int senderUid = sender.uid;
                    final int elapsed = receiver.elapsed();
                    receiver.post(() -> receiver.handler.onFirstRemoteVideoDecoded(senderUid, VIDEO_WIDTH, VIDEO_HEIGHT, elapsed));
                    receiver.reportFirstFrame(senderUid);
                }
            }
        }
    }

    /** onFirstRemoteVideoFrame once a decoded uid has a view bound. */
    private void reportFirstFrame(final int remoteUid) {
        VideoCanvas canvas = remoteCanvases.get(remoteUid);
        if (canvas != null && canvas.view != null && decoded.contains(remoteUid) && rendered.add(remoteUid)) {
            final int elapsed = elapsed();
            post(() -> handler.onFirstRemoteVideoFrame(remoteUid, VIDEO_WIDTH, VIDEO_HEIGHT, elapsed));
        }
    }

    private static RtcEngine findUser(List<RtcEngine> members, int uid) {
        if (members != null) {
            for (RtcEngine member : members) {
                if (member.uid == uid) {
                    return member;
                }
            }
        }
        return null;
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinTime);
    }

    private void post(Runnable event) {
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(event);
        }
    }
}
