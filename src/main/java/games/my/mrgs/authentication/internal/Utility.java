package games.my.mrgs.authentication.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Utility {
    private static final String CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService";

    private Utility() {}

    /**
     * The value as a long, whether it was put as a number or as text (as in a redirect URL); 0
     * when it is missing or not a number.
     */
    public static long getBundleLong(@NonNull Bundle bundle, @NonNull String key) {
        Object value = bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * True when a browser that offers Custom Tabs is installed.
     */
    public static boolean isCustomTabSupported(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        for (ResolveInfo info : packageManager.queryIntentActivities(browser, 0)) {
            Intent service = new Intent(CUSTOM_TABS_SERVICE).setPackage(info.activityInfo.packageName);
            if (packageManager.resolveService(service, 0) != null) {
                return true;
            }
        }
        return false;
    }
}
