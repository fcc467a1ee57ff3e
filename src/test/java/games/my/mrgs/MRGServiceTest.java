package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.utils.MRGSJson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MRGServiceTest {
    @Test
    public void serviceDeliversServerDataAndPromoBannersAndTracksTheActivity() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        JSONObject settings = MRGSHost.from(app).getSettings();
        final MRGSMap[] received = new MRGSMap[2];

        MRGService.service(app, settings.getString("appId"), settings.getString("secret"),
                new MRGSServerData.MRGSServerDataDelegate() {
                    @Override
                    public void loadPromoBannersDidFinished(MRGSMap data) {
                        received[0] = data;
                    }

                    @Override
                    public void loadServerDataDidFinished(MRGSMap data) {
                        received[1] = data;
                    }
                });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (long end = System.currentTimeMillis() + 10_000;
                (received[0] == null || received[1] == null) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(stored("promoBanners.json"), MRGSJson.stringWithMap(received[0]));
        assertEquals(stored("serverData.json"), MRGSJson.stringWithMap(received[1]));
        assertSame(activity, MRGService.getInstance().getCurrentActivity());
    }

    private static String stored(String name) throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/server/core", name));
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8)).toString();
    }
}
