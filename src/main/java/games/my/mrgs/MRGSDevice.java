package games.my.mrgs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import games.my.mrgs.internal.MRGSTransport;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.Locale;

/**
 * What the SDK knows of the device: language, country, network state, advertising id, and the
 * country of its address as the SDK server sees it.
 */
public class MRGSDevice {
    /** getReachability: no network, Wi-Fi (or another local network), mobile network. */
    private static final int NOT_REACHABLE = 0;
    private static final int REACHABLE_VIA_WIFI = 1;
    private static final int REACHABLE_VIA_WWAN = 2;

    private static final MRGSDevice instance = new MRGSDevice();

    private volatile String advertisingId = "";

    private MRGSDevice() {}

    public static MRGSDevice getInstance() {
        return instance;
    }

    /**
     * Asks the advertising id off the main thread, as the client requires; until it arrives
     * getAdvertisingId gives "".
     */
    void loadAdvertisingId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    MRGSLog.error("MRGSDevice: no advertising id", e);
                }
            }
        }).start();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public int getReachability() {
        ConnectivityManager manager = (ConnectivityManager) MRGService.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return NOT_REACHABLE;
        }
        return network.getType() == ConnectivityManager.TYPE_MOBILE ? REACHABLE_VIA_WWAN : REACHABLE_VIA_WIFI;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Calls back on the main thread with (info, null) or (null, error).
     */
    public void getGeoIpInfo(final BiConsumer<MRGSGeoIpInfo, MRGSError> callback) {
        MRGSMap body = new MRGSMap();
        body.put("appId", MRGSApplication.getInstance().getAppId());
        MRGSTransport.post("/geoIp", body, new BiConsumer<MRGSMap, MRGSError>() {
            @Override
            public void accept(MRGSMap answer, MRGSError error) {
                callback.accept(answer == null ? null : new MRGSGeoIpInfo(answer.<String>get("country")), error);
            }
        });
    }
}
