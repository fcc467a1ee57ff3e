/*
 * Bridges a C++ game running on the Cocos2d-x helper classes to the MRGS SDK through JNI. Native
 * code calls the public static methods here, which forward to MRGS singletons for users, devices,
 * billing, ads, notifications, showcase, support, GDPR and analytics, and often hop to the main
 * thread first. Results come back through SDK delegates and listeners, are turned into strings,
 * flags or lists, and are passed through threadHelper to the private native callbacks. Shared
 * static state includes the billing-selection flag, the video ad object and the per-id
 * notification bundles. init must run before the billing, ad and user calls, and initAd before the
 * video-only methods.
 */
package games.my.mrgs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseApp;
import com.my.target.nativeads.banners.NativeAppwallBanner;
import com.my.utils.Utils;

import games.my.mrgs.advertising.MRGSAdvert;
import games.my.mrgs.advertising.MRGSAdvertisingFactory;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingDelegate;
import games.my.mrgs.billing.MRGSBillingEntities;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.billing.MRGSMyGamesBilling;
import games.my.mrgs.firebase.MRGSFirebaseAnalytics;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.showcase.MRGSShowcase;
import games.my.mrgs.support.MRGSMyGamesSupport;
import games.my.mrgs.support.MRGSMyGamesSupportDialog;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Has only static members, so all of its state is process-wide and shared by every caller.
 */
public class MRGServiceCpp {
    private static final String LOG_TAG = "[JAVA] MRGServiceCpp";
    /**
     * Set by initAd; stays null if initAd never ran or failed before creating it.
     */
    private static MRGSAdvert advVideo;
    /**
     * Starts null and is returned unchanged by getOpenUDID; nothing in this class assigns it.
     */
    public static String udid = null;
    /**
     * Every SDK callback in this class hands its native call to this helper. The default runs the
     * Runnable at once on whatever thread delivered the callback. Because the field is public and
     * non-final, another helper can be assigned to move native callbacks onto a chosen thread;
     * assign it before callbacks can arrive.
     */
    public static ThreadHelper threadHelper = new ThreadHelper() {
        @Override
        public void runOnNecessaryThread(Runnable r) {
            r.run();
        }
    };

    /**
     * Picks which billing singleton getMRGSBillingInstance returns. It is false by default, set to
     * true by useMyGamesBilling, and never reset in this class.
     */
    private static boolean myGamesBilling = false;

