/*
 * Checks that RollerAds reads a roller from a JSON map, drops campaigns without an id, and writes
 * the map back unchanged. The keys keep their order.
 */
package games.my.mrgs.showcase.internal.data;

import static org.junit.Assert.assertEquals;

import games.my.mrgs.utils.MRGSJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RollerAdsTest {
    @Test
    public void rollerAdsReadFromAMapDropCampaignsWithoutIdAndWriteBackTheSameMap() {
        String kept = "{\"id\":\"501\",\"recipient_id\":11,\"link\":\"link-a\","
                + "\"image_low\":\"low.png\",\"image_low_hash\":\"h1\",\"image_high\":\"high.png\",\"image_high_hash\":\"h2\"}";
        // The second campaign has only a recipient_id, so it is dropped and one campaign remains.
        RollerAds rollerAds = RollerAds.fromMRGSMap(MRGSJson.mapWithString(
                "{\"id\":\"r7\",\"click_time\":\"2\",\"skip_time\":\"5\",\"campaigns\":[" + kept + ",{\"recipient_id\":12}]}"));

        // click_time and skip_time arrive as strings and are read as whole seconds.
        assertEquals(2, rollerAds.getClickInSeconds());
        assertEquals(5, rollerAds.getSkipSeconds());
        assertEquals(1, rollerAds.getCampaignsSize());
        String written = "{\"id\":\"r7\",\"click_time\":\"2\",\"skip_time\":\"5\",\"campaigns\":[" + kept + "]}";
        assertEquals(written, rollerAds.toMRGSMap().asJsonString());
        assertEquals(written, RollerAds.fromMRGSMap(MRGSJson.mapWithString(written)).toMRGSMap().asJsonString());
        // An empty map writes back only click_time and skip_time, both "0". No id or campaigns key
        // appears.
        assertEquals("{\"click_time\":\"0\",\"skip_time\":\"0\"}",
                RollerAds.fromMRGSMap(MRGSJson.mapWithString("{}")).toMRGSMap().asJsonString());
    }
}
