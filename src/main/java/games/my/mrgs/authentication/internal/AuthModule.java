/*
 * Runs once at SDK start and wires each sign-in network to the settings. It first gathers each
 * network's JSON section from the host settings, then for each network looks up typed parameters
 * from those sections, passes the result, found or null, to the auth diagnostic, and installs an
 * implementation in that network's wrapper only when parameters were found. The secret reaches the
 * Amazon, Facebook mobile and MyGames implementations, while the SDK app id goes only to MyGames.
 */
package games.my.mrgs.authentication.internal;

import android.content.Context;

import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSExternalSDKParams;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.authentication.amazon.MRGSAmazon;
import games.my.mrgs.authentication.amazon.internal.AmazonImpl;
import games.my.mrgs.authentication.amazon.internal.AmazonWrapper;
import games.my.mrgs.authentication.facebook.MRGSFacebook;
import games.my.mrgs.authentication.facebook.internal.AppSettings;
import games.my.mrgs.authentication.facebook.internal.FacebookWrapper;
import games.my.mrgs.authentication.facebook.internal.cloud.FacebookCould;
import games.my.mrgs.authentication.facebook.internal.mobile.FacebookMobile;
import games.my.mrgs.authentication.googlegames.MRGSGoogleGames;
import games.my.mrgs.authentication.googlegames.internal.GoogleGamesImpl;
import games.my.mrgs.authentication.googlegames.internal.GoogleGamesWrapper;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.MyGamesImpl;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Starts the sign-in integrations when the SDK starts: reads each one's settings, records them in
 * the integration report, and sets the enabled ones behind their getInstance() facades; Facebook
 * signs in through the cloud host's token when the game runs in the cloud.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AuthModule {
    /**
     * The settings keys read in start; a network not named here is never looked up, and a named
     * one whose section is absent is skipped.
     */
    private static final String[] INTEGRATIONS = {"Amazon", "Facebook", "GoogleGames", "MyGames"};

    private AuthModule() {}

    /**
     * appId is the SDK app id; secret keys the stored tokens.
     */
    public static void start(@NonNull Context context, @NonNull String appId, @NonNull String secret) {
        JSONObject settings = MRGSHost.from(context).getSettings();
        Map<String, JSONObject> rawParams = new HashMap<>();
        // Example: settings holding only a Facebook object give rawParams with just the Facebook
        // entry, so the other lookups get no raw section.
        for (String name : INTEGRATIONS) {
            JSONObject config = settings.optJSONObject(name);
            if (config != null) {
                rawParams.put(name, config);
            }
        }
        // No typed module parameters are supplied; each lookup gets this empty map together with
        // the raw sections.
        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams = Collections.emptyMap();
        AuthDiagnostic diagnostic = MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class);

        MRGSExternalSDKParams.AmazonAuthParams amazon = AuthUtils.findAmazonParams(moduleParams, rawParams);
        // Called even when amazon is null, so the diagnostic is told about unconfigured networks
        // too.
        diagnostic.setParams(amazon);
        // setBase runs only for networks whose parameters were found, so the other wrappers get no
        // implementation from this method; the cast relies on getInstance() returning the wrapper
        // type.
        if (amazon != null) {
            ((AmazonWrapper) MRGSAmazon.getInstance()).setBase(AmazonImpl.newInstance(secret));
        }

        MRGSExternalSDKParams.FacebookParams facebook = AuthUtils.findFacebookParams(moduleParams, rawParams);
        diagnostic.setParams(facebook);
        // The implementation is chosen once, here: the cloud one takes no settings, while the
        // mobile one gets the Facebook app id and the secret.
        if (facebook != null) {
            ((FacebookWrapper) MRGSFacebook.getInstance()).setBase(CloudGameLoginHandler.isRunningInCloud()
                    ? new FacebookCould()
                    : new FacebookMobile(new AppSettings(facebook.getAppId(), secret)));
        }

        MRGSExternalSDKParams.GooglePlayGamesParams googleGames = AuthUtils.findGoogleParams(moduleParams, rawParams);
        diagnostic.setParams(googleGames);
        if (googleGames != null) {
            ((GoogleGamesWrapper) MRGSGoogleGames.getInstance()).setBase(GoogleGamesImpl.newInstance(googleGames));
        }

        // MyGames is the only network given the SDK app id, which its implementation needs along
        // with the secret.
        MRGSExternalSDKParams.MyGamesAuthParams myGames = AuthUtils.findMyGamesParams(moduleParams, rawParams);
        diagnostic.setParams(myGames);
        if (myGames != null) {
            ((MyGamesWrapper) MRGSMyGames.getInstance()).setBase(new MyGamesImpl(appId, secret, myGames));
        }
    }
}
