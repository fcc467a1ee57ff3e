/*
 * Checks Facebook rules beneath the public calls: how FacebookUtils.parseUser maps Graph JSON to a
 * user, that a login reports its user to the SDK server once, and how user lookups by id behave.
 * It also checks that a token found close to expiry at start is refreshed and saved with its
 * granted scopes. The login test reuses the start and browse helpers of MRGSFacebookTest. The
 * refresh test writes a Token straight into TokenStorage before starting the app a second time.
 */
package games.my.mrgs.authentication.facebook.internal.mobile;

import static com.my.juggernautwars.JuggernautWarsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.juggernautwars.JuggernautWars;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSSocial;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.facebook.MRGSFacebook;
import games.my.mrgs.authentication.facebook.MRGSFacebookTest;
import games.my.mrgs.authentication.facebook.internal.FacebookUtils;
import games.my.mrgs.authentication.facebook.internal.Token;
import games.my.mrgs.utils.MRGSJson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookRulesTest {
    @Test
    public void parseUserReadsTheGraphFieldsAndGivesTheBirthdayAsDayMonthYear() {
        // A birthday in month/day/year order comes back as day.month.year: "03/15/1990" becomes
        // "15.03.1990"; the avatar URL is built from the id under graph.facebook.com.
        MRGSUser user = FacebookUtils.parseUser(MRGSJson.mapWithString("{\"id\":\"1003\",\"first_name\":\"Carla\","
                + "\"middle_name\":\"M\",\"last_name\":\"Diaz\",\"name\":\"Carla M Diaz\",\"birthday\":\"03/15/1990\","
                + "\"gender\":\"female\"}"), false);
        // With no id the user id becomes "-1", a birthday without a year gives "", and with the
        // flag true the avatar host is graph.fb.gg, as the assertion shows.
        MRGSUser bare = FacebookUtils.parseUser(MRGSJson.mapWithString("{\"birthday\":\"03/15\"}"), true);

        assertEquals(List.of("1003", "Carla", "M", "Diaz", "Carla M Diaz", "15.03.1990", "female", "facebook",
                "https://graph.facebook.com/v11.0/1003/picture"), List.of(user.getUserId(), user.getFirstName(),
                user.getMiddleName(), user.getLastName(), user.getFullName(), user.getBirthDate(), user.getGender(),
                user.getSocialId(), user.getAvatarUrl()));
        assertEquals(List.of("-1", "", "https://graph.fb.gg/v11.0/-1/picture"),
                List.of(bare.getUserId(), bare.getBirthDate(), bare.getAvatarUrl()));
    }

    @Test
    public void aLoginSendsTheUserOnceAndUsersMissingFromTheCacheAreFetched() throws Exception {
        MRGSFacebookTest.start();
        // Clearing drops the start's requests; the count at the end also filters by this login's
        // token, since a report from an earlier login can still arrive after the clear.
        StubServer.clear();
        MRGSFacebook facebook = MRGSFacebook.getInstance();
        List<Object> results = new ArrayList<>();
        String[] token = new String[1];
        facebook.login(new MRGSLoginCallback() {
            @Override
            public void onSuccess(MRGSCredentials credentials) {
                token[0] = credentials.getAuthInfo().accessToken();
                results.add(credentials.getUser().getFullName());
            }

            @Override
            public void onError(MRGSError error) {
                results.add(error);
            }
        });
        MRGSFacebookTest.browse();
        await(() -> results.size() == 1);
        facebook.getUserWithId("1003", new MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(MRGSUser user) {
                results.add(user.getFullName());
            }

            @Override
            public void onError(MRGSError error) {
                results.add(error);
            }
        });
        await(() -> results.size() == 2);
        // The expected answer lists both users, "Boris Chen" and "Carla M Diaz", in the order of
        // the ids given.
        facebook.getUsersWithId(List.of("1002", "1003"), new MRGSSocial.FriendsCallback() {
            @Override
            public void onSuccess(List<MRGSUser> users) {
                List<String> names = new ArrayList<>();
                users.forEach(user -> names.add(user.getFullName()));
                results.add(names);
            }

            @Override
            public void onError(MRGSError error) {
                results.add(error);
            }
        });
        // If the callback has not run by now, the lookup is waiting on the browser for the
        // user_friends permission, so one browse() is played; if it already ran, no browser step
        // is needed.
        if (results.size() == 2) {
            MRGSFacebookTest.browse(); // the friends need the user_friends permission
        }
        await(() -> results.size() == 3);

        assertEquals(List.of("Anna Berg", "Carla M Diaz", List.of("Boris Chen", "Carla M Diaz")), results);
        // Counted by this login's token: an earlier test's login may still be reporting its user.
        assertEquals(1, StubServer.requests().stream().filter(r -> r.path.endsWith("/social/userInfo") && r.body.contains(token[0])).count());
    }

    @Test
    public void aRefreshedTokenIsStoredWithItsGrantedPermissions() throws Exception {
        StubServer.start();
        Robolectric.buildActivity(JuggernautWars.class).setup();
        // Same secret as the test settings start the SDK with; the saved token expires in 60
        // seconds and holds only the "email" scope.
        TokenStorage storage = new TokenStorage("game-secret");
        storage.save(new Token("EAAold", MRGS.timeUnix() + 60, List.of("email")));

        // The next start finds the token of the earlier run about to expire.
        Robolectric.buildActivity(JuggernautWars.class).setup();
        // Polls storage until the saved scope becomes ["public_profile"], replacing the earlier
        // ["email"], which shows a new token was written.
        await(() -> storage.load().get().getGrantedScope().equals(List.of("public_profile")));

        // An expiry more than an hour ahead shows the stored token is the refreshed one, not the
        // saved token that expired 60 seconds after it was written.
        assertTrue(storage.load().get().getExpireDate() > MRGS.timeUnix() + 3600);
    }
}
