package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Stand-in for Agora's RTC engine (a media device and renderer that no registry serves): it reports
 * a channel join to its handler, and tells the engines of this process that share a channel when a
 * user joins or leaves it; it sends or receives no media. Methods answer 0, the engine's "ok".
 */
public class RtcEngine {
    private static RtcEngine instance;
    /** The engines in each channel, by user id. */
    private static final Map<String, Map<Integer, RtcEngine>> channels = new HashMap<>();

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Context and appId are ignored and no exception is declared, unlike Agora's create, which
     * checks the app id and throws Exception.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        instance = new RtcEngine(handler);
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /** A plain view for the engine to draw a video into. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    /** Joins the channel and reports the join to the handler on a worker thread. */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        new Thread(() -> handler.onJoinChannelSuccess(channelName, uid, 0)).start();
        synchronized (channels) {
            channel = channelName;
            this.uid = uid;
            Map<Integer, RtcEngine> members = channels.computeIfAbsent(channelName, k -> new HashMap<>());
            for (RtcEngine other : members.values()) {
                new Thread(() -> other.handler.onUserJoined(uid, 0)).start();
                new Thread(() -> handler.onUserJoined(other.uid, 0)).start();
            }
            members.put(uid, this);
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (channels) {
            Map<Integer, RtcEngine> members = channel == null ? null : channels.get(channel);
            if (members != null && members.remove(uid) == this) {
                for (RtcEngine other : members.values()) {
                    new Thread(() -> other.handler.onUserOffline(uid, 0)).start();
                }
            }
            channel = null;
        }
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }
}
