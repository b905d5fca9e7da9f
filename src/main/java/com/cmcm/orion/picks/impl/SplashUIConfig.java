package com.cmcm.orion.picks.impl;

/** Which controls the video card shows, and when its skip control appears and whether it asks first. */
public class SplashUIConfig {
    public static class Control {
        public boolean show = true;
    }

    public static class Skip extends Control {
        /** After how many milliseconds of play the skip control appears. */
        public long delayMs;
        /** Whether a skip asks the viewer first. */
        public boolean showDialog;
    }

    public final Skip skip = new Skip();
    public final Control mute = new Control();
    public final Control replay = new Control();
    public final Control learnMore = new Control();
    public final Control progressBar = new Control();
    public final Control sponsored = new Control();
    public final Control countDown = new Control();
}
