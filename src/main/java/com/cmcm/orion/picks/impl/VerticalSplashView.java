package com.cmcm.orion.picks.impl;

import android.content.Context;

/** The card of a portrait video (app-show type 50012): 9:16 until the video gives its own ratio. */
public class VerticalSplashView extends SplashView {
    public VerticalSplashView(Context context, SplashUIConfig config) {
        super(context, config, 9f / 16);
    }
}
