// Stand-in for the Agora RTC engine, native code that is not used here: the beauty filter's levels.
package io.agora.rtc.video;

public class BeautyOptions {
    public int contrast;
    public float lightening, smoothness, redness, sharpness;

    public BeautyOptions(int contrast, float lightening, float smoothness, float redness, float sharpness) {
        this.contrast = contrast;
        this.lightening = lightening;
        this.smoothness = smoothness;
        this.redness = redness;
        this.sharpness = sharpness;
    }
}
