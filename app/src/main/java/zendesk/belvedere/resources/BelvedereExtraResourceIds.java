package zendesk.belvedere.resources;

// Raw resource ids as assigned in the generated resource table.
public final class BelvedereExtraResourceIds {

    /**
     * Not contiguous: the id between the first and second is not listed, so don't index by offset.
     */
    public static final int firstResourceId = 2131099844;

    public static final int secondResourceId = 2131099846;

    public static final int thirdResourceId = 2131099847;
}
