package com.cmcm.orion.picks.impl;

/** The reason codes that the brand video's reports carry for the viewer's events. */
public class ReportCodes {
    public static final int IMPRESSION = 1;
    public static final int SKIP = 2;
    public static final int LEARN_MORE = 3;
    public static final int REPLAY = 4;
    public static final int FINISHED = 5;
}
