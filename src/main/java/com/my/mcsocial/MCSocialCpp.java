/*
 * Bridges native game code to the MRGS authentication SDK for Facebook, Google Games and MyGames:
 * login, logout, user lookup, achievements, leaderboards and auth info. Most public entry points
 * hop to the Android main thread through invokeUiThreadIfNeeded, call an MRGS singleton there and
 * return at once, so results arrive later through the static native methods declared below. SDK
 * callbacks usually pass their native call through the shared threadHelper, while a few paths call
 * native code straight from the main thread. Score pages are linked by random cursor strings kept
 * in mScoreListCursors: gamesGetScores must run and succeed before gamesGetMoreScores can accept a
 * cursor.
 */
package com.my.mcsocial;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookSdk;

import games.my.mrgs.MRGSAuthenticationNetwork;
import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthInfo;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSScore;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.facebook.MRGSFacebook;
import games.my.mrgs.authentication.googlegames.MRGSGoogleGames;
import games.my.mrgs.authentication.mygames.MRGSMyGames;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static and no instance state exists, so the class works only as a namespace for
 * the JNI bridge.
 */
public class MCSocialCpp {
    /**
     * Shared tag for every Log call in this class, including the nested callback classes.
     */
    static final String LOG_TAG = "MCSocialCpp.log";
    /**
     * Public and non-final, so it can be replaced with a helper that moves work to another thread.
     * Every SDK callback object here hands its native call to it. The default runs the runnable
     * inline, on whatever thread the SDK used to deliver the callback.
     */
    public static MCSocialThreadHelper threadHelper = new MCSocialThreadHelper() {
        @Override
        public void runOnNecessaryThread(Runnable runnable) {
            // run on same thread as callback
            runnable.run();
        }
    };

    /**
     * Action codes read by gamesAchievementAction's switch and echoed unchanged by
     * AchievementCallback into the native success and error calls. Callers must pass these exact
     * values.
     */
    private static final int ACHIEVEMENT_ACTION_UNLOCK = 1;
    private static final int ACHIEVEMENT_ACTION_REVEAL = 2;
    private static final int ACHIEVEMENT_ACTION_INCREMENT = 3;
    private static final int ACHIEVEMENT_ACTION_SET_STEPS = 4;
    
    /**
     * List type codes chosen in gamesGetScores; the type is stored with each cursor so later pages
     * report the same type.
     */
    private static final int SCORE_LIST_TYPE_TOP = 1;
    private static final int SCORE_LIST_TYPE_PLAYER_CENTERED = 2;

    // holds cursor -> ScoreListCursorInfo map used by gamesGetMoreScores()
    private static final Map<String, ScoreListCursorInfo> mScoreListCursors = new Hashtable<>();

    public static native void onGetAccountPermissionResult(boolean result, int socialNetwork);

    /**
     * runs the runnable directly on the main thread, otherwise posts it to the main thread
     */
    static void invokeUiThreadIfNeeded(Runnable runnable) {
        // Compares the main looper's thread with the current one. On the main thread the runnable
        // runs synchronously before this returns. From any other thread it is posted and runs
        // later, so the caller gets no ordering guarantee beyond that of the main queue.
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }
    
