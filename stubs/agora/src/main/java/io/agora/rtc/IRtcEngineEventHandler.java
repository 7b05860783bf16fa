// Stand-in for the Agora RTC engine, native code that is not used here: what an engine tells its
// screen. The stand-in reports joins, leaves, first frames, the preview and the RTMP push; the
// statistics keep their defaults.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public static class ClientRole {
        public static final int CLIENT_ROLE_BROADCASTER = 1;
        public static final int CLIENT_ROLE_AUDIENCE = 2;
    }

    public static class RtcStats {
        public int lastmileDelay, txVideoKBitRate, rxVideoKBitRate, txAudioKBitRate, rxAudioKBitRate, txPacketLossRate, rxPacketLossRate;
        public double cpuAppUsage, cpuTotalUsage;
    }

    public static class RemoteVideoStats {
        public int uid, width, height, rendererOutputFrameRate, delay;
    }

    public static class RemoteAudioStats {
        public int uid, quality, networkTransportDelay, jitterBufferDelay, audioLossRate;
    }

    public static class LocalVideoStats {
        public int sentFrameRate;
    }

    public void onConnectionLost() {
    }

    /** state 1: capturing, 3: failed (error 2: no permission for the camera). */
    public void onLocalVideoStateChanged(int localVideoState, int error) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    /** state 0: idle, 1: connecting, 2: running. */
    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
    }

    public void onStreamInjectedStatus(String url, int uid, int status) {
    }

    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    /** reason 0: the user left, 1: dropped, 2: became audience. */
    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onRemoteAudioStats(RemoteAudioStats stats) {
    }
}
