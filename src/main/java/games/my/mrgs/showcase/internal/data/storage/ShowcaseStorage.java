/*
 * Persists showcase data in one private SharedPreferences file. It stores the last loaded
 * RollerAds with its load time, and a capped history of shown rollers kept as a JSON array of
 * RollerAdsEntity records. updateStorage brings the file to version 2, the layout in which the
 * history value is a JSON array, which is what the readers parse. saveShowedRollerAds merges into
 * the history by roller id and evicts the oldest entry once 12 are held, and readShowedRollerAds
 * looks one up by id. All writes use apply, so they are committed asynchronously.
 */
package games.my.mrgs.showcase.internal.data.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.showcase.internal.data.RollerAds;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ShowcaseStorage
{
    private static final String TAG = "ShowcaseStorage";

    /**
     * This is the preferences file name; changing it leaves everything stored so far unread.
     */
    private static final String PREF_NAME = "mrgs.showcase.ads";

    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String ROLLER_ADS_KEY = "roller_ads";
    /**
     * Holds the shown-rollers history. Before version 2 its value lacked the enclosing brackets of
     * a JSON array.
     */
    private static final String ROLLER_ADS_SHOWN_KEY = "roller_ads_shown";

    private static final String VERSION_KEY = "version";

    @NonNull private final Context context;

    public ShowcaseStorage(@NonNull Context context)
    {
        this.context = context;
    }

    /**
     * updateStorage writes this version. Raising it needs a matching step in onMigration.
     */
    private static final int STORAGE_CURRENT_VERSION = 2;
    /**
     * Sets the maximum number of rollers kept in the shown history. At this size,
     * saveShowedRollerAds evicts the oldest before adding a new roller.
     */
    private static final int STORAGE_ROLLER_ADS_SHOWN_MAX_SIZE = 12;

    private SharedPreferences getPrefs()
    {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes only the last loaded rollers and their timestamp; the shown history and the version
     * stay.
     */
    public void clearLastLoadedRollerAds()
    {
        getPrefs()
                .edit()
                .remove(ROLLER_ADS_KEY)
                .remove(TIMESTAMP_KEY)
                .apply();
    }

    @VisibleForTesting
    void fixStorageVersion(@NonNull SharedPreferences prefs)
    {
        // A stored version means there is nothing to fix.
        if (prefs.getInt(VERSION_KEY, -1) != -1)
        {
            return; // has version
        }

        // Data without a version key but with any old key is marked version 1 so updateStorage
        // migrates it. An empty file gets no version here, and updateStorage writes the current
        // one instead.
        boolean hasOldKeys = prefs.contains(ROLLER_ADS_KEY)
                | prefs.contains(ROLLER_ADS_SHOWN_KEY)
                | prefs.contains(TIMESTAMP_KEY);

        if (hasOldKeys)
        {
            // no version, but previous versions detected, switch to version 1
            prefs.edit().putInt(VERSION_KEY, 1).apply();
        }
    }

    @VisibleForTesting
    void onMigration(@NonNull SharedPreferences prefs, int oldVersion)
    {
        // Each step runs only when the old version is below its target; for example, oldVersion 1
        // runs migrationFrom1To2.
        if (oldVersion < 2)
        {
            migrationFrom1To2(prefs);
        }
    }

    @VisibleForTesting
    void migrationFrom1To2(@NonNull SharedPreferences prefs)
    {
        // wraps the stored shown roller ads value into a json array
        String rollerAdsShowing = prefs.getString(ROLLER_ADS_SHOWN_KEY, null);
        // For example, a stored {"id":"a"} becomes [{"id":"a"}]. An empty or missing value is
        // written back unwrapped, with only the version changed.
        if (MRGSStringUtils.isNotEmpty(rollerAdsShowing))
        {
            rollerAdsShowing = '[' + rollerAdsShowing + ']';
        }
        // Putting the data and the version in one edit applies them together.
        prefs.edit().putString(ROLLER_ADS_SHOWN_KEY, rollerAdsShowing).putInt(VERSION_KEY, 2).apply();
    }

    @VisibleForTesting
    @NonNull
    List<RollerAdsEntity> readAllShowedRollers()
    {
        List<RollerAdsEntity> rollerAds = new ArrayList<>();
        SharedPreferences prefs = getPrefs();
        // A missing key means no history yet and yields an empty list.
        String rollerAdsShowing = prefs.getString(ROLLER_ADS_SHOWN_KEY, null);
        if (rollerAdsShowing == null)
        {
            return rollerAds;
        }

        JSONArray jsonArray = null;
        try
        {
            jsonArray = new JSONArray(rollerAdsShowing);
        }
        catch (JSONException e)
        {
            MRGSLog.error(TAG + " readAllRollers, failed read roller", e);
        }

        // Unparsable history is logged and treated as empty, so a later saveShowedRollerAds
        // overwrites it with only the new roller.
        if (jsonArray == null)
        {
            return rollerAds;
        }

        // Records that fail to parse are logged and skipped, so the next save drops them from
        // storage.
        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                JSONObject storageJson = jsonArray.getJSONObject(i);
                rollerAds.add(RollerAdsEntity.fromJson(storageJson));
            }
            catch (JSONException e)
            {
                MRGSLog.error(TAG + " readAllRollers, failed parse roller", e);
            }
        }

        return rollerAds;
    }

    @Nullable
    public RollerAds readLastLoadedRollerAds()
    {
        // Returns null when nothing was saved; otherwise the stored map text is rebuilt into
        // RollerAds.
        String rollerAdsJson = getPrefs().getString(ROLLER_ADS_KEY, null);
        return rollerAdsJson != null
               ? RollerAds.fromMRGSMap(MRGSJson.mapWithString(rollerAdsJson))
               : null;
    }

    @Nullable
    public RollerAds readShowedRollerAds(@NonNull String campaignId)
    {
        // The argument is compared to each record's "id" key, which RollerAdsEntity writes as the
        // roller id.
        if (MRGSStringUtils.isEmpty(campaignId))
        {
            return null;
        }

        SharedPreferences prefs = getPrefs();
        // The default "[]" makes a missing history parse to an empty array, which returns null.
        String rollerAdsShowing = prefs.getString(ROLLER_ADS_SHOWN_KEY, "[]");

        JSONArray jsonArray = null;
        try
        {
            jsonArray = new JSONArray(rollerAdsShowing);
        }
        catch (JSONException e)
        {
            MRGSLog.error(TAG + " readShownRollerAds, failed read history", e);
        }

        if (jsonArray == null || jsonArray.length() == 0)
        {
            return null;
        }

        JSONObject storageJson = null;
        // The first record with a matching id wins. Records that are not objects or lack an id are
        // logged and skipped.
        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                JSONObject candidate = jsonArray.getJSONObject(i);
                String id = candidate.getString("id");
                if (id.equals(campaignId))
                {
                    storageJson = candidate;
                    break;
                }
            }
            catch (JSONException e)
            {
                MRGSLog.error(TAG + " readShownRollerAds, failed read roller", e);
            }
        }

        if (storageJson == null)
        {
            return null;
        }

        // Only the matching record is fully parsed; a parse failure returns null, just like a
        // miss.
        RollerAdsEntity kept = null;
        try
        {
            kept = RollerAdsEntity.fromJson(storageJson);
        }
        catch (JSONException e)
        {
            MRGSLog.error(TAG + " readShownRollerAds, failed parse roller", e);
        }

        return kept != null ? RollerAds.fromRollerAdsEntity(kept) : null;
    }

    public long readTimestamp()
    {
        // Returns 0 when rollers were never saved, or after clearLastLoadedRollerAds or reset.
        return getPrefs().getLong(TIMESTAMP_KEY, 0);
    }

    @VisibleForTesting
    void removeOneOldestRoller(@NonNull List<RollerAdsEntity> rollerAds)
    {
        RollerAdsEntity minRoller = null;
        for (RollerAdsEntity roller : rollerAds)
        {
            // Strict greater-than keeps the first of equal timestamps, so on a tie the earliest in
            // list order is evicted; an empty list removes nothing.
            if (minRoller == null || minRoller.getTimestamp() > roller.getTimestamp())
            {
                minRoller = roller;
            }
        }

        if (minRoller != null)
        {
            rollerAds.remove(minRoller);
        }
    }

    public void reset()
    {
        // Clears every key, including the version, so the next updateStorage writes the current
        // version as it would for an empty file.
        getPrefs().edit().clear().apply();
    }

    public void saveLastLoadedRollerAds(@NonNull RollerAds rollerAds)
    {
        // The timestamp records when the rollers were saved, in milliseconds, for readTimestamp.
        MRGSMap map = rollerAds.toMRGSMap();
        getPrefs()
                .edit()
                .putString(ROLLER_ADS_KEY, map.asJsonString())
                .putLong(TIMESTAMP_KEY, System.currentTimeMillis())
                .apply();
    }

    public void saveShowedRollerAds(@Nullable RollerAds rollerAds)
    {
        if (rollerAds == null || MRGSStringUtils.isEmpty(rollerAds.getId()))
        {
            return;
        }

        // The new entity takes its campaigns from rollerAds. Its timestamp is set only if it is
        // added as a new record.
        RollerAdsEntity rollerHistory = RollerAdsEntity.fromRollerAds(rollerAds);
        List<RollerAdsEntity> storageList = readAllShowedRollers();

        RollerAdsEntity equalsFound = null;
        // Rollers match by id only, and a match is updated in place inside storageList.
        for (RollerAdsEntity rollerAdsEntity : storageList)
        {
            if (rollerHistory.getId().equals(rollerAdsEntity.getId()))
            {
                equalsFound = rollerAdsEntity;
                break;
            }
        }

        if (equalsFound == null)
        {
            // At the cap, the entry with the smallest timestamp is dropped first, so the list
            // stays at 12; for example, with 12 stored, a 13th id removes the oldest and leaves
            // 12.
            if (storageList.size() >= STORAGE_ROLLER_ADS_SHOWN_MAX_SIZE)
            {
                removeOneOldestRoller(storageList);
            }
            rollerHistory.setTimestamp(System.currentTimeMillis());
            storageList.add(rollerHistory);
        }
        else
        {
            // For an existing roller, the new campaigns are unioned into its set and its timestamp
            // is refreshed, making it the newest for eviction.
            equalsFound.addCampaigns(rollerHistory.getCampaigns());
            equalsFound.setTimestamp(System.currentTimeMillis());
        }

        JSONArray jsonArray = new JSONArray();
        // A record that fails to serialize is logged and left out, so it is lost from storage
        // after this write.
        for (RollerAdsEntity rollerHistoryElement : storageList)
        {
            try
            {
                jsonArray.put(rollerHistoryElement.toJson());
            }
            catch (JSONException e)
            {
                MRGSLog.error(TAG + " saveShownRollerAds, failed read roller", e);
            }
        }

        // The whole history is rewritten on each save.
        getPrefs().edit().putString(ROLLER_ADS_SHOWN_KEY, jsonArray.toString()).apply();
    }

    public void updateStorage()
    {
        SharedPreferences prefs = getPrefs();
        fixStorageVersion(prefs); // relevant only for version 1

        // After fixStorageVersion, -1 remains only for a file with none of the old keys.
        int oldVersion = prefs.getInt(VERSION_KEY, -1);
        int currentVersion = STORAGE_CURRENT_VERSION;

        if (oldVersion == currentVersion)
        {
            // storage already in actual state, not need migration
        }
        else if (oldVersion == -1)
        {
            // empty storage, not need migration
            prefs.edit().putInt(VERSION_KEY, currentVersion).apply();
        }
        else // need migration from old version to current
        {
            // The migration steps write the new version themselves.
            onMigration(prefs, oldVersion);
        }
    }
}
