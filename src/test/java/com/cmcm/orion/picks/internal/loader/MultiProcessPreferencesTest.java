/*
 * Checks that MultiProcessPreferences.openClient gives a client whose typed getters return the
 * given default for keys never set, and read back each typed value put. It also checks that a
 * value put through the client can be read from the SharedPrefs named "orion_sdk_config".
 */
package com.cmcm.orion.picks.internal.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessPreferencesTest {

    @Test
    public void valuesGoThroughTheManifestsProviderIntoTheSdkPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        MultiProcessPreferences.PreferencesClient client = MultiProcessPreferences.openClient(context);
        // Before any put, the defaults "none" and 7 come back unchanged.
        assertEquals("none", client.getString("user", "none"));
        assertEquals(7, client.getInt("shown", 7));

        client.putString("user", "u-42");
        client.putInt("shown", 3);
        client.putLong("since", 1234567890123L);
        client.putBoolean("muted", true);

        assertEquals("u-42", client.getString("user", "none"));
        assertEquals(3, client.getInt("shown", 7));
        assertEquals(1234567890123L, client.getLong("since", 0));
        assertTrue(client.getBoolean("muted", false));
        // A separate SharedPrefs opened on the same name sees the value written through the
        // client.
        assertEquals("u-42", new SharedPrefs(context, "orion_sdk_config").getString("user", null));
    }
}
