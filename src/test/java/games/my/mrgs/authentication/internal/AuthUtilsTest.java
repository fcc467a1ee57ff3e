/*
 * Checks two pieces of the authentication internals: how each integration's parameters are picked
 * from the raw JSON settings or from parameters given in code, and how saved auth info round-trips
 * through its storage. Both tests run under Robolectric. The first needs no app. The second starts
 * the SDK before it creates any storage.
 */
package games.my.mrgs.authentication.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGSExternalSDKParams;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSAuthenticationTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AuthUtilsTest {
    @Test
    public void settingsGiveEachEnabledIntegrationAndCodeParamsWin() throws Exception {
        Map<String, JSONObject> raw = new HashMap<>();
        // Raw settings are keyed by integration name. RequestToken false together with onlySignIn
        // true must give the server auth code login and sign-in-only options asserted below.
        raw.put("GoogleGames", new JSONObject("{\"enable\":true,\"clientId\":\"g\",\"RequestToken\":false,\"onlySignIn\":true}"));
        raw.put("MyGames", new JSONObject("{\"enable\":true,\"clientId\":\"m\",\"host\":\"http://h\",\"devEnvironmentEnabled\":true}"));
        raw.put("Facebook", new JSONObject("{\"enable\":false,\"appId\":\"1\"}"));
        raw.put("Amazon", new JSONObject("{\"enable\":true}"));
        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> code = new HashMap<>();

        MRGSExternalSDKParams.GooglePlayGamesParams google = AuthUtils.findGoogleParams(code, raw);
        assertEquals("g", google.getClientId());
        assertEquals(MRGSExternalSDKParams.GooglePlayGamesParams.LoginType.SERVER_AUTH_CODE, google.getLoginType());
        assertEquals(MRGSExternalSDKParams.GooglePlayGamesParams.SignInOptions.SIGN_IN, google.getSignInOptions());
        MRGSExternalSDKParams.MyGamesAuthParams myGames = AuthUtils.findMyGamesParams(code, raw);
        assertEquals("m", myGames.getClientId());
        assertEquals("http://h", myGames.getHost());
        assertTrue(myGames.isDevEnvironment());
        // Facebook is present but has enable false, so with no code parameters its lookup gives
        // null.
        assertNull(AuthUtils.findFacebookParams(code, raw));

        // A class mapped to null in the code map gives null even though the raw settings enable
        // Amazon. So a key in the code map decides the result over the JSON.
        code.put(MRGSExternalSDKParams.AmazonAuthParams.class, null);
        // Code parameters override the raw Facebook entry, which is disabled: the lookup returns
        // appId "2".
        code.put(MRGSExternalSDKParams.FacebookParams.class, MRGSExternalSDKParams.FacebookParams.init("2"));
        assertNull(AuthUtils.findAmazonParams(code, raw));
        assertEquals("2", AuthUtils.findFacebookParams(code, raw).getAppId());
    }

    @Test
    public void authInfoStorageRoundTripsUnderItsKeyOnly() throws Exception {
        MRGSAuthenticationTest.startSdk();
        // The token is built with social id "x", yet the loaded copy reports "mygames", the id
        // passed to load.
        MRGSAuthInfo token = new MRGSAuthInfo("x", "access", "refresh", 1234);
        token.setGrantedScopes(Arrays.asList("a", "b"));
        AuthInfoStorage.createMyGamesStorage("key").save(token);

        // A fresh storage with the same key reads what the first one saved, so the data lives
        // outside the storage object.
        MRGSAuthInfo loaded = AuthInfoStorage.createMyGamesStorage("key").load("mygames").get();
        assertEquals("mygames", loaded.socialId());
        assertEquals("access", loaded.accessToken());
        assertEquals("refresh", loaded.tokenSecret());
        assertEquals(1234, loaded.expirationDate());
        assertEquals(Arrays.asList("a", "b"), loaded.grantedScopes());
        // The Amazon storage under the same key and the MyGames storage under another key both
        // find nothing. Entries are separated by both integration and key.
        assertFalse(AuthInfoStorage.createAmazonStorage("key").load("amazon").isPresent());
        assertFalse(AuthInfoStorage.createMyGamesStorage("other").load("mygames").isPresent());
    }
}
