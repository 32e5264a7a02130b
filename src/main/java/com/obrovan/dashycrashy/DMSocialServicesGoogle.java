package com.obrovan.dashycrashy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.video.Videos;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges Google Play Games sign-in, leaderboards, achievements, the saved-game picker and the
 * video capture overlay to native code. Loads and submits finish in callbacks, so each one clears
 * a flag when it starts and sets it when its result arrives, and callers poll that flag before
 * reading the cached values.
 */
public class DMSocialServicesGoogle extends DMSocialServices implements GameServicesHelper.GameHelperListener, Videos.CaptureOverlayStateListener
{
    // request codes we use when invoking an external activity
    private static final int RC_SAVED_GAMES = 9009;
    private static final int RC_RECORD_GAMES = 9010;

    /**
     * SharedPreferences key holding the player id from the last successful sign-in.
     */
    final static public String LAST_ID_KEY_NAME = "GameServices_LastID";

    // Request code used for the Google Play Services error resolution dialog.
    final static private int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    // How long to wait before re-checking Google Play if it's not available.
    final static private long CONNECTION_RECHECK_WAIT_TIME = 60000;    // 1 minute
    // Game's manifest meta-data containing the Google Play app ID.
    final static private String GOOGLE_PLAY_APP_ID_METADATA_NAME = "com.google.android.gms.games.APP_ID";

    public final static int CLIENT_GAMES = 1;
    public final static int CLIENT_PLUS = 2;
    /**
     * These are bit flags meant to be OR'ed together; CLIENT_ALL is 1 | 2 | 4 = 7.
     */
    public final static int CLIENT_APPSTATE = 4;
    public final static int CLIENT_ALL = 7;

    private DTSocialScoresGoogle mDTSocialScores = null;

    private GameServicesHelper mHelper = null;
    private boolean mIsSigningIn = false;
    private boolean mSignInFailed = false;
    private boolean mIsSupported = false;
    private int mLastConnectionResult = ConnectionResult.SUCCESS;
    private long mLastCheckTime = 0;
    private boolean mNotifySignInOnUpdate = false;

    /**
     * Page size for both leaderboard loads; at most this many entries are cached per load.
     */
    private static final int LEADERBOARD_MAX_ENTRIES = 25;
    private static final String SNAPSHOT_NAME = "DashyCrashyCloud";

    // GooglePlay App stuff
    final static public String GOOGLE_PLAY_LEADERBOARD_ID = "REPLACE_WITH_LEADERBOARD_ID";

    private int mFriendTotal = 0;
    private boolean mFriendsListGot = false;
    private int mLeaderboardTotal = 0;
    private boolean mLeaderboardInfoGot = false;
    private boolean mLeaderboardSubmitDone = false;
    private boolean mLeaderboardSubmitError = false;
    private int mLeaderboardCurrentRank = 0;
    private int mLeaderboardCurrentScore = 0;
    private String mLeaderboardCurrentTag = null;

    private List<GPPlayer> mFriendList = new ArrayList<GPPlayer>();
    private List<GPPlayer> mLeaderboardList = new ArrayList<GPPlayer>();

    /**
     * recheckForSupport runs before mDTSocialScores is created and before native init, and it
     * needs DCCore's application, activity and metadata to be available.
     */
    public DMSocialServicesGoogle()
    {
        super();

        recheckForSupport();

        // initialize the achievements and leaderboards so we can check for the state of the achievements when we unlock them
        mDTSocialScores = new DTSocialScoresGoogle(this);

        // init native
        nativeGoogleGameServicesInit();
        nativeGoogleGameCloudInit();
    }

    /**
     * Every resume rechecks at once, independent of the one-minute timer in update.
     */
    @Override
    public void resume(Activity activity)
    {
        super.resume(activity);
        recheckForSupport();
    }

    @Override
    public void start(Activity activity)
    {
        super.start(activity);
        if (mHelper != null) mHelper.onStart(activity);
    }

    @Override
    public void stop(Activity activity)
    {
        super.stop(activity);
        if (mHelper != null) mHelper.onStop();
    }

    /**
     * Rechecks Play Services availability every CONNECTION_RECHECK_WAIT_TIME ms (60000), so a
     * service installed or updated while the game runs is picked up.
     */
    @Override
    public void update(Activity activity)
    {
        super.update(activity);

        if (mNotifySignInOnUpdate)
        {
            mNotifySignInOnUpdate = false;
        }

        // Re-check once the re-check wait time has elapsed.
        if ((System.currentTimeMillis() - mLastCheckTime) >= CONNECTION_RECHECK_WAIT_TIME)
        {
            recheckForSupport();
        }
    }

