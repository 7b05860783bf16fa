// Stand-in for the Agora RTC engine, native code that is not used here: an engine per screen, its
// channels kept for the whole process, so that a broadcaster who joins a channel shows up for the
// others in it (user joined, first remote frame decoded) and leaving tells them (user offline).
// Renderer views are plain views; no media is sent.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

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
    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid, role = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER;
    private boolean video;
    private VideoEncoderConfiguration.VideoDimensions dimensions = VideoEncoderConfiguration.VD_640x480;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        RtcEngine engine = new RtcEngine(handler);
        ENGINES.add(engine);
        return engine;
    }

    /** A plain view in a dark colour of its own, so that a video tile shows. */
    public static SurfaceView CreateRendererView(Context context) {
        SurfaceView view = new SurfaceView(context);
        view.setBackgroundColor(0xFF37474F);
        return view;
    }

    /** Destroys the engine created last, leaving its channel. */
    public static synchronized void destroy() {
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
