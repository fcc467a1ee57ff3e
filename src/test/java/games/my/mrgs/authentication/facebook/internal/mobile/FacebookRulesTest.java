package games.my.mrgs.authentication.facebook.internal.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.my.juggernautwars.JuggernautWars;

import games.my.mrgs.MRGS;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.facebook.internal.FacebookUtils;
import games.my.mrgs.authentication.facebook.internal.Token;
import games.my.mrgs.utils.MRGSJson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookRulesTest {
    @Test
    public void tokenStorageGivesTheTokenBackOnlyUnderItsKeyAndUntilCleared() throws Exception {
        StubServer.start();
        Robolectric.buildActivity(JuggernautWars.class).setup();
        long expiry = MRGS.timeUnix() + 3600;
        TokenStorage storage = new TokenStorage("game-secret");

        storage.save(new Token("EAAtoken", expiry, List.of("email", "user_friends")));
        Token loaded = storage.load().get();

        assertEquals("EAAtoken", loaded.getAccessToken());
        assertEquals(expiry, loaded.getExpireDate());
        assertEquals(List.of("email", "user_friends"), loaded.getGrantedScope());
        assertFalse(new TokenStorage("another key").load().isPresent());
        storage.clear();
        assertFalse(storage.load().isPresent());
    }

    @Test
    public void parseUserReadsTheGraphFieldsAndGivesTheBirthdayAsDayMonthYear() {
        MRGSUser user = FacebookUtils.parseUser(MRGSJson.mapWithString("{\"id\":\"1003\",\"first_name\":\"Carla\","
                + "\"middle_name\":\"M\",\"last_name\":\"Diaz\",\"name\":\"Carla M Diaz\",\"birthday\":\"03/15/1990\","
                + "\"gender\":\"female\"}"), false);
        MRGSUser bare = FacebookUtils.parseUser(MRGSJson.mapWithString("{\"birthday\":\"03/15\"}"), true);

        assertEquals(List.of("1003", "Carla", "M", "Diaz", "Carla M Diaz", "15.03.1990", "female", "facebook",
                "https://graph.facebook.com/v11.0/1003/picture"), List.of(user.getUserId(), user.getFirstName(),
                user.getMiddleName(), user.getLastName(), user.getFullName(), user.getBirthDate(), user.getGender(),
                user.getSocialId(), user.getAvatarUrl()));
        assertEquals(List.of("-1", "", "https://graph.fb.gg/v11.0/-1/picture"),
                List.of(bare.getUserId(), bare.getBirthDate(), bare.getAvatarUrl()));
    }
}
