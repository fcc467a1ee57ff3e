/*
 * Holds one banner campaign, built either from a server MRGSMap or from a stored history entry. It
 * can write itself back to an MRGSMap with the same keys. Per-quality image links and hashes live
 * in two EnumMaps keyed by AdsImageUtils.QUALITY. fromMRGSMap fills them for every quality, and
 * fromCampaignEntity leaves them empty. AdsImageUtils and CampaignLoader read them to name and
 * download image files.
 */
package games.my.mrgs.showcase.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.showcase.internal.data.storage.CampaignEntity;
import games.my.mrgs.showcase.internal.utils.AdsImageUtils;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * One banner campaign: its id, recipient id, the link a tap opens, and per image quality the
 * image's link and MD5. Map keys: "id", "recipient_id", "link", "image_low", "image_low_hash",
 * "image_high", "image_high_hash".
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Campaign
{
    private static final String J_ID = "id";
    private static final String J_RECIPIENT_ID = "recipient_id";
    private static final String J_LINK = "link";
    private static final String J_IMAGE = "image_";
    private static final String J_HASH = "_hash";

    @NonNull private final String id;
    /**
     * 0 when the map has no recipient id.
     */
    private final int recipientId;
    /**
     * Stays null for history campaigns and when the map has no link.
     */
    @Nullable private String link;
    /**
     * An EnumMap keeps one slot per quality and iterates in the enum's order.
     */
    private final Map<AdsImageUtils.QUALITY, String> imageLinks = new EnumMap<>(AdsImageUtils.QUALITY.class);
    private final Map<AdsImageUtils.QUALITY, String> imageHashes = new EnumMap<>(AdsImageUtils.QUALITY.class);

    private Campaign(@NonNull String id, int recipientId)
    {
        this.id = id;
        this.recipientId = recipientId;
    }

    /**
     * Null for a campaign without an id.
     */
    @Nullable
    public static Campaign fromMRGSMap(@NonNull MRGSMap map)
    {
        String id = map.get(J_ID);
        if (MRGSStringUtils.isEmpty(id))
        {
            return null;
        }

        // The recipient id may arrive as any Number; intValue() narrows it, so 3.0 gives 3.
        Campaign campaign = new Campaign(id, map.<Number>get(J_RECIPIENT_ID, 0).intValue());
        campaign.link = map.get(J_LINK);
        // Each quality gets an entry, which is null when the map lacks that key.
        for (AdsImageUtils.QUALITY quality : AdsImageUtils.QUALITY.values())
        {
            campaign.imageLinks.put(quality, map.<String>get(imageKey(quality)));
            campaign.imageHashes.put(quality, map.<String>get(imageKey(quality) + J_HASH));
        }
        return campaign;
    }

    /**
     * A campaign from the shown history holds only its id and recipient id.
     */
    @NonNull
    public static Campaign fromCampaignEntity(@NonNull CampaignEntity entity)
    {
        // History campaigns have no link or images, so getImageLink returns null for them and
        // AdsImageUtils.getImageFile gives null.
        return new Campaign(entity.getId(), entity.getRecipientId());
    }

    private static String imageKey(@NonNull AdsImageUtils.QUALITY quality)
    {
        return J_IMAGE + quality.name().toLowerCase(Locale.ROOT);
    }

    @NonNull
    public String getId()
    {
        return id;
    }

    public int getRecipientId()
    {
        return recipientId;
    }

    @Nullable
    public String getLink()
    {
        return link;
    }

    @Nullable
    public String getImageLink(@NonNull AdsImageUtils.QUALITY quality)
    {
        return imageLinks.get(quality);
    }

    @Nullable
    public String getImageHash(@NonNull AdsImageUtils.QUALITY quality)
    {
        return imageHashes.get(quality);
    }

    @NonNull
    public MRGSMap toMRGSMap()
    {
        MRGSMap map = new MRGSMap();
        map.put(J_ID, id);
        map.put(J_RECIPIENT_ID, recipientId);
        // Null values are left out, so a map read back through fromMRGSMap yields null for them
        // again.
        putIfPresent(map, J_LINK, link);
        for (AdsImageUtils.QUALITY quality : AdsImageUtils.QUALITY.values())
        {
            putIfPresent(map, imageKey(quality), imageLinks.get(quality));
            putIfPresent(map, imageKey(quality) + J_HASH, imageHashes.get(quality));
        }
        return map;
    }

    private static void putIfPresent(@NonNull MRGSMap map, @NonNull String key, @Nullable String value)
    {
        if (value != null)
        {
            map.put(key, value);
        }
    }
}
