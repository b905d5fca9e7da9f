package com.cmcm.orion.picks.impl;

import android.content.Context;

/** The card of a landscape video (app-show type 50013): 16:9 until the video gives its own ratio. */
public class HorizontalSplashView extends SplashView {
    public HorizontalSplashView(Context context, SplashUIConfig config) {
        super(context, config, 16f / 9);
    }
}
