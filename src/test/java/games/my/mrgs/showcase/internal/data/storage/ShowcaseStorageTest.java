/*
 * Checks ShowcaseStorage's record of shown rollers in the "mrgs.showcase.ads" preferences. It
 * covers migration from an unversioned single roller to version 2, a cap of twelve rollers, and
 * the merging of campaigns saved twice for one roller. updateStorage runs before any other call in
 * each test.
 */
package games.my.mrgs.showcase.internal.data.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.showcase.internal.data.Campaign;
import games.my.mrgs.showcase.internal.data.RollerAds;
import games.my.mrgs.utils.MRGSJson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test reads the same preferences file the storage writes, to check the version and legacy
     * keys directly.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("mrgs.showcase.ads", Context.MODE_PRIVATE);

    private static RollerAds roller(String id, String... campaignIds) {
        StringBuilder campaigns = new StringBuilder();
        for (String campaignId : campaignIds) {
            // Builds a campaign list such as
            // {"id":"c1","recipient_id":1},{"id":"c2","recipient_id":1}, with a comma only between
            // entries.
            campaigns.append(campaigns.length() == 0 ? "" : ",").append("{\"id\":\"").append(campaignId).append("\",\"recipient_id\":1}");
        }
        return RollerAds.fromMRGSMap(MRGSJson.mapWithString("{\"id\":\"" + id + "\",\"campaigns\":[" + campaigns + "]}"));
    }

    private static List<String> ids(RollerAds rollerAds) {
        List<String> ids = new ArrayList<>();
        for (Campaign campaign : rollerAds.getCampaigns()) {
            ids.add(campaign.getId());
        }
        return ids;
    }

    @Test
    public void unversionedStorageIsMigratedToAListOfShownRollersAndFreshStorageOnlyVersioned() {
        ShowcaseStorage storage = new ShowcaseStorage(context);
        storage.updateStorage();
        assertEquals(2, prefs.getInt("version", -1));
        // A fresh storage gets only the version and creates no legacy key.
        assertFalse(prefs.contains("roller_ads_shown"));

        // Clearing also removes the version, so the next updateStorage treats the legacy
        // roller_ads_shown entry as unversioned data and migrates it.
        prefs.edit().clear().putString("roller_ads_shown",
                "{\"id\":\"r1\",\"timestamp\":5,\"campaigns\":[{\"id\":\"c1\",\"recipient_id\":2}]}").commit();
        storage.updateStorage();

        assertEquals(2, prefs.getInt("version", -1));
        assertEquals(List.of("c1"), ids(storage.readShowedRollerAds("r1")));
    }

    @Test
    public void shownRollersKeepTheTwelveLatestAndMergeCampaignsOfOneRoller() {
        ShowcaseStorage storage = new ShowcaseStorage(context);
        storage.updateStorage();
        for (int i = 0; i <= 12; i++) {
            // Saves thirteen rollers, r0 to r12, each with one campaign.
            storage.saveShowedRollerAds(roller("r" + i, "c" + i));
        }
        // Saving r12 again adds c99 to it instead of counting as a fourteenth roller.
        storage.saveShowedRollerAds(roller("r12", "c99"));

        assertEquals(12, storage.readAllShowedRollers().size());
        // Only the oldest roller, r0, is dropped.
        assertNull(storage.readShowedRollerAds("r0"));
        assertEquals(List.of("c1"), ids(storage.readShowedRollerAds("r1")));
        List<String> merged = ids(storage.readShowedRollerAds("r12"));
        // Sorted because the test does not fix the merged order.
        merged.sort(null);
        assertEquals(List.of("c12", "c99"), merged);
    }
}
