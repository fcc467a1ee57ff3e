/*
 * Keeps an in-memory record of shown static campaigns and rollers, each keyed by id with its view
 * time in seconds, and mirrors it to a Storage. The constructor loads stored items and drops those
 * at least seven days old. Each save replaces the item for that id with a fresh time, prunes
 * outdated items through getShowedAdverts, and writes the full remaining list back. getInstance
 * lazily builds one shared instance backed by HistoryStorage and CurrentTimeProvider, and the
 * public methods synchronize on that instance.
 */
package games.my.mrgs.showcase.internal.history;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGService;
import games.my.mrgs.showcase.internal.data.Campaign;
import games.my.mrgs.utils.optional.Supplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HistoryManager
{
    /**
     * Seven days in seconds. It is added to viewTimeSeconds, so the time supplier must also return
     * seconds.
     */
    private static final long ADVERT_HISTORY_STORE_TIME = 7 * 24 * 60 * 60L; // in seconds

    /**
     * volatile so that the double-checked getInstance publishes a fully built manager.
     */
    private static volatile HistoryManager instance;

    @NonNull
    private Supplier<Integer> currentTimeProvider;

    private Map<String, HistoryItem> showedRollers = new HashMap<>();
    private Map<String, HistoryItem> showedCampaigns = new HashMap<>();
    @NonNull
    private Storage<List<HistoryItem>> storage;

    /**
     * Takes the storage and clock as parameters. restore runs before pruning so that loaded items
     * are pruned too.
     */
    HistoryManager(@NonNull Storage<List<HistoryItem>> storage, @NonNull Supplier<Integer> currentTimeProvider)
    {
        this.storage = storage;
        this.currentTimeProvider = currentTimeProvider;

        restore();
        removeOutdatedHistoryItems();
    }

    public static HistoryManager getInstance()
    {
        if (instance == null)
        {
            synchronized (HistoryManager.class)
            {
                if (instance == null)
                {
                    instance = create();
                }
            }
        }
        return instance;
    }

    private static HistoryManager create()
    {
        HistoryStorage storage = new HistoryStorage(MRGService.getAppContext());
        CurrentTimeProvider currentTimeProvider = new CurrentTimeProvider();
        return new HistoryManager(storage, currentTimeProvider);
    }

    private void removeOutdatedHistoryItems()
    {
        // this time in seconds
        long currentTime = currentTimeProvider.get();
        // Iterates a copy of the values so removing from the map does not disturb the loop; for
        // example, an item viewed at 1000 is removed once the time reaches 605800.
        List<HistoryItem> showedRollers = new ArrayList<>(this.showedRollers.values());
        for (HistoryItem roller : showedRollers)
        {
            if (roller.viewTimeSeconds + ADVERT_HISTORY_STORE_TIME <= currentTime)
            {
                this.showedRollers.remove(roller.campaignId);
            }
        }

        List<HistoryItem> showedCampaigns = new ArrayList<>(this.showedCampaigns.values());
        for (HistoryItem campaign : showedCampaigns)
        {
            if (campaign.viewTimeSeconds + ADVERT_HISTORY_STORE_TIME <= currentTime)
            {
                this.showedCampaigns.remove(campaign.campaignId);
            }
        }
    }

    private void restore()
    {
        List<HistoryItem> items = storage.read();
        for (HistoryItem item : items)
        {
            // Any type other than ROLLER goes to the campaign map, and a repeated id keeps the
            // later item.
            if (item.campaignType == HistoryItem.CampaignType.ROLLER)
            {
                showedRollers.put(item.campaignId, item);
            }
            else
            {
                showedCampaigns.put(item.campaignId, item);
            }
        }
    }

    private void saveCampaign(@NonNull String campaignId)
    {
        // This private overload is called only from the synchronized public one, so it runs under
        // the lock.
        HistoryItem item = HistoryItem.create(campaignId, HistoryItem.CampaignType.STATIC, currentTimeProvider.get());
        // Replacing the entry resets its view time, restarting its seven days.
        showedCampaigns.remove(campaignId);
        showedCampaigns.put(campaignId, item);
        // Writes campaigns and rollers together, after pruning.
        storage.write(getShowedAdverts());
    }

    @NonNull
    public synchronized List<HistoryItem> getShowedAdverts()
    {
        // Pruning happens here as a side effect, under the same lock as the saves.
        removeOutdatedHistoryItems();

        // Campaigns come first, then rollers; order within each follows the HashMap.
        List<HistoryItem> items = new ArrayList<>(showedCampaigns.values());
        items.addAll(showedRollers.values());
        return items;
    }

    public synchronized void saveCampaign(@NonNull Campaign campaign)
    {
        saveCampaign(campaign.getId());
    }

    public synchronized void saveRoller(@NonNull String rollerId)
    {
        // Re-saving a roller resets its view time, and the full pruned list is then written to
        // storage.
        HistoryItem item = HistoryItem.create(rollerId, HistoryItem.CampaignType.ROLLER, currentTimeProvider.get());
        showedRollers.remove(rollerId);
        showedRollers.put(rollerId, item);
        storage.write(getShowedAdverts());
    }
}
