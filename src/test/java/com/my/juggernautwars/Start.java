package com.my.juggernautwars;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the app as the README says: the stand-in server runs, JuggernautWars is launched under
 * Robolectric with the service it starts, and the engine's log (tag GameEngine) goes to the
 * console for a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StubServer.start();
        Robolectric.buildActivity(JuggernautWars.class).setup();
        JuggernautWars.nativeCheckLibrary();
        // Android runs the service the launch started: the expansion file's download.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null) {
            Robolectric.buildService(LocalOBBDownloaderService.class, started).create().startCommand(0, 1);
        }
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
