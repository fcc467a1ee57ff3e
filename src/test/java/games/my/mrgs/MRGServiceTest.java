/*
 * Checks that starting the SDK through the app's main activity makes the engine receive the stored
 * server data and promo banners as logged engine calls. It also checks that an activity set up
 * afterwards becomes the SDK's current one. The expected log lines are built from the same JSON
 * files under stubs/server/core, read through stored().
 */
package games.my.mrgs;

import static com.my.juggernautwars.JuggernautWarsTest.await;
import static com.my.juggernautwars.JuggernautWarsTest.engineLog;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.my.juggernautwars.JuggernautWars;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MRGServiceTest {
    @Test
    public void startDeliversServerDataAndPromoBannersToTheEngineAndTracksTheActivity() throws Exception {
        StubServer.start();
        Robolectric.buildActivity(JuggernautWars.class).setup();
        // Each expected line is the engine call name, one space, then the file as re-serialised by
        // stored(); the engine log must contain that text as is.
        String promoBanners = "MRGServiceCpp.onLoadPromoBannersDidFinished " + stored("promoBanners.json");
        String serverData = "MRGServiceCpp.onLoadServerDataDidFinished " + stored("serverData.json");
        // A plain activity set up after the app's own; the assertion expects the SDK to report
        // this later one, not the app's, as current.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        await(() -> engineLog().contains(promoBanners) && engineLog().contains(serverData));

        assertSame(activity, MRGService.getInstance().getCurrentActivity());
    }

    private static String stored(String name) throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/server/core", name));
        // Parsing and re-serialising drops the file's line breaks and indentation, so the expected
        // text is compact JSON that can match a single log line.
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8)).toString();
    }
}
