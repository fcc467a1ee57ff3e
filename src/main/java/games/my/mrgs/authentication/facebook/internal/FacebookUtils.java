/*
 * Static helpers that build Facebook URL strings from an app or user id and turn a Graph API user
 * map into an MRGSUser. parseUser reads each profile field with an empty-string default, rewrites
 * the birthday through parseBirthday and derives the avatar URL from the user id through
 * getAvatarUrl.
 */
package games.my.mrgs.authentication.facebook.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.utils.MRGSStringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FacebookUtils {

    private static final String J_USER_ID = "id";
    private static final String J_USER_FIRST_NAME = "first_name";
    private static final String J_USER_LAST_NAME = "last_name";
    private static final String J_USER_MIDDLE_NAME = "middle_name";
    private static final String J_USER_NAME = "name";
    private static final String J_USER_BIRTHDAY = "birthday";
    private static final String J_USER_GENDER = "gender";

    private FacebookUtils() {}

    public static String getActionViewUrl(String appId) {
        return "fbconnect://cct." + appId;
    }

    public static String getAvatarUrl(String facebookId, int width, int height, boolean isUseFbGg) {
        String domain;
        // isUseFbGg picks the graph.fb.gg host instead of graph.facebook.com; the v11.0 path
        // segment is the same for both.
        if (isUseFbGg) {
            domain = "https://graph.fb.gg";
        } else {
            domain = "https://graph.facebook.com";
        }

        if (width == 0 && height == 0) {
            return String.format(Locale.US, "%s/%s/%s/picture", domain, "v11.0", facebookId);
        }

        return String.format(Locale.US, "%s/%s/%s/picture?width=%d&height=%d", domain, "v11.0", facebookId, width, height);
    }

    public static String getAvatarUrl(String facebookId, boolean isUseFbGg) {
        return getAvatarUrl(facebookId, 0, 0, isUseFbGg);
    }

    public static String getRedirectUrl(String appId) {
        return "fb" + appId + "://authorize";
    }

    /**
     * Converts the birthday from MM/dd/yyyy to dd.MM.yyyy
     *
     * @param facebookInfoMap object from GraphAPI
     * @return birthday as String with format dd.MM.yyyy
     */
    @VisibleForTesting
    @NonNull
    static String parseBirthday(@NonNull MRGSMap facebookInfoMap) {
        String birthday = facebookInfoMap.get(J_USER_BIRTHDAY, null);
        if (MRGSStringUtils.isEmpty(birthday)) {
            return "";
        }

        // Input is month first, so "07/04/1990" parses as 4 July 1990 and is written back as
        // "04.07.1990".
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        try {
            Date date = format.parse(birthday);
            // SimpleDateFormat is lenient by default, so an out-of-range month such as
            // "13/01/2000" rolls over to "01.01.2001" instead of failing.
            format = new SimpleDateFormat("dd.MM.yyyy", java.util.Locale.ENGLISH);
            return date != null ? format.format(date) : "";
        } catch (Exception e) {
            MRGSLog.error("FacebookUtils#parseBirthday failed: " + e);
            return "";
        }
    }

    @NonNull
    public static MRGSUser parseUser(MRGSMap userObject, boolean isUseFbGg) {
        // A map without an id gives "-1", which then also ends up in the avatar URL.
        String id = userObject.get(J_USER_ID, "-1");

        return AuthUser.builder(id, "facebook")
                .withFirstName(userObject.get(J_USER_FIRST_NAME, ""))
                .withLastName(userObject.get(J_USER_LAST_NAME, ""))
                .withMiddleName(userObject.get(J_USER_MIDDLE_NAME, ""))
                .withFullName(userObject.get(J_USER_NAME, ""))
                .withBirthDate(parseBirthday(userObject))
                .withGender(userObject.get(J_USER_GENDER, ""))
                .withAvatarUrl(getAvatarUrl(id, isUseFbGg))
                .build();
    }

}
