package com.cmcm.picks.vastvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/** The view the older player draws its video into. */
public class VastTextureView extends TextureView {
    public VastTextureView(Context context) {
        super(context);
    }

    public VastTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
