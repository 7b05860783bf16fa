// Stand-in for the Agora RTC engine, native code that is not used here: an image laid on a pushed stream.
package io.agora.rtc.video;

public class AgoraImage {
    public String url;
    public int x, y, width, height, zOrder;
    public double alpha;
}
