package com.ixleza.pdfdoc.generating.annotations;

/**
 * Review workflow to indicate marked/unmarked.
 */
public class MarkingReview extends ReviewProcess
{
    private static String[] stateNames;

    /**
     * Instantiates a new marking review.
     */
    public MarkingReview()
    {
        super(stateNames);
    }

    @Override
    public String getProcessName()
    {
        return processName;
    }

    /**
     * Gets the unmarked state index.
     *
     * @return the unmarked state index
     */
    public static int getUnmarkedStateIndex()
    {
        return 0;
    }

    /**
     * Gets the marked state index.
     *
     * @return the marked state index
     */
    public static int getMarkedStateIndex()
    {
        return 1;
    }

    private static final String processName = "";

    static
    {
        stateNames = new String[]{"", ""};
    }
}
