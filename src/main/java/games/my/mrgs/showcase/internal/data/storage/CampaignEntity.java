/*
 * Holds a campaign's id and recipient id in stored form. It is built either from a Campaign or
 * from a JSONObject, and toJson writes it back under the same two keys, so fromJson(toJson())
 * gives an equal entity. Equality and hash code cover both fields, which lets RollerAdsEntity keep
 * these entities in a HashSet without duplicates.
 */
package games.my.mrgs.showcase.internal.data.storage;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.showcase.internal.data.Campaign;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CampaignEntity
{
    /**
     * These keys are shared by toJson and the JSON constructor, so renaming one makes data already
     * written under the old name unreadable.
     */
    static final String J_ID = "id";
    static final String J_RECIPIENT_ID = "recipient_id";

    @NonNull private final String id;
    private final int recipientId;

    /// factory
    @NonNull
    public static CampaignEntity fromCampaign(@NonNull Campaign campaign)
    {
        return new CampaignEntity(campaign);
    }

    /// factory
    @NonNull
    public static CampaignEntity fromJson(@NonNull JSONObject json) throws JSONException
    {
        return new CampaignEntity(json);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CampaignEntity that = (CampaignEntity) o;

        // Two entities with the same id but different recipients stay distinct.
        if (recipientId != that.recipientId) return false;
        return id.equals(that.id);
    }

    public int getRecipientId()
    {
        return recipientId;
    }

    @NonNull
    public String getId()
    {
        return id;
    }

    @Override
    public int hashCode()
    {
        // This combines both fields the same way equals compares them, so equal entities hash
        // alike; for example, recipient 3 adds 3 to 31 times the id hash.
        int result = id.hashCode();
        result = 31 * result + recipientId;
        return result;
    }

    private CampaignEntity(@NonNull Campaign campaign)
    {
        this.id = campaign.getId();
        this.recipientId = campaign.getRecipientId();
    }

    private CampaignEntity(@NonNull JSONObject json) throws JSONException
    {
        // getString and getInt throw JSONException when a key is missing or cannot be read as that
        // type, so a malformed entry fails the whole entity instead of falling back to defaults.
        this.id = json.getString(J_ID);
        this.recipientId = json.getInt(J_RECIPIENT_ID);
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put(J_ID, id);
        json.put(J_RECIPIENT_ID, recipientId);
        return json;
    }
}
