/*
 * Downloads and decodes images on one shared background thread, so loads run one at a time in the
 * order asked. Each bitmap is then set on its view from the main thread.
 */
package panda.keyboard.emoji.commercial.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from an address into an ImageView, off the main thread.
 */
public class VolleyUtil {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void loadImage(final ImageView imageView, final String url) {
        if (imageView == null || url == null || url.isEmpty()) {
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException ignored) {
                }
                final Bitmap result = bitmap;
                // Views may only be changed on the main thread, hence the post through a
                // main-looper Handler.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }
}
