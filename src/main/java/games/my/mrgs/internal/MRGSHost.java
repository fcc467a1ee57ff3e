/*
 * Reads the JSON settings file from the app's assets once and keeps it as a process-wide
 * singleton. It answers base URLs from the "hosts" object and hands out the whole settings object.
 * Only the first from call reads the file, and later calls return that same instance whatever
 * context they pass.
 */
package games.my.mrgs.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.MRGSStreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings file in the assets (mrgservice.json): the base URL of every remote service under
 * "hosts", and one object per integration.
 */
public final class MRGSHost {
    private static final String SETTINGS_FILE = "mrgservice.json";
    private static MRGSHost instance;

    private final JSONObject settings;

    private MRGSHost(JSONObject settings) {
        this.settings = settings;
    }

    @NonNull
    public static synchronized MRGSHost from(@NonNull Context context) {
        // Because from is synchronized, racing threads read the file only once; a failed read
        // leaves instance null, so the next call tries again.
        if (instance == null) {
            try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                MRGSStreamUtils.copy(in, out);
                instance = new MRGSHost(new JSONObject(out.toString("UTF-8")));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
            }
        }
        return instance;
    }

    @NonNull
    public String getMRGSHost() {
        return getHost("mrgs");
    }

    /** The base URL under "hosts", without a trailing slash. */
    @NonNull
    public String getHost(@NonNull String name) {
        String host = settings.optJSONObject("hosts").optString(name);
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    @NonNull
    public JSONObject getSettings() {
        return settings;
    }
}
