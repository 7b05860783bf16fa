package app.product.model;

/** A row of a store's link list: a name and what a tap on it does. */
public class LocationItem {
    /**
     * These start as "", while widget, aspectRatio, thumbnailImage and liveVideoName start null.
     */
    public String name = "", value = "", type = "", rule_type = "", display_name = "", imageUrl = "", appid = "";
    /** Home widgets: the widget's look, a banner's ratio; replay cards: the replay's fields. */
    public Widget widget;
    /**
     * This is a boxed Double that starts null, so unboxing it before it is set throws.
     */
    public Double aspectRatio;
    public String thumbnailImage, translatekey = "", liveVideoName, startTime = "", endTime = "", replayWidgetType = "";
    public int videoCount, viewerCount;

    public String getReplayWidgetType() { return replayWidgetType; }

    public static class Widget {
        public org.json.JSONObject title, addOnConfig;
    }
}
