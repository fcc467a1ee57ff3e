package games.my.mrgs.notifications;

import games.my.mrgs.MRGSMap;

/**
 * The receiver of notification events, and the one that remote pushes report to.
 */
public class MRGSPushNotificationHandler {
    private MRGSPushNotificationHandler() {}

    public interface MRGSPushNotificationDelegate {
        void clickOnNotification(int id, String title, String msg, MRGSMap userInfo, boolean isLocal);

        void receivedNotification(int id, String title, String msg, MRGSMap userInfo, boolean isLocal);
    }

    /** The remote delegate given to MRGSNotificationCenter, or null. */
    public static MRGSPushNotificationDelegate getDelegate() {
        return MRGSNotificationCenter.getInstance().getRemoteDelegate();
    }
}
