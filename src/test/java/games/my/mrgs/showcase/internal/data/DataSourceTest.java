/*
 * Checks how DataSource drops campaigns whose files fail and keeps reporting positions right for
 * the rest. Each test builds a source from an inline roller JSON over the stub server's routes.
 * Calls to getBitmap start loading, and the delegate turns the asynchronous results into "failed
 * <id>" and "changed <index>" lines that the tests wait on.
 */
package games.my.mrgs.showcase.internal.data;

import static com.my.juggernautwars.JuggernautWarsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.showcase.MRGSShowcaseTest;
import games.my.mrgs.utils.MRGSJson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {
    /**
     * Campaign files are cached under ads/<campaign id>/ in the app cache.
     */
    private final File cacheDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ads");
    private final List<String> events = new ArrayList<>();

    private DataSource source(String campaigns) throws Exception {
        MRGSShowcaseTest.startSdk();
        FileLoaderTest.registerTestRoutes();
        // Wraps the given campaign objects in a roller with id "r". The SDK is started first, and
        // the test routes are registered for the file links.
        DataSource dataSource = new DataSource(RollerAds.fromMRGSMap(MRGSJson.mapWithString("{\"id\":\"r\",\"campaigns\":[" + campaigns + "]}")), cacheDir);
        dataSource.setDelegate(new DataSource.SourceUpdateListener() {
            @Override
            public void onProgress(int index, int stage) {
            }

            @Override
            public void onItemChanged(int index) {
                events.add("changed " + index);
            }

            @Override
            public void onItemFailed(Campaign campaign, String reason) {
                events.add("failed " + campaign.getId());
            }
        });
        return dataSource;
    }

    @Test
    public void aCampaignWhoseFileIsBrokenIsDroppedAndTheOthersStay() throws Exception {
        // "broken" is served the plain text file while it expects the knights image hash, so its
        // check fails. "good" gets the real knights image.
        DataSource dataSource = source("{\"id\":\"broken\",\"image_low\":\"" + FileLoaderTest.PLAIN + "\",\"image_low_hash\":\"" + FileLoaderTest.KNIGHTS_MD5 + "\"},"
                + "{\"id\":\"good\",\"image_low\":\"" + FileLoaderTest.KNIGHTS + "\",\"image_high\":\"/showcase/images/knights_high.png\"}");
        dataSource.getBitmap(30, 45, 0);
        dataSource.getBitmap(30, 45, 1);
        await(() -> events.size() == 2);

        assertTrue(events.toString(), events.contains("failed broken"));
        // The broken campaign is removed, leaving one.
        assertEquals(1, dataSource.getSize());
        events.clear();
        // Index 0 now means the good campaign, which moved up from 1. A new request reports a
        // change at 0, and the bitmap then decodes 30 px wide.
        dataSource.getBitmap(30, 45, 0);
        await(() -> !events.isEmpty());
        assertEquals(List.of("changed 0"), events);
        assertEquals(30, dataSource.getBitmap(30, 45, 0).getBitmap().getWidth());
    }

    @Test
    public void aBitmapDecodedAfterAnEarlierCampaignWasDroppedRefreshesItsCurrentPosition() throws Exception {
        // "nolink" has no image link, so it fails without any download.
        DataSource dataSource = source("{\"id\":\"nolink\"},{\"id\":\"good\",\"image_low\":\"" + FileLoaderTest.KNIGHTS + "\"}");
        File file = new File(cacheDir, "good/low");
        // The good campaign's low image is put straight into its cache folder, so it is decoded
        // from disk.
        assertTrue(file.getParentFile().mkdirs());
        Files.copy(StubServer.data("showcase/images/knights_low.png").toPath(), file.toPath());

        dataSource.getBitmap(30, 45, 0);
        dataSource.getBitmap(30, 45, 1);
        await(() -> events.size() == 2);

        // The good campaign's change is reported at index 0, its position after nolink was
        // dropped, not the 1 it was requested at.
        assertEquals(List.of("failed nolink", "changed 0"), events);
    }
}
