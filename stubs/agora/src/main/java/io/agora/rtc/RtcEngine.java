// Stand-in for the Agora RTC engine, native code that is not used here: an engine per screen, its
// channels kept for the whole process, so that a broadcaster who joins a channel shows up for the
// others in it (user joined, first remote frame decoded) and leaving tells them (user offline).
// Renderer views are plain views; no media is sent, and an RTMP push only reports its states.
package io.agora.rtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.SurfaceView;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static int nextUid = 1000;
    private final Context context;
    private IRtcEngineEventHandler handler;
    private String channel, push;
    private int uid, role = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER;
    private boolean video;
    private VideoEncoderConfiguration.VideoDimensions dimensions = VideoEncoderConfiguration.VD_640x480;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * A new engine; or, while the engine created last has joined no channel, that one with this handler:
     * an app has one engine, and its screen may create it again to hand it another handler.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        RtcEngine last = ENGINES.isEmpty() ? null : ENGINES.get(ENGINES.size() - 1);
        if (last != null && last.channel == null) {
            last.handler = handler;
            return last;
        }
        RtcEngine engine = new RtcEngine(context, handler);
        ENGINES.add(engine);
        return engine;
    }

    /** A plain view in a dark colour of its own, so that a video tile shows. */
    public static SurfaceView CreateRendererView(Context context) {
        SurfaceView view = new SurfaceView(context);
        view.setBackgroundColor(0xFF37474F);
        return view;
    }

    /** Destroys the engine created last among those in no channel (a screen leaves first), else the last one, leaving its channel. */
    public static synchronized void destroy() {
        for (int i = ENGINES.size() - 1; i >= 0; i--) if (ENGINES.get(i).channel == null) {
            ENGINES.remove(i);
            return;
        }
        if (!ENGINES.isEmpty()) ENGINES.remove(ENGINES.size() - 1).leaveChannel();
    }

    public int enableVideo() {
        video = true;
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int disableAudio() {
        return 0;
    }

    /** 0: communication, everyone sends; 1: live broadcasting, where users start as audience. */
    public int setChannelProfile(int profile) {
        role = profile == 1 ? IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE : IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER;
        return 0;
    }

    public int setClientRole(int role) {
        synchronized (RtcEngine.class) {
            boolean wasBroadcasting = broadcasting();
            this.role = role;
            if (channel != null && wasBroadcasting != broadcasting()) {
                if (broadcasting()) announce();
                else for (RtcEngine other : others()) other.handler.onUserOffline(uid, 2);
            }
            return 0;
        }
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        dimensions = config.dimensions;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    /** The camera's picture, which needs the CAMERA permission. */
    public int startPreview() {
        boolean allowed = context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        handler.onLocalVideoStateChanged(allowed ? 1 : 3, allowed ? 0 : 2);
        return 0;
    }

    public int stopPreview() {
        handler.onLocalVideoStateChanged(0, 0);
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    /** Pushes the channel's stream to [url]; only a user in a channel can. */
    public int startRtmpStreamWithTranscoding(String url, LiveTranscoding transcoding) {
        if (channel == null) return -1;
        push = url;
        handler.onRtmpStreamingStateChanged(url, 1, 0);
        handler.onRtmpStreamingStateChanged(url, 2, 0);
        return 0;
    }

    public int updateRtmpTranscoding(LiveTranscoding transcoding) {
        return push == null ? -1 : 0;
    }

    public int stopRtmpStream(String url) {
        if (url == null || !url.equals(push)) return -1;
        push = null;
        handler.onRtmpStreamingStateChanged(url, 0, 0);
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (RtcEngine.class) {
            if (channel != null) return -17;
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : nextUid++;
            handler.onJoinChannelSuccess(channel, uid, 0);
            for (RtcEngine other : others()) {
                if (!other.broadcasting()) continue;
                handler.onUserJoined(other.uid, 0);
                if (other.video) handler.onFirstRemoteVideoDecoded(other.uid, other.dimensions.width, other.dimensions.height, 0);
            }
            CHANNELS.computeIfAbsent(channel, c -> new ArrayList<>()).add(this);
            if (broadcasting()) announce();
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (channel == null) return 0;
            CHANNELS.get(channel).remove(this);
            if (broadcasting()) for (RtcEngine other : others()) other.handler.onUserOffline(uid, 0);
            channel = null;
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            return 0;
        }
    }

    private boolean broadcasting() {
        return role == IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER;
    }

    private List<RtcEngine> others() {
        List<RtcEngine> others = new ArrayList<>(CHANNELS.getOrDefault(channel, List.of()));
        others.remove(this);
        return others;
    }

    private void announce() {
        for (RtcEngine other : others()) {
            other.handler.onUserJoined(uid, 0);
            if (video) other.handler.onFirstRemoteVideoDecoded(uid, dimensions.width, dimensions.height, 0);
        }
    }
}
