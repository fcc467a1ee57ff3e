/*
 * Stand-in for the MRGS ad service's full-screen ad: loadContent reports loaded, and showContent
 * reports finished (displayed when an ad was loaded), each on the main thread.
 */
package games.my.mrgs.advertising;

import android.os.Handler;
import android.os.Looper;

public class MRGSAdvert {
    public interface LoadDelegate {
        void onAdvertisingLoaded();

        void onAdvertisingLoadingError();
    }

    public interface ShowDelegate {
        void onAdvertisingFinished(boolean isAdvertisingDisplayed);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private LoadDelegate loadDelegate;
    private ShowDelegate showDelegate;
    private boolean loaded;

    MRGSAdvert() {}

    public void setLoadDelegate(LoadDelegate delegate) {
        loadDelegate = delegate;
    }

    public void setShowDelegate(ShowDelegate delegate) {
        showDelegate = delegate;
    }

    /**
     * Loading always succeeds on the next main-thread turn, and onAdvertisingLoadingError is never
     * called here, unlike the real ad service, where a load can fail.
     */
    public void loadContent() {
        main.post(() -> {
            loaded = true;
            if (loadDelegate != null) {
                loadDelegate.onAdvertisingLoaded();
            }
        });
    }

    public boolean canShowContent() {
        return loaded;
    }

    public void showContent() {
        main.post(() -> {
            boolean displayed = loaded;
            loaded = false;
            if (showDelegate != null) {
                showDelegate.onAdvertisingFinished(displayed);
            }
        });
    }
}
