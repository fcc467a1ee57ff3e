package games.my.mrgs.showcase.internal.metrics;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransport;

/**
 * Showcase metrics, sent to the SDK server.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AdsMetrics
{
    private static final String METRICS_PATH = "/showcase/metrics";
    private static final String HASH_CHECKING_ERROR = "hash_checking_error";

    private AdsMetrics()
    {
    }

    /**
     * A downloaded or cached file of the campaign ("0" for the title) failed its MD5 check. Called
     * from background threads.
     */
    public static void hashCheckingError(@NonNull String campaignId)
    {
        MRGSMap body = new MRGSMap();
        body.put("appId", MRGSApplication.getInstance().getAppId());
        body.put("metric", HASH_CHECKING_ERROR);
        body.put("campaign_id", campaignId);
        MRGSTransport.post(METRICS_PATH, body, null);
    }
}
