/*
 * Holds one showcase roller: its id, the click and skip times in seconds, and its ordered campaign
 * list. It is built from a server response map or from a stored entity, and it can be written back
 * to a map. It is created with an empty id, zero times and no campaigns, and each source fills
 * only the parts it supplies. Callers read campaigns as a copy and remove them by position, and
 * DataSource relies on that to keep positions current.
 */
package games.my.mrgs.showcase.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.showcase.internal.data.storage.CampaignEntity;
import games.my.mrgs.showcase.internal.data.storage.RollerAdsEntity;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RollerAds
{
private static final String TAG = RollerAds.class.getSimpleName();

private static final String J_CAMPAIGNS = "campaigns";
private static final String J_ID = "id";
private static final String J_CLICK_TIME = "click_time";
private static final String J_SKIP_TIME = "skip_time";
private String id;
private int clickTimeSeconds;
private int skipTimeSeconds;
private List<Campaign> campaigns;

public RollerAds()
{
    this.id = "";
    this.clickTimeSeconds = 0;
    this.skipTimeSeconds = 0;
    this.campaigns = Collections.emptyList();
}

@NonNull
public static RollerAds fromMRGSMap(@Nullable MRGSMap responseMap)
{
    RollerAds model = new RollerAds();

    if (responseMap == null) {
        return model;
    }

    // May be null when the map has no id; getId and toMRGSMap handle that case.
    model.id = responseMap.get(J_ID);

    String clickTimeValue = responseMap.get(J_CLICK_TIME);
    String skipTimeValue = responseMap.get(J_SKIP_TIME);

    if (MRGSStringUtils.isNotEmpty(clickTimeValue)) {
        model.clickTimeSeconds = Integer.parseInt(clickTimeValue);
    }

    if (MRGSStringUtils.isNotEmpty(skipTimeValue)) {
        model.skipTimeSeconds = Integer.parseInt(skipTimeValue);
    }

    @Nullable final MRGSList campaignsArray = responseMap.get(J_CAMPAIGNS);

    final StringBuilder campaignIds = new StringBuilder();
    if (campaignsArray != null) {
        model.campaigns = new ArrayList<>(campaignsArray.size());

        // The list is cast unchecked, so an element that is not an MRGSMap throws
        // ClassCastException here. Campaigns that Campaign.fromMRGSMap returns null for are
        // skipped.
        for (MRGSMap object : (Iterable<MRGSMap>) (Iterable) campaignsArray) {
            Campaign item = Campaign.fromMRGSMap(object);
            if (item != null) {
                campaignIds.append(item.getId()).append(", ");
                model.campaigns.add(item);
            }
        }
    }

    MRGSLog.vp(TAG + " campaigns: " + campaignIds);

    return model;
}

@NonNull
public static RollerAds fromRollerAdsEntity(@NonNull RollerAdsEntity entity)
{
    RollerAds model = new RollerAds();

    model.id = entity.getId();

    List<CampaignEntity> entityCampaigns = entity.getCampaigns();

    model.campaigns = new ArrayList<>(entityCampaigns.size());
    for (CampaignEntity campaign : entityCampaigns) {
        model.campaigns.add(Campaign.fromCampaignEntity(campaign));
    }

    return model;
}

@NonNull
public List<Campaign> getCampaigns()
{
    // A copy, so callers can loop over it while removeCampaign shrinks the held list.
    return new ArrayList<>(campaigns);
}

public int getCampaignsSize()
{
    return campaigns.size();
}

public int getClickInSeconds()
{
    return clickTimeSeconds;
}

@NonNull
public String getId()
{
    return id == null ? "" : id;
}

public int getSkipSeconds()
{
    return skipTimeSeconds;
}

@NonNull
public Campaign removeCampaign(int position)
{
    // Throws IndexOutOfBoundsException for a position outside the list, and shifts later campaigns
    // down one.
    return campaigns.remove(position);
}

@NonNull
public MRGSMap toMRGSMap()
{
    MRGSMap map = new MRGSMap();
    if (id != null) {
        map.put(J_ID, id);
    }
    // Times are written as decimal strings, matching the Integer.parseInt in fromMRGSMap. The
    // campaigns key is written only when there is at least one campaign.
    map.put(J_CLICK_TIME, String.valueOf(clickTimeSeconds));
    map.put(J_SKIP_TIME, String.valueOf(skipTimeSeconds));
    if (campaigns.size() > 0) {
        MRGSList campaignsArr = new MRGSList(campaigns.size());
        for (Campaign campaignItem : campaigns) {
            campaignsArr.add(campaignItem.toMRGSMap());
        }
        map.put(J_CAMPAIGNS, campaignsArr);
    }
    return map;
}

}
