/*
 * Describes one local notification and round-trips it through a JSON string, which
 * MRGSNotificationCenter stores and puts into tap intents. fromJson reads back every field that
 * getJson writes. Custom images and texts are kept as maps keyed by view id and are applied to a
 * RemoteViews only when a layout id is set.
 */
package games.my.mrgs.notifications;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.RemoteViews;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One local notification: its id, title, message, large icon (a drawable name) and the time it
 * fires (Unix seconds), with an optional custom layout and the images and texts bound into it.
 */
public class MRGSPushNotification {
    private final int id;
    private String title;
    private final String message;
    private final long fireDate;
    /**
     * Non-null from the start, and fromJson's optString keeps it non-null when the key is missing.
     */
    private String largeIcon = "";
    /**
     * Zero means there is no custom layout, and createCustomView then returns null.
     */
    private int customViewResId;
    /**
     * Keyed by view id, so setting the same view twice keeps the last value.
     */
    private final SparseIntArray customImages = new SparseIntArray();
    private final SparseArray<String> customTexts = new SparseArray<>();

    public MRGSPushNotification(int id, String title, String message, long fireDate) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.fireDate = fireDate;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public long getFireDate() {
        return fireDate;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(String drawableName) {
        this.largeIcon = drawableName;
    }

    public void setCustomViewResId(int layoutResId) {
        this.customViewResId = layoutResId;
    }

    public void setCustomImage(int viewId, int drawableResId) {
        customImages.put(viewId, drawableResId);
    }

    public void setCustomTextString(int viewId, String text) {
        customTexts.put(viewId, text);
    }

    /** The custom layout with its images and texts, or null when none is set. */
    RemoteViews createCustomView(String packageName) {
        if (customViewResId == 0) {
            return null;
        }
        // Each entry becomes one call on the view with that id in the inflated layout; images are
        // set before texts.
        RemoteViews view = new RemoteViews(packageName, customViewResId);
        for (int i = 0; i < customImages.size(); i++) {
            view.setImageViewResource(customImages.keyAt(i), customImages.valueAt(i));
        }
        for (int i = 0; i < customTexts.size(); i++) {
            view.setTextViewText(customTexts.keyAt(i), customTexts.valueAt(i));
        }
        return view;
    }

    public String getJson() {
        try {
            JSONObject images = new JSONObject();
            for (int i = 0; i < customImages.size(); i++) {
                // JSON keys must be strings, so view ids are written as decimal text, for example
                // 2131230800 becomes "2131230800", and fromJson parses them back with
                // Integer.parseInt.
                images.put(String.valueOf(customImages.keyAt(i)), customImages.valueAt(i));
            }
            JSONObject texts = new JSONObject();
            for (int i = 0; i < customTexts.size(); i++) {
                texts.put(String.valueOf(customTexts.keyAt(i)), customTexts.valueAt(i));
            }
            // JSONObject.put with a null value leaves the key out, so a null title or message is
            // not written, and isNull in fromJson reads the missing key back as null.
            return new JSONObject().put("id", id).put("title", title).put("message", message)
                    .put("fireDate", fireDate).put("largeIcon", largeIcon).put("customView", customViewResId)
                    .put("customImages", images).put("customTexts", texts).toString();
        } catch (JSONException e) {
            // put declares JSONException; it is rethrown unchecked so getJson needs no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    static MRGSPushNotification fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            MRGSPushNotification push = new MRGSPushNotification(object.getInt("id"),
                    object.isNull("title") ? null : object.getString("title"),
                    object.isNull("message") ? null : object.getString("message"), object.getLong("fireDate"));
            push.largeIcon = object.optString("largeIcon");
            // getInt here, like getLong for fireDate, makes the key required; JSON without it
            // fails with an IllegalArgumentException that wraps the JSONException.
            push.customViewResId = object.getInt("customView");
            JSONObject images = object.getJSONObject("customImages");
            for (Iterator<String> keys = images.keys(); keys.hasNext(); ) {
                String key = keys.next();
                push.customImages.put(Integer.parseInt(key), images.getInt(key));
            }
            JSONObject texts = object.getJSONObject("customTexts");
            for (Iterator<String> keys = texts.keys(); keys.hasNext(); ) {
                String key = keys.next();
                push.customTexts.put(Integer.parseInt(key), texts.isNull(key) ? null : texts.getString(key));
            }
            return push;
        } catch (JSONException e) {
            // Malformed JSON becomes an unchecked exception, so fire, getLocalPush and
            // getAllLocalPushes call this without a try block.
            throw new IllegalArgumentException(e);
        }
    }
}
