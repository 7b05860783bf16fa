package zendesk.belvedere.resources;

// Raw resource ids as assigned in the generated resource table.
public final class BelvedereResourceIds {

    /**
     * These must match the generated table exactly; regenerating resources can shift them.
     */
    public static final int firstResourceId = 2130968874;

    public static final int secondResourceId = 2130968875;

}
