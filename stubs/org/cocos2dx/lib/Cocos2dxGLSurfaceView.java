/*
 * Stand-in: the Cocos2d-x engine's GL surface. A plain surface view (nothing renders into it here) with the
 * engine's static touch position fields.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    public static float mPositionX;
    public static float mPositionY;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
