/*
 * Runs the game centre end to end against the stub server: loading campaigns and the title logo,
 * showing banners placeholder first and then in high quality, opening a campaign's link on tap,
 * and closing. A second SDK start then checks that the watch history of what was shown goes out
 * with the next campaign load. startSdk is shared with other tests. The order matters: the first
 * visit must record history before the restart sends it.
 */
package games.my.mrgs.showcase;

import static com.my.juggernautwars.JuggernautWarsTest.await;
import static com.my.juggernautwars.JuggernautWarsTest.engineLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.juggernautwars.JuggernautWars;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGServiceCpp;
import games.my.mrgs.showcase.internal.utils.AdsImageUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MRGSShowcaseTest {
    /** Starts the stand-in server and the app, which starts the SDK with the test settings. */
    public static Application startSdk() throws Exception {
        StubServer.start();
        Robolectric.buildActivity(JuggernautWars.class).setup();
        return RuntimeEnvironment.getApplication();
    }

    /**
     * index counts the RecyclerView's attached child views, not adapter positions.
     */
    private static ImageView banner(RecyclerView banners, int index) {
        return banners.getChildAt(index).findViewById(R.id.mrgs_showcase_banner_image);
    }

    @Test
    public void gameCentreTellsOfNewCampaignsShowsThemAndRecordsTapsHistoryAndClosing() throws Exception {
        Application app = startSdk();
        MRGServiceCpp.initGameCentre();
        // The title logo is cached under the roller's "0" folder in the showcase cache.
        File title = new File(AdsImageUtils.getCacheDir(app), "0/logo_title");
        String titleMd5 = MRGS.md5File(StubServer.data("showcase/title.png").getPath());
        // Waits for both the new content event and a fully written title file whose md5 matches
        // the served image, so a partly written file does not pass.
        await(() -> engineLog().contains("MRGServiceCpp.onMrgsNewGCContent") && MRGS.md5File(title.getPath()).equals(titleMd5));

        MRGServiceCpp.openGameCentre();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The activity is only created here, so the attach listener below is in place before any
        // banner view is attached.
        ActivityController<MRGSShowcaseActivity> controller = Robolectric.buildActivity(MRGSShowcaseActivity.class, intent).create();
        MRGSShowcaseActivity activity = controller.get();
        RecyclerView banners = activity.findViewById(R.id.mrgs_showcase_banners);
        List<Integer> shownWidths = new ArrayList<>();
        banners.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Records each banner's drawable width at the moment it attaches, which shows what
                // was displayed first.
                shownWidths.add(((ImageView) view.findViewById(R.id.mrgs_showcase_banner_image)).getDrawable().getIntrinsicWidth());
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        controller.start().resume().visible();
        // The placeholder image is 20 px wide, a campaign's low-quality image 30, its high-quality one 60.
        assertEquals(List.of(20, 20), shownWidths.subList(0, 2));
        // The banners then switch to the 60 px high-quality images, possibly after the low-quality
        // ones.
        await(() -> banner(banners, 0).getDrawable().getIntrinsicWidth() == 60 && banner(banners, 1).getDrawable().getIntrinsicWidth() == 60);
        assertNotNull(((ImageView) activity.findViewById(R.id.mrgs_showcase_title)).getDrawable());

        banners.getChildAt(0).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Tapping the first banner starts an activity for that campaign's link.
        assertEquals("https://store.example/games/knights", opened.getDataString());
        activity.findViewById(R.id.mrgs_showcase_close).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the activity after the close button sends the close event to the engine.
        assertTrue(engineLog().contains("MRGServiceCpp.onMrgsCloseShowcase"));

        // The next start sends the watch history, and its load brings one campaign that was not shown.
        File served = StubServer.data("showcase/rollerAds.json");
        byte[] rollerAds = Files.readAllBytes(served.toPath());
        JSONObject withNew = new JSONObject(new String(rollerAds, StandardCharsets.UTF_8));
        JSONArray campaigns = withNew.getJSONArray("campaigns");
        // Copies the third served campaign under the new id "504", so the next load brings a
        // campaign never shown. The served file is changed on disk and restored in finally.
        campaigns.put(new JSONObject(campaigns.getJSONObject(2).toString()).put("id", "504"));
        Files.write(served.toPath(), withNew.toString().getBytes(StandardCharsets.UTF_8));
        try {
            // Clears recorded requests and logs so the wait and the search below see only the
            // second start.
            StubServer.clear();
            ShadowLog.clear();
            startSdk();
            MRGServiceCpp.initGameCentre();
            await(() -> engineLog().contains("MRGServiceCpp.onMrgsNewGCContent"));
        } finally {
            Files.write(served.toPath(), rollerAds);
        }
        // The first rollerAds request after the restart must carry the history from the first
        // visit: campaign 501 as static and roller roller-7.
        String sent = StubServer.requests().stream().filter(r -> r.path.endsWith("/rollerAds")).findFirst().get().body;
        assertTrue(sent, sent.contains("{\"campaign_id\":\"501\",\"campaign_type\":\"static\"") && sent.contains("{\"roller_id\":\"roller-7\""));
    }
}
