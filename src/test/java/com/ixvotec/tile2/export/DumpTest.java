package com.ixvotec.tile2.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The support tools: started from outside by their action, they gather the app's data. */
@RunWith(RobolectricTestRunner.class)
public class DumpTest {

    private Application app;

    private File appRoot;

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        appRoot = app.getFilesDir().getParentFile();
        write(new File(appRoot, "files/game.txt"), "level 7");
        write(new File(appRoot, "shared_prefs/tiles2_prefs.xml"), "<map/>");
        write(new File(appRoot, "lib/libgame.so"), "native");
    }

    @Test
    public void dumpInfoBroadcastCopiesTheAppDataButItsLibraries() throws IOException {
        File dumped = new File(Environment.getExternalStorageDirectory(), "dumpfiles");
        write(new File(dumped, "old.txt"), "stale");

        app.sendBroadcast(new Intent("com.ixvotec.tile2.export.dumpinfo").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        assertEquals("level 7", new String(java.nio.file.Files.readAllBytes(new File(dumped, "files/game.txt").toPath()), "UTF-8"));
        assertTrue(new File(dumped, "shared_prefs/tiles2_prefs.xml").isFile());
        assertFalse(new File(dumped, "lib").exists());
        assertFalse(new File(dumped, "old.txt").exists());
    }
}