    /**
     * The login state is delivered asynchronously through onIsGooglePlayLoggedInCallback instead
     * of being returned. The native call is made directly on the main thread, without
     * threadHelper.
     */
    public static void checkIsGoogleGamesLoggedIn() {
        Log.i(LOG_TAG, "checkIsGoogleGamesLoggedIn()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                boolean signedIn = MRGSGoogleGames.getInstance().isLoggedIn();
                Log.i(LOG_TAG, "checkIsGoogleGamesLoggedIn:" + signedIn);
                onIsGooglePlayLoggedInCallback(signedIn);
            }
        });
    }    

    /**
     * @return sdk version
     */
    public static String getVersion(){
        return "5.0.4";
    }

    public static void facebookOpenGraphTimeline() {
    }
    public static String getVkSDKVersion() {
        return "";
    }
    /**
     * Reports the version string of the bundled Facebook SDK.
     */
    public static String getFbSDKVersion() {
        return FacebookSdk.getSdkVersion();
    }

    /**
     * The UserCallback is built with currentUser=true, so its results go to onCurrentUserSuccess
     * or onCurrentUserError. They are tagged with the socialNetwork passed here, not with a value
     * taken from the result.
     */
    public static void getCurrentUser(final int socialNetwork) {
        Log.i(LOG_TAG, "getCurrentUser(" + socialNetwork + ")");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialNetwork).getCurrentUser(new UserCallback(true, socialNetwork));
            }
        });
    }

    /**
     * The int id is converted with fromInt both for the switch and, inside getSocial, for the
     * singleton lookup. Facebook gets its own path so it can ask for the email and public_profile
     * scopes. Every other network uses the plain login of the instance returned by getSocial.
     */
    public static void login(final int socialNetwork) {
        Log.i(LOG_TAG, "login(" + socialNetwork + ")");
        
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Any Throwable raised here, from the id conversion or from the SDK, is only
                // logged. In that case neither onLoginSuccess nor onLoginError is called, so
                // native code gets no reply for that login.
                try {
                    MRGSAuthenticationNetwork network = MRGSAuthenticationNetwork.fromInt(socialNetwork);
                    MRGSAuthentication social = getSocial(socialNetwork);
                    switch (network) {
                        case FACEBOOK:
                            // An existing Facebook session is reported as success at once and on
                            // the main thread, without threadHelper and without any SDK request.
                            if (social.isLoggedIn()) // don't show permission dialog
                                onLoginSuccess(socialNetwork);
                            else
                                MRGSFacebook.getInstance().loginWithScopes(Arrays.asList("email", "public_profile"), new MCSocialCpp.LoginCallback(socialNetwork));
                            break;
                        default:
                            // A LoginCallback stores socialNetwork for its error path. Its success
                            // path reads the network from the returned credentials instead.
                            social.login(new MCSocialCpp.LoginCallback(socialNetwork));
                            break;
                    }
                } catch (Throwable e) {
                    Log.i(LOG_TAG, "Failed to login to social " + socialNetwork);
                }
            }
        });
    }

    /**
     * Blocks the caller until the logout runnable has run, for at most one second. Called on the
     * main thread, the runnable has already run synchronously, so the await returns at once.
     * Called from another thread while the main thread is busy for more than a second, it returns
     * before logout has happened, and the await result is not checked.
     */
    public static void logout(final int socialNetwork) {
        Log.i(LOG_TAG, "logout(" + socialNetwork + ")");
        final CountDownLatch latch = new CountDownLatch(1);
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialNetwork).logout();
                latch.countDown();
            }
        });        
        try {
            // An interrupt also ends the wait early, and it is not reported to the caller.
            latch.await(1, TimeUnit.SECONDS); // wait until logout done
        } catch (InterruptedException ex) {
            // ignore
        }
    }    
    /**
     * Maps the int id to an MRGS singleton. AMAZON and MY_GAMES both give MRGSMyGames, and any
     * other enum value falls back to MRGSFacebook. For example, the GOOGLE_GAMES value gives
     * MRGSGoogleGames.getInstance().
     */
    private static MRGSAuthentication getSocial(int socialNetwork) {
        MRGSAuthentication social;
        MRGSAuthenticationNetwork network = MRGSAuthenticationNetwork.fromInt(socialNetwork);
        switch (network) {
            case FACEBOOK:
                social = MRGSFacebook.getInstance();
                break;
            case GOOGLE_GAMES:
                social = MRGSGoogleGames.getInstance();
                break;
            case AMAZON:
                social = MRGSMyGames.getInstance();
                break;
            case MY_GAMES:
                social = MRGSMyGames.getInstance();
                break;
            default:
                social = MRGSFacebook.getInstance();
        }
        
        return social;
    }
    
    /**
     * Runs on the caller's thread, unlike most entry points here, and returns the answer directly
     * instead of through a native callback.
     */
    public static boolean isLoggedIn(final int socialNetwork) {
        boolean result = false;
        MRGSAuthentication social = getSocial(socialNetwork);
        if (social != null) {
            result = social.isLoggedIn();
        }
        return result;
    }

    /**
     * value matters only for increment and set-steps. Unlock and reveal ignore it. For example,
     * action 3 with value 5 calls increment(achievementId, 5), and the AchievementCallback later
     * reports action 3 with the SDK's achievement id. An unknown action is only logged, and no
     * native callback fires.
     */
    public static void gamesAchievementAction(final int action, final String achievementId, final int value) {
        Log.i(LOG_TAG, String.format("gamesAchievementAction('%s', '%s')", action, achievementId));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case ACHIEVEMENT_ACTION_UNLOCK:
                        MRGSGoogleGames.getInstance().getAchievements().unlock(achievementId, new AchievementCallback(action));
                        break;
                    case ACHIEVEMENT_ACTION_REVEAL:
                        MRGSGoogleGames.getInstance().getAchievements().reveal(achievementId, new AchievementCallback(action));
                        break;
                    case ACHIEVEMENT_ACTION_INCREMENT:
                        MRGSGoogleGames.getInstance().getAchievements().increment(achievementId, value, new AchievementCallback(action));
                        break;
                    case ACHIEVEMENT_ACTION_SET_STEPS:
                        MRGSGoogleGames.getInstance().getAchievements().setSteps(achievementId, value, new AchievementCallback(action));
                        break;
                    default:
                        Log.w(LOG_TAG, "Unknown achievement action: " + action);
                }
            }
        });
    }

    /**
     * forceLoad is passed unchanged to the SDK list request. Both outcomes reach native code
     * through onGamesAchievementList*, with errors wrapped by MCSocialException.fromMRGSError and
     * tagged with the Google Games id.
     */
    public static void gamesGetAchievementList(final boolean forceLoad) {
        Log.i(LOG_TAG, "gamesGetAchievementList()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // When the SDK has no achievements object, the error callback gets null instead of
                // an exception. It is called directly on the main thread, not through
                // threadHelper.
                MRGSAchievements achievements = MRGSGoogleGames.getInstance().getAchievements();
                if (achievements != null) {
                    achievements.getList(forceLoad, new MRGSAchievements.MRGSAchievementListCallback() {
                        @Override
                        public void onError(final MRGSError error) {
                            threadHelper.runOnNecessaryThread(new Runnable() {
                                @Override
                                public void run() {
                                    onGamesAchievementListError(MCSocialException.fromMRGSError(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), error, "gamesGetAchievementList"));
                                }
                            });
                        }

                        @Override
                        public void onSuccess(final List<MRGSAchievements.MRGSAchievement> list) {
                            threadHelper.runOnNecessaryThread(new Runnable() {
                                @Override
                                public void run() {
                                    onGamesAchievementListSuccess(list);
                                }
                            });
                        }
                    });
                } else
                    onGamesAchievementListError(null); // achievements not available
            }
        });
    }

    /**
     * leaderboardId, timeSpan and collection are passed unchanged to the SDK. On success, native
     * code gets the score together with the Google Games network id.
     */
    public static void gamesGetCurrentPlayerScore(final String leaderboardId, final int timeSpan, final int collection) {
        Log.i(LOG_TAG, "gamesGetCurrentPlayerScore");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSGoogleGames
                        .getInstance().getLeaderBoards()
                        .getCurrentPlayerScore(leaderboardId, timeSpan, collection,
                                new MRGSLeaderBoards.MRGSGetScoreCallback() {
                                    @Override
                                    public void onError(String aleaderboardId, final MRGSError error) {
                                        threadHelper.runOnNecessaryThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onGamesCurrentPlayerScoreError(MCSocialException.fromMRGSError(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), error, "gamesGetCurrentPlayerScore"));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(final MRGSScore mrgsScore) {
                                        // Runs on the SDK's callback thread, before the hand-off
                                        // to threadHelper.
                                        Log.i(LOG_TAG, "gamesGetCurrentPlayerScore.onSuccess " + mrgsScore.displayRank());
                                        threadHelper.runOnNecessaryThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onGamesCurrentPlayerScoreSuccess(mrgsScore, MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue());
                                            }
                                        });
                                    }
                                });
            }
        });
    }

    /**
     * Loads all leaderboards, optionally bypassing any cache through forceLoad. Results and errors
     * go through threadHelper to onGamesLeaderboardList*.
     */
    public static void gamesGetLeaderboardList(final boolean forceLoad) {
        Log.i(LOG_TAG, "gamesGetLeaderboardList()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSGoogleGames
                        .getInstance().getLeaderBoards()
                        .getList(forceLoad,
                                new MRGSLeaderBoards.MRGSLeaderboardListCallback() {
                                    @Override
                                    public void onError(final MRGSError error) {
                                        threadHelper.runOnNecessaryThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onGamesLeaderboardListError(MCSocialException.fromMRGSError(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), error, "gamesGetLeaderboardList"));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(final List<MRGSLeaderBoards.MRGSLeaderboard> leaderboards) {
                                        threadHelper.runOnNecessaryThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onGamesLeaderboardListSuccess(leaderboards);
                                            }
                                        });
                                    }
                                });
            }
        });
    }

    /**
     * cursor must be a key issued earlier by GetScoreListCallback.onSuccess. An unknown cursor is
     * only logged as an error, and no native success or error callback is made. maxResult and
     * direction are passed unchanged to getMoreScores.
     */
    public static void gamesGetMoreScores(final String cursor, final int maxResult, final int direction) {
        // mScoreListCursors is a Hashtable, so this lookup and the insert in GetScoreListCallback
        // are synchronized even when they come from different threads.
        if (mScoreListCursors.containsKey(cursor)) {
            Log.i(LOG_TAG, String.format("gamesGetMoreScores(%s, %d, %d)", cursor, maxResult, direction));
            // The stored page is read on the caller's thread. If its list is empty, no score can
            // supply a leaderboard id, so the cursor string itself is passed in that argument of
            // getMoreScores.
            final ScoreListCursorInfo prevResult = mScoreListCursors.get(cursor);
            invokeUiThreadIfNeeded(new Runnable() {
                @Override
                public void run() {
                    // The page's leaderboard id (each score carries it) goes to getMoreScores; the
                    // cursor, not a leaderboard id, is handed to GetScoreListCallback. So
                    // onGamesScoreListSuccess for a "more scores" page reports the cursor string
                    // in its leaderboardId argument. The list type is taken from the first
                    // request.
                    MRGSGoogleGames
                            .getInstance().getLeaderBoards()
                            .getMoreScores(prevResult.scoreList.isEmpty() ? cursor : prevResult.scoreList.get(0).leaderboardId(), maxResult, direction, new GetScoreListCallback(cursor, prevResult.type));
                }
            });
        } else {
            Log.e(LOG_TAG, String.format("Wrong cursor (%s) passed while getting more scores", cursor));
        }
    }

    /**
     * type picks the SDK request: 1 (top) calls getTopScores and 2 (player-centered) calls
     * getPlayerCenteredScores. The other arguments are passed through unchanged. The real
     * leaderboard id goes to GetScoreListCallback, so a first page reports it to native code,
     * unlike later pages. Any other type is only logged, and no callback fires.
     */
    public static void gamesGetScores(final String leaderboardId, final int type, final int timeSpan, final int collection, final int maxResult, final boolean forceLoad) {        
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                switch(type) {
                    case SCORE_LIST_TYPE_PLAYER_CENTERED:
                        Log.i(LOG_TAG, String.format("gamesGetPlayerCenteredScores(%s, %d, %d, %d, %s)", leaderboardId, timeSpan, collection, maxResult, forceLoad));
                        MRGSGoogleGames
                                .getInstance().getLeaderBoards()
                                .getPlayerCenteredScores(leaderboardId, timeSpan, collection, maxResult, forceLoad, new GetScoreListCallback(leaderboardId, type));                        
                        break;
                    case SCORE_LIST_TYPE_TOP:
                        Log.i(LOG_TAG, String.format("gamesGetTopScores(%s, %d, %d, %d, %s)", leaderboardId, timeSpan, collection, maxResult, forceLoad));
                        MRGSGoogleGames
                                .getInstance().getLeaderBoards()
                                .getTopScores(leaderboardId, timeSpan, collection, maxResult, forceLoad, new GetScoreListCallback(leaderboardId, type));
                        break;
                    default:
                        Log.i(LOG_TAG, "Unknown score list type: " + type);
                }                                
            }
        });
    }

    /**
     * Only the Google Games network id is accepted. Any other value returns at once and produces
     * no callback.
     */
    public static void gamesLogin(final int socialNetwork, final boolean showSignInAlert) {
        if (socialNetwork != MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue()) {
            return;
        }
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Login results come back through LoginCallback, like login() does for Google
                // Games.
                MRGSGoogleGames.getInstance().login(new MCSocialCpp.LoginCallback(socialNetwork));
            }
        });
    }    

    /**
     * Opens the SDK's achievements screen. An error is only logged, and native code gets no result
     * for either outcome.
     */
    public static void gamesShowAchievements() {
        Log.i(LOG_TAG, "gamesShowAchievements()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSGoogleGames
                        .getInstance().getAchievements()
                        .showAll(new MRGSAchievements.MRGSShowAchievementsCallback() {
                            @Override
                            public void onError(MRGSError error) {
                                Log.e(LOG_TAG, "Error while showing all achievements");

                            }

                            @Override
                            public void onSuccess() {
                                // do nothing
                            }
                        });
            }
        });
    }

    /**
     * A null or empty id opens the list of all leaderboards. Any other id opens that single
     * leaderboard. Both paths only log errors and send nothing to native code.
     */
    public static void gamesShowLeaderboard(final String id) {
        Log.i(LOG_TAG, String.format("gamesShowLeaderboard(%s)", id));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // show specified leaderboards or leaderboard list in case no id specified
                if (id == null || id.length() == 0) {
                    MRGSGoogleGames
                            .getInstance().getLeaderBoards()
                            .showAll(new MRGSLeaderBoards.MRGSShowLeaderboardCallback() {
                                @Override
                                public void onError(String leaderboardId, MRGSError error) {
                                    Log.e(LOG_TAG, "Error while showing all leaderboards");
                                }

                                @Override
                                public void onSuccess() {
                                    // do nothing
                                }
                            });
                } else {
                    MRGSGoogleGames
                            .getInstance().getLeaderBoards()
                            .show(id, new MRGSLeaderBoards.MRGSShowLeaderboardCallback() {
                                @Override
                                public void onError(String leaderboardId, MRGSError error) {
                                    Log.e(LOG_TAG, "Error while showing leaderboard with id=" + leaderboardId);
                                }

                                @Override
                                public void onSuccess() {
                                    // do nothing
                                }
                            });
                }
            }
        });
    }

    /**
     * The submitted value is captured so that both native callbacks can report it.
     */
    public static void gamesSubmitScore(final String leaderboardId, final long value) {
        Log.i(LOG_TAG, String.format("gamesSubmitScore(%s, %d)", leaderboardId, value));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSGoogleGames
                        .getInstance().getLeaderBoards()
                        .submitScore(leaderboardId, value, new MRGSLeaderBoards.MRGSSubmitScoreCallback() {
                            @Override
                            public void onError(String aleaderboardId, final MRGSError mrgsError) {
                                threadHelper.runOnNecessaryThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The leaderboard id comes from the SDK callback argument,
                                        // not from the one passed to gamesSubmitScore.
                                        onGamesSubmitScoreError(aleaderboardId, value, MCSocialException.fromMRGSError(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), mrgsError, "gamesSubmitScore"));
                                    }
                                });                                    
                            }

                            @Override
                            public void onSuccess(String aleaderboardId, long ascore) {
                                threadHelper.runOnNecessaryThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reports the value that was submitted and ignores ascore,
                                        // the score the SDK passes back.
                                        onGamesSubmitScoreSuccess(aleaderboardId, value);
                                    }
                                });                                    
                            }
                        });
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and returns the SDK's auth info for the network
     * chosen by getSocial.
     */
    public static MRGSAuthInfo getAuthInfo(int socialNetwork) {
        Log.i(LOG_TAG, "getAuthInfo(" + socialNetwork + ")");
        return getSocial(socialNetwork).getAuthInfo();
    }

    /**
     * Returns at once. The Google Games auth info is read on the main thread and sent straight to
     * onGetAuthInfoCallback, without threadHelper.
     */
    public static void getGamesAuthInfoAsync() {
        Log.i(LOG_TAG, "getGamesAuthInfoAsync()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSAuthInfo result = MRGSGoogleGames.getInstance().getAuthInfo();
                Log.i(LOG_TAG, "getGamesAuthInfoAsync info = " + result);
                // The network id passed to native code comes from the auth info's socialId; before
                // login there is no auth info, and the Google Games id goes with null.
                onGetAuthInfoCallback(result, result == null ? MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue()
                        : MRGSAuthenticationNetwork.fromString(result.socialId()).getValue());
            }
        });
    }


    /**
     * Native entry points implemented in the loaded native library. The Java code in this class
     * reports every asynchronous result through them.
     */
    private static native void onIsGooglePlayLoggedInCallback(boolean signedIn);
    private static native void onLoginSuccess(int socialNetwork);
    private static native void onLoginError(int socialNetwork, MCSocialException ex);
    private static native void onTwitterIdsSuccess(boolean currentUser, List<String> ids);
    private static native void onTwitterIdsError(boolean currentUser, MCSocialException ex);
    private static native void onUserError(int socialNetwork, MCSocialException ex);
    private static native void onCurrentUserSuccess(int socialNetwork, MRGSUser user);
    private static native void onCurrentUserError(int socialNetwork, MCSocialException ex);
    private static native void onUserSuccess(int socialNetwork, MRGSUser user);
    private static native void onFriendsIdsSuccess(int socialNetwork, List<String> ids);
    private static native void onFriendsIdsError(int socialNetwork, MCSocialException ex);
    private static native void onUsersSuccess(int socialNetwork, List<games.my.mrgs.MRGSUser> users);
    private static native void onUsersError(int socialNetwork, MCSocialException ex);
    private static native void onPostSuccess(int socialNetwork, String postId);
    private static native void onPostError(int socialNetwork, MCSocialException ex );
    private static native void onPostDialogSuccess(int socialNetwork, String postId);
    private static native void onPostDialogError(int socialNetwork, MCSocialException ex);
    private static native void onIsGroupMemberCallback(int socialNetwork, String groupId, boolean member);
    private static native void onIsGroupMemberError(int socialNetwork, String groupId, MCSocialException exception);
    private static native void onInviteSuccess(int socialNetwork, String postId, List<String> ids);
    private static native void onInviteError(int socialNetwork, MCSocialException ex);
    private static native void onFacebookOpenGraphSuccess(String postId);
    private static native void onFacebookOpenGraphError(MCSocialException ex);
    
    ///////////////////////////////////////////////////////////////////////////////
    // google games native callbacks
    private static native void onGamesAchievementActionSuccess(int action, String id);
    private static native void onGamesAchievementActionError(int action, String id, MCSocialException ex);
    private static native void onGamesAchievementListSuccess(List<MRGSAchievements.MRGSAchievement> list);
    private static native void onGamesAchievementListError(MCSocialException ex);
    private static native void onGamesCurrentPlayerScoreSuccess(MRGSScore score, int socialNetwork);
    private static native void onGamesCurrentPlayerScoreError(MCSocialException ex);
    private static native void onGamesLeaderboardListSuccess(List<MRGSLeaderBoards.MRGSLeaderboard> mcsLeaderboards);
    private static native void onGamesLeaderboardListError(MCSocialException ex);
    /**
     * cursor is the key stored in mScoreListCursors, and native code must pass it back to
     * gamesGetMoreScores to fetch the next page.
     */
    private static native void onGamesScoreListSuccess(String leaderboardId, int type, List<MRGSScore> scores, String cursor, int socialNetwork);
    private static native void onGamesScoreListError(String leaderboardId, int type, MCSocialException ex);
    private static native void onGamesSubmitScoreSuccess(String leaderboardId, long score);
    private static native void onGamesSubmitScoreError(String leaderboardId, long score, MCSocialException ex);
    private native static void onJointGroupSuccess(int socialNetwork, String groudId);
    private native static void onJointGroupError(int socialNetwork, String groupId, MCSocialException exception);
    private native static void onLeaveGroupSuccess(int socialNetwork, String groudId);
    private native static void onLeaveGroupError(int socialNetwork, String groupId, MCSocialException exception);
    private static native void onGetAuthInfoCallback(MRGSAuthInfo authInfo, int socialNetwork);

    /**
     * Sends a user lookup result to one of two pairs of native calls. The pair is chosen by
     * mCurrentUser, and socialId is the caller's network id echoed back unchanged.
     */
    private static class UserCallback implements MRGSAuthentication.UserCallback {
        final boolean mCurrentUser;
        final int socialId;

        public UserCallback(boolean currentUser, int socialId) {
            mCurrentUser = currentUser;
            this.socialId = socialId;
        }

        @Override
        public void onError(final MRGSError ex) {        
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentUser) {
                        onCurrentUserError(socialId, 
                                MCSocialException.fromMRGSError(socialId, ex, "UserCallback"));
                    }
                    else {
                        onUserError(socialId,
                                MCSocialException.fromMRGSError(socialId, ex, "UserCallback"));
                    }
                }
            });            
        }

        @Override
        public void onSuccess(final MRGSUser mrgsUser) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentUser) {
                        onCurrentUserSuccess(socialId, mrgsUser);
                    } else {
                        onUserSuccess(socialId, mrgsUser);
                    }
                }
            });            
        }
    }

    /**
     * Reports login results for one network. The error path uses the stored socialId. The success
     * path reads the id from the credentials' auth info through fromString, so it reports the
     * network the SDK says it logged in to.
     */
    private static class LoginCallback implements MRGSLoginCallback {
        final int socialId;

        LoginCallback(int socialId) {
            this.socialId = socialId;
        }

        @Override
        public void onError(final MRGSError ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onLoginError(socialId, MCSocialException.fromMRGSError(socialId, ex, "LoginCallback"));
                }
            });
        }
        
        @Override
        public void onSuccess(final MRGSCredentials credentials) {
            // Computes the same id as the runnable below, but on the SDK's callback thread.
            Log.i(LOG_TAG, "OnLoginSuccess(" + MRGSAuthenticationNetwork.fromString(credentials.getAuthInfo().socialId()).getValue() + ")");
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onLoginSuccess(MRGSAuthenticationNetwork.fromString(credentials.getAuthInfo().socialId()).getValue());
                }
            });
        }        
    }

    /**
     * Keeps the requested action code so the result can be matched to its request. The achievement
     * id in each result comes from the SDK.
     */
    private static class AchievementCallback implements MRGSAchievements.MRGSAchievementCallback {
        private final int mAction;

        AchievementCallback(int action) {
            mAction = action;
        }

        @Override
        public void onError(final String achievementId, final MRGSError error) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onGamesAchievementActionError(mAction, achievementId, MCSocialException.fromMRGSError(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), error, "AchievementCallback action=" + mAction));
                }
            });            
        }

        @Override
        public void onSuccess(final String achievementId) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onGamesAchievementActionSuccess(mAction, achievementId);
                }
            });            
        }
    }

    /**
     * leaderboardId holds a real leaderboard id when built by gamesGetScores and a cursor when
     * built by gamesGetMoreScores. Only onSuccess uses it; onError reports the id the SDK
     * supplies.
     */
    private static class GetScoreListCallback implements MRGSLeaderBoards.MRGSGetScoreListCallback {
        private final String leaderboardId;
        private final int mType;

        GetScoreListCallback(String leaderboardId, int type) {
            this.leaderboardId = leaderboardId;
            mType = type;
        }

        @Override
        public void onError(final String aleaderboardId, final MRGSError ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onGamesScoreListError(aleaderboardId, mType, MCSocialException.fromMRGSError(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), ex, "GetScoreListCallback"));
                }
            });            
        }

        @Override
        public void onSuccess(final List<MRGSScore> scoreList) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // generate random cursor and store it together with the list type in a Map                    
                    String cursor = UUID.randomUUID().toString();
                    // Each successful page gets a fresh random key. Earlier cursors stay in the
                    // map, so any earlier page can still be used as a starting point.
                    mScoreListCursors.put(cursor, new ScoreListCursorInfo(scoreList, mType));
                    onGamesScoreListSuccess(leaderboardId, mType, scoreList, cursor, MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue());
                }
            });            
        }
    }    

    /**
     * Record stored per cursor. gamesGetMoreScores reads scoreList for the first score's
     * leaderboard id and type for the next GetScoreListCallback.
     */
    private static class ScoreListCursorInfo {
        List<MRGSScore> scoreList;
        int type;

        ScoreListCursorInfo(List<MRGSScore> scoreList, int type) {
            this.scoreList = scoreList;
            this.type = type;
        }
    }
}
