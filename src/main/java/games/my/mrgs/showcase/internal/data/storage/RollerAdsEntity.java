/*
 * Stored form of a roller: its id, a set of CampaignEntity values and a timestamp, converted to
 * and from JSON for ShowcaseStorage's shown-rollers history. An entity built from RollerAds starts
 * with timestamp 0 until setTimestamp is called, while one read from JSON takes the stored
 * timestamp or 0. Campaigns live in a HashSet, so adding the same campaign twice keeps one copy,
 * and the order of getCampaigns and toJson is not fixed.
 */
package games.my.mrgs.showcase.internal.data.storage;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.internal.data.Campaign;
import games.my.mrgs.showcase.internal.data.RollerAds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// stored form of roller ads
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RollerAdsEntity
{
    static final String J_ID = "id";
    static final String J_TIMESTAMP = "timestamp";
    static final String J_CAMPAIGNS = "campaigns";

    /**
     * The set relies on CampaignEntity equals and hashCode, so repeated addCampaigns calls with
     * the same campaign merge into one entry.
     */
    private final Set<CampaignEntity> campaigns = new HashSet<>();

    /**
     * Zero means no time has been set. ShowcaseStorage sets it before saving and treats the
     * smallest value as the oldest record when evicting.
     */
    private long timestamp = 0;

    @NonNull
    private final String id;

    /// factory
    @NonNull
    public static RollerAdsEntity fromJson(@NonNull JSONObject json) throws JSONException
    {
        return new RollerAdsEntity(json);
    }

    /// factory
    @NonNull
    public static RollerAdsEntity fromRollerAds(@NonNull RollerAds rollerAds)
    {
        return new RollerAdsEntity(rollerAds);
    }

    public void addCampaigns(@NonNull List<CampaignEntity> campaigns)
    {
        this.campaigns.addAll(campaigns);
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public List<CampaignEntity> getCampaigns()
    {
        // Returns a new list so callers cannot change the set; its order follows the hash set.
        return new ArrayList<>(campaigns);
    }

    @NonNull
    public String getId()
    {
        return id;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put(J_ID, id);
        json.put(J_TIMESTAMP, timestamp);

        JSONArray campaignsJson = new JSONArray();
        // Each campaign is written as its own object inside the array, the same shape the JSON
        // constructor reads back.
        for (CampaignEntity campaign : campaigns)
        {
            campaignsJson.put(campaign.toJson());
        }

        json.put(J_CAMPAIGNS, campaignsJson);
        return json;
    }

    /**
     * The timestamp stays 0 here until the caller sets it.
     */
    private RollerAdsEntity(@NonNull RollerAds rollerAds)
    {
        this.id = rollerAds.getId();
        for (Campaign campaign : rollerAds.getCampaigns())
        {
            this.campaigns.add(CampaignEntity.fromCampaign(campaign));
        }
    }

    private RollerAdsEntity(@NonNull JSONObject json) throws JSONException
    {
        this.id = json.getString(J_ID);
        // optLong keeps records without a timestamp readable with a value of 0, while a missing id
        // or campaigns array still throws and fails the whole roller.
        this.timestamp = json.optLong(J_TIMESTAMP, 0);

        JSONArray campaignsJson = json.getJSONArray(J_CAMPAIGNS);
        for (int i = 0; i < campaignsJson.length(); i++)
        {
            // Each campaign is parsed separately; a bad entry is logged and skipped so the roller
            // keeps the rest.
            try
            {
                JSONObject campaignJson = campaignsJson.getJSONObject(i);
                campaigns.add(CampaignEntity.fromJson(campaignJson));
            }
            catch (JSONException e)
            {
                MRGSLog.error("RollerAdsEntity.init(json) exception", e);
            }
        }
    }
}
