/*
 * Wraps a non-empty list of HistoryItem values and turns it into an MRGSMap with two lists,
 * "campaigns" and "rollers". from returns null for an empty list, so callers get no object when
 * nothing was shown. toMRGSMap sorts each item by type: rollers carry their id as roller_id with
 * the view time, and other types carry campaign_id, the lowercased type name and the view time.
 */
package games.my.mrgs.showcase.internal.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class WatchHistory
{
    private static final String J_ROLLERS = "rollers";
    private static final String J_ROLLER_ID = "roller_id";
    private static final String J_CAMPAIGNS = "campaigns";
    private static final String J_CAMPAIGN_ID = "campaign_id";
    private static final String J_CAMPAIGN_TYPE = "campaign_type";
    private static final String J_VIEW_TIME = "view_time";

    /**
     * The list is kept as passed, not copied, so later changes to the caller's list show up in
     * toMRGSMap.
     */
    private List<HistoryItem> items;

    @Nullable
    public static WatchHistory from(@NonNull List<HistoryItem> items)
    {
        return items.isEmpty() ? null : new WatchHistory(items);
    }

    @NonNull
    public MRGSMap toMRGSMap()
    {
        List<MRGSMap> rollersJson = new ArrayList<>();
        List<MRGSMap> campaignsJson = new ArrayList<>();

        for (HistoryItem item : items)
        {
            MRGSMap json = new MRGSMap();
            if (item.campaignType != HistoryItem.CampaignType.ROLLER)
            {
                json.put(J_CAMPAIGN_ID, item.campaignId);
                // Uses the enum name in lowercase with Locale.ROOT, so STATIC gives "static"
                // whatever the device locale.
                json.put(J_CAMPAIGN_TYPE, item.campaignType.name().toLowerCase(Locale.ROOT));
                json.put(J_VIEW_TIME, item.viewTimeSeconds);
                campaignsJson.add(json);
            }
            else
            {
                json.put(J_ROLLER_ID, item.campaignId);
                json.put(J_VIEW_TIME, item.viewTimeSeconds);
                rollersJson.add(json);
            }
        }

        // Both keys are always present, holding an empty list when no item of that kind exists.
        MRGSMap json = new MRGSMap();
        json.put(J_CAMPAIGNS, campaignsJson);
        json.put(J_ROLLERS, rollersJson);
        return json;
    }

    private WatchHistory(@NonNull List<HistoryItem> items)
    {
        this.items = items;
    }
}
