// Stand-in for the Agora RTC engine, native code that is not used here: how a pushed stream is
// composed, its canvas, its users' places and a watermark.
package io.agora.rtc.live;

import io.agora.rtc.video.AgoraImage;

import java.util.ArrayList;
import java.util.List;

public class LiveTranscoding {
    public int width, height, videoBitrate, videoFramerate;
    public AgoraImage watermark;
    final List<TranscodingUser> users = new ArrayList<>();

    public static class TranscodingUser {
        public int uid, x, y, width, height, audioChannel;
    }

    public void addUser(TranscodingUser user) {
        users.add(user);
    }
}
