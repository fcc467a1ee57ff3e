/*
 * Saves and loads the HistoryItem list as one JSON string under "items" in the
 * "mrgs.showcase.history" preferences file. write replaces the whole list. read rebuilds it from
 * objects that each hold the id, the type name and the view time in seconds.
 */
package games.my.mrgs.showcase.internal.history;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the history items as a JSON array in private SharedPreferences.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HistoryStorage implements Storage<List<HistoryItem>>
{
    private static final String PREF_NAME = "mrgs.showcase.history";
    private static final String ITEMS_KEY = "items";

    private static final String J_ID = "id";
    private static final String J_TYPE = "type";
    private static final String J_VIEW_TIME = "view_time";

    @NonNull private final SharedPreferences prefs;

    public HistoryStorage(@NonNull Context context)
    {
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public List<HistoryItem> read()
    {
        List<HistoryItem> items = new ArrayList<>();
        try
        {
            // With nothing saved, the default "[]" yields an empty list.
            JSONArray array = new JSONArray(prefs.getString(ITEMS_KEY, "[]"));
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.getJSONObject(i);
                items.add(HistoryItem.create(json.getString(J_ID),
                        HistoryItem.CampaignType.valueOf(json.getString(J_TYPE)),
                        json.getInt(J_VIEW_TIME)));
            }
        }
        catch (JSONException | IllegalArgumentException e)
        {
            // A malformed entry or unknown type name stops reading; entries parsed before it are
            // still returned, for example the first two of three.
            MRGSLog.error("HistoryStorage, failed read history", e);
        }
        return items;
    }

    @Override
    public void write(@NonNull List<HistoryItem> items)
    {
        JSONArray array = new JSONArray();
        try
        {
            // If a JSONObject cannot be built, the loop stops and the entries put so far are still
            // saved below.
            for (HistoryItem item : items)
            {
                array.put(new JSONObject()
                        .put(J_ID, item.campaignId)
                        .put(J_TYPE, item.campaignType.name())
                        .put(J_VIEW_TIME, item.viewTimeSeconds));
            }
        }
        catch (JSONException e)
        {
            MRGSLog.error("HistoryStorage, failed write history", e);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(ITEMS_KEY, array.toString()).apply();
    }
}