    @Override
    public void activityResult(int requestCode, int responseCode, Intent intent)
    {
        super.activityResult(requestCode, responseCode, intent);

        // With no helper, every activity result is dropped after the base class sees it, including
        // saved-game picker results.
        if (mHelper != null)
        {
            // Only a result that carries snapshot metadata counts as a load. Creating a new
            // snapshot, any other result, or a null intent is reported as ignore, so native code
            // always gets exactly one answer per picker request.
            if (requestCode == RC_SAVED_GAMES)
            {
                if (intent != null)
                {
                    if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA"))
                    {
                        nativeGoogleCloudUIResultLoad();
                    }

                    else if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW"))
                    {
                        nativeGoogleCloudUIResultIgnore();
                    }

                    else
                    {
                        nativeGoogleCloudUIResultIgnore();
                    }
                }

                else
                {
                    nativeGoogleCloudUIResultIgnore();
                }
            }

            // 9002 is the request code used for the leaderboard and achievements UIs.
            else if (requestCode == 9002 && responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
            {
                // Disconnecting, cancelling and then telling native code the player signed out
                // keeps the native side from treating the stale connection as still signed in.
                mHelper.disconnect();
                mHelper.forceSignInCancellations();
                nativeHasSignedOut();
            }

            else
            {
                mHelper.onActivityResult(requestCode, responseCode, intent);
            }
        }
    }

    public GoogleApiClient getClient()
    {
        try
        {
            // Any exception is swallowed and treated as having no client.
            if (mHelper != null) return mHelper.getApiClient();
        }
        catch (Exception e)
        {
        }

        return null;
    }

    public Player getCurrentPlayer()
    {
        try
        {
            GoogleApiClient client = getClient();
            // Returns null when there is no helper, no client, or the call throws.
            if (client != null) return Games.Players.getCurrentPlayer(client);
        }
        catch (Exception e)
        {
        }

        return null;
    }

    //***************** Functions required by base class for basic access.
    @Override
    public String getScoringCurentPlayerDisplayName()
    {
        Player player = getCurrentPlayer();
        return player != null ? player.getDisplayName() : "";
    }

    @Override
    public String getScoringCurrentPlayerID()
    {
        Player player = getCurrentPlayer();
        // Falls back to the stored id from the last successful sign-in, which is "" if there never
        // was one.
        return player != null ? player.getPlayerId() : getScoringLastPlayerID();
    }

    @Override
    public String getScoringLastPlayerID()
    {
        return DCCore.getInstance().getSharedPreferences().getString(LAST_ID_KEY_NAME, "");
    }

    @Override
    public boolean isScoringSupported()
    {
        return mIsSupported;
    }

    @Override
    public boolean isScoringSignedIn()
    {
        // Without a helper (Play Services never found available) nobody is signed in.
        return isSignedIn();
    }

    @Override
    public boolean isScoringSigningIn()
    {
        return mIsSigningIn;
    }

    @Override
    public void scoringSignIn(boolean userRequested)
    {
        if (mHelper != null)
        {
            mIsSigningIn = true;
            mSignInFailed = false;

            if (userRequested)
            {
                mHelper.beginUserInitiatedSignIn();
            }

            else
            {
                mHelper.beginAutomatedSignIn();
            }
        }
    }

    @Override
    public void scoringSignOut()
    {
        if (mHelper != null) mHelper.signOut();
    }

    //***************** Functions NOT required by base class for basic access.
    public String getInvitationId()
    {
        return (mHelper != null ? mHelper.getInvitationId() : null);
    }

    public void reconnectClient()
    {
        if (mHelper != null) mHelper.reconnectClient();
    }

    public boolean hasSignInError()
    {
        // With no helper, a sign-in error is reported.
        return (mHelper != null ? mHelper.hasSignInError() : true);
    }

    public GameServicesHelper.SignInFailureReason getSignInError()
    {
        return (mHelper != null ? mHelper.getSignInError() : null);
    }


    // "GameHelperListener" methods for signin/out.
    @Override
    public void onSignInFailed()
    {
        mDTSocialScores.onSignInFailed();
        mIsSigningIn = false;
        mSignInFailed = true;

        // Call the native onSignInFailed event.
        nativeGoogleSignInFailed();
    }

    @Override
    public void onSignInSucceeded()
    {
        mDTSocialScores.onSignInSucceeded();
        mIsSigningIn = false;
        mSignInFailed = false;

        // Remember the playerID for later sessions.
        SharedPreferences.Editor editor = DCCore.getInstance().getSharedPreferences().edit();
        // Stored so that getScoringLastPlayerID and the fallback in getScoringCurrentPlayerID work
        // in later sessions.
        editor.putString(LAST_ID_KEY_NAME, getScoringCurrentPlayerID());
        editor.apply();

        // Call the native onSignInSucceeded event.
        nativeGoogleSignInSuccess();
    }

    /**
     * Only states 1 to 4 are forwarded to native code; any other value is ignored.
     */
    @Override
    public void onCaptureOverlayStateChanged(int overlayState)
    {
        switch (overlayState)
        {
            case 1: // overlay shown
                nativeOverlayShown();
                break;

            case 2: // capture started
                nativeCaptureStarted();
                break;

            case 3: // capture stopped
                nativeCaptureStopped();
                break;

            case 4: // overlay dismissed
                nativeOverlayDismissed();
                break;

            default:
                break;
        }
    }

    private void recheckForSupport()
    {
        // Every path below updates mLastCheckTime, so update waits a full minute before the next
        // check, whatever the outcome.
        final PhoenixApplication app = DCCore.getInstance().getApplication();
        final Activity activity = DCCore.getInstance().getActivity();

        // Load the meta-data in the manifest and store. If the Google Play App ID is not defined
        // then we disable support, let everyone know, and quit.
        Bundle manifestDataBundle = DCCore.getInstance().getMetadataBundle();
        if (manifestDataBundle == null)
        {
            Log.e("Google Play Games", "Cannot query manifest meta-data which is required for Google Play Games integration.");

            // Flag as unsupported.
            mIsSupported = false;

            // Update 'last' vars so this error doesn't trigger another re-check.
            mLastCheckTime = System.currentTimeMillis();
            // Recording SERVICE_INVALID here also means that if a later availability check returns
            // SERVICE_INVALID itself, no error dialog or report is produced for it.
            mLastConnectionResult = ConnectionResult.SERVICE_INVALID;
        }
        else
        {
            String googlePlayAppID = manifestDataBundle.getString(GOOGLE_PLAY_APP_ID_METADATA_NAME, "");
            if (googlePlayAppID.isEmpty())
            {
                Log.e("Google Play Games", "Expected a meta-data tag called \"" + GOOGLE_PLAY_APP_ID_METADATA_NAME + "\" in manifest data, but could not be found; Google Play Games support will be disabled until this is defined.");

                // Flag as unsupported.
                mIsSupported = false;

                // Update 'last' vars so this error doesn't trigger another re-check.
                mLastCheckTime = System.currentTimeMillis();
                mLastConnectionResult = ConnectionResult.SERVICE_INVALID;
            }
            else
            {
                // Grab the singleton instance of the API availability checker and store the result locally.
                GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                // mLastConnectionResult starts as SUCCESS, so the first failing check always shows
                // the dialog. The same failure returned by later checks, one per minute, shows
                // nothing more. A different code, such as SERVICE_MISSING followed by
                // SERVICE_VERSION_UPDATE_REQUIRED, shows it again.
                int connectionResult = googleAPI.isGooglePlayServicesAvailable(app);

                // Check if the result wasn't 'available'.
                if (connectionResult != ConnectionResult.SUCCESS)
                {
                    // Flag as unsupported.
                    mIsSupported = false;

                    // Now make sure that the 'last' result isn't the same as the 'previous', since otherwise we'd be
                    // opening 1 dialog after another repeatedly.
                    if (mLastConnectionResult != connectionResult)
                    {
                        // Create and display an error dialog with error code.
                        googleAPI.showErrorDialogFragment(activity, connectionResult, CONNECTION_FAILURE_RESOLUTION_REQUEST);

                        // Report the error.
                        String errorString = "";
                        String descriptionString = "";
                        switch (connectionResult)
                        {
                            case ConnectionResult.SERVICE_MISSING: {
                                errorString = "ConnectionResult.SERVICE_MISSING (" + connectionResult + ")";
                                descriptionString = "Google Play Services is missing on the device and needs installing in order for Google Play Games to work.";
                                break;
                            }
                            case ConnectionResult.SERVICE_INVALID: {
                                errorString = "ConnectionResult.SERVICE_INVALID (" + connectionResult + ")";
                                descriptionString = "Google Play Services is not authentic / invalid, and will need rectifying to an authentic / valid version in order for Google Play Games to work.";
                                break;
                            }
                            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: {
                                errorString = "ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED (" + connectionResult + ")";
                                descriptionString = "Google Play Services is old and an update is required before Google Play Games will work.";
                                break;
                            }
                            case ConnectionResult.SERVICE_DISABLED: {
                                errorString = "ConnectionResult.SERVICE_DISABLED (" + connectionResult + ")";
                                descriptionString = "Google Play Services has been disabled and will need re-enabling in order for Google Play Games to work.";
                                break;
                            }
                            default: {
                                errorString = "<<UNKNOWN>> (" + connectionResult + ")";
                                descriptionString = "Error code returned by GoogleApiAvailability.isGooglePlayServicesAvailable() is not known to the SDK!!";
                                break;
                            }
                        }
                        DCCore.getInstance().sendErrorReport(errorString, descriptionString);
                    }
                }
                else
                {
                    // Flag as now supported.
                    mIsSupported = true;

                    // Scoring support must be available, so initialise the helper object.
                    if (mHelper == null)
                    {
                        // Stays true until the listener calls onSignInSucceeded or onSignInFailed,
                        // which are the only places here that clear it apart from a new sign-in.
                        mIsSigningIn = true;
                        mSignInFailed = false;
                        // The client mask is 1 | 2 = 3, meaning games plus plus; CLIENT_APPSTATE
                        // is not requested.
                        mHelper = new GameServicesHelper(activity, CLIENT_GAMES | CLIENT_PLUS);
                        mHelper.setup(this);
                    }
                }

                // Update 'last' vars to reflect the access.
                mLastCheckTime = System.currentTimeMillis();
                mLastConnectionResult = connectionResult;
            }
        }
    }





    //*****************                    *****************
    //***************** Start old functions *****************
    //*****************                    *****************
    public boolean isSignedIn()
    {
        if (mHelper == null) return false;
        return mHelper.isSignedIn();
    }

    public boolean isSigningIn()
    {
        return mIsSigningIn;
    }

    public boolean hasSignInFailed()
    {
        // While a sign-in is in progress, or before a helper exists, this reports no failure. Once
        // neither holds, missing Play Services support counts as a failure.
        if (mHelper == null || mIsSigningIn) return false;

        // Indicate a failure if Google Play is not supported.
        if (!mIsSupported) return true;

        return mSignInFailed;
    }

    /**
     * Fills caller-supplied buffers with 0-terminated strings. It returns false and leaves the
     * buffers untouched when there is no current player.
     */
    public boolean getCurrentPlayerInfo(byte[] playerID, byte[] playerName, byte[] playerPhotoURL)
    {
        Player p = getCurrentPlayer();
        if (p == null) return false;

        copyStringToByteArray(p.getPlayerId(), playerID);
        copyStringToByteArray(p.getDisplayName(), playerName);
        copyStringToByteArray(uriText(p.getIconImageUri()), playerPhotoURL);

        return true;
    }

    // A player without an avatar has no URI; its text is then "", as for an entry out of range.
    private static String uriText(Uri uri)
    {
        return (uri != null) ? uri.toString() : "";
    }

    /**
     * Writes value's UTF-8 bytes followed by a 0 terminator, so outData must be longer than
     * that byte count. For "abc" it writes 'a','b','c',0, which is 4 bytes. If encoding throws, it
     * writes an empty C string.
     */
    private void copyStringToByteArray(String value, byte[] outData)
    {
        byte[] stringBytes = null;

        try
        {
            stringBytes = value.getBytes("UTF-8");
        }
        catch (Exception ex)
        {
            outData[0] = 0;
            return;
        }

        int i = 0;
        while (i < stringBytes.length)
        {
            outData[i] = stringBytes[i];
            ++i;
        }
        outData[i] = 0;
    }

    public void signIn(boolean userRequested)
    {
        if (mHelper != null)
        {
            mIsSigningIn = true;
            mSignInFailed = false;

            if (userRequested)
            {
                mHelper.beginUserInitiatedSignIn();
            }

            else
            {
                mHelper.beginAutomatedSignIn();
            }
        }
    }

    public void signOut()
    {
        if (mHelper != null) mHelper.signOut();
    }

    public void getFriendList(boolean forceReload)
    {
        // Reset the cached friend state before the asynchronous load.
        mFriendTotal = 0;
        // On failure the callback sets only the "got" flag, so a failed load looks to callers like
        // an empty list with a total of 0.
        mFriendsListGot = false;

        Games.Players.loadConnectedPlayers(mHelper.getApiClient(), forceReload).setResultCallback(new ResultCallback<Players.LoadPlayersResult>()
        {
            @Override
            public void onResult(Players.LoadPlayersResult playersResult)
            {
                // Check whether the result was good or not.
                if (!playersResult.getStatus().isSuccess())
                {
                    // On failure we set the loop-exit flag.
                    mFriendsListGot = true;
                }

                else
                {
                    // On success we get the number of friends.
                    PlayerBuffer friendList = playersResult.getPlayers();
                    // The cached list only ever grows. After a reload that returns fewer friends,
                    // entries past mFriendTotal are stale, which is why the accessors check
                    // against mFriendTotal and not the list size.
                    mFriendTotal = friendList.getCount();

                    // Step through each of the friends and copy the info to our local list.
                    for (int i = 0; i < mFriendTotal; i++)
                    {
                        // Get this friend and put the relevant data into a new entry.
                        GPPlayer tempPlayer = new GPPlayer();
                        Player friend = friendList.get(i);
                        tempPlayer.mID = friend.getPlayerId();
                        tempPlayer.mName = friend.getDisplayName();
                        tempPlayer.mIconUri = uriText(friend.getIconImageUri());
                        tempPlayer.mScore = 0;

                        // Check if the current array entry is large enough to handle this iteration.
                        if (mFriendList.size() < (i + 1))
                        {
                            // This index isn't defined yet, so add an entry.
                            mFriendList.add(tempPlayer);
                        }
                        else
                        {
                            // Yes, the index is valid, so just set the entry here.
                            mFriendList.set(i, tempPlayer);
                        }
                    }
                    friendList.release();

                    // Mark the list as fetched.
                    mFriendsListGot = true;
                }
            }
        });
    }

    // Quick accessors for the cached 'friend' data.
    public int getFriendTotal()
    {
        return mFriendTotal;
    }
    public boolean getFriendListGot()
    {
        return mFriendsListGot;
    }

    public String getFriendID(int index)
    {
        // Out-of-range indexes return "" instead of throwing.
        if ((index < 0) || (index >= mFriendTotal))
        {
            return "";
        }

        return mFriendList.get(index).mID;
    }
    public String getFriendName(int index)
    {
        if ((index < 0) || (index >= mFriendTotal))
        {
            return "";
        }

        return mFriendList.get(index).mName;
    }
    public String getFriendIconURI(int index)
    {
        if ((index < 0) || (index >= mFriendTotal))
        {
            return "";
        }

        return mFriendList.get(index).mIconUri;
    }

    public void loadLeaderboardFriends()
    {
        // Set up the execution loop-exit flag.
        mLeaderboardInfoGot = false;

        // This shares mLeaderboardList, mLeaderboardTotal and mLeaderboardInfoGot with
        // loadLeaderboardPlayerCentered. If both run at once, the later result overwrites the
        // earlier one and the flag does not say which one finished. mLeaderboardTotal is not reset
        // first, so after a failure the previous entries are still readable.
        GoogleApiClient client = mHelper.getApiClient();

        // Up to LEADERBOARD_MAX_ENTRIES all-time scores from the social collection, with forced
        // reload.
        Games.Leaderboards.loadTopScores(client, GOOGLE_PLAY_LEADERBOARD_ID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, LEADERBOARD_MAX_ENTRIES, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
        {
            @Override
            public void onResult(Leaderboards.LoadScoresResult leaderResult)
            {
                // Check whether the result was good or not.
                if (!leaderResult.getStatus().isSuccess())
                {
                    // On failure we set the loop-exit flag.
                    mLeaderboardInfoGot = true;
                }

                else
                {
                    // On success we copy the leaderboard entries into our local vars.
                    LeaderboardScoreBuffer leaderList = leaderResult.getScores();
                    mLeaderboardTotal = leaderList.getCount();

                    // Step through each of the scores.
                    for (int i = 0; i < mLeaderboardTotal; i++)
                    {
                        // Get this score entry.
                        LeaderboardScore score = leaderList.get(i);

                        // Reuse the existing list entry or create a new one.
                        GPPlayer tempPlayer;
                        // Existing entries are mutated in place, so a GPPlayer handed out earlier
                        // changes with each reload. The friend list, by contrast, replaces its
                        // entries.
                        if (mLeaderboardList.size() < (i + 1))
                        {
                            tempPlayer = new GPPlayer();
                        }
                        else
                        {
                            tempPlayer = mLeaderboardList.get(i);
                        }

                        // Setup the local vars.
                        tempPlayer.mRank = (int)(score.getRank());
                        // Rank and raw score are longs narrowed to int. A value above
                        // Integer.MAX_VALUE wraps, for example 2147483648 becomes -2147483648.
                        tempPlayer.mScore = (int)(score.getRawScore());
                        tempPlayer.mTag = score.getScoreTag();
                        tempPlayer.mIconUri = uriText(score.getScoreHolderIconImageUri());
                        tempPlayer.mName = score.getScoreHolderDisplayName();
                        tempPlayer.mID = score.getScoreHolder().getPlayerId();

                        // Check whether this location is already defined or not.
                        if (mLeaderboardList.size() < (i + 1))
                        {
                            // This index isn't defined yet, so add an entry.
                            mLeaderboardList.add(tempPlayer);
                        }
                    }
                    leaderList.release();

                    // Mark this loop as completed.
                    mLeaderboardInfoGot = true;
                }
            }
        });
    }

    public void loadLeaderboardPlayerCentered()
    {
        // Set up the execution loop-exit flag.
        mLeaderboardInfoGot = false;

        GoogleApiClient client = mHelper.getApiClient();

        // Up to LEADERBOARD_MAX_ENTRIES all-time public scores around the current player, with
        // forced reload.
        Games.Leaderboards.loadPlayerCenteredScores(client, GOOGLE_PLAY_LEADERBOARD_ID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, LEADERBOARD_MAX_ENTRIES, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
        {
            @Override
            public void onResult(Leaderboards.LoadScoresResult leaderResult)
            {
                // Check whether the result was good or not.
                if (!leaderResult.getStatus().isSuccess())
                {
                    // On failure we set the loop-exit flag.
                    mLeaderboardInfoGot = true;
                }

                else
                {
                    // On success we copy the leaderboard entries into our local vars.
                    LeaderboardScoreBuffer leaderList = leaderResult.getScores();
                    mLeaderboardTotal = leaderList.getCount();

                    // Step through each of the scores.
                    for (int i = 0; i < mLeaderboardTotal; i++)
                    {
                        // Get this score entry.
                        LeaderboardScore score = leaderList.get(i);

                        // Reuse the existing list entry or create a new one.
                        GPPlayer tempPlayer;
                        if (mLeaderboardList.size() < (i + 1))
                        {
                            tempPlayer = new GPPlayer();
                        }
                        else
                        {
                            tempPlayer = mLeaderboardList.get(i);
                        }

                        // Setup the local vars.
                        tempPlayer.mRank = (int)(score.getRank());
                        tempPlayer.mScore = (int)(score.getRawScore());
                        tempPlayer.mTag = score.getScoreTag();
                        tempPlayer.mIconUri = uriText(score.getScoreHolderIconImageUri());
                        tempPlayer.mName = score.getScoreHolderDisplayName();
                        tempPlayer.mID = score.getScoreHolder().getPlayerId();

                        // Check whether this location is already defined or not.
                        if (mLeaderboardList.size() < (i + 1))
                        {
                            // This index isn't defined yet, so add an entry.
                            mLeaderboardList.add(tempPlayer);
                        }
                    }
                    leaderList.release();

                    // Mark this loop as completed.
                    mLeaderboardInfoGot = true;
                }
            }
        });
    }

    public void loadLeaderboardCurrentScore()
    {
        // Set up the execution loop-exit flag.
        mLeaderboardInfoGot = false;
        // The tag is not reset here, so after a failed load getLeaderboardCurrentTag still returns
        // the previous tag while rank and score read 0.
        mLeaderboardCurrentRank = 0;
        mLeaderboardCurrentScore = 0;

        GoogleApiClient client = mHelper.getApiClient();

        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, GOOGLE_PLAY_LEADERBOARD_ID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>()
        {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult leaderResult)
            {
                // Check whether the result was good or not (a null score: the player has no entry).
                if (!leaderResult.getStatus().isSuccess() || (leaderResult.getScore() == null))
                {
                    // On failure we set the loop-exit flag.
                    mLeaderboardInfoGot = true;
                }

                else
                {
                    // On success we copy the leaderboard entries into our local vars.
                    LeaderboardScore curScore = leaderResult.getScore();
                    // Narrowed from long to int, and wraps like the list entries do.
                    mLeaderboardCurrentRank = (int)(curScore.getRank());
                    mLeaderboardCurrentScore = (int)(curScore.getRawScore());
                    mLeaderboardCurrentTag = curScore.getScoreTag();

                    // Mark this loop as completed.
                    mLeaderboardInfoGot = true;
                }
            }
        });
    }

    // Displays the built-in leaderboard UI.
    public void showLeaderboard()
    {
        // Requires a helper; the client is read before the sign-in check.
        GoogleApiClient client = mHelper.getApiClient();
        if ((client == null) || !isSignedIn()) return;

        Intent intent = Games.Leaderboards.getLeaderboardIntent(client, GOOGLE_PLAY_LEADERBOARD_ID);
        if (intent != null)
        {
            DCCore.getInstance().getActivity().startActivityForResult(intent, 9002);
        }
    }

    // Accessors into the leaderboard fields listing.
    public int getLeaderboardTotal()
    {
        return mLeaderboardTotal;
    }

    public int getLeaderboardPlayerRank(int index)
    {
        // Out-of-range indexes return 0 for numbers and "" for strings.
        if ((index < 0) || (index >= mLeaderboardTotal))
        {
            return 0;
        }

        return mLeaderboardList.get(index).mRank;
    }
    public int getLeaderboardPlayerScore(int index)
    {
        if ((index < 0) || (index >= mLeaderboardTotal))
        {
            return 0;
        }

        return mLeaderboardList.get(index).mScore;
    }
    public String getLeaderboardPlayerTag(int index)
    {
        if ((index < 0) || (index >= mLeaderboardTotal))
        {
            return "";
        }

        return mLeaderboardList.get(index).mTag;
    }
    public String getLeaderboardPlayerIconUri(int index)
    {
        if ((index < 0) || (index >= mLeaderboardTotal))
        {
            return "";
        }

        return mLeaderboardList.get(index).mIconUri;
    }
    public String getLeaderboardPlayerName(int index)
    {
        if ((index < 0) || (index >= mLeaderboardTotal))
        {
            return "";
        }

        return mLeaderboardList.get(index).mName;
    }
    public String getLeaderboardPlayerId(int index)
    {
        if ((index < 0) || (index >= mLeaderboardTotal))
        {
            return "";
        }

        return mLeaderboardList.get(index).mID;
    }

    // Opens this game's details screen in the Google Play Games app.
    public boolean showGooglePlayApp()
    {
        boolean success = true;

        MainActivity activity = (MainActivity)(DCCore.getInstance().getActivity());
        // The cast requires the current activity to be a MainActivity. This returns false when not
        // signed in, when there is no connection, or when starting the activity throws, for
        // example when the target app is not installed.
        if (!isSignedIn() || !activity.isInternetAvailable())
        {
            success = false;
        }

        else
        {
            final Intent launchIntent = new Intent();
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // An explicit component, so the launch goes straight to the Play Games app's game
            // details screen and does not ask the user to pick a handler.
            launchIntent.setComponent(new ComponentName("com.google.android.play.games", "com.google.android.gms.games.ui.destination.games.GameDetailActivity"));
            launchIntent.addCategory(Intent.CATEGORY_DEFAULT);
            launchIntent.putExtra("com.google.android.gms.games.ACCOUNT_KEY", Games.Players.getCurrentPlayerId(getClient()));
            launchIntent.putExtra("com.google.android.gms.games.SCREEN", 1050);
            launchIntent.putExtra("com.google.android.gms.games.GAME", Games.GamesMetadata.getCurrentGame(getClient()));
            try
            {
                DCCore.getInstance().getActivity().startActivity(launchIntent);
            }
            catch (Exception e)
            {
                success = false;
            }
        }

        return success;
    }

    // Accessors into the leaderboard-score fields for the current player (filled in by "loadLeaderboardCurrentScore").
    public int getLeaderboardCurrentRank()
    {
        return mLeaderboardCurrentRank;
    }
    public int getLeaderboardCurrentScore()
    {
        return mLeaderboardCurrentScore;
    }
    public String getLeaderboardCurrentTag()
    {
        return mLeaderboardCurrentTag;
    }
    public boolean getLeaderboardInfoGot()
    {
        return mLeaderboardInfoGot;
    }

    public void submitLeaderboardScore(int score, String scoreTag)
    {
        // Reset the submit flags.
        mLeaderboardSubmitDone = false;
        // Done becomes true on any result and error only on failure. Callers should wait for done
        // before reading error.
        mLeaderboardSubmitError = false;

        GoogleApiClient client = mHelper.getApiClient();

        Games.Leaderboards.submitScoreImmediate(client, GOOGLE_PLAY_LEADERBOARD_ID, score, scoreTag).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>()
        {
            @Override
            public void onResult(Leaderboards.SubmitScoreResult scoreResult)
            {
                // Set the flag and continue.
                mLeaderboardSubmitDone = true;

                // Check whether the result was good or not.
                if (!scoreResult.getStatus().isSuccess())
                {
                    // We set the failure flag.
                    mLeaderboardSubmitError = true;
                }
            }
        });
    }

    public boolean getLeaderboardSubmitDone()
    {
        return mLeaderboardSubmitDone;
    }
    public boolean getLeaderboardSubmitError()
    {
        return mLeaderboardSubmitError;
    }


    //*****************                    *****************
    //***************** Start cloud stuff  *****************
    //*****************                    *****************
    // Direct cloud save/load isn't supported; both always report failure.
    public boolean saveCloudData(byte[] cloudBytes)
    {
        return false;
    }

    public boolean loadCloudData()
    {
        return false;
    }
    //*****************                     *****************
    //***************** end of cloud stuff  *****************
    //*****************                     *****************


    public void setAchievement(String achievementId)
    {
        // When not signed in, the unlock is silently dropped. The result goes to
        // mDTSocialScores.mUpdateAchievements.
        if (isSignedIn())
        {
            Games.Achievements.unlockImmediate(mHelper.getApiClient(), achievementId).setResultCallback(mDTSocialScores.mUpdateAchievements);
        }
    }

    public void showAchievements()
    {
        if (isSignedIn())
        {
            // Posted to the UI thread so this can be called from any thread. runOnUiThread runs
            // the action at once if already on that thread.
            DCCore.getInstance().getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // call the activity to show the achievements UI
                    DCCore.getInstance().getActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), 9002);
                }
            });
        }
    }

    /**
     * Returns true as soon as the request is posted, before the picker appears. The choice arrives
     * later in activityResult under RC_SAVED_GAMES. Returns false when not signed in.
     */
    public boolean showCloudUI()
    {
        // Ask for the saved game snapshots dialog.
        if (!isSignedIn()) return false;

        DCCore.getInstance().getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The picker has SNAPSHOT_NAME as its title, no add button, deleting allowed, and
                // at most 1 snapshot shown.
                Intent intent = Games.Snapshots.getSelectSnapshotIntent(mHelper.getApiClient(), SNAPSHOT_NAME, false, true, 1);
                DCCore.getInstance().getActivity().startActivityForResult(intent, RC_SAVED_GAMES);
            }
        });

        return true;
    }

    //
    // Notification helper.
    //
    void showCloudAlert(final String messageText, final String cancelText, final String successText)
    {
        // Both button texts must be non-null because their lengths are read.

        DCCore.getInstance().getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = DCAlertDialogBuilderCompat.createBuilder(DCCore.getInstance().getActivity());
                builder.setMessage(messageText);

                // An empty label omits that button. The negative button reports 1 and the positive
                // button reports 2. No index is reported if the dialog is closed any other way.
                if (cancelText.length() > 0)
                {
                    builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            nativeCloudButtonPressed(1);
                        }
                    });
                }

                if (successText.length() > 0)
                {
                    builder.setPositiveButton(successText, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            nativeCloudButtonPressed(2);
                        }
                    });
                }

                Dialog confirmDialog = builder.create();
                confirmDialog.show();
            }
        });
    }

    void showGoogleCapture()
    {
        if (!isSignedIn()) return;

        // Registers this object for overlay state changes each time it is called; the states
        // arrive in onCaptureOverlayStateChanged.
        Games.Videos.registerCaptureOverlayStateChangedListener(mHelper.getApiClient(), this);

        DCCore.getInstance().getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Intent intent = Games.Videos.getCaptureOverlayIntent(mHelper.getApiClient());
                    // A null intent is reported as dismissed, so native code does not wait for an
                    // overlay that will never open.
                    if (intent == null)
                    {
                        nativeOverlayDismissed();
                    }

                    else
                    {
                        DCCore.getInstance().getActivity().startActivityForResult(intent, RC_RECORD_GAMES);
                    }
                }

                catch (Exception e)
                {
                    nativeOverlayDismissed();
                }
            }
        });
    }


/**
 * Native methods bind by package, class and method name, so renaming or moving this class breaks
 * the native linkage.
 */
private native void nativeGoogleGameServicesInit();
private native void nativeGoogleGameCloudInit();

private native void nativeGoogleSignInSuccess();
private native void nativeGoogleSignInFailed();
private native void nativeGoogleGameCloudSaveSuccess();
private native void nativeGoogleGameCloudSaveFailed();
private native void nativeGoogleGameCloudLoadSuccess(byte[] cloudSaveData);
private native void nativeGoogleGameCloudLoadFailed(int errorCode);
public native void nativeGoogleCloudUIResultIgnore();
public native void nativeGoogleCloudUIResultLoad();

private native void nativeHasSignedOut();
private native void nativeCloudButtonPressed(int buttonIndex);
private native void nativeCaptureStarted();
private native void nativeCaptureStopped();
private native void nativeOverlayShown();
private native void nativeOverlayDismissed();
}
