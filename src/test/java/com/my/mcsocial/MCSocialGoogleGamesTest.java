/*
 * Exercises the Google Games side of the social bridge: sign-in through the account chooser,
 * achievements, leaderboards and scores, and image downloads. Each outcome is read back as an
 * MCSocial line in the engine log. Every test gets a started StubServer and a fresh JuggernautWars
 * activity from startGame. signIn plays the whole Android flow by hand: the intent the game
 * starts, GoogleGamesSignInActivity, the chooser result, and the resumed game. engineLogFrom
 * filters the log to social lines and slices it from an index, so a test can note the size before
 * a step and compare only what that step added.
 */
package com.my.mcsocial;

import static com.my.juggernautwars.JuggernautWarsTest.await;
import static com.my.juggernautwars.JuggernautWarsTest.engineLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;

import com.my.juggernautwars.JuggernautWars;

import games.my.mrgs.MRGSAuthenticationNetwork;
import games.my.mrgs.authentication.googlegames.internal.GoogleGamesSignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Google Games sign-in, achievements and leaderboards, and the image download, through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class MCSocialGoogleGamesTest {
    /**
     * Network values taken from the SDK enum; the expected engine lines end with these numbers.
     */
    private static final int GOOGLE = MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue();
    private static final int FACEBOOK = MRGSAuthenticationNetwork.FACEBOOK.getValue();
    private ActivityController<JuggernautWars> game;

    @Before
    public void startGame() throws Exception {
        StubServer.start();
        game = Robolectric.buildActivity(JuggernautWars.class).setup();
    }

    /** The engine's social lines from the given one on, once the main thread has run what is posted. */
    private static List<String> engineLogFrom(int from) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> log = engineLog();
        log.removeIf(line -> !line.startsWith("MCSocial"));
        // The copy lets callers append to the result. from must not exceed the number of social
        // lines, or subList throws.
        return new ArrayList<>(log.subList(from, log.size()));
    }

    /** The user picks the device account (or, with null, leaves the chooser) in Google sign-in. */
    private void signIn(String email) {
        // An account is added to AccountManager only when one is picked. With null there is no
        // account, and the chooser is canceled.
        if (email != null) {
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        }
        // Idling the main looper after gamesLogin lets posted work run, so the started sign-in
        // activity is recorded before it is read.
        MCSocialCpp.gamesLogin(GOOGLE, true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        // The game is paused while the sign-in screen is in front and resumed only after that
        // screen is destroyed, following the activity lifecycle.
        game.pause();
        ActivityController<GoogleGamesSignInActivity> signIn = Robolectric.buildActivity(GoogleGamesSignInActivity.class, started).setup();
        // The chooser is started for a result. Answering RESULT_OK with the account name leads to
        // success; RESULT_CANCELED with no data leads to the login error.
        Intent chooser = shadowOf(signIn.get()).getNextStartedActivityForResult().intent;
        shadowOf(signIn.get()).receiveResult(chooser, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                email == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        signIn.pause().stop().destroy();
        game.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gamesLoginSignsInThePickedAccount() {
        // Asked before sign-in, these give the false and null-auth lines that open the expected
        // log.
        MCSocialCpp.checkIsGoogleGamesLoggedIn();
        MCSocialCpp.getGamesAuthInfoAsync();
        signIn("ann@example.com");
        MCSocialCpp.checkIsGoogleGamesLoggedIn();
        MCSocialCpp.getGamesAuthInfoAsync();

        List<String> log = engineLogFrom(0);
        assertEquals(List.of("MCSocialCpp.onIsGooglePlayLoggedInCallback false", "MCSocialCpp.onGetAuthInfoCallback null " + GOOGLE,
                "MCSocialCpp.onLoginSuccess " + GOOGLE, "MCSocialCpp.onIsGooglePlayLoggedInCallback true"), log.subList(0, 4));
        // The fifth line carries auth info whose text is not fixed, so only its prefix and the
        // trailing network value are checked.
        assertTrue(log.get(4), log.get(4).startsWith("MCSocialCpp.onGetAuthInfoCallback ") && log.get(4).endsWith(" " + GOOGLE));
    }

    @Test
    public void achievementsActListAndShow() {
        signIn("ann@example.com");
        // Lines up to here belong to sign-in; start is their count, so only the achievement lines
        // are compared.
        int start = engineLogFrom(0).size();
        MCSocialCpp.gamesAchievementAction(1, "achievement_first_battle", 0);
        MCSocialCpp.gamesAchievementAction(2, "achievement_secret_base", 0);
        MCSocialCpp.gamesAchievementAction(3, "achievement_veteran", 4);
        // After actions 3 and 4 on the veteran id, with 4 and then 7, the list shows steps=7/10.
        MCSocialCpp.gamesAchievementAction(4, "achievement_veteran", 7);
        // Action 9 leaves no engine line at all, so the expected list has only four action
        // successes before the list answer.
        MCSocialCpp.gamesAchievementAction(9, "achievement_veteran", 1);
        MCSocialCpp.gamesGetAchievementList(true);
        MCSocialCpp.gamesShowAchievements();

        assertEquals(List.of(
                "MCSocialCpp.onGamesAchievementActionSuccess 1 achievement_first_battle",
                "MCSocialCpp.onGamesAchievementActionSuccess 2 achievement_secret_base",
                "MCSocialCpp.onGamesAchievementActionSuccess 3 achievement_veteran",
                "MCSocialCpp.onGamesAchievementActionSuccess 4 achievement_veteran",
                "MCSocialCpp.onGamesAchievementListSuccess ["
                        + "MRGSAchievement{achievementId='achievement_first_battle', name='First battle', state=0, steps=0/0}, "
                        + "MRGSAchievement{achievementId='achievement_veteran', name='Veteran', state=1, steps=7/10}, "
                        + "MRGSAchievement{achievementId='achievement_secret_base', name='Secret base', state=1, steps=0/0}]"),
                engineLogFrom(start));
        // gamesShowAchievements is expected to start an activity for a result with this action.
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(game.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void leaderboardsListScoresPagesSubmitAndShow() {
        signIn("ann@example.com");
        int start = engineLogFrom(0).size();
        MCSocialCpp.gamesSubmitScore("leaderboard_power", 6000);
        MCSocialCpp.gamesGetLeaderboardList(false);
        MCSocialCpp.gamesGetCurrentPlayerScore("leaderboard_power", 2, 0);
        MCSocialCpp.gamesGetScores("leaderboard_power", 1, 2, 0, 2, false);
        // The gamesGetScores call with 7 adds no line, so log.get(3) is still the answer to the
        // call with 1.
        MCSocialCpp.gamesGetScores("leaderboard_power", 7, 2, 0, 2, false);
        List<String> log = engineLogFrom(start);
        // The fourth new line answers the first gamesGetScores call. Its second-to-last word is
        // the paging cursor, which is fed to gamesGetMoreScores.
        String top = log.get(3);
        String cursor = top.split(" ")[top.split(" ").length - 2];
        MCSocialCpp.gamesGetMoreScores(cursor, 2, 0);
        MCSocialCpp.gamesGetMoreScores("no-such-cursor", 2, 0);
        MCSocialCpp.gamesGetScores("leaderboard_power", 2, 2, 0, 3, false);
        // The second read starts at start plus the lines already held, so no line is counted
        // twice.
        log.addAll(engineLogFrom(start + log.size()));

        assertEquals("MCSocialCpp.onGamesSubmitScoreSuccess leaderboard_power 6000", log.get(0));
        assertEquals("MCSocialCpp.onGamesLeaderboardListSuccess [MRGSLeaderboard{leaderboardId='leaderboard_power', name='Army power'}, "
                + "MRGSLeaderboard{leaderboardId='leaderboard_arena', name='Arena wins'}]", log.get(1));
        assertTrue(log.get(2), log.get(2).matches("MCSocialCpp.onGamesCurrentPlayerScoreSuccess \\S+ " + GOOGLE));
        // The current-player score detail goes to the MCSocialCpp.log tag rather than to the
        // engine, so it is checked in Robolectric's log.
        assertTrue(ShadowLog.getLogsForTag("MCSocialCpp.log").stream().anyMatch(item -> item.msg.equals("gamesGetCurrentPlayerScore.onSuccess 3")));
        // The number after the leaderboard id echoes the second argument, and the list has as many
        // entries as the row count asked for. A more-scores answer names the cursor where the
        // leaderboard id would be.
        assertTrue(top, top.matches("MCSocialCpp.onGamesScoreListSuccess leaderboard_power 1 \\[\\S+, \\S+] \\S+ " + GOOGLE));
        assertTrue(log.get(4), log.get(4).matches("MCSocialCpp.onGamesScoreListSuccess " + cursor + " 1 \\[\\S+, \\S+] \\S+ " + GOOGLE));
        assertTrue(log.get(5), log.get(5).matches("MCSocialCpp.onGamesScoreListSuccess leaderboard_power 2 \\[\\S+, \\S+, \\S+] \\S+ " + GOOGLE));
        // Six lines for eight calls: the gamesGetScores call with 7 and the gamesGetMoreScores
        // call with an unknown cursor add none.
        assertEquals(6, log.size());

        MCSocialCpp.gamesShowLeaderboard("leaderboard_power");
        shadowOf(Looper.getMainLooper()).idle();
        // A named leaderboard is shown with its id as an extra and request code 2. An empty id
        // opens the all-leaderboards screen instead.
        ShadowActivity.IntentForResult one = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals("leaderboard_power", one.intent.getStringExtra("leaderboardId"));
        assertEquals(2, one.requestCode);
        MCSocialCpp.gamesShowLeaderboard("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", shadowOf(game.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void signedOutOrCanceledSignInAndUnknownIdsGiveErrors() {
        // Made before any sign-in, this call fails and gives the first expected line.
        MCSocialCpp.gamesGetLeaderboardList(false);
        // A canceled chooser gives the login error, and the achievement call made while still
        // signed out fails as well.
        signIn(null);
        MCSocialCpp.gamesAchievementAction(1, "achievement_first_battle", 0);
        signIn("ann@example.com");
        // Even when signed in, action 3 on this id fails, and so does a score query for an unknown
        // leaderboard.
        MCSocialCpp.gamesAchievementAction(3, "achievement_first_battle", 1);
        MCSocialCpp.gamesGetScores("leaderboard_none", 1, 2, 0, 2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // After logout, the status check reports false; this is the last expected line.
        MCSocialCpp.logout(GOOGLE);
        MCSocialCpp.checkIsGoogleGamesLoggedIn();

        List<String> log = engineLogFrom(0);
        String[] expected = {"MCSocialCpp.onGamesLeaderboardListError ", "MCSocialCpp.onLoginError " + GOOGLE + " ",
                "MCSocialCpp.onGamesAchievementActionError 1 achievement_first_battle ", "MCSocialCpp.onLoginSuccess " + GOOGLE,
                "MCSocialCpp.onGamesAchievementActionError 3 achievement_first_battle ", "MCSocialCpp.onGamesScoreListError leaderboard_none 1 ",
                "MCSocialCpp.onIsGooglePlayLoggedInCallback false"};
        // Only prefixes are compared, because the error lines end in messages whose text is not
        // fixed here. The length check makes sure no extra line slipped in.
        assertEquals(expected.length, log.size());
        for (int i = 0; i < expected.length; i++) {
            assertTrue(log.get(i), log.get(i).startsWith(expected[i]));
        }
    }

    @Test
    public void downloadImageGivesBase64OrEmpty() throws Exception {
        // Both URLs point at StubServer's port; the second names a file it does not have.
        String image = "http://127.0.0.1:" + StubServer.PORT + "/google/avatar.png";
        String missing = "http://127.0.0.1:" + StubServer.PORT + "/google/none.png";
        MCSocialImageLoader.downloadImage(GOOGLE, image);
        MCSocialImageLoader.downloadImage(FACEBOOK, image);
        MCSocialImageLoader.downloadImage(GOOGLE, missing);
        MCSocialImageLoader.downloadImage(FACEBOOK, missing);
        // Downloads answer asynchronously, so the test waits for four lines, one per call, and
        // never relies on their order.
        await(() -> engineLogFrom(0).size() >= 4);
        List<String> log = engineLogFrom(0);

        // The Facebook download must return the file's exact bytes as Base64 without line breaks.
        // A missing file gives an empty payload after the URL, for either network.
        String served = Base64.encodeToString(Files.readAllBytes(Paths.get("stubs/server/google/avatar.png")), Base64.NO_WRAP);
        assertTrue(log.contains("MCSocialImageLoader.onImageDownloaded " + FACEBOOK + " " + image + " " + served));
        assertTrue(log.contains("MCSocialImageLoader.onImageDownloaded " + GOOGLE + " " + missing + " "));
        assertTrue(log.contains("MCSocialImageLoader.onImageDownloaded " + FACEBOOK + " " + missing + " "));
        // The Google download is not compared byte for byte. Its payload is decoded as an image,
        // which must be 4 pixels wide.
        String prefix = "MCSocialImageLoader.onImageDownloaded " + GOOGLE + " " + image + " ";
        String google = log.stream().filter(line -> line.startsWith(prefix)).findFirst().orElse(prefix);
        byte[] png = Base64.decode(google.substring(prefix.length()), Base64.NO_WRAP);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(4, bitmap.getWidth());
    }
}