    private static final MRGSServerData.MRGSServerDataDelegate mServerDataDelegate = new MRGSServerData.MRGSServerDataDelegate() {
        // Serializes the server map to a JSON string on the delivering thread, so the Runnable
        // only captures an immutable string for the native side.
        @Override
        public void loadPromoBannersDidFinished(MRGSMap data) {
            Log.v(LOG_TAG, "loadPromoBannersDidFinished");
            final String res = MRGSJson.stringWithMap(data);
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.onLoadPromoBannersDidFinished(res);
                }
            });
        }

        @Override
        public void loadServerDataDidFinished(MRGSMap data) {
            Log.v(LOG_TAG, "loadServerDataDidFinished");
            final String res = MRGSJson.stringWithMap(data);
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.onLoadServerDataDidFinished(res);
                }
            });
        }
    };


    /**
     * Set as the delegate of the active billing instance by init and by useMyGamesBilling. Its log
     * lines call getMRGSBillingInstance, so the name they report follows the current value of
     * myGamesBilling.
     */
    private static final MRGSBillingDelegate mBillingDelegate = new MRGSBillingDelegate() {

        @Override
        public void onReceivePendingPurchase(@NonNull final MRGSBillingEntities.MRGSBankPurchaseResult result) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.onReceivePendingPurchase (%s)", result.getPurchaseItem().getSku()));
        }

        // Passes sku, transaction id and raw receipt to native code. When the result has no
        // transaction, the id and receipt are sent as empty strings rather than null.
        @Override
        public void onReceiveSuccessfulPurchase(@NonNull final MRGSBillingEntities.MRGSBankPurchaseResult mrgsBankPurchaseResult) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.purchaseComplete(%s, %s, %s)",
                    MRGServiceCpp.getMRGSBillingInstance().getBillingName(),
                    mrgsBankPurchaseResult.getPurchaseItem(),
                    mrgsBankPurchaseResult.getTransaction() == null ? "" : mrgsBankPurchaseResult.getTransaction().getRawPurchaseResult()));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.onPurchaseComplete(mrgsBankPurchaseResult.getPurchaseItem().getSku(),
                            mrgsBankPurchaseResult.getTransaction() == null ? "" : mrgsBankPurchaseResult.getTransaction().getTransactionIdentifier(),
                            mrgsBankPurchaseResult.getTransaction() == null ? "" : mrgsBankPurchaseResult.getTransaction().getRawPurchaseResult());
                }
            });
        }


        // Cancellation is reported through the same native onPurchaseFail as a failure, so native
        // code cannot tell the two apart by callback alone. The sku is null when no purchase item
        // is attached, and the error text is the raw purchase result or an empty string.
        @Override
        public void onReceiveCancelledPurchase(final MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.purchaseCancel(%s, %s, %s)",
                    MRGServiceCpp.getMRGSBillingInstance().getBillingName(),
                    purchaseResult.getPurchaseItem(),
                    purchaseResult.getTransaction() == null ? "" : purchaseResult.getTransaction().getRawPurchaseResult()));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.onPurchaseFail(purchaseResult.getPurchaseItem() != null ? purchaseResult.getPurchaseItem().getSku() : null,
                            purchaseResult.getTransaction() == null ? "" : purchaseResult.getTransaction().getRawPurchaseResult());
                }
            });
        }

        // Same mapping as the cancelled case: a null purchase item becomes a null sku, and a
        // missing transaction becomes an empty error string.
        @Override
        public void onReceiveFailedPurchase(@NonNull final MRGSBillingEntities.MRGSBankPurchaseResult mrgsBankPurchaseResult) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.purchaseFail(%s, %s, %s)",
                    MRGServiceCpp.getMRGSBillingInstance().getBillingName(),
                    mrgsBankPurchaseResult.getPurchaseItem(),
                    mrgsBankPurchaseResult.getTransaction() == null ? "" : mrgsBankPurchaseResult.getTransaction().getRawPurchaseResult()));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.onPurchaseFail(mrgsBankPurchaseResult.getPurchaseItem() != null ? mrgsBankPurchaseResult.getPurchaseItem().getSku() : null,
                            mrgsBankPurchaseResult.getTransaction() == null ? "" : mrgsBankPurchaseResult.getTransaction().getRawPurchaseResult());
                }
            });
        }

        // Only logs; any native completion for a failed product request comes from
        // onReceiveProductsResponse, which sends an empty list when the response is an error.
        @Override
        public void onReceiveProductsError(@NonNull final MRGSBillingEntities.MRGSBankProductsResponse response) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.onReceiveProductsError (%s)", response.getError().getErrorText()));
        }

        @Override
        public void onTransactionsRestoreCompleted() {
            // NOP
        }

        // Native code always gets one onLoadProductsDidFinished per response. An error response
        // yields an empty list instead of the valid items.
        @Override
        public void onReceiveProductsResponse(@NonNull final MRGSBillingEntities.MRGSBankProductsResponse response) {
            final List<MRGSBillingProduct> items = response.isError() ? new ArrayList<MRGSBillingProduct>() : response.getValidItems();
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.loadProductsDidFinished(%s, items.count = %d)",
                    MRGServiceCpp.getMRGSBillingInstance().getBillingName(),
                    items.size()));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // The wrapping into MRGSPurchaseItemCpp happens inside the Runnable, so it
                    // runs on the thread chosen by threadHelper.
                    ArrayList<MRGSPurchaseItemCpp> res = new ArrayList<>(items.size());
                    for (MRGSBillingProduct item : items) {
                        res.add(new MRGSPurchaseItemCpp(item));
                    }
                    MRGServiceCpp.onLoadProductsDidFinished(res);
                }
            });
        }
    };


    /**
     * Forwards the finish of the main advertising object to native code through threadHelper.
     */
    private static final MRGSAdvert.ShowDelegate mShowDelegate = new MRGSAdvert.ShowDelegate() {
        public void onAdvertisingFinished(boolean isAdvertisingDisplayed) {
            Log.w("MRGSAdvert.ShowDelegate", "onAdvertisingFinished");
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onMrgsAdvertisingFinished(true);
                }
            });
        }
    };

    /**
     * Only a successful load reaches native code; a loading error is just logged.
     */
    private static final MRGSAdvert.LoadDelegate mLoadDelegate = new MRGSAdvert.LoadDelegate() {
        public void onAdvertisingLoaded() {
            Log.w("MRGSAdvert.LoadDelegate", "onAdvertisingLoaded");
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onMrgsAdvertisingLoaded();
                }
            });
        }

        public void onAdvertisingLoadingError() {
            Log.w("MRGSAdvert.LoadDelegate", "onAdvertisingLoadingError");
        }

    };
    /**
     * Gives native code exactly one error or close notification per event from the support dialog
     * opened by openMyComSupportWithCategoryAndText.
     */
    private static class MyGamesSupportListener implements MRGSMyGamesSupportDialog.OnUiListener {

        @Override
        public boolean onError(final Exception error) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.onMyComSupportError(error.getMessage());
                }
            });
            // Returns true after scheduling the native error call, the value this listener gives
            // the dialog for every error.
            return true;
        }

        @Override
        public void onClosed() {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.onMyComSupportClose();
                }
            });
        }
    }
    /**
     * Registered by initMyComSupport; forwards the result of ticket checks started by
     * checkMyComSupportTickets.
     */
    private static class MyGamesSupportTickerListener implements MRGSMyGamesSupport.TicketListener {
        @Override
        public void onTicketResponse(final boolean hasNotifications) {
            Log.v(LOG_TAG, String.format("MyGamesSupportTickerListener.onTicketResponse(%s)", hasNotifications));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.onMyComSupportTicketResponse(hasNotifications);
                }
            });
        }
    }
    /**
     * Single delegate object used for both local and remote notifications, created lazily by
     * instance().
     */
    public static class PushDelegate implements MRGSPushNotificationHandler.MRGSPushNotificationDelegate {
        /**
         * Maps a notification id to the Bundle stored by setData; read by clickOnNotification to
         * find the extra parameters for that id.
         */
        private static HashMap<Integer,Bundle> data;

        /**
         * Creates the map on first use. A second call with the same id replaces the earlier
         * bundle.
         */
        public static void setData(int id, Bundle bundle) {
            if (data == null) {
                data = new HashMap<Integer,Bundle>();
            }
            data.put( id, bundle );
        }


        private static PushDelegate mInstance;
        /**
         * Synchronized so that concurrent first calls from initLocalPush and initPush share one
         * instance.
         */
        synchronized static PushDelegate instance() {
            if (mInstance == null) {
                mInstance = new PushDelegate();
            }
            return mInstance;
        }
        private PushDelegate() {

        }

        /**
         * Looks up the bundle stored for this id and, if it has a "params" entry, sends that text
         * to native code as jsondata. When that text contains a type value of chatMessage,
         * contestCallMembers or SocialGift, the id passed on is replaced with 14, 13 or 11; any
         * other case keeps the original id and, without params, sends an empty jsondata.
         */
        public void clickOnNotification(final int idNotify, final String title, final String msg, MRGSMap userInfo, boolean isLocal)
        {
            Log.v(LOG_TAG, String.format("PushDelegate.clickOnNotification(%d, '%s', '%s', %s)",
                    idNotify, title, msg, isLocal ? "local" : "server" ) );
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {

                    int localIdNotify = idNotify;
                    String jsondata = "";

                    {
                        Bundle bundle = null;
                        if ( data != null ) {
                            bundle = data.get(idNotify);
                        }
                        // Both the bundle and its "params" entry must be present; otherwise
                        // jsondata stays empty and no type check is made.
                        if ( bundle != null && bundle.get("params") != null )
                        {
                            jsondata = bundle.get("params").toString();
                            // The leading greedy .* makes the capture the value after the last
                            // occurrence of type":" in the text. For example,
                            // {"type":"SocialGift","id":5} captures SocialGift. The pattern has no
                            // DOTALL flag, so text with line breaks does not match and the id
                            // stays unchanged.
                            Pattern p = Pattern.compile(".*type\":\"(.*?)\".*");
                            Matcher m = p.matcher(jsondata);
                            if (m.matches() && m.groupCount() > 0) {
                                String type = m.group(1);
                                if ( type.equals( "chatMessage" ) )
                                    localIdNotify = 14;
                                if ( type.equals( "contestCallMembers" ) )
                                    localIdNotify = 13;
                                if ( type.equals( "SocialGift" ) )
                                    localIdNotify = 11;
                            }
                        }
                    }

                    MRGServiceCpp.onClickOnNotification(localIdNotify, title, msg, isLocal, jsondata);
                }
            });
        }

        /**
         * Only local notifications are passed to native code on receipt; remote ones are logged
         * and go no further here.
         */
        public void receivedNotification(final int idNotify, final String title, final String msg, MRGSMap userInfo, boolean isLocal)
        {
            Log.v(LOG_TAG, String.format("PushDelegate.receivedNotification(%d, '%s', '%s', %s)",
                    idNotify, title, msg, isLocal ? "local" : "server" ) );
            if ( isLocal )
            {
                threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        MRGServiceCpp.onReceivedNotification(idNotify, title, msg, isLocal);
                    }
                });
            }
        }
    }

    /**
     * Registers the shared PushDelegate for local notifications; uninitLocalPush clears it by
     * setting null.
     */
    public static void initLocalPush() {
        MRGSNotificationCenter.getInstance().setLocalDelegate(PushDelegate.instance());
    }

    public static void uninitLocalPush() {
        MRGSNotificationCenter.getInstance().setLocalDelegate(null);
    }

    /**
     * Registers the same PushDelegate instance for remote notifications.
     */
    public static void initPush() {
        MRGSNotificationCenter.getInstance().setRemoteDelegate(PushDelegate.instance());
    }

    /**
     * Normalizes the notification before handing it to the notification center. An empty title
     * becomes null, an empty large icon gets a default drawable name on API levels above 23, and
     * when custom pushes are allowed the notification is bound to the custom layout with its icon,
     * title and message.
     */
    public static void addLocalPush(MRGSPushNotification push) {
        Log.v(LOG_TAG, String.format("addLocalPush(%s)", push.getJson()));


        // getTitle and getLargeIcon are called with isEmpty, so both must be non-null here.
        if (push.getTitle().isEmpty())
            push.setTitle(null);

        if ( push.getLargeIcon().isEmpty() && ( Build.VERSION.SDK_INT > Build.VERSION_CODES.M))
        {
            push.setLargeIcon("ic_ldefaultnotification");
        }

        // This branch runs after the title step, so the title written into the custom view may be
        // the null set above.
        if ( Utils.canUseCustomPush() ) {
            push.setCustomViewResId(com.my.juggernautwars.R.layout.custom_notification_layout);

            Resources r = MRGService.getAppContext().getResources();
            // getIdentifier returns 0 when no drawable has that name, so the custom image is only
            // set for an icon that exists in the app package.
            int iconResId = r.getIdentifier(push.getLargeIcon(), "drawable", MRGService.getAppContext().getPackageName());

            if (iconResId != 0) {
                push.setCustomImage(com.my.juggernautwars.R.id.big_icon, iconResId);
            }
            push.setCustomTextString(com.my.juggernautwars.R.id.content_title, push.getTitle());
            push.setCustomTextString(R.id.text, push.getMessage());
        }
        MRGSNotificationCenter.getInstance().addLocalPush(push);
    }

    /**
     * Copies the SDK list into a typed list by casting each element, so every element must be an
     * MRGSPushNotification.
     */
    public static List<MRGSPushNotification> getAllLocalPushes() {
        Log.v(LOG_TAG, "getAllLocalPushes()");

        MRGSList mrgsList = MRGSNotificationCenter.getInstance().getAllLocalPushes();
        List<MRGSPushNotification> out = new ArrayList<>(mrgsList.size());
        for (int i = 0; i < mrgsList.size(); i++) {
            out.add((MRGSPushNotification) mrgsList.get(i));
        }
        return out;
    }

    public static MRGSPushNotification getLocalPush(int pushId) {
        Log.v(LOG_TAG, String.format("getLocalPush(%d)", pushId));

        return MRGSNotificationCenter.getInstance().getLocalPush(pushId);
    }

    public static void removeLocalPush(int pushId) {
        Log.v(LOG_TAG, String.format("removeLocalPush(%d)", pushId));
        MRGSNotificationCenter.getInstance().removeLocalPush(pushId);
    }

    /**
     * Creates a channel with the given sound and lights on, through the application context from
     * MRGService.
     */
    public static void addNotificationChannel(String channelId, String channelName, String soundUri) {
        final MRGSNotificationChannel channel = new MRGSNotificationChannel(channelId, channelName);
        channel.setSound(soundUri);
        channel.enableLights(true);
        MRGSNotificationCenter.getInstance().createNotificationChannel(MRGService.getAppContext(), channel);

        Log.v(LOG_TAG, String.format("addNotificationChannel %s %s %s" , channelId, channelName, soundUri) );
    }


    /**
     * Native code gets one onCountryByGeoIpReceived per response: the country on success, or an
     * empty string when no geo info came back. The error argument is not inspected.
     */
    public static void getCountryByGeoIp() {
        MRGSDevice.getInstance().getGeoIpInfo(new BiConsumer<MRGSGeoIpInfo, MRGSError>() {
            @Override
            public void accept(@Nullable MRGSGeoIpInfo mrgsGeoIpInfo, @Nullable MRGSError error) {
                if (mrgsGeoIpInfo != null) {
                    final String result = mrgsGeoIpInfo.getCountry();
                    threadHelper.runOnNecessaryThread(new Runnable() {
                        @Override
                        public void run() {
                            onCountryByGeoIpReceived(result);
                        }
                    });
                } else {
                    threadHelper.runOnNecessaryThread(new Runnable() {
                        @Override
                        public void run() {
                            onCountryByGeoIpReceived("");
                        }
                    });
                }
            }
        });
    }

    //native functions
    public static native void initMrgsGameCentre();
    /**
     * Native callbacks implemented in the game's C++ library; the library must be loaded before
     * any of them runs, or the JVM throws UnsatisfiedLinkError.
     */
    private static native void onMrgsNewGCContent();
    private static native void onMrgsCloseShowcase();
    private static native void onMrgsAdvertisingLoaded();
    private static native void onMrgsAdvertisingFinished(boolean isAdvertisingDisplayed);
    private static native void onAdmanLoadComplete(int admanServiceId, boolean isValid, List<NativeAppwallBanner> banners);
    private static native void onAdmanViewComplete(int admanServiceId);
    private static native void onAdmanNoAd(int admanSrviceId);

    private static native void onMyComSupportClose();
    private static native void onMyComSupportError(String error);

    private static native void onClickOnNotification(int idNotify, String title, String msg, boolean isLocal, String jsondata);
    private static native void onReceivedNotification(int idNotify, String title, String msg, boolean isLocal);

    public static native void onCountryByGeoIpReceived(String country);

    /**
     * Receives the converted product list built in onReceiveProductsResponse.
     */
    private static native void onLoadProductsDidFinished(List<MRGSPurchaseItemCpp> items);
    private static native void onLoadPromoBannersDidFinished(String data);
    private static native void onLoadServerDataDidFinished(String data);
    /**
     * orderId and receipt are empty strings when the purchase result had no transaction.
     */
    private static native void onPurchaseComplete(String sku, String orderId, String receipt);
    /**
     * sku may be null; error carries the raw purchase result or an empty string.
     */
    private static native void onPurchaseFail(String sku, String error);
    private static native void onMyComSupportTicketResponse(boolean hasNotifications);

    /**
     * Flattened copy of a billing product in the form handed to onLoadProductsDidFinished.
     */
    public static class MRGSPurchaseItemCpp {
        private String sku;
        private String price;
        private String title;
        private String type;
        private String description;
        private double priceValue;
        private String currencyCode;

        public MRGSPurchaseItemCpp(MRGSBillingProduct item) {
            this.sku = item.getSku();
            this.price = item.getPrice();
            this.title = item.getTitle();
            this.type = item.getType();
            this.description = item.getDescription();
            String priceMicros = item.getPriceMicros();
            // Price micros are divided by one million. For example, "990000" becomes 0.99; a null
            // micros string gives 0.0. A non-numeric string would throw NumberFormatException from
            // parseDouble.
            this.priceValue = priceMicros != null ? Double.parseDouble(priceMicros) / 1000000.0D : 0.0D;
            String currency = item.getCurrency();
            // Upper-cased with the default locale, so "usd" becomes "USD"; a null currency becomes
            // an empty string.
            this.currencyCode = currency != null ? currency.toUpperCase() : "";
        }
    }


    private static final int ADMAN_SHOWCASE = 1;
    private static final int ADMAN_FULLSCREEN_BANNER = 2;
    private static final int ADMAN_INTERSTITIAL = 3;
    private static List<NativeAppwallBanner> bannersList;

    /**
     * Reads myGamesBilling on every call, so each caller gets the instance selected at that
     * moment.
     */
    private static MRGSBilling getMRGSBillingInstance() {
        return myGamesBilling ? MRGSMyGamesBilling.getInstance() : MRGSBilling.getInstance();
    }

    public static int getReachability() {
        return MRGSDevice.getInstance().getReachability();
    }

    public static String getOpenUDID() {
        return udid;
    }

    public static String getAdvertisingIdentifier() {
        return MRGSDevice.getInstance().getAdvertisingId();
    }

    public static String getLanguage() {
        return MRGSDevice.getInstance().getLanguage();
    }

    public static String getVersion() {
        return "5.0.4";
    }

    /**
     * True only for a non-null, non-empty user id; for example, "" gives false.
     */
    public static boolean isAuthorized() {
        Log.v(LOG_TAG, "isAuthorized");
        String currentUserId = MRGSUsers.getInstance().getCurrentUserId();
        return (currentUserId != null && currentUserId.length() > 0);
    }

    public static String getCurrentUser() {
        Log.v(LOG_TAG, "getAuthorizedUserId");
        return MRGSUsers.getInstance().getCurrentUserId();
    }

    /**
     * setUserId runs on the main thread. When called from another thread it is posted, so the user
     * may not be set yet when this method returns.
     */
    public static void authUser(final String authorizationId) {
        Log.v(LOG_TAG, String.format("authUser('%s')", authorizationId));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSUsers.getInstance().setUserId(authorizationId);
            }
        });
    }

    public static void removeCurrentUser() {
        Log.v(LOG_TAG, "removeCurrentUser");
        MRGSUsers.getInstance().logoutCurrentUser();
    }

    /**
     * The JSON text is not parsed; the whole string is sent as the single value of "param1".
     */
    public static void sendAFEvent(String eventName, String eventValuesAsJson) {
        Log.v(LOG_TAG, String.format("sendAFEvent('%s', '%s')", eventName, eventValuesAsJson));
        MRGSMap map = new MRGSMap();
        map.put("param1", eventValuesAsJson);
        MRGSAnalytics.getInstance().getAppsFlyer().sendEvent(eventName,map);
    }

    /**
     * A null or empty details string picks the one-argument overload, so no empty details are
     * sent.
     */
    public static void sendHandleException(String exceptionName, String exceptionDetails) {
        if (exceptionDetails == null || exceptionDetails.length() == 0) {
            Log.v(LOG_TAG, String.format("sendHandleException('%s')", exceptionName));
            MRGSCrashReports.sendHandleException(exceptionName);
        } else {
            Log.v(LOG_TAG, String.format("sendHandleException('%s', '%s')", exceptionName, exceptionDetails));
            MRGSCrashReports.sendHandleException(exceptionName, exceptionDetails);
        }
    }

    public static void setUseSSL(boolean useSSL) {
    }

    /**
     * As with sendHandleException, a null or empty comment selects the overload without a comment.
     */
    public static void markUserAsCheater(int id, int isCheater, String comment) {
        if (comment == null || comment.length() == 0) {
            Log.v(LOG_TAG, String.format("markUserAsCheater(%d, %d)", id, isCheater));
            MRGSUsers.getInstance().markUserAsCheater(id, isCheater);
        } else {
            Log.v(LOG_TAG, String.format("markUserAsCheater(%d, %d, '%s')", id, isCheater, comment));
            MRGSUsers.getInstance().markUserAsCheater(id, isCheater, comment);
        }
    }

    private static String getWritablePath() {
        String ret = new String("");
        String fullPath = Cocos2dxHelper.getCocos2dxWritablePath();
        if (fullPath.length() > 0) {
            ret = ret.concat(fullPath);
            ret = ret.concat("/");
            return ret;
        } else {
            return "";
        }
    }

    /**
     * Firebase is initialized before the MRGS service starts. The billing delegate is then
     * attached to whichever instance myGamesBilling selects at this moment; useMyGamesBilling
     * moves it later if needed.
     */
    public static void init(Context context, String projectId, String secretKey) {
        FirebaseApp.initializeApp(context);

        MRGService.service(context, projectId, secretKey, mServerDataDelegate);
        MRGServiceCpp.getMRGSBillingInstance().setDelegate(mBillingDelegate);
    }

    public static String getCountry() {
        return MRGSDevice.getInstance().getCountry();
    }

    /**
     * Sets up the main advertising object and starts loading it, then creates and loads a separate
     * object through createMRGSAdvertising(true) for the video-only methods. If anything in the
     * try block throws, the method returns early, advVideo keeps its previous value, and
     * canShowOnlyVideoAd returns false when that value is null.
     */
    public static void initAd() {
        try {
            MRGSAdvertisingFactory.getMRGSAdvertising().setLoadDelegate(mLoadDelegate);
            MRGSAdvertisingFactory.getMRGSAdvertising().setShowDelegate(mShowDelegate);

            // Запросить рекламное объявление сервера на загрузку
            MRGSAdvertisingFactory.getMRGSAdvertising().loadContent();
            advVideo = MRGSAdvertisingFactory.createMRGSAdvertising(true);
        } catch (Exception e) {
            Log.w("initAd", "MRGServiceNotInitializedException");
            return;
        }
        // The video object's load delegate only logs, so native code is not told when the video ad
        // is ready; it polls canShowOnlyVideoAd instead.
        advVideo.setLoadDelegate(new MRGSAdvert.LoadDelegate() {
            public void onAdvertisingLoaded() {
                Log.w("MRGSAdvert.LoadDelegate", "onAdvertisingLoaded VIDEO!");
            }
            public void onAdvertisingLoadingError() {
            }
        });

        // When video playback finishes, native code gets the same onMrgsAdvertisingFinished
        // callback as the main ad.
        advVideo.setShowDelegate(new MRGSAdvert.ShowDelegate() {
            public void onAdvertisingFinished(boolean isAdvertisingDisplayed) {
                threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onMrgsAdvertisingFinished(true);
                    }
                });
            }
        });
        advVideo.loadContent();
    }
    /**
     * Exceptions from the SDK, for example when the service has not been initialized, are logged
     * and not passed to the caller.
     */
    public static void showMrgsAd() {
        Log.w("MRGSAdvert", "showMrgsAd");
        try {
            MRGSAdvertisingFactory.getMRGSAdvertising().showContent();
        } catch (Exception e) {
            Log.w("showMrgsAd", "MRGServiceNotInitializedException");
        }
    }

    /**
     * Returns false until initAd has created the video object.
     */
    public static boolean canShowOnlyVideoAd() {
        if ( advVideo != null ) {
            return (advVideo.canShowContent());
        } else {
            return false;
        }
    }

    public static void showMrgsAdVideoOnly() {
        Log.w("MRGSAdvert", "showMrgsAdVideoOnly");
        advVideo.showContent();
    }

    /**
     * New-content notices reach native code only when the count is above zero. Closing the
     * showcase always triggers onMrgsCloseShowcase.
     */
    public static void initGameCentre() {
        MRGSShowcase.getInstance().setNewContentListener(new MRGSShowcase.OnNewContentListener() {
            public void onNewContent(int countNewContent) {
                if (countNewContent > 0)
                    threadHelper.runOnNecessaryThread(new Runnable() {
                        @Override
                        public void run() {
                            onMrgsNewGCContent();
                        }
                    });
            }
        });
        MRGSShowcase.getInstance().setShowListener(new MRGSShowcase.OnShowListener() {
            public void onShowFinished() {
                threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onMrgsCloseShowcase();
                    }
                });
            }
        });
    }

    public static void openGameCentre() {
        MRGSShowcase.getInstance().showContent();
    }

    /**
     * Runs the restore on the main thread; this class only passes the completion to the delegate,
     * where it takes no action.
     */
    public static void restoreTransaction() {
        Log.v(LOG_TAG, "restoreTransaction()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGServiceCpp.getMRGSBillingInstance().restoreTransaction();
            }
        });
    }

    /**
     * The product must already be known to the billing instance, usually from an earlier
     * getProductsInfo call. If getProductInfo returns null, the method returns without a purchase
     * and without any native callback.
     */
    public static void buyItem(String sku, final String data) {
        Log.v(LOG_TAG, String.format("buyItem(%s, %s)", sku, data));

        final MRGSBillingProduct product = getMRGSBillingInstance().getProductInfo(sku);
        if (product == null) return;
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGServiceCpp.getMRGSBillingInstance().buyItem(product.getSku(), data);
            }
        });
    }

    public static void closePayment(String sku, String orderId) {
        Log.v(LOG_TAG, String.format("closePayment(%s, %s)", sku, orderId));
        MRGServiceCpp.getMRGSBillingInstance().notifyMRGSAboutConsume(sku, orderId);
    }

    /**
     * Sorts skus by the type string in each pair: "subs" and "noncons" go to their own lists, and
     * anything else, including null, counts as consumable. For example, [(a, subs), (b, x)] puts a
     * in subs and b in cons. The request is then sent on the main thread.
     */
    public static void getProductsInfo(final ArrayList<Pair<String, String>> values) {
        Log.v(LOG_TAG, "getProductsInfoWithTypes:");
        List<String> consumables = new ArrayList<>();
        List<String> noncons = new ArrayList<>();
        List<String> subs = new ArrayList<>();
        for (Pair<String, String> pair : values) {
            if ("subs".equals(pair.second))
                subs.add(pair.first);
            else if ("noncons".equals(pair.second)){
                noncons.add(pair.first);
            } else
                consumables.add(pair.first);
            Log.v(LOG_TAG, String.format("%s - %s", pair.first, pair.second));
        }

        // All three groups are added even when empty.
        final MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
        request.add(consumables, "cons");
        request.add(noncons, "noncons");
        request.add(subs, "subs");

        invokeUiThreadIfNeeded(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.getMRGSBillingInstance().requestProductsInfo(request);
                }
            });
    }

    /**
     * Only registers the ticket listener; the pushToken argument is not used here.
     */
    public static void initMyComSupport(String pushToken) {
        MRGSMyGamesSupport.setTicketListener(new MyGamesSupportTickerListener());
    }

    public static void openMyComSupport() {
        openMyComSupportWithCategoryAndText("","");
    }

    /**
     * Built on the main thread because it creates and shows a dialog. It needs MRGService to have
     * a current Activity at that time.
     */
    public static void openMyComSupportWithCategoryAndText(final String category, final String text) {
        Log.v(LOG_TAG, "openMyComSupport");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = MRGService.getInstance().getCurrentActivity();
                MRGSMyGamesSupportDialog support = new MRGSMyGamesSupportDialog(currentActivity);
                support.setCategory(category);
                support.setText(text);
                support.setListener(new MyGamesSupportListener());
                support.setFullscreen(true);
                support.show();
            }
        });
    }

    /**
     * Converts seconds to milliseconds and truncates to int. For example, 2.5 gives a delay of
     * 2500.
     */
    public static void checkMyComSupportTickets(double interval) {
        Log.v(LOG_TAG, String.format("checkMyComSupportTickets(%f)", interval));
        MRGSMyGamesSupport.checkTicketsWithDelay(MRGService.getAppContext(), (int) (interval * 1000f));
    }

    /**
     * The flag must be set before getMRGSBillingInstance is called so that it returns the MyGames
     * instance. The default instance's delegate is cleared first, so purchase callbacks come only
     * from the newly selected instance.
     */
    public static void useMyGamesBilling() {
        Log.v(LOG_TAG, "useMyGamesBilling");

        myGamesBilling = true;
        MRGSBilling.getInstance().setDelegate(null);
        MRGServiceCpp.getMRGSBillingInstance().setDelegate(mBillingDelegate);
    }

    /**
     * Runs the Runnable inline when already on the main thread. Otherwise it posts it to the main
     * looper and returns at once, so any effect happens later and the caller gets no result.
     */
    private static void invokeUiThreadIfNeeded(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }


    //life cycle
    public static void onStart(Activity context) {

    }
    public static void onStop(Activity context) {

    }

    public static boolean shouldShowCCPAButton() {
        return MRGSGDPR.getInstance().shouldShowCCPAButton(MRGService.getInstance().getCurrentActivity());
    }

    /**
     * Maps the SDK preference to a boolean where 0 means true and any other value means false.
     */
    public static boolean getCurrentCCPAUserPrefrences() {
        return MRGSGDPR.getInstance().getCurrentCCPAUserPreference(MRGService.getInstance().getCurrentActivity()) == 0;
    }

    /**
     * Inverse of the mapping above: true is stored as 0 and false as 1, so a value set here reads
     * back unchanged.
     */
    public static void setUserChangedCCPAPrefrences(boolean state) {
        MRGSGDPR.getInstance().setUserChangedCCPAPreferences(MRGService.getInstance().getCurrentActivity(), state ? 0 : 1);
    }

    public static void addMetric(int metricType, int colorArgb, int value, int paramid)
    {
       MRGSMetrics.addMetric(metricType, colorArgb, value, paramid);
    }

    /**
     * Sends the event to Firebase with an empty parameter map and records a metric under the same
     * name, both on the main thread.
     */
    public static void trackCustomFirebaseEvent(final String eventName)
    {
        Log.v(LOG_TAG, String.format("trackCustomFirebaseEvent(%s)", eventName));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                TreeMap<String, Object> param = new TreeMap<String, Object>();
                MRGSFirebaseAnalytics.getInstance().sendEvent(eventName, param);
                MRGSMetrics.addMetric(eventName);
            }
        });
    }

    public static void addSamsungProductPrice(String code, String currency, double price) {
        Log.v(LOG_TAG, String.format("addSamsungProductPrice(%s, %s, %f)", code, currency, price));
    }
}
