/*
 * Installs the game's servers, builds the chosen activity, and idles the main looper once so that
 * posted start-up work runs. It then walks the decor view for visible text and draws the view into
 * a bitmap that is written out as a PNG. The activity class is loaded by name, so a class that
 * cannot be found fails at Class.forName.
 */
package com.ixvotec.tile2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.CloudConfigServer;
import stubserver.GameAdServer;
import stubserver.OrderServer;
import stubserver.ShareServer;
import stubserver.UpdateServer;
import stubserver.WebServer;

/**
 * The game's start under Robolectric, its host here (see README): opens the launcher, AppActivity, with the
 * manifest's Application, or the activity named by -Dactivity=..., prints the texts on screen and saves a PNG
 * of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

    @Test
    public void start() throws Exception {
        // The game's servers, each a stand-in on loopback.
        CloudConfigServer.install();
        GameAdServer.install();
        OrderServer.install();
        ShareServer.install();
        UpdateServer.install();
        WebServer.install();
        // Falls back to the launcher when no -Dactivity property is given.
        String name = System.getProperty("activity", "com.ixvotec.tile2.ui.AppActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + name + " (" + activity.getTitle() + ")");
        printTexts(root);
        // A root that has not been laid out reports a width or height of 0, and createBitmap
        // rejects zero sizes, so 480 × 800 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Under the class's native graphics mode, drawing produces real pixels for the PNG.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and named after the class, for example
        // target/AppActivity.png.
        File png = new File("target", cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews with empty text are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
