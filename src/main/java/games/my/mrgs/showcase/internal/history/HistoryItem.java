/*
 * Records one shown campaign or roller with its view time; HistoryStorage reads the
 * package-private fields to write JSON.
 */
package games.my.mrgs.showcase.internal.history;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * One shown roller or campaign and when it was shown, in epoch seconds.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HistoryItem
{
    /**
     * HistoryStorage stores these by name() and reads them with valueOf, so renaming a constant
     * makes saved entries of it unreadable.
     */
    public enum CampaignType
    {
        STATIC,
        ROLLER
    }

    @NonNull final String campaignId;
    @NonNull final CampaignType campaignType;
    final int viewTimeSeconds;

    private HistoryItem(@NonNull String campaignId, @NonNull CampaignType campaignType, int viewTimeSeconds)
    {
        this.campaignId = campaignId;
        this.campaignType = campaignType;
        this.viewTimeSeconds = viewTimeSeconds;
    }

    @NonNull
    static HistoryItem create(@NonNull String campaignId, @NonNull CampaignType campaignType, int viewTimeSeconds)
    {
        return new HistoryItem(campaignId, campaignType, viewTimeSeconds);
    }
}
