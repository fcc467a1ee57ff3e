/*
 * Checks that HistoryManager keeps shown rollers and campaigns for seven days of the given clock
 * and that WatchHistory writes them the same way in any locale. The storage is an in-memory list
 * shared by every manager, so a new manager sees what an earlier one wrote. The clock reads the
 * test's now field in seconds.
 */
package games.my.mrgs.showcase.internal.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.annotation.NonNull;

import games.my.mrgs.showcase.internal.data.Campaign;
import games.my.mrgs.utils.MRGSJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {
    private List<HistoryItem> stored = new ArrayList<>();
    private final Storage<List<HistoryItem>> storage = new Storage<List<HistoryItem>>() {
        @NonNull
        @Override
        public List<HistoryItem> read() {
            return stored;
        }

        @Override
        public void write(@NonNull List<HistoryItem> value) {
            stored = value;
        }
    };
    private int now = 1000;

    @Test
    public void itemsExpireAfterSevenDaysAndAreSentAsWatchHistoryInAnyLocale() {
        HistoryManager manager = new HistoryManager(storage, () -> now);
        // With nothing saved, no watch history is built at all.
        assertNull(WatchHistory.from(manager.getShowedAdverts()));
        manager.saveRoller("r1");
        now = 1100;
        manager.saveCampaign(Campaign.fromMRGSMap(MRGSJson.mapWithString("{\"id\":\"c1\"}")));

        // This is 604799 seconds, one second short of seven days after the roller was saved, so
        // both items remain.
        now = 1000 + 604799;
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("{\"campaigns\":[{\"campaign_id\":\"c1\",\"campaign_type\":\"static\",\"view_time\":1100}],"
                            + "\"rollers\":[{\"roller_id\":\"r1\",\"view_time\":1000}]}",
                    WatchHistory.from(manager.getShowedAdverts()).toMRGSMap().asJsonString());
        } finally {
            Locale.setDefault(locale);
        }

        now = 1000 + 604800;
        // At exactly 604800 seconds the roller saved at 1000 expires and only the campaign from
        // 1100 remains.
        assertEquals(1, manager.getShowedAdverts().size());
        assertEquals(1, new HistoryManager(storage, () -> now).getShowedAdverts().size());
        now = 1100 + 604800;
        // Seven days after 1100 the campaign expires too.
        assertEquals(0, new HistoryManager(storage, () -> now).getShowedAdverts().size());
    }
}
