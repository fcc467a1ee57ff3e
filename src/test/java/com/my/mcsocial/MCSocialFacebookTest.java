/*
 * Drives the Facebook bridge calls in MCSocialCpp and MCSocialFacebookHelper as the engine would,
 * then reads each outcome from the engine log. Results arrive later, so every check first waits
 * through lastEngineCall for a line with the right prefix. Where a browser page is involved,
 * browse() is called before that wait. The first test covers browser sign-in, user and token
 * queries, logout, and sign-in from a cloud session set up through system properties. The second
 * covers gift requests sent to the dialog endpoint and the listing and deletion of pending
 * requests.
 */
package com.my.mcsocial;

import static com.my.juggernautwars.JuggernautWarsTest.engineLog;
import static games.my.mrgs.authentication.facebook.MRGSFacebookTest.browse;
import static games.my.mrgs.authentication.facebook.MRGSFacebookTest.start;
import static com.my.juggernautwars.JuggernautWarsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGS;
import games.my.mrgs.authentication.MRGSAuthInfo;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MCSocialFacebookTest {
    /**
     * Network value passed to every MCSocialCpp call here; engine lines end with it, as in
     * onLoginSuccess 1.
     */
    private static final int FACEBOOK = 1;

    /**
     * Waits until some engine line starts with the prefix, then returns the latest such line, so
     * an older answer to the same call is not taken for the newest. The fallback text never equals
     * an expected line, so a missing line fails the assertion.
     */
    private static String lastEngineCall(String prefix) throws InterruptedException {
        await(() -> engineLog().stream().anyMatch(line -> line.startsWith(prefix)));
        return engineLog().stream().filter(line -> line.startsWith(prefix)).reduce((a, b) -> b).orElse("none: " + prefix);
    }

    /**
     * After login, browse() goes through the browser page; only then is the success line awaited.
     */
    private static void login() throws Exception {
        MCSocialCpp.login(FACEBOOK);
        browse();
        assertEquals("MCSocialCpp.onLoginSuccess 1", lastEngineCall("MCSocialCpp.onLogin"));
    }

    @Test
    public void facebookSignsInThroughTheBrowserOrTheCloud() throws Exception {
        start();
        assertFalse(MCSocialCpp.isLoggedIn(FACEBOOK));
        login();
        assertTrue(MCSocialCpp.isLoggedIn(FACEBOOK));
        MCSocialCpp.getCurrentUser(FACEBOOK);
        assertTrue(lastEngineCall("MCSocialCpp.onCurrentUser").matches(
                "MCSocialCpp.onCurrentUserSuccess 1 MRGSUser\\{userId='1001'.*fullName='Anna Berg'.*birthDate='15.03.1990'.*"));
        MRGSAuthInfo info = MCSocialCpp.getAuthInfo(FACEBOOK);
        // The token comes from the browser sign-in, and the granted scopes are compared as an
        // ordered list.
        assertTrue(info.accessToken().startsWith("EAA"));
        assertEquals(List.of("email", "public_profile"), info.grantedScopes());
        MCSocialCpp.logout(FACEBOOK);
        assertFalse(MCSocialCpp.isLoggedIn(FACEBOOK));

        // In a cloud game session the host hands the player's token over, and the SDK starts FacebookCould.
        System.setProperty("facebook.cloud.token", "GGcloud");
        System.setProperty("facebook.cloud.userId", "1002");
        // Expiry is an absolute Unix time one hour from now, so the handed-over token is still
        // valid while the test runs.
        System.setProperty("facebook.cloud.expires", String.valueOf(MRGS.timeUnix() + 3600));
        // The properties are set before start(), so the restarted SDK sees them. The finally block
        // clears them so that later tests sign in through the browser again.
        try {
            start();
            // Clearing the log drops the lines from the first sign-in, so the waits below can only
            // match the cloud session's answers.
            ShadowLog.clear();
            // No browse() here: the login is expected to succeed from the handed-over token alone.
            MCSocialCpp.login(FACEBOOK);
            MCSocialCpp.getCurrentUser(FACEBOOK);
            assertEquals("MCSocialCpp.onLoginSuccess 1", lastEngineCall("MCSocialCpp.onLogin"));
            assertTrue(lastEngineCall("MCSocialCpp.onCurrentUser").startsWith("MCSocialCpp.onCurrentUserSuccess 1 MRGSUser{userId='1002'"));
            assertEquals("GGcloud", MCSocialCpp.getAuthInfo(FACEBOOK).accessToken());
        } finally {
            System.clearProperty("facebook.cloud.token");
            System.clearProperty("facebook.cloud.userId");
            System.clearProperty("facebook.cloud.expires");
        }
    }

    @Test
    public void giftRequestsGoToTheChosenFriendsAndPendingRequestsAreListedAndDeleted() throws Exception {
        start();
        login();
        MCSocialFacebookHelper.sendGiftRequest("Gifts", "Send a gift", "1002,1003", "Gift", "A gift for you");
        browse();
        assertEquals("MCSocialFacebookHelper.onGiftRequestSuccess 1", lastEngineCall("MCSocialFacebookHelper.onGiftRequest"));
        // The latest request to the dialog endpoint is the one this gift request made. Its query
        // must carry the friend ids, title and message unchanged.
        StubServer.Request dialog = StubServer.requests().stream().filter(r -> r.path.endsWith("/dialog/apprequests"))
                .reduce((a, b) -> b).get();
        assertEquals(List.of("1002,1003", "Gift", "A gift for you"),
                List.of(dialog.query.get("to"), dialog.query.get("title"), dialog.query.get("message")));
        ShadowLog.clear();
        // An empty recipient list must give the error callback. The log was cleared first, so the
        // earlier success line cannot satisfy the wait.
        MCSocialFacebookHelper.sendGiftRequest("Gifts", "Send a gift", "", "Gift", "A gift for you");
        browse();
        assertTrue(lastEngineCall("MCSocialFacebookHelper.onGiftRequest").startsWith("MCSocialFacebookHelper.onGiftRequestError Gift request failed! "));

        MCSocialFacebookHelper.checkRequests();
        assertEquals("MCSocialFacebookHelper.onCheckRequestsSuccess 901_1001,902_1001", lastEngineCall("MCSocialFacebookHelper.onCheckRequests"));
        // The method is found with getDeclaredMethod and made accessible. It is then invoked with
        // a null receiver, as a static method.
        Method delete = MCSocialFacebookHelper.class.getDeclaredMethod("deleteRequestWithId", String.class);
        delete.setAccessible(true);
        delete.invoke(null, "901_1001");
        assertEquals("MCSocialFacebookHelper.onDeleteRequestSuccess 901_1001", lastEngineCall("MCSocialFacebookHelper.onDeleteRequest"));
        // Clearing makes the next wait hold out for the new answer instead of matching the earlier
        // two-id line. After 901_1001 was deleted, only 902_1001 remains.
        ShadowLog.clear();
        MCSocialFacebookHelper.checkRequests();
        assertEquals("MCSocialFacebookHelper.onCheckRequestsSuccess 902_1001", lastEngineCall("MCSocialFacebookHelper.onCheckRequests"));
    }
}
