package games.my.mrgs.gdpr;

import android.content.Context;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGService;

/**
 * The CCPA (California Consumer Privacy Act) choice: the button is offered to users in the United
 * States, and the user's preference is kept across restarts. The context the callers give may be
 * null (no current activity), so the app's context holds the preference.
 */
public class MRGSGDPR {
    /** The user lets the app share personal data (the default) or has opted out of it. */
    private static final int CCPA_SHARE = 0;
    private static final String PREFERENCES = "mrgs_gdpr";
    private static final String CCPA_PREFERENCE = "ccpaUserPreference";
    private static final MRGSGDPR instance = new MRGSGDPR();

    private MRGSGDPR() {}

    public static MRGSGDPR getInstance() {
        return instance;
    }

    public boolean shouldShowCCPAButton(Context context) {
        return "US".equals(MRGSDevice.getInstance().getCountry());
    }

    public int getCurrentCCPAUserPreference(Context context) {
        return MRGService.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getInt(CCPA_PREFERENCE, CCPA_SHARE);
    }

    public void setUserChangedCCPAPreferences(Context context, int preference) {
        MRGService.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(CCPA_PREFERENCE, preference).apply();
    }
}
