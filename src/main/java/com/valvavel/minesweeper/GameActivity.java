/*
 * Runs one Minesweeper board screen. onCreate reads the level or the custom size from the default
 * preferences, works out a cell size that fits the display, and builds a grid of ImageViews that
 * mirrors a MineField model cell for cell. Every touch goes through the activity's gesture and
 * scale detectors: single taps, double taps and long presses open or flag the cell recorded in
 * touchedCell, and pinches resize all cells. Mines are placed on the first open. The chronometer
 * runs from the first move until a win or an explosion, and a win is found by counting opened
 * cells against the mine count. Play Games sign-in, achievements, leaderboards, ads, billing
 * setup, analytics, sound and vibration are driven from the same lifecycle callbacks, and
 * subclasses supply the menu button action.
 */
package com.valvavel.minesweeper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.valvavel.minesweeper.preferences.AppPreferences;
import com.valvavel.minesweeper.util.ConnectivityReceiver;
import com.valvavel.minesweeper.util.IabHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Abstract base for the game screen: a subclass must implement onMenuButtonClick. The class also
 * acts as the listener for the popup menu, the win dialog, both Play Games dialogs, the
 * connectivity receiver's options and runtime permission results.
 */
public abstract class GameActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        PopupMenu.OnMenuItemClickListener,
        GameWonDialog.GameWonDialogListener,
        GooglePlayGamesDialog.GooglePlayGamesDialogListener,
        GooglePlayGamesRetryDialog.GooglePlayGamesRetryDialogListener,
        ConnectivityReceiver.OptionsItemListener {

    /*******************************************************************************************
     Variables
     *******************************************************************************************/

    protected int rows;
    /**
     * Board width in cells; for levels "1" and "3" it is swapped with rows depending on
     * orientation, and together with rows it sizes cellViews, the MineField and every board loop.
     */
    protected int columns;
    /**
     * Number of mines; the flag counter shows mineCount minus flagsPlaced, and checkWin needs
     * openedCellCount plus mineCount to equal columns times rows.
     */
    protected int mineCount;
    /**
     * Orientation captured in onCreate; restartGame compares it with the current orientation to
     * decide whether to recreate the activity so the board can be laid out again.
     */
    private int initialOrientation;
    /**
     * Side of every cell in pixels, persisted under "currentCellSize"; it is kept between
     * minCellSize and five times minCellSize and changes only when a pinch gesture ends.
     */
    private int currentCellSize;
    /**
     * Largest cell size at which the whole board still fits, the smaller of width per column and
     * available height per row; also the lower bound for zooming.
     */
    private int minCellSize;
    /**
     * Display size in pixels, read in onCreate and read again in onConfigurationChanged.
     */
    private int displayWidth;
    private int displayHeight;

    /**
     * Low-latency player for the short click and flag sounds, created with at most maxSoundStreams
     * streams and released in onDestroy.
     */
    SoundPool soundPool;
    /**
     * Sample ids returned by soundPool.load in onCreate and played by openCell and toggleFlag.
     */
    int clickSoundId;
    int flagSoundId;

    /**
     * Player for the longer one-off sounds; playSound keeps at most one instance by releasing the
     * previous one first, and onStop releases it as well.
     */
    MediaPlayer mediaPlayer;

    /**
     * Game model indexed [row][col], like cellViews; a cell value of -1 marks a mine and 0 to 8
     * count the neighbouring mines.
     */
    private MineField minefield;
    /**
     * One view per model cell; buildGrid stores the row in each view's tag and the column in its
     * id so that touch handlers can find the matching model cell.
     */
    private ImageView[][] cellViews;
    protected ImageView menuButton;
    private ImageView smileyButton;
    protected ImageView upperFlagButton;
    /**
     * Container that receives the GridLayout created by buildGrid.
     */
    private RelativeLayout gameLayout;
    /**
     * Overlay that holds the touch circle, the flying flag images and the explosion image; its
     * touch listener supplies touchX and touchY.
     */
    private RelativeLayout flagLayout;

    /**
     * Last touch position in flagLayout coordinates, used to place the touch circle, the flag
     * animation and the explosion.
     */
    private int touchX, touchY;

    private Chronometer timer;
    /**
     * Shows mines left minus flags placed as three characters, formatted by updateFlagCounter.
     */
    private TextView flagCounterView;

    /**
     * These two scroll views are panned together by GestureListener.onScroll; the vertical one's
     * height also bounds the explosion size and recomputeMinCellSize.
     */
    private ScrollView verticalScroll;
    private HorizontalScrollView horizontalScroll;
    private GestureDetectorCompat mDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Single reusable view added to flagLayout on a show-press and removed by almost every other
     * gesture callback.
     */
    private ImageView touchCircle;

    /**
     * Re-read from the default preferences on every onResume.
     */
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    /**
     * Reused explosion image, added to flagLayout by showExplosion and removed when its 130 ms
     * countdown ends.
     */
    private ImageView explosionView;
    /**
     * Count of finished games, won or lost, persisted under "gameCount"; maybeShowRateDialog waits
     * until it reaches 2.
     */
    private int gameCount;
    /**
     * Mirrors "pref_key_play_services"; onCreate reads it, onResume brings it back in line if
     * settings changed, and enableGooglePlayGames sets both the field and the preference.
     */
    private boolean playServicesEnabled;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Level key from "pref_key_difficulty_list": "1" to "3" are the fixed levels, "4" is custom,
     * and any other value, including the default "0", is the 9x9 level.
     */
    private String difficulty;

    /**
     * Wall-clock time in milliseconds when the current timing segment began, or 0 while the timer
     * is stopped; for example, a start at 10000 and a pause at 25000 adds 15000 to elapsedTime and
     * sets this back to 0.
     */
    protected double gameStartTime;
    protected long elapsedTime; //game session duration
    /**
     * Current step count of the leader achievement, shown in the status line by
     * showCurrentUserAchievements.
     */
    protected int playerScore;
    /**
     * Achievement steps added for the last win, passed to the win dialog; it stays 0 when Play
     * services are off or sign-in is missing.
     */
    protected int winScore;

    /**
     * These clients are set by onSignedIn and set to null by onSignedOut, so code that uses them
     * checks sign-in or null first.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    private PlayersClient mPlayersClient;

    /**
     * Recomputed from scratch on every checkWin call rather than updated as cells open.
     */
    protected int openedCellCount;

    SharedPreferences prefs; //app preferences
    SharedPreferences sharedPref; //default preferences
    /**
     * Read for "isPremium" in onCreate to decide whether the ad banner height must be taken off
     * the board height.
     */
    AppPreferences appPrefs;

    /**
     * Created lazily by showAd; the pause, resume, stop and destroy lifecycle calls are forwarded
     * to it when it exists.
     */
    AdController adController;
    /**
     * Billing helper built in onCreate with the assembled key; onActivityResult passes request
     * code 10001 to it, and onDestroy disposes it and sets the field to null.
     */
    @SuppressWarnings({"PMD.SingularField"})
    IabHelper billingHelper;

    /**
     * Unregistered in onDestroy only when it is not null.
     */
    ConnectivityReceiver connectivityReceiver;

    /**
     * Request code matched in onRequestPermissionsResult to decide whether feedback is sent with a
     * screenshot.
     */
    final int permissionRequestCode = 11;
    /**
     * Its alarm is set once, on the very first start, and only on versions before Android O.
     */
    MyAlarmReceiver alarmReceiver = new MyAlarmReceiver();
    /**
     * When true, showAd hides the ad layout and updateMenu hides the upgrade item.
     */
    private boolean premium = false;

    /**
     * Each pattern is a delay and an on time in milliseconds, passed to Vibrator.vibrate with
     * repeat -1 so it plays once: 100 ms per tap, 300 ms per flag and 1500 ms per explosion.
     */
    final long[] TAP_VIBRATION_PATTERN = new long[]{0, 100};
    final long[] FLAG_VIBRATION_PATTERN = new long[]{0, 300};
    final long[] EXPLOSION_VIBRATION_PATTERN = new long[]{0, 1500};

    /**
     * Request code for the interactive sign-in intent; onActivityResult reads the signed-in
     * account when this code comes back.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LEADERBOARD_UI = 5001;
    private static final int RC_ACHIEVEMENT_UI = 5001;
    /**
     * Request code for the invitation intent; onActivityResult logs one analytics event per
     * invitation sent.
     */
    final int inviteRequestCode = 237;

    final String LOG_TAG = "myLogs";
    final int maxSoundStreams = 5;

    /**
     * First key part reversed, kept as a field so that getPublicKey can put it in front of part
     * two.
     */
    String publicKeyPrefix;

    /**
     * Joins publicKeyPrefix with the second key resource; it depends on onCreate having set
     * publicKeyPrefix first.
     */
    private String getPublicKey()
    {
        return publicKeyPrefix + getString(R.string.base64EncodedPublicKey_part2);
    }


    protected Boolean getPremium() {
        return premium;
    }

    protected void setPremium(Boolean premium) {
        this.premium = premium;
    }



    /*******************************************************************************************
     Setting the screen
     *******************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate has to run in this order: sounds, the billing key and helper, display size,
        // board size from the level, the sign-in client, available board height and cell sizes,
        // the model, header views and listeners, the grid and then the gesture detectors.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        // SoundPool.Builder exists from API 21 (Lollipop); older devices use the constructor that
        // takes the stream count and the music stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(maxSoundStreams) //don't more than 5 sounds should be played in a parallel way
                    .build();
        } else {
            soundPool = new SoundPool(maxSoundStreams,AudioManager.STREAM_MUSIC, 1);
        }

        // Loading runs in the background; the returned ids stay valid for the life of soundPool
        // and are passed to play for clicks and flags.
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        flagSoundId = soundPool.load(this, R.raw.setflag, 1);

        initialOrientation = getResources().getConfiguration().orientation;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Zero for both means no game time has been recorded yet, so onResume will not restart the
        // timer until the first move.
        gameStartTime = 0;
        elapsedTime = 0;

        /*******************************************************************************************
         Preparation for payments
         *******************************************************************************************/

        publicKeyPrefix = (new StringBuilder(getString(R.string.base64EncodedPublicKey_part1))).reverse().toString();
        Log.d(LOG_TAG, "base64EncodedPublicKey_part1(reverse)=" + publicKeyPrefix);
        // The verification key is built from seven string resources: part one reversed, then parts
        // two to four, with every ';' in that partial string turned into '/', then parts five to
        // seven, part seven with '7' replaced by '5', and finally every "TTf" in the whole string
        // replaced by "W". The order matters because the ';' replacement covers only the first
        // four parts.
        String base64EncodedPublicKey = getPublicKey() + getString(R.string.base64EncodedPublicKey_part3);
        base64EncodedPublicKey += getString(R.string.base64EncodedPublicKey_part4);
        base64EncodedPublicKey = base64EncodedPublicKey.replace(";","/");
        base64EncodedPublicKey += getString(R.string.base64EncodedPublicKey_part5);
        base64EncodedPublicKey += getString(R.string.base64EncodedPublicKey_part6);
        base64EncodedPublicKey += getString(R.string.base64EncodedPublicKey_part7).replace("7","5");
        base64EncodedPublicKey = base64EncodedPublicKey.replace("TTf","W");
        Log.d(LOG_TAG, "base64EncodedPublicKey=" + base64EncodedPublicKey);

        // Private preferences file for game state; the flag mode and the finished-game count are
        // restored from it right away.
        prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Flag mode: when true, a single tap flags and a long press or double tap opens, and
        // unopened cells use the flag_unset image instead of unopened.
        bigFlagSet = prefs.getBoolean("bigFlagSet", false);
        gameCount = prefs.getInt("gameCount", 0);

        /*******************************************************************************************
         App preferences
         *******************************************************************************************/

        appPrefs = AppPreferences.getInstance(this, getString(R.string.package_name), Context.MODE_PRIVATE);
        // compute your public key and store it in base64EncodedPublicKey
        Log.d(LOG_TAG, "Creating IAB helper.");

        // Create the helper, passing it our context and the public key to verify signatures with
        billingHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        billingHelper.enableDebugLogging(false);

        /*******************************************************************************************
         Setting the ratio between the screen size and the size of cells
         *******************************************************************************************/

        DisplayMetrics metrics = new DisplayMetrics();   // получение диапазона пикселей возможного экрана
        // Metrics of the default display in pixels; only width and height are used, to size the
        // cells.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        Log.d(LOG_TAG,"display width=" + displayWidth + ", displayHeight=" + displayHeight);

        /*******************************************************************************************
         Difficulty levels probably selected by a user in settings (default values)
         *******************************************************************************************/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        difficulty = sharedPref.getString("pref_key_difficulty_list", "0");
        // Board sizes: "1" is 9 columns by 12 rows with 14 mines (12 by 9 in landscape), "2" is 16
        // by 16 with 40, "3" is 16 by 30 with 99 (30 by 16 in landscape), "4" takes the custom
        // preferences, and anything else is 9 by 9 with 10.
        switch (difficulty) {
            case "1":
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    columns = 9;
                    rows = 12;
                } else {
                    columns = 12;
                    rows = 9;
                }
                mineCount = 14;
                break;
            case "2":
                columns = 16;
                rows = 16;
                mineCount = 40;
                break;
            case "3":
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    columns = 16;
                    rows = 30;
                } else {
                    columns = 30;
                    rows = 16;
                }
                mineCount = 99;
                break;
            case "4":
                // The custom values are stored as strings, so Integer.valueOf parses them; a
                // non-numeric value throws NumberFormatException here.
                columns = Integer.valueOf(sharedPref.getString("pref_key_custom_width", "9"));
                rows = Integer.valueOf(sharedPref.getString("pref_key_custom_height", "9"));
                mineCount = Integer.valueOf(sharedPref.getString("pref_key_custom_mines", "10"));
                // Caps the custom mine count at the number of cells, so a 5 by 5 board set to 40
                // mines gets 25.
                if (mineCount > columns * rows) {
                    mineCount = columns * rows;
                }
                break;
            default:
                columns = 9;
                rows = 9;
                mineCount = 10;
                break;
        } //switch end

        /*******************************************************************************************
         Google Play Service
         *******************************************************************************************/

        playServicesEnabled = sharedPref.getBoolean("pref_key_play_services", false);
        // The sign-in client exists at this point only when Play services are enabled;
        // signInSilently and signOut depend on it.
        if (playServicesEnabled) {
            mGoogleSignInClient = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
            Log.d(LOG_TAG, "Created a sign-in client");
        }

        // Board height starts from the display height minus the smiley row and five small
        // paddings. For example, a 1920 display with a 120 smiley and 8 padding leaves 1760 before
        // the status bar is subtracted.
        int boardHeight = displayHeight - getResources().getDimensionPixelSize(R.dimen.smiley_size);
        boardHeight = boardHeight - getResources().getDimensionPixelSize(R.dimen.small_padding) * 5;

        // Looks up the platform's status bar height dimension so it can be subtracted from the
        // board height as well.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        boardHeight = boardHeight - statusBarHeight;
        if ("classic".equals("deluxe")){
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                Log.d(LOG_TAG, "action bar height=" + actionBarHeight);
                boardHeight = boardHeight - actionBarHeight;
            }
        }
        Log.d(LOG_TAG, "boardHeight=" + boardHeight);

        // When the Play Games status line is shown, its icon height is reserved below the board.
        if (playServicesEnabled && sharedPref.getBoolean("pref_key_play_status_line",true)) {
            boardHeight = boardHeight - getResources().getDimensionPixelSize(R.dimen.google_play_games_icon);
        }
        Log.d(LOG_TAG, "mIsPremium=" + premium);
        // Unless the app preferences record "isPremium", the ad banner height is also taken off
        // the board.
        if (!premium) { //if a user hasn't a premium account
            boolean enabledAds = appPrefs.getBoolean("isPremium", false);
            if (!enabledAds) {
                boardHeight = boardHeight - getResources().getDimensionPixelSize(R.dimen.ad_height);
            }
        }

        // Square cells must fit in both directions, so the smaller ratio wins. For example, 1080 /
        // 9 = 120 and 1500 / 12 = 125 give minCellSize 120.
        int cellWidth = displayWidth / columns;
        int cellHeight = boardHeight / rows;
        if (cellWidth < cellHeight) {
            minCellSize = cellWidth;
        } else {
            minCellSize = cellHeight;
        }

        /*******************************************************************************************
         Select currentCellSize automatically if the difficulty level is changed
         *******************************************************************************************/
        currentCellSize = prefs.getInt("currentCellSize", minCellSize);

        Log.d(LOG_TAG,"currentCellSize=" + currentCellSize + ", minCellSize=" + minCellSize);
        // On the same level as last time, the saved size is clamped to between minCellSize and
        // five times it, so with a minimum of 120 a saved 700 becomes 600. After a level change
        // the size is reset to the minimum and both values are stored.
        if (prefs.getString("previousLevel", "n/a").equals(difficulty)) {
            if (currentCellSize<minCellSize){
                currentCellSize = minCellSize;
            } else if (currentCellSize > minCellSize * 5) {
                currentCellSize = minCellSize * 5;
            }
        } else {
            savePrefString("previousLevel", difficulty);
            currentCellSize = minCellSize;
            savePrefInt("currentCellSize", currentCellSize);
        }
        // Mines are not placed here; openCell places them on the first open, using the opened
        // position.
        minefield = new MineField(columns, rows, mineCount);

        /*******************************************************************************************
         Setting the start conditions
         *******************************************************************************************/

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/digitalfont.ttf");
        flagCounterView = findViewById(R.id.remainingFlagIndicator);
        flagCounterView.setTypeface(typeface);
        // Starts at the full mine count, for example "010" on the 9x9 level.
        updateFlagCounter(mineCount);

        timer = findViewById(R.id.chronometer);
        timer.setTypeface(typeface);
        timer.setText("000");

        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Runs on every chronometer tick: the displayed time is the current segment plus
                // earlier segments. For example, elapsedTime 15000 with a segment started 4200 ms
                // ago gives 19200 ms, shown as "019".
                long time = (long)(System.currentTimeMillis() - gameStartTime + elapsedTime);
                chronometer.setText(formatTime(time));
            }
        });

        smileyButton = findViewById(R.id.button_smiley);
        // The tag records which face is showing so that press and release can pick the matching
        // image: smiley1 is normal, smiley2 appears while a cell is pressed, smiley3 means won and
        // smiley4 means lost.
        smileyButton.setTag("smiley1");
        smileyButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateSmileyForTouch(event);
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires and restarts the game.
                return false;
            }
        });
        smileyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartGame();
            }
        });

        upperFlagButton = findViewById(R.id.button_upper_flag);

        // Makes the header flag button show the flag mode restored from preferences.
        if (bigFlagSet) {
            upperFlagButton.setImageResource(R.drawable.big_flag_pressed);
        } else {
            upperFlagButton.setImageResource(R.drawable.big_flag_unpressed);
        }

        menuButton = findViewById(R.id.button_menu);
        menuButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swaps between the pressed and unpressed menu images only; returning false lets
                // the click listener run onMenuButtonClick.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        menuButton.setImageResource(R.drawable.menu_pressed);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        menuButton.setImageResource(R.drawable.menu_unpressed);
                        break;
                    }
                }
                return false;
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuButtonClick(view);
            }
        });

        gameLayout = findViewById(R.id.gameLayout);
        flagLayout = findViewById(R.id.flagSettingLayout);
        // Records every touch position in this layout for the circle, flag and explosion
        // placement, and resets touchedCell.
        flagLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchedCell = null;
                Log.d(LOG_TAG, "flagSettingLayout onTouch");
                touchX = (int)event.getX();
                touchY = (int)event.getY();
                return false;
            }
        });

        LinearLayout menuLayout = findViewById(R.id.menuLayout);
        menuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the event also keeps it from reaching the activity's onTouchEvent and
                // its gesture detectors.
                return true;   //whole game should not react to taps on menu
            }
        });

        /*******************************************************************************************
         Drawing a playing field
         *******************************************************************************************/

        cellViews = new ImageView[rows][columns];
        // cellViews must already be allocated with the final rows and columns, and gameLayout must
        // already be found, before buildGrid fills them.
        buildGrid(); //building a complete field
        verticalScroll = findViewById(R.id.vScroll);
        horizontalScroll = findViewById(R.id.hScroll);

        /*******************************************************************************************
          Gesture detectors initialisation
         *******************************************************************************************/

        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        // Both detectors are fed from onTouchEvent; their listeners read shared fields such as
        // touchedCell, gameOver and currentCellSize.
        mDetector = new GestureDetectorCompat(this,new GestureListener());

        // Created once and reused, so show and remove calls check getParent before adding them to
        // flagLayout.
        touchCircle = new ImageView(getBaseContext());
        explosionView = new ImageView(getBaseContext());

        // On the first launch a dialog offers Play Games; the flag is saved right away so the
        // dialog shows only once.
        if (prefs.getBoolean("first_time", true)) {
            GooglePlayGamesDialog googlePlayGamesDialog = new GooglePlayGamesDialog();
            googlePlayGamesDialog.show(getSupportFragmentManager(), "GooglePlayGamesDialogFragment");
            savePrefBoolean("first_time", false);
        }
        // When enabled, every onCreate also starts the interactive sign-in, and its result comes
        // back through onActivityResult.
        if (playServicesEnabled) {
            startSignIn();
        }
    }

    /*******************************************************************************************
     Processing application states
     *******************************************************************************************/

    @Override
    protected void onStart() {
        // On the very first start only, sets the alarm on versions before Android O; the status
        // line is refreshed on every start.
        Log.d(LOG_TAG, "onStart()");
        super.onStart();
        if (prefs.getBoolean("isFirstStart", true)) {
            savePrefBoolean("isFirstStart", false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                alarmReceiver.setAlarm(this);
            }
        }
        updateStatusLine();
    }

    /*******************************************************************************************
     Working with Google Play Games
     *******************************************************************************************/

    /** Are we already signed in? */
    public boolean isSignedIn() {
        // True whenever the platform keeps a last signed-in account, whatever playServicesEnabled
        // says.
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /** Try to sign in without displaying dialogs to the user. */
    private void signInSilently() {
        // The result arrives through an activity-scoped listener: success builds the game clients
        // through onSignedIn, and failure clears them through onSignedOut.
        Log.d(LOG_TAG, "signInSilently()");

        // This needs mGoogleSignInClient, which onCreate builds when Play services were enabled at
        // launch, and onResume or enableGooglePlayGames when they are turned on later.
        mGoogleSignInClient
                .silentSignIn()
                .addOnCompleteListener(
                        this,
                        new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(Task<GoogleSignInAccount> task) {
                                if (task.isSuccessful()) {
                                    Log.d(LOG_TAG, "signInSilently(): success");
                                    onSignedIn(task.getResult());
                                } else {
                                    Log.d(LOG_TAG, "signInSilently(): failure", task.getException());
                                    onSignedOut();
                                }
                            }
                        });
    }

    /**
     * Builds a fresh client each time and launches the interactive sign-in; the outcome is handled
     * in onActivityResult under RC_SIGN_IN.
     */
    private void startSignIn() {
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Does nothing when no account is signed in; otherwise the clients are cleared once the
     * sign-out task completes, whether it succeeded or failed.
     */
    public void signOut() {
        Log.d(LOG_TAG, "signOut()");

        if (!isSignedIn()) {
            Log.w(LOG_TAG,"signOut() called, but was not signed in!");
            return;
        }

        mGoogleSignInClient
                .signOut()
                .addOnCompleteListener(
                        this,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                boolean successful = task.isSuccessful();
                                Log.d(LOG_TAG, "signOut(): " + (successful ? "success" : "failed"));

                                onSignedOut();
                            }
                        });
    }

    /**
     * Shows the status line and builds the achievements, leaderboards and players clients for the
     * account. It then checks the current player, where a failure only shows a toast, and loads
     * the rank and the achievement markers.
     */
    private void onSignedIn(GoogleSignInAccount googleSignInAccount) {
        Log.d(LOG_TAG, "onConnected(): connected to Google APIs");

        setStatusLineVisible(true);

        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);

        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);
        mPlayersClient
                .getCurrentPlayer()
                .addOnCompleteListener(
                        new OnCompleteListener<Player>() {
                            @Override
                            public void onComplete(Task<Player> task) {
                                if (!task.isSuccessful()) {
                                    Exception e = task.getException();
                                    showError(e, getString(R.string.players_exception));

                                }
                            }
                        });

        // The rank is loaded only when the status line that displays it is enabled.
        if (mLeaderboardsClient != null) {
            if (playServicesEnabled && sharedPref.getBoolean("pref_key_play_status_line",true)) {
                showCurrentUserRank();
            }
        }

        if (mAchievementsClient != null) {
            if (playServicesEnabled) {
                showCurrentUserAchievements();
            }
        }
    }

    /**
     * Clears all three clients; showAchievements and showLeaderboard check for null and fall back
     * to interactive sign-in.
     */
    private void onSignedOut() {
        Log.d(LOG_TAG, "onDisconnected()");
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mPlayersClient = null;
    }

    /**
     * Its confirm and decline answers come back through onRetryConfirmed and onRetryDeclined.
     */
    private void showTryConnectDialog(){
        GooglePlayGamesRetryDialog googlePlayGamesRetryDialog = new GooglePlayGamesRetryDialog();
        googlePlayGamesRetryDialog.show(getSupportFragmentManager(), "GooglePlayGamesTryConnect");
    }

    /**
     * The three request checks are independent ifs: the sign-in result, billing code 10001 and the
     * invitation result.
     */
    @SuppressWarnings({"PMD.NonCaseLabelInSwitchStatements"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + intent);

        if (requestCode == RC_SIGN_IN) {
            Log.d(LOG_TAG, "startSignInIntent");
            // A cancelled or failed sign-in surfaces as an ApiException: the error is shown, the
            // clients are cleared and the retry dialog is offered.
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onSignedIn(account);
            } catch (ApiException apiException) {
                Log.d(LOG_TAG,"apiException=" + apiException.getStatusCode() +
                        ", " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()) +
                        ", isSignedIn=" + isSignedIn());
                showError(apiException, getString(R.string.signin_other_error));
                onSignedOut();
                showTryConnectDialog();
            }
        }

        // Passes billing results to the helper; it returns false for results it does not handle,
        // and those go to the superclass.
        if (requestCode == 10001) {
            if (billingHelper == null) return;
            if (!billingHelper.handleActivityResult(requestCode, resultCode, intent)) {
                super.onActivityResult(requestCode, resultCode, intent);
            } else {
                Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
            }
        }

        // Only a successful invitation is logged, with one analytics event per invitation id, so
        // three invitations sent log three events.
        if (requestCode == inviteRequestCode) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, intent);

                for (String id : ids) {
                    Log.d(LOG_TAG, "onActivityResult: sent invitation " + id);
                    logAnalyticsEvent("invite_friends", "was sent");
                }
            }
        }
    }

    /*******************************************************************************************
     Working with ads
     *******************************************************************************************/

    @Override
    protected void onStop() {
        // Stops ads and frees the media player when the screen is no longer visible; soundPool is
        // kept until onDestroy.
        super.onStop();
        Log.d(LOG_TAG, "onStop()");
        if (adController != null) {
            adController.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    @Override
    protected void onPause() {
        // stopTimer adds the running segment to elapsedTime, so time spent paused is not counted.
        if (adController!=null) {
            adController.pause();
        }
        super.onPause();
        stopTimer();
        Log.d(LOG_TAG, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs each time the activity comes back from the stopped state, not on the first launch.
        logAnalyticsEvent("game_restarted", "clicked");
        Log.d(LOG_TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        // Forwards resume to the ad controller before the superclass call.
        if (adController!=null) {
            adController.resume();
        }
        if (difficulty != sharedPref.getString("pref_key_difficulty_list", "0")) {
            Log.d(LOG_TAG, "level!=sharedPref.getString...");
        }
        super.onResume();
        Log.d(LOG_TAG, "onResume");
        Log.d(LOG_TAG, "gameDuration=" + elapsedTime);
        // Only a game that already has recorded time resumes its clock; an untouched board waits
        // for the first move to call startTimer.
        if (elapsedTime>0) {
            startTimer();
        }
        // Read again here so changes made in the settings screen take effect when the game is
        // shown again.
        soundEnabled = sharedPref.getBoolean("pref_key_sounds", true);
        vibrationEnabled = sharedPref.getBoolean("pref_key_vibration", true);

        // Play services were toggled in settings while away. Turning them off signs out now, and
        // turning them on builds the sign-in client for the silent sign-in below.
        if (playServicesEnabled != sharedPref.getBoolean("pref_key_play_services", false)) {
            if (!sharedPref.getBoolean("pref_key_play_services", false)) {
                signOut();
                playServicesEnabled = false;
                Log.d(LOG_TAG, "signedOut");
            } else {
                playServicesEnabled = true;
                mGoogleSignInClient = GoogleSignIn.getClient(this,
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
                Log.d(LOG_TAG, "signedIn");
            }
        }
        try {
            if (playServicesEnabled) {
                signInSilently();
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        Log.d(LOG_TAG, "onRestoreInstanceState");
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: the ad controller, the connectivity receiver when set, the sound
        // pool and the billing helper. The helper field is then set to null so any later billing
        // result is ignored.
        if (adController!=null) {
            adController.destroy();
        }
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
        if (connectivityReceiver!=null) {
            unregisterReceiver(connectivityReceiver);
        }
        soundPool.release();

        // very important:
        Log.d(LOG_TAG, "Destroying helper.");
        if (billingHelper != null) {
                try {
                    billingHelper.disposeWhenFinished();
                } catch (Exception e) {
                    Log.d(LOG_TAG, "Error disposeWhenFinished(onDestroy): " + e);
                }
            billingHelper = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        Log.d(LOG_TAG, "onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        // Only the display size and minCellSize are updated; rows and columns stay as chosen in
        // onCreate until restartGame recreates the activity.
        super.onConfigurationChanged(config);

        // пересчет ширины и высоты экрана
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager ().getDefaultDisplay ().getMetrics (metrics);
        displayWidth = metrics.widthPixels; //ширина
        displayHeight = metrics.heightPixels; //высота
        Log.d(LOG_TAG,"display width=" + displayWidth + ", displayHeight=" + displayHeight);

        recomputeMinCellSize();
    }

    /*******************************************************************************************
     Processing user actions
     *******************************************************************************************/

    private void setStatusLineVisible(Boolean isVisible) {
        // Showing needs services enabled, the status line preference on and the layout currently
        // gone; hiding always applies.
        if (isVisible) {
            if (playServicesEnabled && sharedPref.getBoolean("pref_key_play_status_line",true) && (findViewById(R.id.menuLowerLayout).getVisibility() == View.GONE)) {
                findViewById(R.id.menuLowerLayout).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.menuLowerLayout).setVisibility(View.GONE);
        }
    }

    private void updateStatusLine() {
        // The custom level has no leaderboard, so its rank rows are hidden. Other levels get a
        // title with the board size, such as "(9x12)" for level "1" in either orientation.
        if (playServicesEnabled && sharedPref.getBoolean("pref_key_play_status_line",true)) {
            findViewById(R.id.menuLowerLayout).setVisibility(View.VISIBLE);
            TextView rankTitle = findViewById(R.id.rankTitle);
            String fieldSize;
            if (difficulty.equals("4")) {
                findViewById(R.id.menuLowerLayout0).setVisibility(View.INVISIBLE);
                findViewById(R.id.menuLowerLayout1).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.menuLowerLayout0).setVisibility(View.VISIBLE);
                findViewById(R.id.menuLowerLayout1).setVisibility(View.VISIBLE);
                switch (difficulty) {
                    case "1":
                        fieldSize = "(9x12)";
                        break;
                    case "2":
                        fieldSize = "(16x16)";
                        break;
                    case "3":
                        fieldSize = "(16x30)";
                        break;
                    default:
                        fieldSize = "(9x9)";
                        break;
                }
                rankTitle.setText(getString(R.string.rank_title) + fieldSize + ":");
            }
        } else {
            findViewById(R.id.menuLowerLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Whole seconds padded to three digits: 7500 ms gives "007", 45000 ms gives "045", and 1000000
     * ms gives "1000", which shows as "---".
     */
    private String formatTime(long milliSeconds) {
        int seconds = (int) (milliSeconds / 1000);
        String stringTime = String.valueOf(seconds);

        switch (stringTime.length()) {
            case 1: return "00" + stringTime;
            case 2: return "0" + stringTime;
            case 3: return stringTime;
            default:
                if (stringTime.length() > 3) {
                    return "---";
                } else {
                    return "000";
                }
        }
    }

    /**
     * Shared by the options menu and the popup menu; unknown ids fall back to the superclass, and
     * every other id reports the item as handled.
     */
    protected boolean handleMenuItem(final MenuItem menuItem) {
        final int id = menuItem.getItemId();
        boolean returnValue = true;

        Log.d(LOG_TAG, "myMenuItemSelected");

        switch (id) {
            case R.id.help:
                showHelp();
                break;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.rate_app:
                logAnalyticsEvent("rate_app", "clicked");
                FeedbackSender feedbackSender = new FeedbackSender(this);
                feedbackSender.rateApp();
                break;
            case R.id.menu_item_share:
                inviteFriends();
                break;
            case R.id.achievement:
                logAnalyticsEvent("achievement", "clicked");
                showAchievements();
                break;
            case R.id.leaderboard:
                logAnalyticsEvent("leaderboards", "clicked");
                showLeaderboards();
                break;
            // Starts the interactive sign-in directly, even when Play services are turned off in
            // the preferences.
            case R.id.signIn:
                startSignIn();
                break;
            default:
                Log.d(LOG_TAG, "super.onOptionsItemSelected");
                returnValue = super.onOptionsItemSelected(menuItem);
                break;
        }
        return returnValue;
    }

    /**
     * Any exception while building or launching the invitation is logged and reported through
     * logError, which plays a sound and shows a toast.
     */
    private void inviteFriends(){
        try {
            Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                    .setMessage(getString(R.string.invitation_message))
                    .setDeepLink(Uri.parse(getString(R.string.app_play_store_link)))
                    .setCallToActionText(getString(R.string.invitation_cta))
                    .build();
            startActivityForResult(intent, inviteRequestCode);
        } catch (Exception e){
            Log.d(LOG_TAG, "Error during inviting friends: " + e);
            logError(getString(R.string.error_internet_connection));
        }
    }

    /**
     * Runs on menu creation and before each display. Signed in shows the Play Games group and
     * hides sign-in; enabled but not signed in shows sign-in; with services disabled the inflated
     * defaults stay.
     */
    protected void updateMenu(final Menu menu) {
        if (playServicesEnabled) {
            if (isSignedIn()) {
                Log.d(LOG_TAG, "Signed in");
                menu.setGroupVisible(R.id.group_google_play, true);
                menu.findItem(R.id.signIn).setVisible(false);
            } else {
                menu.findItem(R.id.signIn).setVisible(true);
            }
        }
        if (premium){
            menu.findItem(R.id.upgrade_to_premium).setVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Log.d(LOG_TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.game_menu, menu);
        updateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Applying the state again before every display keeps the menu in step with sign-in
        // changes made since it was created.
        updateMenu(menu);
        Log.d(LOG_TAG, "onPrepareOptionsMenu");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        return handleMenuItem(menuItem);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return handleMenuItem(menuItem);
    }

    /**
     * Each event carries a single CONTENT_TYPE parameter holding the given text.
     */
    protected void logAnalyticsEvent(String eventName, String param) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, param);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Shows the help overlay with the arrows. The first tap on it swaps the arrows for the
     * controls page; the next tap hides the controls and the overlay and restores the arrows
     * layout.
     */
    public void showHelp() {
        findViewById(R.id.helpLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.arrowsLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.controlLayout).setVisibility(View.GONE);

        findViewById(R.id.helpLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.controlLayout).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.controlLayout).setVisibility(View.GONE);
                    findViewById(R.id.arrowsLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.helpLayout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.controlLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.arrowsLayout).setVisibility(View.GONE);
                }
            }
        });
    }

    /*******************************************************************************************
     Playing sounds and vibrations
     *******************************************************************************************/

    public void playSound(Context context, int mSoundID) {
        // MediaPlayer.create returns null when the sound cannot be prepared, in which case nothing
        // plays; the previous player is always released first.
        if (soundEnabled) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer=null;
            }
            mediaPlayer = MediaPlayer.create(context, mSoundID);
            if (mediaPlayer!=null) {
                mediaPlayer.start();
            }
        }
    }

    public void vibrate(long[] pattern){
        // Repeat index -1 plays the pattern once; nothing happens when vibration is disabled or
        // the service is missing.
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrationEnabled) {
            if (v != null) {
                v.vibrate(pattern, -1);
            }
        }
    }

    /*******************************************************************************************
     Working with ads
     *******************************************************************************************/

    public void showAd(){
        // For non-premium users, shows the ad layout, creates the banner controller only once, and
        // consumes touches on the ad area so they never reach the gesture detectors.
        if (premium) {
            findViewById(R.id.adLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
            if (adController == null){
                Log.d(LOG_TAG,"ads=null");
                adController = new AdBannerController(this);
            }
            findViewById(R.id.adLayout).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchedCell = null;   //some trash should not react
                    Log.d(LOG_TAG, "click on unused space of this layout");
                    return true;
                }
            });
        }
    }

    /*******************************************************************************************
     Starting achievements
     *******************************************************************************************/

    public void onClickShowAchievements(View view) {
        Log.d(LOG_TAG, "onClickShowAchievements");
        showAchievements();
    }

   /*******************************************************************************************
     Starting leaderboard
     *******************************************************************************************/

    public void onClickShowLeaderboard(View view) {
        Log.d(LOG_TAG, "onClickShowLeaderboard");

        showLeaderboard();
    }

    /*******************************************************************************************
     Touch processing
     *******************************************************************************************/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event so that a pinch and a tap or scroll can be recognised
        // from the same stream; the event is always reported as handled.
        scaleDetector.onTouchEvent(event);
        mDetector.onTouchEvent(event);
        return true;
    }


    /*******************************************************************************
     GAME
    *******************************************************************************/

    protected void restartGame() {
        // Recreates the activity when the orientation changed since onCreate and the board's long
        // side no longer matches. For example, 9 columns by 12 rows started in portrait and
        // restarted in landscape has columns < rows. A square board never recreates.
        if (playServicesEnabled) {
            signInSilently();
        }
        Log.d(LOG_TAG, "Restarting a game");
        if ((initialOrientation != getResources().getConfiguration().orientation) && ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && columns > rows)||(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && columns < rows))){
            recreate();
        } else {
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    // Resets every model cell in place; with firstMove set to true below, the next
                    // open places a fresh set of mines.
                    minefield.getCells()[i][j].setValue(0);
                    minefield.getCells()[i][j].setFlagged(false);
                    minefield.getCells()[i][j].setQuestionMarked(false);
                    minefield.getCells()[i][j].setOpened(false);

                    if (bigFlagSet) {
                        cellViews[i][j].setImageResource(R.drawable.flag_unset);
                    } else {
                        cellViews[i][j].setImageResource(R.drawable.unopened);
                    }
                }
            }
            // Zeroing both time fields makes the next startTimer begin a new run.
            gameStartTime = 0;
            elapsedTime = 0;
            flagsPlaced = 0;
            updateFlagCounter(mineCount);
            smileyButton.setImageResource(R.drawable.smiley1unpressed);
            smileyButton.setTag("smiley1");

            timer.setBase(SystemClock.elapsedRealtime());
            timer.stop();
            timer.setText("000");
            gameOver = false;
            firstMove = true;
            // Restores the player's zoom, because a loss shrinks all cells to minCellSize to show
            // the whole board.
            resizeCells(currentCellSize);
        }
    }

    /**
     * Three-character counter: 7 gives "007", 42 gives "042", and 1000 gives "---". Negative
     * values appear when more flags than mines are placed: -3 gives "-03", -15 gives "-15", and
     * -120 gives "---".
     */
    public void updateFlagCounter(int newValue) {
        try {
            if (newValue >= 0) {
                String stringTime = String.valueOf(newValue);
                if (stringTime.length() == 1) {
                    flagCounterView.setText("00" + stringTime);
                } else if (stringTime.length() == 2) {
                    flagCounterView.setText("0" + stringTime);
                } else if (stringTime.length() == 3) {
                    flagCounterView.setText(stringTime);
                } else if (stringTime.length() > 3) {
                    flagCounterView.setText("---");
                }
            } else {
                String stringTime = String.valueOf(newValue * -1);
                if (stringTime.length() == 1) {
                    flagCounterView.setText("-0" + stringTime);
                } else if (stringTime.length() == 2) {
                    flagCounterView.setText("-" + stringTime);
                } else if (stringTime.length() > 2) {
                    flagCounterView.setText("---");
                }
            }
        }catch (Exception e){
            Log.d(LOG_TAG, "Error. newFlagsValue=" + newValue);
        }
    }

    /**
     * Called on every cell action, but it starts the chronometer only when no segment is running
     * and the game is not over, so only the first move of a segment counts.
     */
    public void startTimer() {
        if (!gameOver&(gameStartTime==0)){
            gameStartTime = System.currentTimeMillis();
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();
        }
    }

    /**
     * Adds the running segment to elapsedTime and marks the timer stopped; calling it again while
     * stopped changes nothing.
     */
    public void stopTimer(){
        if (gameStartTime!=0) {
            elapsedTime += (long)(System.currentTimeMillis()-gameStartTime);
            gameStartTime = 0;
            timer.stop();
            Log.d(LOG_TAG, "duration=" + elapsedTime);
        }
    }

    /**
     * Sets both dimensions of every cell view to newSize; the grid lays itself out again when the
     * params are set.
     */
    public void resizeCells(int newSize) {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                ViewGroup.LayoutParams layoutParams = cellViews[i][j].getLayoutParams();
                layoutParams.width = newSize;
                layoutParams.height = newSize;
                cellViews[i][j].setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Adds cells row by row into a GridLayout with a fixed column count. Each cell's touch
     * listener only records touchedCell and returns false, so the actual open or flag is decided
     * later by GestureListener.
     */
    public void buildGrid() {

        GridLayout grid = new GridLayout(this);
        grid.setRowCount(rows);
        grid.setColumnCount(columns);
        gameLayout.addView(grid);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(currentCellSize, currentCellSize);

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                cellViews[i][j] = new ImageView(this);
                // The existing comment names myOnClick and myOnLongClick, but
                // GestureListener.onDown also reads this tag together with the id.
                cellViews[i][j].setTag(i);  //we need i value in myOnClick and myOnLongClick methods
                cellViews[i][j].setId(j);   //we need j value in myOnClick and myOnLongClick methods
                //noinspection ResourceType
                cellViews[i][j].setLayoutParams(layoutParams);
                if (bigFlagSet) {
                    cellViews[i][j].setImageResource(R.drawable.flag_unset);
                } else {
                    cellViews[i][j].setImageResource(R.drawable.unopened);
                }
                cellViews[i][j].setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        touchedCell = v;
                        return false;
                    }
                });
                grid.addView(cellViews[i][j]);
            }
        }
    }

    /**
     * Long press and double tap do the opposite of a single tap: they open in flag mode and flag
     * otherwise.
     */
    public void myOnLongClick(View v) {
        startTimer();
        if (bigFlagSet) {
            if (!gameOver) {
                openCell(((Integer)v.getTag()), v.getId());
            }
        } else {
            if (!gameOver) {
                toggleFlag(((Integer)v.getTag()), v.getId());
            }
        }
    }

    /**
     * A single tap flags in flag mode and opens otherwise; finished games ignore it, though the
     * timer call comes first.
     */
    public void myOnClick(View v) {
        startTimer();
        if (bigFlagSet) {
            if (!gameOver) {
                toggleFlag(((Integer)v.getTag()), v.getId());
            }
        } else {
            if (!gameOver) {
                openCell(((Integer)v.getTag()), v.getId());
            }
        }
    }

    /**
     * Swaps the face between its pressed and unpressed image on touch down and up. Tags without a
     * pressed image, such as smiley2, keep their current image.
     */
    @SuppressWarnings( {"PMD.NonCaseLabelInSwitchStatements"})
    private void updateSmileyForTouch(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                switch (smileyButton.getTag().toString()) {
                    case "smiley1":
                        smileyButton.setImageResource(R.drawable.smiley1pressed);
                        break;
                    case "smiley3":
                        smileyButton.setImageResource(R.drawable.smiley3pressed);
                        break;
                    case "smiley4":
                        smileyButton.setImageResource(R.drawable.smiley4pressed);
                        break;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                switch (smileyButton.getTag().toString()) {
                    case "smiley1":
                        smileyButton.setImageResource(R.drawable.smiley1unpressed);
                        break;
                    case "smiley3":
                        smileyButton.setImageResource(R.drawable.smiley3unpressed);
                        break;
                    case "smiley4":
                        smileyButton.setImageResource(R.drawable.smiley4unpressed);
                        break;
                }
                break;
            }
        }
    }

    /**
     * Click and vibration feedback only for unopened cells. A flagged cell turns into a question
     * mark, a question-marked cell goes back to plain, and any other cell opens. A mine ends the
     * game; any other value is checked for a win.
     */
    public void openCell(int row, int col) {
        Trace myTraceOpenCell = FirebasePerformance.startTrace("openCell");
        if (!minefield.getCells()[row][col].isOpened()) {
            if (soundEnabled) {
                soundPool.play(clickSoundId, 1, 1, 1, 0, 1f);
            }
            vibrate(TAP_VIBRATION_PATTERN);
        }
        if (!minefield.getCells()[row][col].isFlagged()) {
            if (!minefield.getCells()[row][col].isQuestionMarked()) {
                if (firstMove) {
                    minefield.placeMines(row, col); //it should be done only after the first tap
                    firstMove = false;
                }
                // updateCellImage marks the model cell as opened before choosing its image.
                updateCellImage(row, col);

                // An empty cell starts the flood fill through revealNeighbours.
                if (minefield.getCells()[row][col].getValue() == 0) {
                    revealNeighbours(row, col);
                }
                // Hitting a mine shows the red mine and ends the game through explode; otherwise
                // checkWin counts the opened cells.
                if (minefield.getCells()[row][col].getValue() == -1) {
                    cellViews[row][col].setImageResource(R.drawable.redmine);
                    explode(row, col);
                } else {
                    checkWin();
                }
            } else { //if the cell was marked with a question mark
                minefield.getCells()[row][col].setQuestionMarked(false);
                if (bigFlagSet) {
                    cellViews[row][col].setImageResource(R.drawable.flag_unset);
                } else {
                    cellViews[row][col].setImageResource(R.drawable.unopened);
                }
            }
        } else { //if flag had been set before
            // Removing a flag raises the counter: with 10 mines and 3 flags, one removal leaves 2
            // and shows "008".
            minefield.getCells()[row][col].setFlagged(false);
            minefield.getCells()[row][col].setQuestionMarked(true);
            flagsPlaced--;
            animateFlag(true);
            cellViews[row][col].setImageResource(R.drawable.questionmark);
            updateFlagCounter(mineCount - flagsPlaced);
        }
        myTraceOpenCell.stop();
    }

    /**
     * Works only on unopened cells: clears any question mark, flips the flag and moves flagsPlaced
     * by one. The counter is mineCount minus flagsPlaced, so an 11th flag on a 10-mine board shows
     * "-01".
     */
    public void toggleFlag(int row, int col) {
        if (!minefield.getCells()[row][col].isOpened()) {
            if (soundEnabled) {
                soundPool.play(flagSoundId, 1, 1, 1, 0, 1f);
            }
            minefield.getCells()[row][col].setQuestionMarked(false);
            vibrate(FLAG_VIBRATION_PATTERN);

            // The current flag state is passed in so that the model can store its inverse.
            minefield.getCells()[row][col].invertFlag(minefield.getCells()[row][col].isFlagged());
            if (minefield.getCells()[row][col].isFlagged()) {
                cellViews[row][col].setImageResource(R.drawable.flag);
                flagsPlaced++;
                animateFlag(false);
            } else {
                if (bigFlagSet) {
                    cellViews[row][col].setImageResource(R.drawable.flag_unset);
                } else {
                    cellViews[row][col].setImageResource(R.drawable.unopened);
                }
                flagsPlaced--;
                animateFlag(true);
            }
            updateFlagCounter(this.mineCount - flagsPlaced);
        }
    }

    /**
     * Each call adds a new flag image that removes itself when its 150 ms animation ends. Placing
     * a flag moves it from the layout origin to the touch point less half a cell; removing one
     * moves it back from there to the origin.
     */
    public void animateFlag(boolean flagRemoved) {
        final ImageView flag= new ImageView(this);
        flag.setImageResource(R.drawable.big_flag);
        flag.setVisibility(View.INVISIBLE);
        flagLayout.addView(flag);
        int flagSize = getResources().getDimensionPixelSize(R.dimen.flag_for_visualisation_size);
        flag.getLayoutParams().width = flagSize;
        flag.getLayoutParams().height = flagSize;

        TranslateAnimation animate;
        if (flagRemoved) {
            animate = new TranslateAnimation(touchX - (currentCellSize / 2),
                    0, touchY - (currentCellSize / 2), 0);
        } else {
            animate = new TranslateAnimation(0,
                    touchX - (currentCellSize / 2), 0, touchY - (currentCellSize / 2));
        }

        animate.setDuration(150);
        animate.setFillAfter(false);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                flagLayout.removeView(flag);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        flag.startAnimation(animate);
    }

    /**
     * Opens the model cell and shows its image; values from -1 to 8 map to drawables, and any
     * other value leaves the image unchanged.
     */
    protected void updateCellImage(int row, int col){
        minefield.getCells()[row][col].open();
        switch (minefield.getCells()[row][col].getValue()) {
            case -1: {
                cellViews[row][col].setImageResource(R.drawable.mine);
                break;
            }
            case 0: {
                cellViews[row][col].setImageResource(R.drawable.n0);
                break;
            }
            case 1: {
                cellViews[row][col].setImageResource(R.drawable.n1);
                break;
            }
            case 2: {
                cellViews[row][col].setImageResource(R.drawable.n2);
                break;
            }
            case 3: {
                cellViews[row][col].setImageResource(R.drawable.n3);
                break;
            }
            case 4: {
                cellViews[row][col].setImageResource(R.drawable.n4);
                break;
            }
            case 5: {
                cellViews[row][col].setImageResource(R.drawable.n5);
                break;
            }
            case 6: {
                cellViews[row][col].setImageResource(R.drawable.n6);
                break;
            }
            case 7: {
                cellViews[row][col].setImageResource(R.drawable.n7);
                break;
            }
            case 8: {
                cellViews[row][col].setImageResource(R.drawable.n8);
                break;
            }
        }
    }

    /**
     * Recursive flood fill over the eight neighbours. Opened and flagged cells are skipped and
     * each revealed cell is opened first, so every cell is handled once and the recursion ends.
     * Question-marked cells are revealed too.
     */
    public void revealNeighbours(int row, int col) {
        Trace myTraceRevealNeighbours = FirebasePerformance.startTrace("scanNeighbourCell");
        for (int i = row-1; i < row+2; i++) {
            for (int j = col-1; j < col+2; j++) {
                boolean isNeighbour = ((i != row) | (j != col)) & i > -1 & i < rows & j > -1 & j < columns;
                // isNeighbour is joined with && so an out-of-range i or j never indexes the cell
                // arrays.
                if (isNeighbour && ((!minefield.getCells()[i][j].isOpened())&(!minefield.getCells()[i][j].isFlagged()))) {
                    updateCellImage(i, j);
                    if (minefield.getCells()[i][j].getValue() == 0) {
                        revealNeighbours(i, j);
                    }
                }
            }
        }
        myTraceRevealNeighbours.stop();
    }

    /**
     * Stops the clock, counts and saves a finished game, shows the lost face, plays the explosion
     * sound and vibration, then starts the explosion effect. gameOver is set only when that effect
     * ends.
     */
    public void explode(int row, int col) {
        stopTimer();
        gameCount++;
        Log.d(LOG_TAG, "gameCount=" + gameCount);
        savePrefInt("gameCount", gameCount);
        smileyButton.setImageResource(R.drawable.smiley4unpressed);
        smileyButton.setTag("smiley4");
        playSound(this, R.raw.explosion);
        vibrate(EXPLOSION_VIBRATION_PATTERN);
        showExplosion(row, col);
    }

    /**
     * Shows the explosion centred on the last touch, as a square whose side is the smaller of the
     * display width and the scroll view height. After 130 ms it removes the image, shows the
     * game-over toast, reveals the other unflagged mines, marks wrong flags and shrinks every cell
     * to minCellSize.
     */
    @SuppressWarnings({"PMD.AvoidCatchingGenericException"})
    private void showExplosion(final int row, final int col) {

        explosionView.setImageResource(R.drawable.explosion);
        explosionView.setVisibility(View.INVISIBLE);
        if (touchCircle.getParent() != null) {
            flagLayout.removeView(touchCircle);
        }
        if (explosionView.getParent() == null) {
            flagLayout.addView(explosionView);
        }
        int minSize;

        if (displayWidth < verticalScroll.getHeight()){
            minSize = displayWidth;
        } else {
            minSize = verticalScroll.getHeight();
        }

        Log.d(LOG_TAG, "minSize=" + minSize);

        explosionView.getLayoutParams().width = minSize;
        explosionView.getLayoutParams().height = minSize;
        explosionView.setX(touchX - (minSize / 2));
        explosionView.setY(touchY - (minSize / 2));
        explosionView.setVisibility(View.VISIBLE);
        new CountDownTimer(130, 130) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                // If the explosion image was already removed, the countdown finishes without
                // revealing the board.
                if(explosionView.getParent() != null) {
                    flagLayout.removeView(explosionView);
                    Toast.makeText(getBaseContext(), R.string.message_game_over, Toast.LENGTH_SHORT).show();
                    gameOver = true;
                    recomputeMinCellSize();
                    for (int i = 0; i < rows; i++) {
                        for (int j = 0; j < columns; j++) {
                            // The mine that was hit keeps its red image; correctly flagged mines
                            // keep their flags.
                            if (((minefield.getCells()[i][j].getValue() == -1) & (!minefield.getCells()[i][j].isFlagged())&((row != i) | (col != j)))) {
                                updateCellImage(i, j);
                            }
                            if ((!(minefield.getCells()[i][j].getValue() == -1)) & (minefield.getCells()[i][j].isFlagged())) {
                                cellViews[i][j].setImageResource(R.drawable.wrongmine);
                            }
                            resizeCells(minCellSize);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Uses the measured height of the vertical scroll view rather than the estimate made in
     * onCreate, so the result reflects the space the board actually gets.
     */
    public void recomputeMinCellSize() {
        int cellWidth = displayWidth / columns;
        int cellHeight = verticalScroll.getHeight() / rows;
        if (cellWidth < cellHeight) {
            minCellSize = cellWidth;
        } else {
            minCellSize = cellHeight;
        }
    }

    /**
     * The game is won once every non-mine cell is open, whatever the flags show: a 9x9 board with
     * 10 mines needs 71 opened cells.
     */
    public void checkWin() {
        Trace myTraceCheckWin = FirebasePerformance.startTrace("checkYouWin");
        openedCellCount = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (minefield.getCells()[i][j].isOpened()) {
                    openedCellCount++;
                }
            }
        }
        if ((openedCellCount + mineCount) == (columns * rows)) {
            stopTimer();
            gameCount++;
            Log.d(LOG_TAG, "gameCount=" + gameCount);
            savePrefInt("gameCount", gameCount);
            smileyButton.setImageResource(R.drawable.smiley3unpressed);
            smileyButton.setTag("smiley3");
            // Shows the final accumulated time, since the tick listener stops once the timer is
            // stopped.
            timer.setText(formatTime(elapsedTime));

            winScore = 0;
            // Scores are sent only with Play services on; the win dialog then gets the achievement
            // steps added, or 0.
            if (playServicesEnabled) {
                submitScore(elapsedTime);
                winScore = submitScoreAchievements();
            }
            showWinDialog(winScore);
            playSound(this, R.raw.ta_da);
            gameOver = true;
        }
        myTraceCheckWin.stop();
    }

    /**
     * The dialog gets the time, the score, the services flag and the sign-in state, and its
     * buttons come back through the three listener methods below.
     */
    public void showWinDialog(int newScore){
        GameWonDialog gameWonDialog = GameWonDialog.newInstance(elapsedTime, newScore,
                playServicesEnabled, isSignedIn());
        gameWonDialog.show(getSupportFragmentManager(), "GameWonDialogFragment");
    }

    @Override
    public void onOkClicked(android.support.v4.app.DialogFragment dialog) {
        maybeShowRateDialog();
    }

    @Override
    public void onNewGameClicked(android.support.v4.app.DialogFragment dialog) {
        Log.d(LOG_TAG, "onNewGameClicked");
        maybeShowRateDialog();
        restartGame();
    }

    /**
     * The invite button invites friends when services are on and otherwise offers to switch them
     * on.
     */
    @Override
    public void onInviteClicked(android.support.v4.app.DialogFragment dialog) {
        Log.d(LOG_TAG, "onInviteClicked");
        if (playServicesEnabled) {
            Log.d(LOG_TAG, "googlePlay=true");
            maybeShowRateDialog();
            inviteFriends();
        } else {
            Log.d(LOG_TAG, "googlePlay=false");
            enableGooglePlayGames();
        }
    }

    /**
     * Sets the field and both preferences together, so that onResume sees no mismatch and does not
     * rebuild the client or sign out.
     */
    public void enableGooglePlayGames(){
        Log.d(LOG_TAG,"enableAndStartGooglePlay()");
        playServicesEnabled = true;
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        Log.d(LOG_TAG, "Created a sign-in client");
        startSignIn();
        logAnalyticsEvent("google_play_games_yes", "positive_click");
        Log.d(LOG_TAG,"signing into Google Play Games");
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("pref_key_play_services", true );
        editor.putBoolean("pref_key_play_status_line", true );
        editor.apply();

        updateStatusLine();
    }

    /**
     * Once the app is rated nothing happens. Formatting and parsing with a day-only pattern strips
     * the time, so the dialog shows at most once per calendar day, and the first time only after
     * two finished games. A stored date that cannot be parsed is replaced with today's, and no
     * dialog is shown.
     */
    protected void maybeShowRateDialog() {
        if (!prefs.getBoolean("appHasBeenRated", false)) {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            Date today = new Date();
            String currentDate = df.format(today);
            Date currentDay = today;
            try {
                currentDay = df.parse(currentDate);
            } catch(Exception ignored) {

            }
            Log.d(LOG_TAG, "today=" + currentDay);

            String prevDate = prefs.getString("prevDate", "");
            if (prevDate.equals("")) {
                if (gameCount >= 2) {
                    Log.d(LOG_TAG, "the current date has been saved in the preferences file");
                    savePrefString("prevDate", currentDate);
                    FeedbackSender feedbackSender = new FeedbackSender(this);
                    feedbackSender.showRateDialog();
                }
            } else {
                Date prevDay;
                try {
                    prevDay = df.parse(prevDate);
                    Log.d(LOG_TAG, "prevDate=" + prevDay);
                } catch (Exception e) {
                    savePrefString("prevDate", currentDate);
                    return;
                }
                if (currentDay.compareTo(prevDay) > 0) {
                    savePrefString("prevDate", currentDate);
                    FeedbackSender feedbackSender = new FeedbackSender(this);
                    feedbackSender.showRateDialog();
                }
            }
        }
    }

    /**
     * Accepting the first-launch offer turns on Play Games and then shows the help overlay.
     */
    @Override
    public void onSignInConfirmed(android.support.v4.app.DialogFragment dialog) {
        enableGooglePlayGames();
        showHelp();
    }

    @Override
    public void onSignInDeclined(android.support.v4.app.DialogFragment dialog) {
        logAnalyticsEvent("google_play_games_no", "negative_click");
        showHelp();
    }

    /**
     * Retrying starts the interactive sign-in again with a fresh client.
     */
    @Override
    public void onRetryConfirmed(android.support.v4.app.DialogFragment dialog){
        startSignIn();
    }

    /**
     * Declining the retry signs out and hides the status line; an exception on the way is reported
     * as a connection error.
     */
    @SuppressWarnings({"PMD.AvoidCatchingGenericException"})
    @Override
    public void onRetryDeclined(android.support.v4.app.DialogFragment dialog){
        try {
            signOut();
            setStatusLineVisible(false);
        } catch (Exception e) {
            logError(getString(R.string.error_internet_connection));
        }
    }

    /**
     * Changes only cells that are neither opened, flagged nor question-marked, leaving every
     * marked or revealed cell as it is.
     */
    @SuppressWarnings({"PMD"})
    public void setUnrevealedImages(int newImageResource) {

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                boolean unrevealed = ((!minefield.getCells()[i][j].isOpened()) & (!minefield.getCells()[i][j].isFlagged())) &
                        (!minefield.getCells()[i][j].isQuestionMarked());
                if (unrevealed) {
                    cellViews[i][j].setImageResource(newImageResource);
                }
            }
        }
    }

    /**
     * apply writes to the preferences file in the background, and the new value is visible to
     * later reads at once.
     */
    protected void savePrefInt(String name, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    protected void savePrefBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    protected void savePrefString(String name, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * Steps per win depend on the level: 1, 2, 10 or 50. Custom boards are placed in the first
     * tier they match, so 30x20 with 150 mines gives 80, 16x16 with 50 gives 10, and 10x10 gives
     * 1. Returns 0 when not signed in or when an exception is caught.
     */
    @SuppressWarnings({"CyclomaticComplexity", "MethodLength", "PMD"})
    protected int submitScoreAchievements() {

        if (isSignedIn()) {
            try {
                int achievementScore;
                switch (difficulty) {
                    case "1":
                        achievementScore = 2;
                        break;
                    case "2":
                        achievementScore = 10;
                        break;
                    case "3":
                        achievementScore = 50;
                        break;
                    case "4":
                        if (((columns >= 30 & rows >= 20) || (columns >= 20 & rows >= 30)) & (mineCount >= 120) & (mineCount <= 200)) {
                            achievementScore = 80;
                        } else if (((columns >= 30 & rows >= 16) || (columns >= 16 & rows >= 30)) & (mineCount >= 99) & (mineCount <= 120)) {
                            achievementScore = 50;
                        } else if (((columns >= 16 & rows >= 16)) & (mineCount >= 40) & (mineCount <= 99)) {
                            achievementScore = 10;
                        } else if (((columns >= 12 & rows >= 9) || (columns >= 9 & rows >= 12)) & (mineCount >= 14) & (mineCount <= 40)) {
                            achievementScore = 2;
                        } else {
                            achievementScore = 1;
                        }
                        break;
                    default:
                        achievementScore = 1;
                        break;
                }
                Log.d(LOG_TAG, "score=" + achievementScore);
                // The six incremental achievements get the same step count without waiting; only
                // the leader achievement is incremented immediately, with a callback that
                // refreshes the markers.
                mAchievementsClient.increment(getString(R.string.achievement_beginner), achievementScore);
                mAchievementsClient.increment(getString(R.string.achievement_learner), achievementScore);
                mAchievementsClient.increment(getString(R.string.achievement_specialist), achievementScore);
                mAchievementsClient.increment(getString(R.string.achievement_expert), achievementScore);
                mAchievementsClient.increment(getString(R.string.achievement_master), achievementScore);
                mAchievementsClient.increment(getString(R.string.achievement_professional), achievementScore);
                mAchievementsClient.incrementImmediate(getString(R.string.achievement_leader), achievementScore)
                        .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Task<Boolean> task) {
                                if (task.isSuccessful()) {
                                    Log.d(LOG_TAG, "Score (achievementz) has been updated +");
                                } else {
                                    Exception e = task.getException();
                                    showError(e, getString(R.string.achievements_exception));
                                }
                                if (mAchievementsClient != null) {
                                    if (playServicesEnabled) {
                                        showCurrentUserAchievements();
                                    }
                                }
                            }
                        });
                return achievementScore;
            } catch (Exception e) {
                Log.d(LOG_TAG, "Error: " + e.getMessage());
            }
        }
        Log.d(LOG_TAG, "isSignedIn()=false");
        return 0;
    }

    /**
     * Sends the win time in milliseconds to the current level's leaderboard; the custom level has
     * no leaderboard id and is skipped. The rank display is refreshed after the submission
     * completes.
     */
    @SuppressWarnings({"PMD.AvoidCatchingGenericException"})
    protected void submitScore(long newScore) {
        if (isSignedIn()) {
            if (!getLeaderboardId().equals("")) {
                try{
                    mLeaderboardsClient.submitScoreImmediate(getLeaderboardId(), newScore).addOnCompleteListener(this,
                            new OnCompleteListener<ScoreSubmissionData>() {
                                @Override
                                public void onComplete(Task<ScoreSubmissionData> task) {
                                    if(task.isSuccessful()){
                                        Log.d(LOG_TAG, "score submitted");
                                    } else {
                                        Exception e = task.getException();
                                        showError(e, getString(R.string.leaderboards_exception));

                                    }
                                    if (mLeaderboardsClient != null) {
                                        if (playServicesEnabled&&sharedPref.getBoolean("pref_key_play_status_line",true)) {
                                            showCurrentUserRank();
                                        }
                                    }
                                }
                            });
                } catch(Exception e){
                    Log.d(LOG_TAG, "Log out failed: " + e.getMessage() + ".");
                }
            }
        }else {
            Log.d(LOG_TAG, "isSignedIn()=false");
        }
    }

    /**
     * Falls back to interactive sign-in when there is no account or no achievements client.
     */
    public void showAchievements() {
        if (isSignedIn() && mAchievementsClient != null) {
            mAchievementsClient
                    .getAchievementsIntent()
                    .addOnSuccessListener(
                            new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    showError(e, getString(R.string.achievements_exception));
                                }
                            });
        } else {
            startSignIn();
        }
    }

    /**
     * Opens the list of all leaderboards, or starts the sign-in when the check fails.
     */
    public void showLeaderboards() {
        if (isSignedIn() && mAchievementsClient != null) {
            mLeaderboardsClient
                    .getAllLeaderboardsIntent()
                    .addOnSuccessListener(
                            new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    showError(e, getString(R.string.leaderboards_exception));
                                }
                            });
        } else {
            startSignIn();
        }
    }

    /**
     * Opens the current level's leaderboard using the chosen time span and collection. The custom
     * level, which has no id, gets the list of all leaderboards instead.
     */
    public void showLeaderboard() {
        if (isSignedIn() && mLeaderboardsClient != null) {
            if (!getLeaderboardId().equals("")) {
                mLeaderboardsClient
                        .getLeaderboardIntent(getLeaderboardId(), getTimeSpanIndex(), getCollectionIndex())
                        .addOnSuccessListener(
                                new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                                    }
                                })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        showError(e, getString(R.string.leaderboards_exception));
                                    }
                                });
            } else {
                mLeaderboardsClient
                        .getAllLeaderboardsIntent()
                        .addOnSuccessListener(
                                new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                                    }
                                })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        showError(e, getString(R.string.leaderboards_exception));
                                    }
                                });
            }
        } else {
            startSignIn();
        }
    }

    /**
     * Maps the "pref_key_play_time_span" preference: "0" is daily, "1" is weekly, and anything
     * else is all-time.
     */
    @SuppressWarnings({"PMD.UseReplaceNameWithDuplicate"})
    private int getTimeSpanIndex(){
        int timeSpanIndex;
        switch (sharedPref.getString("pref_key_play_time_span", "2")){
            case "0": {
                timeSpanIndex = LeaderboardVariant.TIME_SPAN_DAILY;
                break;
            }
            case "1": {
                timeSpanIndex = LeaderboardVariant.TIME_SPAN_WEEKLY;
                break;
            }
            default: {
                timeSpanIndex = LeaderboardVariant.TIME_SPAN_ALL_TIME;
            }
        }
        return timeSpanIndex;
    }

    /**
     * Maps the level to its leaderboard id; the custom level returns an empty string, which every
     * caller checks before using the id.
     */
    private String getLeaderboardId(){
        String leaderboardID;
        switch (difficulty) {
            case "1": {
                leaderboardID = getString(R.string.leaderboard_beginner_plus);
                break;
            }
            case "2": {
                leaderboardID = getString(R.string.leaderboard_intermediate);
                break;
            }
            case "3": {
                leaderboardID = getString(R.string.leaderboard_advanced);
                break;
            }
            case "4": {
                leaderboardID = "";
                break;
            }
            default: {
                leaderboardID = getString(R.string.leaderboard_beginner);
            }
        }
        return leaderboardID;
    }

    /**
     * Maps "pref_key_play_collection": "1" is social, and anything else is public.
     */
    @SuppressWarnings({"PMD.UseReplaceNameWithDuplicate"})
    private int getCollectionIndex(){
        int collectionIndex;
        switch (sharedPref.getString("pref_key_play_collection", String.valueOf(LeaderboardVariant.COLLECTION_PUBLIC))){
            case "1": {
                collectionIndex = LeaderboardVariant.COLLECTION_SOCIAL;
                break;
            }
            default: {
                collectionIndex = LeaderboardVariant.COLLECTION_PUBLIC;
            }
        }
        return collectionIndex;
    }

    /**
     * Loads the player's score on the current level's leaderboard. When the task fails, the result
     * is null or reading the rank throws, the view shows the none_skills text instead of a number.
     */
    @SuppressWarnings({"PMD.AvoidCatchingException"})
    private void showCurrentUserRank() {
        Log.d(LOG_TAG, "showCurrentUserRank().isSignedIn()=" + isSignedIn());

        if (!getLeaderboardId().equals("")) {
            try{
                mLeaderboardsClient
                        .loadCurrentPlayerLeaderboardScore(getLeaderboardId(), getTimeSpanIndex(), getCollectionIndex())
                        .addOnCompleteListener(
                                this,
                                new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                                    @Override
                                    public void onComplete(Task<AnnotatedData<LeaderboardScore>> task) {
                                        String rankValue;
                                        if (task.isSuccessful()) {
                                            if (task.getResult() != null) {
                                                try{
                                                    rankValue = String.valueOf(task.getResult().get().getRank());
                                                }catch (Exception e){
                                                    rankValue = getString(R.string.none_skills);
                                                }
                                            } else {
                                                rankValue = getString(R.string.none_skills);
                                            }
                                        } else {
                                            rankValue = getString(R.string.none_skills);
                                        }
                                        try{
                                            Log.d(LOG_TAG, "rankValue.setText(rank)");
                                            TextView rankValueView = findViewById(R.id.rankValue);
                                            rankValueView.setText(rankValue);
                                        } catch (Exception e){
                                            Log.d(LOG_TAG, "Error: " + e.getMessage());
                                        }
                                    }
                                });
            }catch (Exception e){
                Log.d(LOG_TAG, "Error (showCurrentUserRank()): " + e.getMessage());
            }
        }
    }

    /**
     * load(false) may answer from cached data. Besides the markers, the leader achievement also
     * fills the score view with its current steps.
     */
    @SuppressWarnings({"PMD.ExcessiveMethodLength", "PMD"})
    private void showCurrentUserAchievements(){
        Log.d(LOG_TAG, "showCurrentUserAchievements()");

        try{
            mAchievementsClient.load(false).addOnCompleteListener(this,
                            new OnCompleteListener<AnnotatedData<AchievementBuffer>>(){
                                @Override
                                public void onComplete(Task<AnnotatedData<AchievementBuffer>> task){
                                    if (task.isSuccessful()) {
                                        if (task.getResult() != null) {
                                            Log.d(LOG_TAG, "showCurrentUserAchievements().isSuccessful.task.getResult()!= null");
                                            // Each known achievement id maps to one start marker,
                                            // start1 to start7. The marker is shown when the state
                                            // is STATE_UNLOCKED and hidden otherwise. Unknown ids
                                            // are only logged.
                                            for (Achievement achievement: task.getResult().get()) {
                                                if (achievement.getAchievementId().equals(getString(R.string.achievement_beginner))) {
                                                    if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                                                        findViewById(R.id.start1).setVisibility(View.VISIBLE);
                                                    } else {
                                                        findViewById(R.id.start1).setVisibility(View.GONE);
                                                    }
                                                } else if (achievement.getAchievementId().equals(getString(R.string.achievement_learner))) {
                                                    if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                                                        findViewById(R.id.start2).setVisibility(View.VISIBLE);
                                                    } else {
                                                        findViewById(R.id.start2).setVisibility(View.GONE);
                                                    }
                                                } else if (achievement.getAchievementId().equals(getString(R.string.achievement_specialist))) {
                                                    if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                                                        findViewById(R.id.start3).setVisibility(View.VISIBLE);
                                                    } else {
                                                        findViewById(R.id.start3).setVisibility(View.GONE);
                                                    }
                                                } else if (achievement.getAchievementId().equals(getString(R.string.achievement_expert))) {
                                                    if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                                                        findViewById(R.id.start4).setVisibility(View.VISIBLE);
                                                    } else {
                                                        findViewById(R.id.start4).setVisibility(View.GONE);
                                                    }
                                                } else if (achievement.getAchievementId().equals(getString(R.string.achievement_master))) {
                                                    if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                                                        findViewById(R.id.start5).setVisibility(View.VISIBLE);
                                                    } else {
                                                        findViewById(R.id.start5).setVisibility(View.GONE);
                                                    }
                                                } else if (achievement.getAchievementId().equals(getString(R.string.achievement_professional))) {
                                                    if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                                                        findViewById(R.id.start6).setVisibility(View.VISIBLE);
                                                    } else {
                                                        findViewById(R.id.start6).setVisibility(View.GONE);
                                                    }
                                                } else if (achievement.getAchievementId().equals(getString(R.string.achievement_leader))) {
                                                    if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                                                        findViewById(R.id.start7).setVisibility(View.VISIBLE);
                                                    } else {
                                                        findViewById(R.id.start7).setVisibility(View.GONE);
                                                    }
                                                    try {
                                                        TextView playerScoreTextView = findViewById(R.id.scoreValue);
                                                        playerScore = achievement.getCurrentSteps();
                                                        playerScoreTextView.setText(String.valueOf(playerScore));
                                                    } catch (Exception e) {
                                                        Log.d(LOG_TAG, "Error: " + e.getMessage());
                                                    }
                                                } else {
                                                    Log.d(LOG_TAG, "Error: Wrong achievement=" + achievement.getAchievementId());
                                                }
                                            }
                                        }
                                    } else {
                                        Exception e = task.getException();
                                        showError(e,getString(R.string.leaderboards_exception));
                                    }
                                }
                            });

        }catch (Exception e){
            Log.d(LOG_TAG, "Error (showCurrentUserRank()): " + e.getMessage());
        }
    }

    /**
     * Logs the message as an error, plays the apology sound and shows a long toast.
     */
    void logError(String msg) {
        Log.e(LOG_TAG, "**** TrivialDrive Error: " + msg);
        playSound(this, R.raw.i_am_sorry);
        showToast(msg);
    }

    void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    void onIabChecked(boolean isAdFree){
    }

    /**
     * Only the exception message is logged; the user sees the explanation text.
     */
    private void showError(Exception e, String explanation){
        Log.d(LOG_TAG, "Exception=" + e.getMessage());
        showToast( explanation);
    }

    @SuppressWarnings({"PMD.NonCaseLabelInSwitchStatements"})
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(LOG_TAG,"requestCode=" + requestCode);
        switch (requestCode) {
            case (permissionRequestCode) : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FeedbackSender feedbackSender = new FeedbackSender(this);
                    feedbackSender.captureScreenshot(this);
                } else {
                    // Permission denied, send feedback without screenshot
                    FeedbackSender feedbackSender = new FeedbackSender(this);
                    feedbackSender.composeEmail(null);
                }
                return;
            }
        }
    }

    /**
     * Subclasses decide what the header menu button opens.
     */
    protected abstract void onMenuButtonClick(View v);

    /**
     * Turns gestures into game actions using touchedCell, the cell last recorded by a cell's touch
     * listener. A single tap calls myOnClick, a double tap or long press calls myOnLongClick,
     * scrolling pans the board, and a show-press draws the touch circle.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            // Shows the worried face only when an unopened cell is pressed during a game; the tag
            // and id of the view give the row and column.
            if (touchedCell!=null && !gameOver&&!minefield.getCells()[(int)touchedCell.getTag()][touchedCell.getId()].isOpened()) {   //view is used instead of event because only current cell needs to be updated
                smileyButton.setImageResource(R.drawable.smiley2unpressed);
                smileyButton.setTag("smiley2");
                Log.d(LOG_TAG, "onDown smiley2");
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {

            if (!gameOver){
                smileyButton.setImageResource(R.drawable.smiley1unpressed);
                smileyButton.setTag("smiley1");
                Log.d(LOG_TAG, "onSingleTapUp smiley1");
            }
            if (touchCircle.getParent() != null) {
                flagLayout.removeView(touchCircle);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            if (smileyButton.getTag() == "smiley2") {
                smileyButton.setImageResource(R.drawable.smiley1unpressed);
            }
            // Pans the board by the finger's movement; both scroll views receive the same deltas.
            verticalScroll.scrollBy((int)distanceX, (int)distanceY);
            horizontalScroll.scrollBy((int)distanceX, (int)distanceY);
            if (touchCircle.getParent() != null) {
                flagLayout.removeView(touchCircle);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            // Confirmed only after the double-tap timeout passes, so a double tap never also runs
            // the single-tap action.
            if (touchedCell!=null) {
                myOnClick(touchedCell);
            }
            if (touchCircle.getParent() != null) {
                flagLayout.removeView(touchCircle);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (!gameOver){
                smileyButton.setImageResource(R.drawable.smiley1unpressed);
                smileyButton.setTag("smiley1");
                Log.d(LOG_TAG, "onDoubleTap smiley1");
            }
            if (touchedCell!=null) {
                // Does the same as a long press, so either gesture performs the second action.
                myOnLongClick(touchedCell);
            }
            if (touchCircle.getParent() != null) {
                flagLayout.removeView(touchCircle);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            if (!gameOver){
                smileyButton.setImageResource(R.drawable.smiley1unpressed);
                smileyButton.setTag("smiley1");
                Log.d(LOG_TAG, "onDoubleTapEvent smiley1");
            }
            if (touchCircle.getParent() != null) {
                flagLayout.removeView(touchCircle);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (!gameOver){
                smileyButton.setImageResource(R.drawable.smiley1unpressed);
                smileyButton.setTag("smiley1");
                Log.d(LOG_TAG, "onLongPress smiley1");
            }
            if (touchedCell!=null) {
                myOnLongClick(touchedCell);
            }
            if (touchCircle.getParent() != null) {
                flagLayout.removeView(touchCircle);
            }
        }



        @Override
        public void onShowPress(MotionEvent event) {
            // Centres the circle on the touch point recorded by flagLayout's listener.
            Log.d(LOG_TAG, "onShowPress");
            touchCircle.setImageResource(R.drawable.circle);
            touchCircle.setVisibility(View.INVISIBLE);

            if (touchCircle.getParent() == null) {
                flagLayout.addView(touchCircle);
            }
            int circleSize = getResources().getDimensionPixelSize(R.dimen.transparent_circle_size);

            touchCircle.getLayoutParams().width = circleSize;
            touchCircle.getLayoutParams().height = circleSize;
            touchCircle.setX(touchX - (circleSize / 2));
            touchCircle.setY(touchY - (circleSize / 2));
            touchCircle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flag mode, restored from "bigFlagSet" in onCreate; buildGrid, restartGame and the click
     * handlers read it.
     */
    protected boolean bigFlagSet = false;
    /**
     * Can exceed mineCount, which makes the counter show a negative value; restartGame resets it
     * to 0.
     */
    private int flagsPlaced = 0;
    /**
     * Blocks cell actions and timer starts once a game is won or lost; restartGame sets it back to
     * false.
     */
    protected boolean gameOver = false;
    /**
     * True until the first open places the mines; restartGame sets it back to true.
     */
    protected boolean firstMove = true;
    /**
     * Reused by ScaleListener to scale the smiley image during a pinch.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * The cell view under the current touch, or null when the touch is not on a cell; cell touch
     * listeners set it and flagLayout and the ad layout reset it.
     */
    private View touchedCell = null;


    /**
     * Pinch zoom for the cells: while the gesture lasts it resizes every cell, and when it ends it
     * keeps and stores the final size.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Last size computed during the current gesture; onScaleEnd commits it to currentCellSize.
         */
        private int newCellSize;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (smileyButton.getTag() == "smiley2") {
                smileyButton.setImageResource(R.drawable.smiley1unpressed);
                smileyButton.setTag("smiley1");
            }
            // Don't let the object get too small or too large.
            float scaleFactor = Math.max(0.2f, Math.min(detector.getScaleFactor(), 5.0f));

            // The detector's factor is limited to between 0.2 and 5 before use; the same scale is
            // applied to the smiley image matrix.
            mMatrix.setScale(scaleFactor, scaleFactor);
            smileyButton.setImageMatrix(mMatrix);

            // currentCellSize stays fixed until the gesture ends, so each size is measured from
            // the size at the start of the pinch. For example, 120 times 1.1 gives 132.
            newCellSize = (int)(scaleFactor * currentCellSize);

            recomputeMinCellSize();

            // Keeps cells between minCellSize and five times it; with a minimum of 100, any result
            // above 500 becomes 500.
            if (newCellSize < minCellSize) {
                Log.d(LOG_TAG,"Have reached the min value");
                newCellSize = minCellSize; //prevent unreadability
            } else if (newCellSize > minCellSize * 5) {
                Log.d(LOG_TAG,"Have reached the max value");
                newCellSize = minCellSize * 5; //prevent unreadability
            }

            resizeCells(newCellSize);

            if (touchCircle.getParent() != null) {
                flagLayout.removeView(touchCircle);
            }
            // Returning false tells the detector the event was not handled, so it keeps
            // accumulating and the next factor stays relative to the start of the gesture, which
            // matches the fixed base size above.
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // Commits the last size computed in onScale and persists it, so the next onCreate can
            // restore it when the level is unchanged.
            currentCellSize = newCellSize;
            Log.d(LOG_TAG,"onScaleEnd: currentCellSize=" + currentCellSize );

            if (touchCircle.getParent() != null) {
                flagLayout.removeView(touchCircle);
            }
            savePrefInt("currentCellSize", currentCellSize);
        }
    }
}
