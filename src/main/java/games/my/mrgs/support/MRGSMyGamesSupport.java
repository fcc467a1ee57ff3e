/*
 * Checks, after a delay, whether the current user has unread answers from the support service.
 * checkTicketsWithDelay posts to the main looper, builds a GET to the support host's /tickets path
 * with appId and, when signed in, userId, and hands it to MRGSTransport. The answer is parsed as a
 * JSON object, and its unread count goes to the listener set with setTicketListener. That listener
 * is one static value read only when the answer arrives, so a listener set while a check is in
 * flight still gets the result.
 */
package games.my.mrgs.support;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.MRGSTransport;
import games.my.mrgs.utils.MRGSJson;

/**
 * The MyGames support ticket check: asks the support service (the settings' hosts.support) whether
 * the current user has unread answers, and tells the listener.
 */
public final class MRGSMyGamesSupport {
    public interface TicketListener {
        void onTicketResponse(boolean hasNotifications);
    }

    /**
     * Volatile so that a write from setTicketListener is seen by the read in the transport
     * callback, whatever thread that callback runs on.
     */
    private static volatile TicketListener listener;

    private MRGSMyGamesSupport() {}

    public static void setTicketListener(TicketListener ticketListener) {
        listener = ticketListener;
    }

    public static void checkTicketsWithDelay(final Context context, int delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Uri.Builder url = Uri.parse(MRGSHost.from(context).getHost("support") + "/tickets").buildUpon()
                    .appendQueryParameter("appId", MRGSApplication.getInstance().getAppId());
            String userId = MRGSUsers.getInstance().getCurrentUserId();
            if (userId != null) {
                url.appendQueryParameter("userId", userId);
            }
            MRGSTransport.request("GET", url.toString(), null, (answer, error) -> {
                MRGSMap tickets = answer == null ? null : MRGSJson.mapWithString(answer);
                TicketListener current = listener;
                if (tickets == null) {
                    // A failed request, an empty body or a body that is not a JSON object all end
                    // here. With no error object, the raw answer is logged instead.
                    MRGSLog.error("MRGSMyGamesSupport: ticket check failed: " + (error != null ? error : answer));
                } else if (current != null) {
                    // A missing unread key counts as 0 and gives false; unread 3 gives true.
                    current.onTicketResponse(tickets.<Integer>get("unread", 0) > 0);
                }
            });
        }, delayMs);
    }
}
