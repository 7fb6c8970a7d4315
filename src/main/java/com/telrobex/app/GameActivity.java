/*
 * Hosts a native game engine, reached through static JniApp calls, and connects it to Android
 * services. These include the lifecycle and pause state, a GL game view with a text-entry bar over
 * it, music, Google Play or Amazon purchases, sign-in, sharing, ads, analytics, support chat,
 * notifications, location and device queries. Native code calls the public methods, and many of
 * them post their work to the UI thread. SDK listeners report back through JniApp or the game
 * view. Purchases are cached in shared preferences before they are completed, so restoreIaps can
 * replay any purchase that notifyPurchaseComplete has not yet cleared.
 */
package com.telrobex.app;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.InstallConfig;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.telrobex.JniApp;
import com.telrobex.audio.Song;
import com.telrobex.iap.amazon.AmazonPurchaseListener;
import com.telrobex.iap.play_v3.IabHelper;
import com.telrobex.iap.play_v3.IabResult;
import com.telrobex.iap.play_v3.Inventory;
import com.telrobex.iap.play_v3.Purchase;
import com.telrobex.iap.play_v3.SkuDetails;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Subclasses supply getAppTitle. The class registers itself as the listener for Google API
 * connection events, IronSource rewarded-video and interstitial events, and audio focus changes,
 * so all of those callbacks arrive on this activity.
 */
public abstract class GameActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, RewardedVideoListener, InterstitialListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Class handed to PushNotificationReceiver with every local-notification schedule and cancel
     * call. It is static, so every instance shares it.
     */
    protected static Class<?> PushHandler;
    /**
     * Request codes that tell activity results apart. All three fit in 16 bits, which activity
     * request codes require. onActivityResult matches only GPS_REQUEST_CODE itself, passes
     * IAB_V3_RC_REQUEST on to the billing helper, and gives the achievements code no special
     * handling.
     */
    private static final short REQUEST_ACHIEVEMENTS = 30967;
    static final int IAB_V3_RC_REQUEST = 35834;
    static final int GPS_REQUEST_CODE = 24555;
    /**
     * Receipt-format version written with every Amazon cache entry. getCachedAmazonPurchaseData
     * switches on it to choose which preference key holds the receipt.
     */
    static final int AMAZON_IAP_API_VERSION = 2;

    /**
     * Live songs keyed by the decimal string of their id; for example, id 7 is stored under "7".
     * The map is static, so it outlives a recreated activity, and pauseApp and resumeApp walk
     * every entry.
     */
    protected static HashMap<String,Song> songMap = new HashMap<String,Song>();

    /**
     * Caches only a positive result of isAmazonInstall. _appPaused makes pauseApp and resumeApp
     * act once per transition. wakeupReceiver is non-null only while a resume is waiting for the
     * device to be unlocked.
     */
    protected static boolean _isAmazonInstall = false;
    protected static boolean _appPaused = false;
    protected static BroadcastReceiver wakeupReceiver = null;

    /**
     * Ids of shares started by shareToSocialNetwork that have had no result yet. onActivityResult
     * matches a result to an id by the low 16 bits of the id's hash, then removes that id.
     */
    protected static List<String> pendingSocialNetworkPosts = new ArrayList<String>();
    /**
     * Read permissions parsed by facebookLoginAsync. The field is static and is written before the
     * login runnable is posted; that runnable reads it later on the UI thread.
     */
    public static List<String> fbReadPerms = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    //////////////////////////////////////////////////////////////////////////////////////////
    // Views
    //////////////////////////////////////////////////////////////////////////////////////////
    protected LinearLayout viewGroup = null;
    /**
     * The text-entry bar over the game view: a white horizontal row holding the scrollable edit
     * field and a Done button. It stays INVISIBLE until showKeyboard runs.
     */
    protected LinearLayout textGroup = null;
    protected GameEditText editText = null;
    protected Button textGroupButton = null;
    /**
     * The rendering view. It stays null until the first onResume calls createView. Many callbacks
     * here, such as the ad and audio-focus handlers, call into it directly.
     */
    protected GameView view = null;

    /**
     * Scroll container of the edit field. showKeyboard enables its scrolling and hideKeyboard
     * disables it again.
     */
    protected LockableScrollView editTextScrollView = null;
    public abstract String getAppTitle();

    //////////////////////////////////////////////////////////////////////////////////////////
    // In-App Purchases
    //////////////////////////////////////////////////////////////////////////////////////////
    protected IabHelper iabHelper = null;
    /**
     * initInAppPurchases returns the ordinal of this enum to native code (NONE 0, GOOGLE_PLAY 1,
     * AMAZON 2), so reordering the constants changes the numbers native code receives.
     */
    public enum IAPType { NONE, GOOGLE_PLAY, AMAZON }
    /**
     * Stays NONE until initGooglePlayIap or initAmazonIap gets past its SDK setup. issueIap
     * dispatches on this value.
     */
    protected IAPType iapType = IAPType.NONE;
    /**
     * Latest inventory from a Google Play query, or null before the first query finishes. issueIap
     * starts no purchase while it is null, and notifyFacebookOfPurchase reads SKU details from it.
     */
    private Inventory mGooglePlayInventory = null;

    // The keyboard's height.
    protected int keyboardHeight = 1;
    protected int initScreenHeight = 0;

    //////////////////////////////////////////////////////////////////////////////////////////
    // Google Play Services game authentication variables.
    //////////////////////////////////////////////////////////////////////////////////////////
    protected boolean handlingGooglePlayServicesLoginIssue = false;
    /**
     * Set by onPause when the client was connected. onStop then disconnects the client, and
     * onResume reconnects it because of this flag.
     */
    protected boolean shouldReconnectToGooglePlayServices = false;
    /**
     * Set when a connect attempt starts. onConnectionSuspended reconnects only while this is true,
     * and logoutFromGooglePlayServices clears it.
     */
    protected boolean ableToLoginGooglePlayServices = false;

    /**
     * Prefix added to song paths that are not taken as given. It stays empty until native code
     * calls setRezPath.
     */
    protected String platformRezPath = "";
    /**
     * Written by the background task in fetchAndroidAdvertisingId. It is empty until that task
     * finishes, and stays empty when the id cannot be read.
     */
    protected String androidAdvertisingId = "";

    ////////////////////////////////////////////////////////////////////////////////
    // Push Notifications received
    ////////////////////////////////////////////////////////////////////////////////
    protected String launchedByNotificationId = "";
    protected String launchedByNotificationTitle = "";
    protected String launchedByNotificationBody = "";
    /**
     * The category is the trigger: onResume tests it and clears it after reporting. The id, title
     * and body are passed along with it and keep their last values.
     */
    protected String launchedByNotificationCategory = "";

    ////////////////////////////////////////////////////////////////////////////////
    // Facebook login & posting variables.
    ////////////////////////////////////////////////////////////////////////////////
    private CallbackManager mFacebookCallbackManager = null;
    /**
     * Read by logPurchasedEvent, which only warns while it is null. The callback manager above
     * receives every activity result through onActivityResult.
     */
    private AppEventsLogger mFacebookAppEventsLogger = null;
    private GameRequestDialog mFacebookRequestDialog = null;

    ////////////////////////////////////////////////////////////////////////////////
    // Helpshift data saved in-between permission request callback and dialog recall.
    ////////////////////////////////////////////////////////////////////////////////
    public String helpshiftLaunchMetaData = "";
    /**
     * Arguments of a Helpshift launch, parked while the storage permission is requested.
     * onRequestPermissionsResult replays them and then resets them. The language is kept; it
     * changes only through setHelpshiftLang.
     */
    public String helpshiftLaunchTags = "";
    public String helpshiftLaunchLang = "en";
    public double helpshiftLaunchIapSpent = 0.;

    /**
     * Attribution state written by setAttributionData from the AppsFlyer callbacks and read back
     * by the getters below it.
     */
    public boolean _isNewInstall = false;
    public String _pendingFriendInvite = "";
    public String _attributionDataJSONStr = "";

    ////////////////////////////////////////////////////////////////////////////////
    // Google Play Services authentication function, and their getters and setters.
    ////////////////////////////////////////////////////////////////////////////////
    protected GoogleApiClient mGoogleApiClient = null;

    /**
     * Splits with String.split, so trailing empty pieces are dropped; for example,
     * "email,public_profile," gives [email, public_profile]. Arrays.asList returns a fixed-size
     * list.
     */
    public static List<String> splitString(String line) { return Arrays.asList(line.split(",")); }

    /**
     * Reads the installed version code, mainly for logging. Both failure paths rethrow as
     * RuntimeException, so a caller gets an exception instead of a default value.
     */
    private static int getAppVersion(Context context) {
        try {
            final String packageName = context.getPackageName();
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            JniApp.log("getAppVersion: Version code for package " + packageName + ": " + packageInfo.versionCode);
            JniApp.log("Auth: [Google Play] versionName: " + packageInfo.versionName + " - versionCode: " + packageInfo.versionCode);
            return packageInfo.versionCode;
        }

        // Could not find the package... What!?!
        catch (PackageManager.NameNotFoundException ex) {
            throw new RuntimeException("Could not get package name: " + ex);
        }

        // Random exception... what!?
        catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("Could not get package name: " + ex);
        }
    }

    /**
     * Returns whether Google Play Services are available (status code SUCCESS).
     */
    private boolean checkPlayServices() {
        // Any code other than SUCCESS counts as unavailable, including states the user could
        // resolve, such as an outdated services version.
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Extras of a new intent are copied into fields here. onResume reads getIntent(), which keeps
     * returning the original intent because setIntent is not called.
     */
    @Override protected void onNewIntent(Intent intent) {
        checkIntentExtras(intent);
        JniApp.log("EPNS: java check intent extras on new intent");
        super.onNewIntent(intent);
    }

    /**
     * Dangerous-permission bookkeeping runs first for every request. The Helpshift branch below
     * reacts only to the storage request code.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        JniApp.log("GameActivity.onRequestPermissionsResult()");
        
        // Handle updating of dangerous permission variables.
        DangerousPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The storage-permission result continues a launch that launchUserFeedbackFormHelpshift
        // deferred. Helpshift is initialized first if onCreate skipped it. The parked arguments
        // are then used and reset, so a later result cannot replay them.
        if(requestCode == DangerousPermissions.Codes.WRITE_EXTERNAL_STORAGE) {
            if(!this.helpshiftInitialized) {
                initHelpshift();
            }

            // Trigger the actual Helpshift launch
            continueLaunchingFeedbackFormHelpshift(helpshiftLaunchMetaData, helpshiftLaunchTags, helpshiftLaunchIapSpent);

            // Clear everything
            helpshiftLaunchMetaData = "";
            helpshiftLaunchTags = "";
            helpshiftLaunchIapSpent = 0.;
        }
    }

    /**
     * Each extra that is present is read, logged and removed from the intent. If onResume runs
     * again with the same intent, the launch is therefore not reported twice. Extras that are
     * absent leave the previous field values in place.
     */
    private void checkIntentExtras(Intent intent) {
        if(intent.hasExtra("notificationId")) {            launchedByNotificationId = intent.getStringExtra("notificationId");       JniApp.log("EPNS: Launched from notification id: " + launchedByNotificationId); intent.removeExtra("notificationId"); }
        if(intent.hasExtra("notificationTitle")) {         launchedByNotificationTitle = intent.getStringExtra("notificationTitle"); JniApp.log("EPNS: Launched from notification title: " + launchedByNotificationTitle); intent.removeExtra("notificationTitle"); }
        if(intent.hasExtra("notificationBody")) {          launchedByNotificationBody = intent.getStringExtra("notificationBody");   JniApp.log("EPNS: Launched from notification: " + launchedByNotificationBody); intent.removeExtra("notificationBody"); }
        if(intent.hasExtra("notificationCategory")) {      launchedByNotificationCategory = intent.getStringExtra("notificationCategory");   JniApp.log("EPNS: Launched from notification: " + launchedByNotificationCategory); intent.removeExtra("notificationCategory"); }
    }

    /**
     * The native library is initialized before super.onCreate, and the activity is handed to
     * JniApp right after it. Every later step, including the SDK setup that logs through JniApp,
     * therefore runs with JniApp ready. Helpshift starts here only when the storage permission was
     * granted earlier.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        JniApp.log("GameActivity.onCreate()");

        // Initialize the JNI with this class.
        JniApp.initNativeLib(this);

        super.onCreate(savedInstanceState);
        
        JniApp.initActivity(this);

        initAppsFlyer();

        // Init Firebase analytics
        initFirebase();

        // init audio focus
        initAudio();

        // Initialize system permission functions.
        DangerousPermissions.init(getApplicationContext());

        // Init helpshift if already granted permissions
        DangerousPermissions.Permission perm = DangerousPermissions.get(DangerousPermissions.Codes.WRITE_EXTERNAL_STORAGE);
        if(perm.allowed) {
            initHelpshift();
        }

        initFacebook(savedInstanceState);
        // Starts Google Play sign-in at creation. The call returns early on Amazon installs and on
        // test-loop launches.
        loginToGooglePlayServices();
        makeUiChangeListener();

        // Init Crashlytics NDK reporting
        JniApp.initCrashlyticsNdk();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // UI things
    ////////////////////////////////////////////////////////////////////////////////

    private void _setSystemUiVisibility() {
        // Builds the immersive flags up by API level: navigation hiding from 14, the stable
        // fullscreen layout flags from 16, and sticky immersive from 19. A level-16 device
        // therefore gets every flag except IMMERSIVE_STICKY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int uiOptions = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void makeUiChangeListener()
    {
        // Hide the system bars again whenever they leave fullscreen mode.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // The listener fires on every visibility change. The flags are
                            // reapplied only when the FULLSCREEN bit has been cleared, for example
                            // after the user swipes the bars in, so reapplying them does not
                            // trigger itself again.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                            {
                                _setSystemUiVisibility();
                            }
                        }
                    });
        }
    }

    @Override protected void onStart() {
        JniApp.log("GameActivity.onStart()");
        super.onStart();

        // The client is built lazily here as well as in googleplusLogin. checkPlayServices can
        // leave it null, and later code tests for that. The advertising id is fetched again on
        // every start.
        if (mGoogleApiClient == null) {
            initGoogleApiClient();
        }
        fetchAndroidAdvertisingId();

        // With no view yet, the native GL context is restored here. onResume restores it again
        // after createView has built the view.
        if (view == null) {
            JniApp.restoreGlContext();
        }
    }

    @Override
    protected void onRestart() { JniApp.log("GameActivity.onRestart()"); super.onRestart(); }

    @Override protected void onStop() {
        JniApp.log("GameActivity.onStop()");
        super.onStop();
        // The disconnect here pairs with the flag onPause sets and the reconnect in onResume.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override protected void onPause() {
        JniApp.log("GameActivity.onPause()");
        super.onPause();

        // While a sign-in resolution screen covers the game, the game is not paused for it. view
        // is expected to exist by the time the activity pauses.
        if (!handlingGooglePlayServicesLoginIssue) {
            view.onPause();
            pauseApp();
        }

        if(ironSourceInitialized) {
            IronSource.onPause(this);
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            shouldReconnectToGooglePlayServices = true;
        }

        // Sets "active" to false in the push preferences file, and onResume sets it back to true.
        // commit writes synchronously, so the value is stored before this method returns.
        SharedPreferences settings = this.getSharedPreferences("tacoPushSharedPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", false);
        editor.commit();
    }

    @Override protected void onResume() {
        JniApp.log("GameActivity.onResume()");
        super.onResume();

        // Records that the view was just built, so the GL context is restored after the other
        // resume steps below.
        boolean restore = false;
        if (view == null) {
            createView();
            restore = true;
        } else {
            view.onResume();
        }
        _setSystemUiVisibility();

        // On Amazon, pending purchase updates are requested on each resume unless a purchase flow
        // is in progress.
        if (iapType == IAPType.AMAZON) {
            JniApp.log("Amazon: onResume");
            if(!AmazonPurchaseListener.isRequestingAmazonPurchase) {
                JniApp.log("Amazon: onResume getAmazonPurchaseUpdates");
                getAmazonPurchaseUpdates();
            }
        }

        // Resumes the game now, or waits until the device is unlocked if the keyguard is showing.
        testKeyguardResumeApp();

        if(ironSourceInitialized) {
            IronSource.onResume(this);
        }

        // Reconnects only a client that was connected when the activity paused.
        if (mGoogleApiClient != null && shouldReconnectToGooglePlayServices) {
            mGoogleApiClient.connect();
        }

        SharedPreferences settings = this.getSharedPreferences("tacoPushSharedPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (restore) {
            JniApp.restoreGlContext();
        }

        editor.putBoolean("active", true);

        editor.commit();

        // A notification received in the background is reported once: the flag is cleared before
        // the call, so a later resume does not repeat it.
        if (PushNotificationBuilder.notificationReceivedInBackground) {
            PushNotificationBuilder.notificationReceivedInBackground = false;
            JniApp.onNotificationRecvdInBackground(
                PushNotificationBuilder.receivedInBgNotificationEpnsid,
                PushNotificationBuilder.receivedInBgNotificationCategory,
                PushNotificationBuilder.receivedInBgNotificationTitle,
                PushNotificationBuilder.receivedInBgNotificationBody,
                false
            );
        }

        JniApp.log("EPNS: java check intent extras on resume.");

        // The launch extras are checked after the background report, so native code hears about
        // both events in that order.
        Intent intent = getIntent();
        checkIntentExtras(intent);

        // ok, now check if we launched from a notification
        if(!"".equals(launchedByNotificationCategory)) {
            JniApp.log("EPNS: java onResume - detected launch from notification: " + launchedByNotificationCategory);
            // Only a non-empty category counts as a notification launch. Clearing it after the
            // call keeps a later resume from reporting the same launch again.
            JniApp.onLaunchedFromNotification(launchedByNotificationId, launchedByNotificationCategory,launchedByNotificationTitle, launchedByNotificationBody, false);
            launchedByNotificationCategory = "";
        }

        // On API 24 and above, every active notification this package posted is cancelled, by id
        // alone, when the game comes to the front. Any exception is ignored so the rest of the
        // resume is unaffected.
        try {
            // clean up notifications
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                StatusBarNotification[] activeNotifications = nMgr.getActiveNotifications();
                for (StatusBarNotification n : activeNotifications) {
                    if (n.getPackageName().equals(this.getPackageName())) {
                        JniApp.log("EPNS: java cancelling notification");
                        nMgr.cancel(n.getId());
                    }
                }
            }
        } catch(Exception e) {
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Lifecycle stuff
    ////////////////////////////////////////////////////////////////////////////////
    @Override public void onDestroy() {
        JniApp.log("GameActivity.onDestroy()");
        super.onDestroy();
    }

    /**
     * Overridden without calling super, so the system does not finish the activity on back.
     * onKeyUp forwards the back key to native code instead.
     */
    @Override public void onBackPressed() {
        JniApp.log("GameActivity.onBackPressed()");
    }

    /**
     * Returns false for every key, the back key included, after forwarding KEYCODE_BACK to native
     * code.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            JniApp.onBackButtonPressed();
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // IronSource Ad stuff
    ////////////////////////////////////////////////////////////////////////////////
    private boolean ironSourceInitialized = false;
    /**
     * These flags let startIronSource and setGameAnalyticsUserId initialize each SDK at most once.
     * ironSourceInitialized also gates the IronSource pause and resume calls in the lifecycle
     * methods.
     */
    private boolean gameAnalyticsInitialized = false;

    public void setIronSourceUserId(String userId) {
        IronSource.setUserId(userId);
    }

    /**
     * Initializes IronSource for rewarded video and interstitials, once, and only when native code
     * supplies a non-empty app key. This activity then receives both kinds of ad callbacks.
     */
    public void startIronSource() {
        if(!ironSourceInitialized && JniApp.ironSourceAppKey().length() > 0) {
            ironSourceInitialized = true;

            IronSource.init(this, JniApp.ironSourceAppKey(), IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
            IronSource.setRewardedVideoListener(this);
            IronSource.setInterstitialListener(this);
        }
    }

    public boolean isRewardedVideoCappedForPlacement(String placementName) {
        return IronSource.isRewardedVideoPlacementCapped(placementName);
    }

    public void showRewardedVideo(String placementName) {
        IronSource.showRewardedVideo(placementName);
    }

    public boolean isRewardedVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    public void loadInterstitial() {
        IronSource.loadInterstitial();
    }

    public boolean isInterstitialAvailable() {
        return IronSource.isInterstitialReady();
    }

    public void showInterstitial(String placementName) {
        IronSource.showInterstitial(placementName);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GameAnalytics Stuff
    ////////////////////////////////////////////////////////////////////////////////
    public void setGameAnalyticsUserId(String userId) {
        // The user id is set on every call. Initialization runs only the first time both keys are
        // non-empty. The build string is the compiled version number as text; for example, 142
        // becomes "142".
        GameAnalytics.configureUserId(userId);

        if(!gameAnalyticsInitialized && JniApp.gameAnalyticsGameKey().length() > 0 && JniApp.gameAnalyticsSecretKey().length() > 0) {
            gameAnalyticsInitialized = true;
            GameAnalytics.configureBuild("" + JniApp.compiledAppVersion());
            GameAnalytics.initializeWithGameKey(this, JniApp.gameAnalyticsGameKey(), JniApp.gameAnalyticsSecretKey());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Pause/Resume the app.
    ////////////////////////////////////////////////////////////////////////////////
    private void pauseApp() {
        // Pauses every song once. A second call while already paused does nothing.
        if (!_appPaused) {
            _appPaused = true;
            for (Map.Entry<String, Song> entry : songMap.entrySet()) {
                entry.getValue().onPause();
            }
        }
    }

    private void testKeyguardResumeApp() {
        // If the keyguard is showing, the resume waits for ACTION_USER_PRESENT. The static
        // receiver is registered on the application context at most once, and it unregisters and
        // clears itself after resuming.
        KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = km.inKeyguardRestrictedInputMode();
        if (locked) {

            if(wakeupReceiver == null) {
                wakeupReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                            JniApp.log("wakeupReceiver.onReceive(), resuming app");
                            resumeApp();

                            try {
                                context.unregisterReceiver(this);
                                wakeupReceiver = null;
                            } catch (Exception e) {
                                JniApp.log("Wake-up error unregistering receiver: " + e.toString());
                            }
                        }
                    }
                };

                this.getApplication().registerReceiver(wakeupReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
            }
        } else {
            resumeApp();
        }
    }

    private void resumeApp() {
        // Resumes every song and notifies native code only when a pause was recorded. A resume
        // request while already running therefore does nothing.
        if (_appPaused) {
            _appPaused = false;

            for (Map.Entry<String, Song> entry : songMap.entrySet()) {
                entry.getValue().onResume();
            }

            // notify JNI app has been resumed, so it can update animation timing, etc
            JniApp.onAppResume();
        }
    }



    ////////////////////////////////////////////////////////////////////////////////
    // Set up API Clients for Google Play Services and Facebook login/share.
    ////////////////////////////////////////////////////////////////////////////////

    private void initFacebook(Bundle savedInstanceState) { // Computes a hash key for facebook SDK initialization.
        // Creates the event logger, the callback manager, the login callbacks and the game-request
        // dialog. The callback manager hears results only because onActivityResult forwards them
        // to it.
        facebookHashKey();

        // Doing this ensures the logger is initialized.
        mFacebookAppEventsLogger = AppEventsLogger.newLogger(getApplicationContext());

        // Create the Facebook callback manager for login and share.
        mFacebookCallbackManager = CallbackManager.Factory.create();

        // Set up Facebook callback functions.
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    // Facebook SDK - User has successfully logged in.
                    @Override public void onSuccess(LoginResult loginResult) {
                        JniApp.log("Facebook: login successful");
                        // A successful login reports an empty message and the token of the current
                        // AccessToken, not a token taken from loginResult.
                        JniApp.onFacebookLoginComplete(true, "", AccessToken.getCurrentAccessToken().getToken());
                    }

                    // Facebook SDK - user has cancelled log in.
                    @Override public void onCancel() {
                        JniApp.log("Facebook: login cancelled");
                        JniApp.onFacebookLoginComplete(false, "Facebook Login cancelled.", "");
                    }

                    // Facebook SDK - user has encountered an error while logging in.
                    @Override public void onError(FacebookException e) {
                        JniApp.log("Facebook: login failed error");
                        JniApp.onFacebookLoginComplete(false, e.getLocalizedMessage(), "");
                    }
                });


        // Set up the Facebook request dialog callback
        mFacebookRequestDialog = new GameRequestDialog(this);
        mFacebookRequestDialog.registerCallback(
                mFacebookCallbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    // Copies the recipient ids into an array for native code. Cancel and error are
                    // only logged, so native code gets no completion call for either.
                    public void onSuccess(GameRequestDialog.Result result) {
                        JniApp.log("Facebook: Game Request success: " + result.getRequestId());
                        List<String> requestRecipients = result.getRequestRecipients();
                        String[] result_recipients = new String[requestRecipients.size()];
                        requestRecipients.toArray(result_recipients);
                        JniApp.onFacebookInviteFriendsComplete(result_recipients);
                    }

                    public void onCancel() {
                        JniApp.log("Facebook: Game Request cancel");
                    }

                    public void onError(FacebookException error) {
                        JniApp.log("Facebook: Game Request error: " + error.toString());
                    }
        });
    }

    private void initGoogleApiClient() {
        // Initialize Google API client for authentication.
        JniApp.log("Attempting to init GoogleApiClient");
        // Without Play Services the client stays null. googleplusLogin, the achievement methods
        // and the getters all test for null.
        boolean playServicesAvailable = checkPlayServices();

        if (playServicesAvailable) {
            JniApp.log("ACTUALLY initializing GoogleApiClient");
            // Registers this activity for connection callbacks and asks for the Games and Plus
            // APIs with the default account. Building the client does not connect it; connect is
            // called elsewhere.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES).addApi(Plus.API)
                    .useDefaultAccount().build();
        } else {
            JniApp.log("Did not try to init GoogleApiClient");
            JniApp.log("playServicesAvailable: " + playServicesAvailable);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Handle creation or restoration of the keyboard soft input EditText && etc.
    ////////////////////////////////////////////////////////////////////////////////
    private void createView()
    {
        // recreate is true when an earlier view group exists, and in that case the edit field's
        // saved state is restored at the end. The game view fills a LinearLayout, and the
        // text-entry bar is added on top of it as a second content view.
        boolean recreate = viewGroup != null;

        if (recreate) {
            editText.getVisibility();
        }

        // The edit field's XML attributes come from the layout resource named edit30, looked up by
        // name at run time.
        int layoutId = getResources().getIdentifier("edit30", "layout", getPackageName());

        AttributeSet attrs = null;
        int eventType = 0;
        XmlResourceParser parser = getResources().getXml(layoutId);
        // Steps the parser to the first EditText start tag and stops there. A parse error leaves
        // eventType unchanged. Reaching END_DOCUMENT without a match leaves attrs null.
        do {
        try {
            eventType = parser.next();
        } catch (Exception e)   {
            e.printStackTrace();
        }
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("EditText")) {
                    // XmlResourceParser is itself an AttributeSet, so attrs reads the parser at
                    // its current tag. For that reason the parser is closed only after
                    // GameEditText has been built from it.
                    attrs = Xml.asAttributeSet(parser);
                    break;
                }
            }
        } while (eventType != XmlPullParser.END_DOCUMENT);

        viewGroup = new LinearLayout(this);

        view = new GameView(this);
        viewGroup.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        this.setContentView(viewGroup);

        textGroup = new LinearLayout(this);
        textGroup.setBackgroundColor(Color.WHITE);
        textGroup.setOrientation(LinearLayout.HORIZONTAL);

        // The edit field sits in a fill-viewport scroll view; showKeyboard and hideKeyboard switch
        // its scrolling on and off.
        ScrollView scrollView = editTextScrollView = new LockableScrollView(this);
        scrollView.setFillViewport(true);

        editText = new GameEditText(this, attrs);
        parser.close();
        editText.setGravity(Gravity.TOP);

        scrollView.addView(editText, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Width 0 with weight 1 gives the scroll view all of the row's width that the fixed
        // 250-pixel Done button leaves.
        textGroup.addView(scrollView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        textGroupButton = new Button(this);
        textGroupButton.setText("Done");
        // Done hands over to the edit field's own completion handler instead of closing the bar
        // here.
        textGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls Game Edit Text callback.
                editText.callDone();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        textGroupButton.setLayoutParams(params);
        textGroup.addView(textGroupButton);
        this.addContentView(textGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The bar is built but hidden. showKeyboard makes it visible and hideKeyboard hides it
        // again.
        textGroup.setVisibility(View.INVISIBLE);

        if (recreate) {
            editText.onRestore();
        }
    }

    public void keepScreenAwake(final boolean keepAwake){
        // The view reference is read on the calling thread and then used inside the posted
        // runnable. Nothing is posted while there is no view.
        final GameView thisView = view;        //save reference of the game view
        if (view != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thisView.setKeepScreenOn(keepAwake);
                }
            });
    }

    // Computes a hash key for facebook SDK initialization.
    public void facebookHashKey() {
        // Logs the Base64 SHA-1 digest of each signing certificate, which is the key hash form
        // Facebook login uses. Nothing is returned, and every failure is only logged.
        try {
            String packageName = getPackageName();
            PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                JniApp.log("Facebook: KeyHash - " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            JniApp.log("Facebook: hash key name not found - " + e.toString());

        } catch (NoSuchAlgorithmException e) {
            JniApp.log("Facebook: hash key no such an algorithm - " + e.toString());

        } catch (Exception e) {
            JniApp.log("Facebook: hash key exception - " + e.toString());
        }
    }


    /**
     * Compares in lower case: the manufacturer must be amazon, and the model either exactly
     * "kindle fire" or anything starting with "kf". isFirstGenKindle accepts only the exact
     * "kindle fire" model.
     */
    public boolean isKindle() {
        String man = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        return man.equals("amazon") && (model.equals("kindle fire") || model.startsWith("kf"));
    }

    public boolean isFirstGenKindle() {
        String man = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        return man.equals("amazon") && (model.equals("kindle fire"));
    }


    /**
     * A true result is cached in the static flag, so later calls return at once; a false result is
     * computed again on each call. A Kindle counts as Amazon whatever its installer. Otherwise the
     * installer package name must contain ".amazon.".
     */
    public boolean isAmazonInstall() {
        if(_isAmazonInstall) return true;

        if (isKindle())
        {
            JniApp.log("Detected Kindle device, forcing app store source to Amazon...");
            _isAmazonInstall = true;
        }
        else
        {
            String installer = getPackageManager().getInstallerPackageName(getPackageName());
            if (installer != null && installer.contains(".amazon."))
            {
                JniApp.log("App was installed by Amazon App Store...");
                _isAmazonInstall = true;
            }
        }

        return _isAmazonInstall;
    }

    public String generateGuid()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns the first non-loopback address of any interface, in enumeration order, which may be
     * IPv4 or IPv6. Returns an empty string when there is none or enumeration fails.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            JniApp.warn(ex.toString());
        }
        return "";
    }

    /**
     * Any Throwable, such as a missing Wi-Fi service, gives an empty string.
     */
    public String deviceMacAddress()
    {
        try
        {
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService( Context.WIFI_SERVICE );
            WifiInfo wifiInfo = manager.getConnectionInfo();
            return wifiInfo.getMacAddress();
        }
        catch (Throwable e )
        {
            JniApp.warn(e.toString());
            return "";
        }
    }

    /**
     * Returns the Settings.Secure Android id, or an empty string if reading it throws.
     */
    public String deviceAndroidId()
    {
        try
        {
            return Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        catch (Throwable e )
        {
            JniApp.warn(e.toString());
            return "";
        }
    }

    public void setRezPath(String rezPath)
    {
        JniApp.log("GameActivity.setRezPath(" + rezPath + ")");
        platformRezPath = rezPath;
    }

    /**
     * Returns the prefix even when it is empty, with a warning in that case.
     */
    public String getRezPath()
    {
        if (platformRezPath.equals(""))
        {
            JniApp.warn("platformRezPath == \"\". Is this being called `GameActivity.getRezPath()` before `GameActivity.setRezPath(...)` has been called (it should not be)?");
        }

        return platformRezPath;
    }

    // Prep for playing a new song.
    public void playNewSong(long songId, String path, float volume, boolean loopSong, boolean allowInstantiateDuringSequence) {
        // Any song already under this id is destroyed first, so an empty path only stops that old
        // song. When allowInstantiateDuringSequence is true, the path is used as given. When it is
        // false, platformRezPath is prepended; for example, "/rez/" and "music/a.ogg" become
        // "/rez/music/a.ogg".
        String key = Long.toString(songId);

        Song oldSong = songMap.get(key);
        if (oldSong != null) {
            JniApp.warn("playing a new song before the old one was destroyed");
            stopSong(songId);
        }

        if (path.length() > 0) {
            Song currentSong = new Song(this);

            if (allowInstantiateDuringSequence) {
                currentSong.playNew(path, volume, loopSong, allowInstantiateDuringSequence);
            }

            else {
                currentSong.playNew(platformRezPath + path, volume, loopSong, allowInstantiateDuringSequence);
            }
            songMap.put(Long.toString(songId), currentSong);
        }
    }

    /**
     * An id with no song is ignored here. isSongPlaying returns false for such an id.
     */
    public void setSongVolume(long songId, float volume) {
        Song song = songMap.get(Long.toString(songId));
        if (song != null) {
            song.setVolume(volume);
        }
    }

    public boolean isSongPlaying(long songId) {
        boolean isPlaying = false;
        Song song = songMap.get(Long.toString(songId));
        if (song != null) {
            isPlaying = song.isPlaying();

        }
        return isPlaying;
    }

    /**
     * The song is destroyed before its entry is removed, so the map never holds a destroyed song.
     */
    public void stopSong(long songId) {
        String key = Long.toString(songId);
        Song song = songMap.get(key);
        if (song != null) {
            song.destroy();
            songMap.remove(key);
        }
    }

    /**
     * Reports the per-app notification switch that the user controls in system settings.
     */
    public boolean notificationsEnabledOnDevice() {
        JniApp.log("EPNS: android android notificationsEnabledOnDevice");
        boolean isOn = NotificationManagerCompat.from(this).areNotificationsEnabled();
        JniApp.log("EPNS: android android notificationsEnabledOnDevice: " + isOn);
        return isOn;
    }

    /**
     * Hands the current Firebase token to Helpshift and to native code. If no token exists yet,
     * nothing is reported. Missing Play Services is only logged and does not stop the attempt.
     */
    public void registerForNotifications() {
        JniApp.log("EPNS: android registerForNotifications");
        if(!checkPlayServices()) {
            JniApp.log("EPNS: android PLAY SERVICES NOT AVAILABLE.");
        }

        FirebaseInstanceId instance = FirebaseInstanceId.getInstance();

        if(instance != null) {
            String token = instance.getToken();
            if(token != null) {
                Core.registerDeviceToken(getApplicationContext(), token);

                JniApp.log("EPNS: android firebase token - " + token);
                JniApp.onRemoteNotificationRegistrationComplete(token);
            }
        }
    }

    /**
     * Opens this app's system details page in a new task that leaves no history or recents entry
     * behind.
     */
    public void openSystemSettings() {
        JniApp.log("EPNS: android android openSystemSettings");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        this.startActivity(intent);
    }

    /**
     * Cancelling every scheduled local notification is delegated to PushNotificationReceiver.
     */
    public void cancelAllLocalNotifications(int localIdBegin) {
        PushNotificationReceiver.cancelAllLocalNotifications(this);
    }

    public void cancelLocalNotification(int localId) {
        PushNotificationReceiver.cancelLocalNotification(this, PushHandler, localId);
    }

    /**
     * The title, text, delay, timestamp and id go straight to PushNotificationReceiver, together
     * with the PushHandler class.
     */
    public void scheduleLocalNotification(int localId, String title, String text, int timeFromNow, int timeStamp) {
        JniApp.log("EPNS: GameActivity.java scheduleLocalNotification");
        PushNotificationReceiver.scheduleLocalNotification(this, PushHandler, timeFromNow, title, text, title, localId, timeStamp);
    }

    /**
     * Sends the user to the home screen and then finishes this activity; the process itself keeps
     * running.
     */
    public void quitApplication() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * An empty url does nothing. Any other url is opened with an ACTION_VIEW intent.
     */
    public void launchUrl(String url) {
        if (url.length() > 0) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Starts an email composer with one recipient. If no app handles message/rfc822, the exception
     * is swallowed and nothing happens.
     */
    public void launchUserFeedbackForm(String email, String subject, String content) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);

        try {
            this.startActivity(emailIntent);
        }catch (ActivityNotFoundException ex){

        }
    }

    /**
     * initHelpshift sets this even when credentials are missing, so setup is attempted once per
     * activity instance.
     */
    private boolean helpshiftInitialized = false;
    /**
     * Resets the unread count, turns the metadata into custom data, logs the player in and opens
     * the FAQ screen. Both launch paths make sure Helpshift is initialized before calling this.
     */
    public void continueLaunchingFeedbackFormHelpshift(String metaData, String tags, double iapSpent) {
        JniApp.updateHelpshiftMsgCount(0);

        HashMap<String,Object> cd = new HashMap<String, Object>();
        // Each non-empty line of the form "key: value" becomes one entry. Lines without a colon
        // are skipped.
        String[] lines = metaData.split("\n");
        for (String line : lines) {
            if (line.length() == 0) {
                continue;
            }

            int i = line.indexOf(":");
            if (i != -1) {

                String key = line.substring(0, i);

                String value = "";
                // The value starts two characters after the colon, skipping the colon and the
                // following space. For example, "EID: 123" gives key "EID" and value "123".
                // "name:" is shorter than i + 2, so its value is empty.
                if (line.length() >= i + 2) {
                    value = line.substring(i + 2);
                }
                cd.put(key, value);
            }
        }

        Core.setSDKLanguage(this.helpshiftLaunchLang);

        // The EID and playerName entries identify the user; a missing entry passes null.
        Core.login((String) cd.get("EID"), (String) cd.get("playerName"), "");

        // Tags are comma separated. An empty tags string gives one empty tag.
        String[] moreTags = tags.split(",");

        // The conversation opens after contact-us, the name and email fields stay visible, no
        // resolution question is shown, and contact-us is always offered.
        ApiConfig.Builder configBuilder = new ApiConfig.Builder()
                .setGotoConversationAfterContactUs(true)
                .setHideNameAndEmail(false)
                .setShowConversationResolutionQuestion(false);
        Metadata meta = new Metadata(cd, moreTags);
        configBuilder.setCustomMetadata(meta);

        configBuilder.setEnableContactUs(Support.EnableContactUs.ALWAYS);
        ApiConfig config = configBuilder
                .setShowSearchOnNewConversation(true)
                .setConversationPrefillText("")
                .build();

        Support.showFAQs(this, config);
    }

    /**
     * If the permission was requested before but is not granted now, the requested flag is reset
     * so the request can go out again. With the permission granted, the launch runs at once.
     * Without it, the arguments are parked and the request is made; onRequestPermissionsResult
     * finishes the launch.
     */
    public void launchUserFeedbackFormHelpshift(String metaData, String tags, double iapSpent) {
        DangerousPermissions.Permission perm = DangerousPermissions.get(DangerousPermissions.Codes.WRITE_EXTERNAL_STORAGE);
        if(perm.requested && !perm.allowed) {
            // a change in the users settings has occurred, reset the 'requested' flag
            perm.requested = false;
        }

        if(perm.allowed) {
            if(!this.helpshiftInitialized) {
                initHelpshift();
            }

            continueLaunchingFeedbackFormHelpshift(metaData, tags, iapSpent);
        } else {
            helpshiftLaunchMetaData = metaData;
            helpshiftLaunchTags = tags;
            helpshiftLaunchIapSpent = iapSpent;
            DangerousPermissions.request(DangerousPermissions.Codes.WRITE_EXTERNAL_STORAGE, this);
        }
    }

    public void setHelpshiftLang(String lang) { helpshiftLaunchLang = lang; }

    /**
     * Does nothing until Helpshift is initialized. After that, it reads the unread count on the UI
     * thread and passes it to native code.
     */
    public void refreshHelpshiftMsgCount() {
        if(!this.helpshiftInitialized) {
            JniApp.log("Helpshift: Skipping refreshHelpshiftMsgCount() because Helpshift is not yet initialized");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = Support.getNotificationCount();
                JniApp.updateHelpshiftMsgCount(count);
            }
        });
    }

    /**
     * Amazon installs use the Amazon store and every other install uses Google Play.
     */
    public int initInAppPurchases() {
        JniApp.log("IAP: java initInAppPurchases");

        //Android only supports Amazon and GooglePlay.
        if(isAmazonInstall()) {
            JniApp.log("IAP: java Amazon: initInAppPurchases");
            initAmazonIap();
        } else {
            initGooglePlayIap();
        }

        // Returns iapType after setup. If setup threw on the first call, the type is still NONE
        // and 0 is returned.
        return iapType.ordinal();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // In-App Purchases - Google Play
    ////////////////////////////////////////////////////////////////////////////////
    IabHelper.QueryInventoryFinishedListener onReceivedIabv3Inventory =
    new IabHelper.QueryInventoryFinishedListener() {
        // Runs when the inventory query started during setup finishes. The inventory is stored
        // before the failure check. On success, leftover in-app purchases are consumed, every
        // SKU's details go to native code, and purchasing is enabled only at the very end.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            mGooglePlayInventory = inventory;

            JniApp.log("IAP: java Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                JniApp.warn("IAP: java Failed to query inventory: " + result);
                return;
            }

            JniApp.log("IAP: java Query inventory was successful.");

            List<Purchase> allPurchases = mGooglePlayInventory.getAllPurchases();
            List<Purchase> inAppPurchases = new ArrayList<Purchase>();

            for(Purchase p : allPurchases) {
                // Subscriptions are left out because they are never consumed.
                // verifyDeveloperPayloadGooglePlayIabv3 accepts every purchase.
                if (p.isInAppPurchase() && verifyDeveloperPayloadGooglePlayIabv3(p)) {
                    inAppPurchases.add(p);
                }
            }

            // Consuming a purchase completes it through iabV3ConsumeFinishedListener, so purchases
            // that stayed unconsumed from an earlier session are delivered here.
            iabHelper.consumeAsync(inAppPurchases, iabV3ConsumeFinishedListener);

            // Notify JNI of details of all IAPs.
            for(String sku : mGooglePlayInventory.getAllSkus()) {
                SkuDetails details = mGooglePlayInventory.getSkuDetails(sku);
                JniApp.log("IAP: Sku deets - " + details.toString());
                JniApp.onProductSyncComplete(sku, details.getPrice(), details.getCurrencyCode(), details.getTitle(), details.getDescription(), 0);
            }
            // Sent after the per-SKU calls, so native code knows the price list is complete.
            JniApp.onPlatformProductSyncComplete();

            JniApp.enableInAppPurchases(true);
        }
    };

    // Called when a purchase flow has finished
    IabHelper.OnIabPurchaseFinishedListener iabV3PurchaseFinishedListener =
    new IabHelper.OnIabPurchaseFinishedListener() {
        // An in-app purchase is consumed first and completed in the consume listener. A
        // subscription is cached and completed directly. Every failure reports to native code with
        // the SKU.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            JniApp.log("IAP: Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isSuccess() && verifyDeveloperPayloadGooglePlayIabv3(purchase)) {
                JniApp.log("IAP: IAB v3 Purchase successful.");
                if (purchase.isInAppPurchase()) {
                    JniApp.log("IAP: This is an in-app purchase!");
                    List<Purchase> pdone = new ArrayList<Purchase>();
                    pdone.add(purchase);
                    iabHelper.consumeAsync(pdone, iabV3ConsumeFinishedListener);
                } else if (purchase.isSubscription()) {
                    JniApp.log("IAP: This is a SUBSCRIPTION!");

                    // cache the purchase data
                    cacheGpPurchaseData(purchase.getOriginalJson(), purchase.getSignature());

                    // complete the purchase
                    JniApp.googlePlayInAppPurchaseComplete(purchase.getOriginalJson(), purchase.getSignature());
                }
            } else {
                String sku = "";
                // purchase can be null on failure; the report then carries an empty SKU.
                if(purchase != null) sku = purchase.getSku();
                JniApp.warn("IAP: Error purchasing (" + sku + "): " + result);

                if(result.isCanceled()) {
                    //Propagate a "cancelled" signal so we don't erroneously display a failure alert.
                    JniApp.reportPurchaseResult(sku, 1);
                } else {
                    // Other failures pass the billing response code as the result.
                    JniApp.reportPurchaseResult(sku, result.getResponse());
                }
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeMultiFinishedListener iabV3ConsumeFinishedListener =
    new IabHelper.OnConsumeMultiFinishedListener() {
        // Walks purchases and results in step, pairing the nth result with the nth purchase, so
        // the two lists must match in length and order. Each success is cached before it is
        // completed, so restoreIaps can replay it until notifyPurchaseComplete clears the cache.
        // Each failure reports code 4.
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            Iterator<Purchase> iterator = purchases.iterator();
            for(IabResult result : results) {
                Purchase purchase = iterator.next();
                String sku = purchase.getSku();
                if(result.isSuccess()) {
                    // cache the purchase data
                    cacheGpPurchaseData(purchase.getOriginalJson(), purchase.getSignature());

                    // complete the purchase
                    JniApp.googlePlayInAppPurchaseComplete(purchase.getOriginalJson(), purchase.getSignature());
                } else {
                    JniApp.reportPurchaseResult(sku, 4);
                }
            }
        }
    };

    /**
     * A new helper replaces any previous one and the inventory is reset to null, so issueIap waits
     * for the new query to finish.
     */
    public void initGooglePlayIap() {
        JniApp.log("IAP: java initGooglePlayIap");
        try {
            iabHelper = new IabHelper(this, null);
            mGooglePlayInventory = null;

            // Helper debug logging is on in builds where TACO_SHIP is false.
            if(!JniApp.TACO_SHIP) {
                iabHelper.enableDebugLogging(true);
            }

            // The setup callback compares against the helper it was started with, so a callback
            // from a helper that a later call replaced is ignored.
            final IabHelper currentIabHelper = iabHelper;
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (iabHelper != currentIabHelper) {
                        return;
                    }

                    if (result.isSuccess()) {
                        JniApp.log("IAP: java IAB v3 setup successful, querying inventory...");

                        // Load all SKU details, so we can get the price of each IAP.
                        String[] gameSkus = JniApp.requestIapSkus();
                        // Native code supplies the SKU list. The query asks for details of those
                        // SKUs as well as the purchases the user owns.
                        List<String> skus = new ArrayList<String>();
                        for (String s : gameSkus) {
                            skus.add(s);
                        }
                        iabHelper.queryInventoryAsync(true, skus, onReceivedIabv3Inventory);
                    } else {
                        JniApp.warn("IAP: java IAB v3 setup failure: " + result);
                    }
                }
            });

            // The type is set as soon as setup has started, before its result is known; issueIap
            // still waits for the inventory.
            iapType = IAPType.GOOGLE_PLAY;
            JniApp.log("IAP: java Initialized Google Play IAP v3");
        }
        catch (Throwable e) {
            JniApp.warn("IAP: java Exception in initGooglePlayIap: " + e);
        }
    }

    /**
     * Parameters use Facebook's fb_ keys. The price and currency code go to logPurchase, and
     * Currency.getInstance throws for a code it does not recognise.
     */
    private void logPurchasedEvent(int numItems, String contentType, String contentId, String currency, BigDecimal price) {
        Bundle parameters = new Bundle();
        parameters.putInt("fb_num_items", numItems);
        parameters.putString("fb_content_type", contentType);
        parameters.putString("fb_content_id", contentId);
        parameters.putString("fb_currency", currency);
        if(mFacebookAppEventsLogger != null) {
            mFacebookAppEventsLogger.logPurchase(price, Currency.getInstance(currency), parameters);
        } else {
            JniApp.warn("Facebook AppEventsLogger did not exist while logging IAP!");
        }
    }

    /**
     * Accepts every purchase, and the paired generator below supplies an empty payload. Both
     * billing listeners filter through this check.
     */
    boolean verifyDeveloperPayloadGooglePlayIabv3(Purchase p) {
        return true;
    }
    String generateDeveloperPayloadGooglePlayIabv3() { return ""; }

    /**
     * A Google Play receipt as stored in shared preferences: the original purchase JSON and its
     * signature, each empty when nothing is cached.
     */
    public class CachedGpPurchaseData {
        String iapJson;
        String iapSig;
    }

    /**
     * Overwrites the single cached Google Play receipt in the cachedIap file. commit writes
     * synchronously, so the receipt is stored before the caller reports completion.
     */
    public void cacheGpPurchaseData(String iapJson, String iapSig) {
        SharedPreferences prefs = this.getSharedPreferences("cachedIap", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("iapJson", iapJson);
        editor.putString("iapSig", iapSig);
        editor.commit();
    }

    /**
     * Overwrites the single cached Amazon receipt, with its format version and request status, in
     * the same cachedIap file the Google receipt uses.
     */
    public void _cacheAmazonPurchaseData(String sku, String receiptId, String userId, int version, int requestStatus) {
        JniApp.log(String.format("Amazon: _cacheAmazonPurchaseData: sku='%s', purchaseToken='%s', userId='%s', iapVersion='%s'%s'", sku, receiptId, userId, version, requestStatus));
        SharedPreferences prefs = this.getSharedPreferences("cachedIap", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("iapSku", sku);
        editor.putString("iapReceiptId", receiptId);
        editor.putString("iapUserId", userId);
        editor.putInt("iapVers", version);
        editor.putInt("iapRequestStatus", requestStatus);
        editor.commit();

    }
    public void cacheAmazonPurchaseData(String sku, String receiptId, String userId, int requestStatus) {
        JniApp.log("Amazon: cacheAmazonPurchaseData");
        _cacheAmazonPurchaseData(sku, receiptId, userId, AMAZON_IAP_API_VERSION, requestStatus);
    }

    /**
     * Clears by writing empty values rather than removing the keys. The Amazon record gets version
     * 0 and status -4, and cachedAmazonPurchaseDataExists treats it as absent because it requires
     * a version above 0.
     */
    public void clearCachedPurchaseData() {
        if(isAmazonInstall()) {
            JniApp.log("Amazon: clearCachedPurchaseData");
            _cacheAmazonPurchaseData("", "", "", 0, -4);
        } else {
            // Google Play installs only clear the JSON and signature pair.
            cacheGpPurchaseData("", "");
        }
    }

    /**
     * Missing keys read as empty strings, so a device that never cached a receipt looks the same
     * as one whose receipt was cleared.
     */
    public CachedGpPurchaseData getCachedGpPurchaseData() {
        SharedPreferences prefs = this.getSharedPreferences("cachedIap", 0);

        final CachedGpPurchaseData data = new CachedGpPurchaseData();
        data.iapJson = prefs.getString("iapJson", "");
        data.iapSig = prefs.getString("iapSig", "");
        return data;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // In-App Purchases - Amazon
    ////////////////////////////////////////////////////////////////////////////////
    int _restoreAmazonIapsCallCount = 0;

    /**
     * Registers the purchase listener with the application context and enables purchasing right
     * away, without waiting for product data as the Google path does. A Throwable leaves iapType
     * unchanged.
     */
    public void initAmazonIap() {
        JniApp.log("Amazon: initAmazonIap");

        try {
            AmazonPurchaseListener purchasesListener = new AmazonPurchaseListener(this);
            PurchasingService.registerListener(this.getApplicationContext(), purchasesListener);
            JniApp.enableInAppPurchases(true);
            iapType = IAPType.AMAZON;
            JniApp.log("Amazon: Initialized Amazon IAP");

            AmazonPurchaseListener.init();
        }
        catch (Throwable e) {
            JniApp.warn("Amazon: Exception in initAmazonIap: " + e);
        }
    }

    /**
     * Reads is_first_launch as text, so only "true", in any letter case, sets _isNewInstall. The
     * map is serialized to JSON, or on failure to an error object that embeds the map's toString;
     * the finally block stores whichever was built.
     */
    public void setAttributionData(Map conversionData) {
        _isNewInstall = Boolean.parseBoolean(conversionData.getOrDefault("is_first_launch", "false").toString());
        _pendingFriendInvite = conversionData.getOrDefault("af_referrer_customer_id", "").toString();

        String attributionDataJSONStr = null;
        try {
            try {
                JSONObject convData = new JSONObject(conversionData);
                attributionDataJSONStr = convData.toString();
            } catch (Exception e) {
                attributionDataJSONStr = "{ \"error\": \"" + e.toString() + "\", \"srcData\": \"" + conversionData.toString() + "\" }";
            }
        } finally {
            _attributionDataJSONStr = attributionDataJSONStr;
        }

        // A non-empty referrer customer id is sent to native code straight away as a friend
        // invite.
        if(!_pendingFriendInvite.isEmpty()) {
            JniApp.acceptFriendInvite(_isNewInstall, _pendingFriendInvite);
        } else {
            JniApp.log("setAttributionData no referrer, no friend.");
        }
    }

    public String getAttributionDataJSONStr() { return _attributionDataJSONStr; }
    public String getPendingFriendInvite() { return _pendingFriendInvite; }
    public boolean getIsNewInstall() { return _isNewInstall; }

    /**
     * Does nothing without a dev key. Conversion data and app-open attribution both go through
     * setAttributionData, so whichever callback arrives later overwrites the state.
     */
    public void initAppsFlyer() {
        String appsFlyerDevKey = JniApp.appsFlyerDevKey();
        String appsFlyerOneLinkId = JniApp.appsFlyerOneLinkID();

        if(appsFlyerDevKey.length() > 0) {
            JniApp.log("initAppsFlyer");
            // designed to extract conversion data
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() { // called whenever conversion data is returned
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {
                    // log it first
                    for (String attrName : conversionDataMap.keySet())
                        JniApp.log("AppsFlyer onConversionDataSuccess attribute: " + attrName + " = " + conversionDataMap.get(attrName));

                    setAttributionData(conversionDataMap);
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    JniApp.log("onConversionDataFail error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    // log it first
                    for (String attrName : attributionData.keySet())
                        JniApp.log("AppsFlyer onAppOpenAttribution attribute: " + attrName + " = " + attributionData.get(attrName));

                    // pull deep linking info.
                    setAttributionData(attributionData);
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    JniApp.log("onAttributionFailure error onAttributionFailure : " + errorMessage);
                }
            };

            // Initializes the SDK with the conversion listener.
            AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, getApplicationContext());

            // Specifies that AppsFlyer should collect the Android ID.
            AppsFlyerLib.getInstance().setAndroidIdData(deviceAndroidId());
            // Debug logging is on in builds where TACO_SHIP is false. Tracking starts on the
            // application, and invite links use the one-link id from native code.
            AppsFlyerLib.getInstance().setDebugLog(!JniApp.TACO_SHIP);
            AppsFlyerLib.getInstance().startTracking(this.getApplication());

            // Override the traditional link construction when creating Invites.
            AppsFlyerLib.getInstance().setAppInviteOneLink(appsFlyerOneLinkId);
        }
    }

    /**
     * Builds an invite link tagged with the channel, campaign, referrer name and user id from
     * native code. Native code receives the link, or an empty string on error.
     */
    public void generateFriendInviteLink() {
        String channelName = JniApp.appsFlyerOneLinkChannelName();
        String campaignName = JniApp.appsFlyerOneLinkCampaignName();
        String userId = JniApp.getUserId();
        String referrerName = JniApp.getProfileName();

        LinkGenerator linkGen = ShareInviteHelper.generateInviteUrl(this);
        linkGen.setChannel(channelName);
        linkGen.setCampaign(campaignName);
        linkGen.setReferrerName(referrerName);
        linkGen.setReferrerCustomerId(userId);
        linkGen.generateLink(GameActivity.this, new CreateOneLinkHttpTask.ResponseListener() {
            public void onResponse(String s) {
                JniApp.log("generateFriendInviteLink generated link:" + s);
                JniApp.notifyFriendInviteLinkGenerated(s);
            }

            public void onResponseError(String s) {
                JniApp.log("generateFriendInviteLink encountered an error:" + s);
                JniApp.notifyFriendInviteLinkGenerated("");
            }
        });
    }

    // Firebase Analytics
    private void initFirebase() {
        // GoogleAnalytics_LogEvent calls this instance directly, so this must have run first.
        // Events are logged with no parameters.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public void GoogleAnalytics_LogEvent(String eventId) {
        mFirebaseAnalytics.logEvent(eventId, null);
    }

    private AudioFocusRequest audioFocusRequest = null;

    /**
     * From API 26, requests transient focus that lets other audio duck, with this activity as the
     * listener. Below 26 no request is made. A failed request is only logged.
     */
    private void initAudio() {
        //If an app consumes media from the other apps, apps should use AUDIOFOCUSGAIN
        //If two apps can be played at the same time like music player and game music,
        //it should use AUDIOFOCUSGAINTRANSIENT_MAY_DUCK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioFocusRequest = new AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setOnAudioFocusChangeListener(this).build();

            int focusRequest = audioManager.requestAudioFocus(audioFocusRequest);

            if (focusRequest == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
                JniApp.log("Failed to gain audio focus");
        }
    }

    /**
     * Initializes Helpshift only when native code supplies both an app id and a key. An install
     * failure is logged, and the delegate is still set. The initialized flag is set in every case.
     */
    private void initHelpshift() {
        String appId = JniApp.helpshiftAppID();
        String appKey = JniApp.helpshiftAppKey();

        String helpshiftDomain = "helpdesk.example";

        if(appId.length() > 0 && appKey.length() > 0) {
            InstallConfig config = new InstallConfig.Builder().build();
            Core.init(Support.getInstance());
            try {
                Core.install(this.getApplication(), appKey, helpshiftDomain, appId, config);
            } catch (InstallException e) {
                JniApp.log("helpshift: invalid install credentials : " + e);
            }

            Support.setDelegate(new HelpshiftDelegates());
        }

        helpshiftInitialized = true;
    }

    /**
     * Only sessionEnded is forwarded, to native code; every other delegate callback does nothing.
     */
    class HelpshiftDelegates implements Support.Delegate {
        public void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason) { }

        public void displayAttachmentFile(Uri fileUri) { }
        public void displayAttachmentFile(File imageUri) { }
        public void didReceiveNotification(int i) { }

        public void sessionBegan() { }
        public void sessionEnded() {
            JniApp.onHelpshiftSessionEnded();
        }

        public void newConversationStarted(String s) { }
        public void userRepliedToConversation(String s) { }
        public void userCompletedCustomerSatisfactionSurvey(int i, String s) { }
        public void conversationEnded() { }
    }

    /**
     * An Amazon receipt as read back from cachedIap; the version decides which key receiptId was
     * read from.
     */
    public class CachedAmazonPurchaseData {
        public int version;
        public String sku;
        public String receiptId;
        public String userId;
        public int requestStatus;
        @Override
        public String toString() {
            return String.format("CachedAmazonPurchaseData(sku='%s', receiptId='%s', userId='%s', version='%s', requestStatus='%s')", sku, receiptId, userId, version, requestStatus);
        }
    }

    /**
     * Missing keys give empty strings, version 1 and status -4. Versions 0 and 2 read iapReceiptId
     * and version 1 reads iapPurchaseToken, so a record with no version key is read the version-1
     * way. Any other version logs a warning and throws unless tacoShip is true.
     */
    public CachedAmazonPurchaseData getCachedAmazonPurchaseData() {
        SharedPreferences prefs = this.getSharedPreferences("cachedIap", 0);
        final CachedAmazonPurchaseData data = new CachedAmazonPurchaseData();
        data.sku = prefs.getString("iapSku", "");
        data.userId = prefs.getString("iapUserId", "");
        data.version =  prefs.getInt("iapVers", 1);
        data.requestStatus = prefs.getInt("iapRequestStatus", -4);
        switch (data.version) {
            case 0:
            case 2:
                data.receiptId = prefs.getString("iapReceiptId", "");
                break;
            case 1:
                data.receiptId = prefs.getString("iapPurchaseToken", "");
                break;
            default:
                JniApp.warn("Unimplemented iap version");
                if (!JniApp.tacoShip()) {
                    throw new RuntimeException(String.format("Unimplemented amazon iap version=(%s)", data.version));
                }
        }
        return data;
    }

    /**
     * A record counts only when sku, receipt and user are all non-empty and the version is above
     * 0. A cleared record fails every one of these tests.
     */
    public boolean cachedAmazonPurchaseDataExists(CachedAmazonPurchaseData data) {
        return (data.sku.length() > 0 && data.receiptId.length() > 0 && data.userId.length() > 0 && data.version > 0);
    }

    /**
     * A new Amazon purchase starts only when no receipt is cached. Otherwise the attempt is
     * refused with result 6, so the cached receipt is not overwritten.
     */
    private void _issueAmazonIap(String sku) {
        JniApp.log("Amazon: _issueAmazonIap: " + sku);

            //Check if we have a currently stored entry
            CachedAmazonPurchaseData data = getCachedAmazonPurchaseData();

            if(!cachedAmazonPurchaseDataExists(data)) {
                // Logs the empty cached record before the purchase request goes out.
                JniApp.log(String.format("Amazon: %s", data.toString()));
                JniApp.log(String.format("Amazon: _issueAmazonIap: attempting to purchase %s", sku));
                amazonPurchase(sku);
            } else {
                //There's still a receipt cached! Don't clobber it. This shouldn't happen but if it does, cancel this purchase attempt.
                JniApp.log(String.format("Amazon: _issueAmazonIap Cached Purchase data found, cannot start purchase of new product: %s", data.toString()));
                JniApp.reportPurchaseResult(sku, 6);
            }
    }

    /**
     * Amazon purchases go through the cache check in _issueAmazonIap. Google Play returns silently
     * while the inventory is null. An IllegalStateException from the helper is logged, and the
     * NONE type only warns.
     */
    public void issueIap(final String sku, String type) {
        switch(iapType) {
            case AMAZON:
                JniApp.log("Amazon: issueIap");
                _issueAmazonIap(sku);
                break;
            case GOOGLE_PLAY:
                if (mGooglePlayInventory == null) {
                    return;
                }

                JniApp.log("IAP: google issueIap: " + sku + " (" + type + ")");

                try {
                    CachedGpPurchaseData data = getCachedGpPurchaseData();
                    // A Google flow starts only when the cached receipt is fully empty. Otherwise
                    // nothing starts and nothing is reported.
                    if(data.iapJson.length() == 0 && data.iapSig.length() == 0) {
                        String payload = generateDeveloperPayloadGooglePlayIabv3();
                        // The type "subs" selects the subscription flow; any other value selects
                        // the one-time purchase flow.
                        if (type.equals("subs")) {
                            JniApp.log("IAP: google launchSubscriptionPurchaseFlow");
                            iabHelper.launchSubscriptionPurchaseFlow(this, sku, IAB_V3_RC_REQUEST, iabV3PurchaseFinishedListener, payload);
                        } else {
                            JniApp.log("IAP: google launchPurchaseFlow");
                            iabHelper.launchPurchaseFlow(this, sku, IAB_V3_RC_REQUEST, iabV3PurchaseFinishedListener, payload);
                        }
                    }
                }
                catch (IllegalStateException e) {
                    JniApp.warn("IAP: IllegalStateException in iabHelper.launchPurchaseFlow: " + e);
                }
                break;
            default:
                JniApp.warn("issueIap called for invalid iapType");
                break;
        }
    }

    /**
     * Replays a cached Amazon receipt through native code. Nothing happens when no complete record
     * exists.
     */
    private void _restoreAmazonIaps() {
        if(_restoreAmazonIapsCallCount == 0) {
            JniApp.log("Amazon: _restoreAmazonIaps");
            _restoreAmazonIapsCallCount++;
            if(_restoreAmazonIapsCallCount > 20) _restoreAmazonIapsCallCount = 0;
        }

        CachedAmazonPurchaseData data = getCachedAmazonPurchaseData();

        if(cachedAmazonPurchaseDataExists(data)) {
            JniApp.log(String.format("Amazon: %s", data.toString()));
            JniApp.log("Amazon: _restoreAmazonIaps - Finish the IAP");

            //Run through the purchase flow via the game.
            JniApp.amazonInAppPurchaseComplete(data.sku, data.receiptId, data.userId, data.requestStatus);
        }
    }

    public void restoreIaps() {
        if(isAmazonInstall()) {
            _restoreAmazonIaps();
        } else {
            //Google Play
            CachedGpPurchaseData data = getCachedGpPurchaseData();
            // Google Play replays the cached receipt only when both the JSON and the signature are
            // present.
            if (data.iapJson.length() > 0 && data.iapSig.length() > 0) {
                // complete the purchase
                JniApp.googlePlayInAppPurchaseComplete(data.iapJson, data.iapSig);
            }
        }

    }

    /**
     * Native code calls this once it has handled a purchase. Clearing the cache ends replays
     * through restoreIaps.
     */
    public void notifyPurchaseComplete() {
        JniApp.log("IAP: java notifyPurchaseComplete");

        // the purchase has been handled, so drop the cached copy
        clearCachedPurchaseData();
    }

    /**
     * Runs only on Amazon installs. A non-empty receipt id is reported as fulfilled. An empty one
     * is skipped, with a warning in builds where tacoShip is false.
     */
    public void notifyAmazonPurchaseFulfilled(String purchaseToken) {
        JniApp.log("Amazon: notifyAmazonPurchaseFulfilled");
        if(!isAmazonInstall()) return;

        if(!purchaseToken.isEmpty()) {
            JniApp.log("Amazon: notifyAmazonPurchaseFulfilled - rect not empty");
            PurchasingService.notifyFulfillment(purchaseToken, FulfillmentResult.FULFILLED);
        } else {
            JniApp.log("Amazon: notifyAmazonPurchaseFulfilled - rect empty.");

            if(!JniApp.tacoShip()){
                JniApp.warn("Amazon: Attempting to fulfill empty ReceiptID - this should only happen in dev and only if you are *not* testing amazon IAPs.");
            }
        }
    }

    /**
     * Reports only in shipping builds (TACO_SHIP true) that have an AppsFlyer key. The currency is
     * fixed to USD and the price is sent as revenue.
     */
    public void notifyAppsFlyerOfPurchase(String sku, String googlePlayID, double price) {
        if(!JniApp.TACO_SHIP) return;

        if(JniApp.appsFlyerDevKey().length() > 0) {
            JniApp.log("Notifying AppsFlyer of purchase: " + googlePlayID + ", " + price);
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_currency",  "USD");
            eventValue.put("af_content_id", googlePlayID);
            eventValue.put("af_revenue", price);
            AppsFlyerLib.getInstance().trackEvent(this.getApplication(), "af_purchase", eventValue);
        }
    }

    /**
     * Converts dollars to whole cents by truncation; for example, 4.99 gives 499. Reports only in
     * shipping builds after GameAnalytics has been initialized.
     */
    public void notifyGameAnalyticsOfPurchase(String sku, String googlePlayID, double price) {
        if(!JniApp.TACO_SHIP) return;

        if(gameAnalyticsInitialized) {
            GameAnalytics.addBusinessEventWithCurrency("USD", (int)(price * 100.), "IAP", googlePlayID, "");
        }
    }

    /**
     * Uses the SKU details from Google Play rather than the price argument. Without an inventory
     * or SKU details, only a warning is written.
     */
    public void notifyFacebookOfPurchase(String sku, String googlePlayID, double price) {
        if(mGooglePlayInventory != null) {
            SkuDetails details = mGooglePlayInventory.getSkuDetails(sku);
            if(details == null) {
                JniApp.warn("SKU details could not be obtained when notifying Facebook of IAP!");
            } else {
                String type = details.getType();
                String currency = details.getCurrencyCode();
                // Divides micros by one million; for example, 4990000 micros becomes 4.99, which
                // is logged with the SKU's type and currency.
                BigDecimal priceMicros = new BigDecimal(details.getAmountMicros() / 1000000.);
                logPurchasedEvent(1, type, sku, currency, priceMicros);
            }
        } else {
            JniApp.warn("Google Play inventory did not exist while logging IAP!");
        }
    }

    /**
     * Each notifier applies its own conditions, so one call may reach any subset of the three
     * services.
     */
    public void trackRealMoneyPurchase(String sku, String googlePlayID, double price) {
        notifyAppsFlyerOfPurchase(sku, googlePlayID, price);
        notifyGameAnalyticsOfPurchase(sku, googlePlayID, price);
        notifyFacebookOfPurchase(sku, googlePlayID, price);
    }

    /**
     * Wall-clock seconds with fractions; for example, 1500 ms gives 1.5. secondsSinceReboot uses
     * elapsedRealtime, which keeps counting through sleep and ignores clock changes.
     */
    public double secondsSinceEpoch() {
        return System.currentTimeMillis() / 1000.;
    }

    public double secondsSinceReboot() {
        return SystemClock.elapsedRealtime() / 1000.;
    }

    /**
     * A missing key reads as an empty string, so a stored empty value cannot be told apart from no
     * value.
     */
    public String readStringFromLocalStorage(String platformPrefFile, String key)
    {
        SharedPreferences prefs = this.getSharedPreferences(platformPrefFile, MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * commit writes synchronously before returning.
     */
    public void writeStringToLocalStorage(String platformPrefFile, String key, String val)
    {
        SharedPreferences prefs = this.getSharedPreferences(platformPrefFile, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.commit();
    }

    // Place the soft input keyboard for the android app, and get notified with touch input.
    public boolean showKeyboard(String defaultString, int maxLength, final boolean showReturnKey, boolean numericOnly, boolean unused) {
        // The keyboard is already showing, quit.
        if (editText.keyboardShowing) {
            return false;
        }

        // The setup is posted to the UI thread and true is returned at once. keyboardShowing is
        // set only at the end of the posted task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set return key.
                editText.showReturnKey = showReturnKey;

                // Set the keyboard type variables for different localization versions.
                int imeOption;
                int inputType;
                String doneLabel = JniApp.locString("buttonDone");
                // With a return key, the field is multi-line inside a 250-pixel bar. Without one,
                // it is a single horizontally scrolling line in a wrap-content bar, with a Done
                // action and no full-screen extract view.
                if (showReturnKey) {
                    imeOption = 1074003969;
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                    editText.setHorizontallyScrolling(false);
                    editText.setVerticalScrollBarEnabled(true);
                    editText.setSingleLine(false);
                    editText.setMaxLines(Integer.MAX_VALUE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250);
                    textGroup.setLayoutParams(params);
                } else {
                    imeOption = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE;
                    editText.setMinLines(1);
                    editText.setSingleLine(true);
                    editText.setHorizontallyScrolling(true);
                    editText.setVerticalScrollBarEnabled(false);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textGroup.setLayoutParams(params);
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
                }

                // The localized buttonDone string labels both the keyboard action and the
                // on-screen button.
                editText.setImeActionLabel(doneLabel, EditorInfo.IME_ACTION_DONE);
                textGroupButton.setText(doneLabel);

                // Numeric mode replaces the whole input type, dropping the text flags chosen
                // above.
                if (numericOnly) {
                    inputType = InputType.TYPE_CLASS_NUMBER;
                }

                // Keeps the game surface from being drawn over the bar.
                view.setZOrderOnTop(false);

                editText.forceLayout();
                textGroup.setVisibility(View.VISIBLE);
                editText.setInputType(inputType);
                editText.setImeOptions(imeOption);

                // A maxLength of zero or less means no limit.
                if (maxLength > 0)
                    editText.setMaxLength(maxLength);
                else
                    editText.setMaxLength(Integer.MAX_VALUE);

                editText.setText(defaultString);

                // Puts the cursor at the end of the text, capped at maxLength; for example, an
                // 11-character default with maxLength 5 puts it at 5.
                int selectionLength = defaultString.length();
                if (maxLength > 0 && selectionLength > maxLength)
                    selectionLength = maxLength;
                editText.setSelection(selectionLength);

                editText.requestFocus();
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editText, 0);

                if (editTextScrollView != null) {
                    editTextScrollView.setScrollingEnabled(true);
                }

                editText.keyboardShowing = true;
            }
        });
        return true;
    }

    /**
     * Hides the keyboard and keeps the typed text.
     */
    public boolean hideKeyboard()
    {
        return hideKeyboard(false);
    }

    /**
     * Returns false when the keyboard is not showing. Otherwise it returns true at once and, on
     * the UI thread, hides the bar, optionally clears the text, drops focus, locks scrolling and
     * closes the soft keyboard.
     */
    public boolean hideKeyboard(final boolean clear)
    {
        if (!editText.keyboardShowing) { return false; }

        runOnUiThread(new Runnable() {
            @Override public void run() {
                textGroup.setVisibility(View.INVISIBLE);
                editText.keyboardShowing = false;
                if (clear) {
                    editText.getText().clear();
                }

                editText.clearFocus();

                if (editTextScrollView != null) {
                    editTextScrollView.setScrollingEnabled(false);
                }

                InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        return true;
    }

    /**
     * Empties the field on the UI thread without changing whether it is visible.
     */
    public void clearKeyboardText() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                editText.setText("");
            }
        });
    }

    /**
     * Puts the text on the clipboard through the text ClipboardManager on the UI thread.
     */
    public void copyTextToDeviceClipboard(final String text) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            }
        });
    }

///////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////

    // Try to get the Google Play advertising id to send to the game.
    private void fetchAndroidAdvertisingId() {
        // The advertising-id call blocks, so it runs on a background thread; onPostExecute stores
        // the result on the UI thread. Any failure, including missing info, gives an empty string.
        new AsyncTask<Void, Void, String>() {

            @Override protected String doInBackground(Void... params) {
                JniApp.log("AUTH: fetchAndroidAdvertisingId");
                AdvertisingIdClient.Info adInfo = null;

                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "";
                }

                try {
                    String adId = adInfo.getId();
                    JniApp.log("AUTH: fetchAndroidAdvertisingId - " + adId);
                    return adId;
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    return "";
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return "";
            }

            @Override protected void onPostExecute(String result)
            {
                JniApp.log("AUTH: fetchAndroidAdvertisingId onPostExecute - " + result);
                androidAdvertisingId = result;
            }
        }.execute(new Void[0]);
    }

    /**
     * Returns whatever the last fetch stored, which is empty until the first fetch finishes.
     */
    public String getAndroidAdvertisingId()
    {
        JniApp.log("AUTH: getAndroidAdvertisingId - " + androidAdvertisingId);
        return androidAdvertisingId;
    }

    /**
     * Every result goes to Facebook first. The Google sign-in request is handled and returns
     * early. Other results go to the billing helper, and any result it does not claim is checked
     * against pending social posts.
     */
    @Override public void
    onActivityResult(int requestCode, int resultCode, Intent data) {
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        JniApp.log("onActivityResult: " + String.valueOf(requestCode) + ", " + String.valueOf(resultCode));

        // Begin a Google Play Services activity result.
        if (requestCode == GPS_REQUEST_CODE) {
            // Success and result code 10001 both retry sign-in. Cancel disconnects and reports
            // signed out. Any other code logs the app version and reports signed out.
            JniApp.log("Auth: [Google Play] Handling a Google Play Activity Result");

            // if the response was okay, initialize a new gplus interactor
            if (resultCode == Activity.RESULT_OK) {
                JniApp.log("Auth: [Google Play] RESULT_OK! Logging in.");
                googleplusLogin();
            } else if (resultCode == 10001) {
                JniApp.log("Auth: [Google Play] Resolution was RECONNECT_REQUIRED, so reconnecting.");
                googleplusLogin();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                JniApp.log("Auth: [Google Play] Resolution was RESULT_CANCELED, so cancelling and giving up.");
                mGoogleApiClient.disconnect();
                JniApp.setGooglePlayServicesState(false);
            } else {
                JniApp.log("Auth: [Google Play] Giving up... responseCode=" + String.valueOf(resultCode) + " giving up...");
                getAppVersion(this);
                JniApp.setGooglePlayServicesState(false);
            }

            // Reset the handling flag, and end processing this Activity Result.
            handlingGooglePlayServicesLoginIssue = false;
            // The handling flag has been cleared in every branch, so onPause and
            // onConnectionFailed act normally again.
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // handle iapV3
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);

            // check if this was a social network post (started with the hash's low 16 bits as request code)
            int index = 0;
            // The first post whose hash's low 16 bits equal requestCode is completed and removed.
            // The loop breaks right after the removal, because continuing to iterate would make
            // the list iterator throw.
            for (String postId : pendingSocialNetworkPosts) {
                if (requestCode == (postId.hashCode() & 0xFFFF)) {
                    boolean succeeded = resultCode == Activity.RESULT_OK;
                    JniApp.socialNetworkPostComplete(postId, succeeded);
                    pendingSocialNetworkPosts.remove(index);
                    break;
                }
                index++;
            }
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the permissions and posts the login to the UI thread. The outcome arrives through the
     * login callback registered in initFacebook.
     */
    public void facebookLoginAsync(String perms) // Call the Facebook sdk login, reset & open the session.
    {
        JniApp.log("Facebook: java facebookLoginAsync()");
        try {

            fbReadPerms = splitString(perms);

            facebookOpenSessionOnUiThread();

        } catch(Throwable e) {
            JniApp.warn("Facebook: Exception in facebookLoginAsync: " + e.toString());
        }
    }

    /**
     * Shows a game-request dialog limited to friends who do not use the app. The outcome arrives
     * through the dialog callback registered in initFacebook.
     */
    public void inviteFacebookFriends(String title, String msg) {
        JniApp.log("Facebook: java inviteFacebookFriends()");
        try {
            facebookInviteFriendsOnUiThread(title, msg);
        } catch(Throwable e) {
            JniApp.warn("Facebook: Exception in inviteFacebookFriends: " + e.toString());
        }
    }

    /**
     * A null current token means logged out; getFacebookAccessToken returns an empty string in
     * that case.
     */
    public boolean facebookAccessTokenExists() { return (AccessToken.getCurrentAccessToken() != null); }
    public String getFacebookAccessToken() {
        if(facebookAccessTokenExists()) {
            return AccessToken.getCurrentAccessToken().getToken();
        }

        return "";
    }

    private void facebookOpenSessionOnUiThread()
    {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // Reads the static permission list that facebookLoginAsync wrote before posting
                // this runnable.
                LoginManager.getInstance().logInWithReadPermissions(GameActivity.this, fbReadPerms);
            }
        });
    }

    private void facebookInviteFriendsOnUiThread(final String strTitle, final String strMsg) {
        this.runOnUiThread(new Runnable() {
            @Override public void run() {

                // Only friends who do not yet use the app are offered as recipients.
                GameRequestContent content = new GameRequestContent.Builder()
                        .setMessage(strMsg)
                        .setTitle(strTitle)
                        .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                        .build();
                mFacebookRequestDialog.show(content);
            }
        });
    }

    /**
     * Logs out only when a token exists. The second check afterwards only logs.
     */
    public void facebookLogout() {
        JniApp.log("Facebook: java logout()");

        if(facebookAccessTokenExists()) {
            JniApp.log("Facebook: java logout() - access token exists");

            LoginManager.getInstance().logOut();

            if(facebookAccessTokenExists()) {
                JniApp.log("Facebook: java logout() - access token STILL exists???");
            }
        }
    }

    /**
     * Skipped without any report on Amazon installs and test-loop launches. A disconnected client
     * is connected, and completion then arrives through onConnected or onConnectionFailed. A
     * missing or already connected client, or an exception, reports completion at once.
     */
    public void googleplusLogin()
    {
        if (isAmazonInstall()) {
            //This function is not available on Amazon Devices.
            JniApp.log("Auth: [Google Play] not available on Amazon device.");
            return;
        }

        if (launchedInTestMode()) {
            JniApp.log("Auth: [Autotest] disables Google logins.");
            return;
        }

        try {
            JniApp.log("Auth: [Google Play] attempting to open a google plus session");

            // init api client if it's null
            if (mGoogleApiClient == null) {
                JniApp.log("Auth: [Google Play] mGoogleApiClient is null. Will initialize.");
                initGoogleApiClient();
            } else {
                JniApp.log("Auth: [Google Play] mGoogleApiClient exists!");

                if (mGoogleApiClient.isConnected()) {
                    JniApp.log("Auth: [Google Play] mGoogleApiClient is connected");
                } else {
                    JniApp.log("Auth: [Google Play] mGoogleApiClient is NOT connected");
                }
            }

            if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                JniApp.log("Auth: [Google Play] mGoogleApiClient is not null and is not connected");
                mGoogleApiClient.connect();

                // A new attempt clears the resolution flag and allows automatic reconnects, which
                // onConnectionSuspended checks.
                handlingGooglePlayServicesLoginIssue = false;
                ableToLoginGooglePlayServices = true;
            } else {
                JniApp.log("Auth: [Google Play] did not attempt to connect.");
                JniApp.onGooglePlayLoginComplete();
            }
        } catch(Exception ex) {
            JniApp.log("Auth: Exception while connecting to google play services");
            JniApp.log("Auth: " + ex.getMessage());
            JniApp.onGooglePlayLoginComplete();
        }
    }

    /**
     * Same as googleplusLogin; onCreate calls it.
     */
    public void loginToGooglePlayServices()
    {
        googleplusLogin();
    }

    /**
     * Both a null client and a disconnected client give false.
     */
    public boolean areGooglePlayServicesConnected()
    {
        JniApp.log("Auth: java areGooglePlayServicesConnected");

        if (mGoogleApiClient == null) {
            JniApp.log("Auth: areGooglePlayServicesConnected api client NULL");
            return false;
        } else if (mGoogleApiClient.isConnected()) {
            JniApp.log("Auth: areGooglePlayServicesConnected api client CONNECTED!");
            return true;
        } else {
            JniApp.log("Auth: areGooglePlayServicesConnected api client not connected.");
            return false;
        }
    }

    /**
     * Both player getters return an empty string unless the client is connected.
     */
    public  String getGooglePlayId()
    {
        if(areGooglePlayServicesConnected()) {

            String idStr = Games.Players.getCurrentPlayerId(mGoogleApiClient);
            JniApp.log("Auth: getGooglePlayId - " + idStr);
            return idStr;
        } else {
            JniApp.log("Auth: getGooglePlayId - NOPE NOTHING");
            return "";
        }
    }

    public String getGooglePlayName()
    {
        if(areGooglePlayServicesConnected()) {

            String name = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
            JniApp.log("Auth: getGooglePlayName - " + name);
            return name;
        } else {
            JniApp.log("Auth: getGooglePlayName - NOPE NOTHING");
            return "";
        }
    }

    /**
     * Signs out only a connected client; in any other state it only logs.
     */
    public void logoutFromGooglePlayServices()
    {
        JniApp.log("Auth: [Google Play] attempting to log out of a google plus session");

        // Check to see if it's not null
        if (mGoogleApiClient == null) {
            JniApp.log("Auth: [Google Play] mGoogleApiClient is null. No logout needed");
        } else {
            JniApp.log("Auth: [Google Play] mGoogleApiClient is not null, but is it connected?");

            if (mGoogleApiClient.isConnected()) {
                JniApp.log("Auth: [Google Play] mGoogleApiClient is connected");
            } else {
                JniApp.log("Auth: [Google Play] mGoogleApiClient is NOT connected. we are in a weird state?");
            }
        }

        // Proceed only if the google plus api client is not null and is connected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            JniApp.log("Auth: [Google Play] will proceed to sign out");

            // Clears the default account, signs out of Games and disconnects. It then blocks
            // automatic reconnects and reports signed out.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();

            ableToLoginGooglePlayServices = false;

            // Notify the app of the play services signout state.
            JniApp.setGooglePlayServicesState(false);
        }
    }

    // Show the view for unlocked achievements.
    public void gpDisplayAchievements()
    {
        // Does nothing without a client and only logs while disconnected. The achievements screen
        // is started on the UI thread with its own request code.
        JniApp.log("[Google Play] attempting to display google play achievements");

        // Only proceed if mGoogleApiClient is not null.
        if (mGoogleApiClient == null) {
            return;
        } else {
            JniApp.log("[Google Play] mGoogleApiClient is null");
        }

        // Proceed only if mGoogleApiClient is connected.
        if (mGoogleApiClient.isConnected()) {
            JniApp.log("[Google Play] mGoogleApiClient is connected! Will proceeed to show achievements");

            runOnUiThread(new Runnable() {
                @Override public void run() {
                    startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                            REQUEST_ACHIEVEMENTS);
                }
            });
        } else {
            JniApp.log("[Google Play] warning: mGoogleApiClient is NOT connected!");
        }
    }

    /**
     * Increments and unlocks are sent only to a connected client and are dropped otherwise.
     */
    public void gpIncrementAchievement(String achievementId, int steps)
    {
        JniApp.log("[Google Play] attempting to increment google play achievement");

        // Proceed if mGoogleApiClient is not null.
        if (mGoogleApiClient == null) {
            return;
        }

        // Proceed if mGoogleApiClient is connected.
        if (mGoogleApiClient.isConnected()) {
            Games.Achievements.increment(mGoogleApiClient, achievementId, steps);
        }
    }

    public void gpUnlockAchievement(String achievementId)
    {
        JniApp.log("[Google Play] attempting to unlock google play achievement");

        // Proceed if mGoogleApiClient is not null.
        if (mGoogleApiClient == null) {
            return;
        }

        // Proceed if mGoogleApiClient is connected.
        if (mGoogleApiClient.isConnected()) {
            Games.Achievements.unlock(mGoogleApiClient, achievementId);
        }
    }

    /**
     * Shares the message and URL, joined by a newline, as plain text through an untitled chooser.
     */
    public void shareURL(String message, String URL) {
        String toShareText = message + "\n" + URL;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, toShareText);
        shareIntent.setType("text/plain");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            startActivity(Intent.createChooser(shareIntent, null));
        }

        else
        {
            startActivity(Intent.createChooser(shareIntent, null));
        }
    }

    // The GPS tracker
    protected LocationListenerGPS gps = null;

    /**
     * Creates the location listener only when native code has GPS enabled. Otherwise gps stays
     * null and the location methods below return early.
     */
    public void initGPSTracker() {
        if(JniApp.isGPSEnabled()) {
            JniApp.log("GPS: initGPSTracker");

            // Make a new listener.
            gps = new LocationListenerGPS(GameActivity.this);
        }
    }

    /**
     * Creates the listener on demand, then starts updates on the UI thread.
     */
    public void startUpdatingLocation() {
        if(gps == null) { initGPSTracker(); }
        if(gps == null) { return; }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gps.startUpdatingLocation();
            }
        });
    }

    public void stopUpdatingLocation() {
        if(gps == null) { return; }
        gps.stopUpdatingLocation();
    }

    /**
     * Re-checks the providers before answering, and gives false when no listener exists.
     */
    public boolean canRequestLocation() {
        if(gps == null) { return false; }
        gps.updateRequestLocationCheck();
        return gps.canRequestLocation;
    }

    public void openLocationSettingsPopup() {
        if(gps == null) { return; }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gps.openLocationSettingsPopup();
            }
        });
    }

    /**
     * Sign-in succeeded: reports signed in, then completion.
     */
    @Override public void onConnected(Bundle connectionHint) {
        JniApp.log("Auth: [Google Play] onConnected() called. Sign in successful!");

        //Notify the app of the play services signin state.
        JniApp.setGooglePlayServicesState(true);

        JniApp.onGooglePlayLoginComplete();
    }

    /**
     * A missing client is rebuilt. A disconnected client reconnects only while automatic
     * reconnects are allowed; otherwise completion is reported.
     */
    @Override public void onConnectionSuspended(int cause) {

        JniApp.log("Auth: [Google Play] onConnectionSuspended() called. Trying to reconnect.");

        if(mGoogleApiClient == null) {
            initGoogleApiClient();
        }

        if(mGoogleApiClient != null && !mGoogleApiClient.isConnected() && ableToLoginGooglePlayServices) {
            JniApp.log("Auth: [Google Play] onConnectionSuspended googleplusLogin");
            googleplusLogin();
        } else {
            JniApp.log("Auth: [Google Play] onConnectionSuspended onGooglePlayLoginComplete");
            JniApp.onGooglePlayLoginComplete();
        }
    }

    /**
     * Starts one resolution at a time. The flag is set before startResolutionForResult, so the
     * onPause that follows when the resolution screen opens does not pause the game. A failed
     * launch retries sign-in. No resolution, or one already in progress, reports signed out and
     * completion.
     */
    @Override public void onConnectionFailed(ConnectionResult result)
    {
        JniApp.log("Auth: [Google Play] onConnectionFailed() called, result: " + result);

        // If the result has a resolution, start the resolution intent, then
        // return so that the resolution Activity handles this result.
        if (result.hasResolution() && !handlingGooglePlayServicesLoginIssue) {
            JniApp.log("Auth: [Google Play] Result has resolution. Starting it.");

            try {
                handlingGooglePlayServicesLoginIssue = true; // <- stop any other processes from messing with this one
                result.startResolutionForResult(this, GPS_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                JniApp.log("Auth: [Google Play] SendIntentException, so connecting again.");
                googleplusLogin();
            }

        } else { // no resolution... so just drop it and call it quits
            JniApp.log("Auth: [Google Play] ResolveConnectionResult: result has no resolution. Giving up.");
            JniApp.setGooglePlayServicesState(false);
            JniApp.onGooglePlayLoginComplete();
        }
    }

    /**
     * Appends the URL after a space, then sends plain text to the first share target whose package
     * name starts with packagePrefix; for example, "com.example" matches "com.example.app".
     * Returns false when no target matches.
     */
    public boolean shareToSocialNetwork(String packagePrefix, String sharedText, String sharedURL, String socialNetworkPostId) {
        if(!sharedURL.isEmpty()) sharedText += " " + sharedURL;

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        // Returns false when no installed app accepts a plain-text send.
        if(activityList.isEmpty()) {
            return false;
        } else {
            for(final ResolveInfo app : activityList) {
                if((app.activityInfo.packageName).startsWith(packagePrefix)) {
                    JniApp.log("shareToSocialNetwork found package: " + app.activityInfo.packageName);

                    if(!sharedText.isEmpty()) shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
                    shareIntent.setPackage(app.activityInfo.packageName);

                    pendingSocialNetworkPosts.add(socialNetworkPostId);
                    // The post id is queued, and the low 16 bits of its hash become the request
                    // code that onActivityResult matches. Two ids with the same low bits resolve
                    // to the first one queued.
                    startActivityForResult(shareIntent, socialNetworkPostId.hashCode() & 0xFFFF);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Doubles the sample size while the halved dimensions stay above the request. For example, a
     * 2000x1000 image with 400x200 requested has halves of 1000x500. That gives 2, then 4, and
     * stops because 500/4 = 125 is not above 200, so the image decodes at 500x250.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Original image data
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;

        // initial sample size is 1, so the image would not be downsized
        int inSampleSize = 1;

        // Are we interested to downsize the original?
        if (rawHeight > reqHeight || rawWidth > reqWidth)
        {
            final int halfHeight = rawHeight / 2;
            final int halfWidth = rawWidth / 2;

            // we increase the in_sample_size while the new values will still meet the requirements.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // Decodes the image and returns "width,height;" followed by its raw pixels in base64, or "" if decoding fails.
    public String convertRawImg(byte[] rawImageData, int rawDataLength) {
        JniApp.log("convertRawImg rawDataLength: " + rawDataLength);

        // A bounds-only pass reads the size first. The sample size is computed against the image's
        // own size, so it stays 1 and the image is decoded at full size.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(rawImageData, 0, rawDataLength, o);

        JniApp.log("convertRawImg outWidth, outHeight: " + String.valueOf(o.outWidth) + ", " + String.valueOf(o.outHeight));

        o.inSampleSize = calculateInSampleSize(o, o.outWidth, o.outHeight);
        o.inJustDecodeBounds = false;

        Bitmap bMap = BitmapFactory.decodeByteArray(rawImageData, 0, rawDataLength, o);
        String imgPixels = "";

        if(bMap != null) {
            JniApp.log("convertRawImg width, height: " + String.valueOf(bMap.getWidth()) + ", " + String.valueOf(bMap.getHeight()));
            JniApp.log("convertRawImg density: " + String.valueOf(bMap.getDensity()));
            JniApp.log("convertRawImg rowBytes: " + String.valueOf(bMap.getRowBytes()));

            // The buffer holds rowBytes times height bytes. For example, a 2x1 ARGB_8888 bitmap
            // gives 8 bytes, and the result is "2,1;" followed by 12 Base64 characters.
            ByteBuffer buffer = ByteBuffer.allocate(bMap.getRowBytes() * bMap.getHeight());
            bMap.copyPixelsToBuffer(buffer);

            // convert from bytes to base64
            String base64Str = com.telrobex.iap.play_v3.Base64.encode(buffer.array());

            // send base64 img to JNI
            imgPixels = bMap.getWidth() + "," + bMap.getHeight() + ";" + base64Str;
        }
        return imgPixels;
    }

    /**
     * Posts a dialog that cannot be cancelled, so it closes only through a button. Each button
     * reports its number: 0 for the default, 1 for the first alternative, 2 for the second. Empty
     * alternative titles leave those buttons out.
     */
    public void showAlertDialog(final String title, final String message, final String defaultButton, final String altButton1, final String altButton2) {
        runOnUiThread(new Runnable() {
                          public void run() {
                              DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      int buttonID = -1;

                                      if(which == AlertDialog.BUTTON_POSITIVE) {
                                          buttonID = 0;
                                      } else if(which == AlertDialog.BUTTON_NEUTRAL) {
                                          buttonID = 1;
                                      } else if(which == AlertDialog.BUTTON_NEGATIVE) {
                                          buttonID = 2;
                                      }

                                      JniApp.alertCompleted(buttonID);
                                      dialog.dismiss();
                                  }

                              };

                              AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                              AlertDialog alert = builder.create();
                              alert.setTitle(title);
                              alert.setMessage(message);

                              // this will always be shown
                              alert.setButton(AlertDialog.BUTTON_POSITIVE, defaultButton, dialogClickListener);

                              // additional buttons should be shown only if titles have values
                              if(altButton1.length() > 0) {
                                  alert.setButton(AlertDialog.BUTTON_NEUTRAL, altButton1, dialogClickListener);
                              }

                              if(altButton2.length() > 0) {
                                  alert.setButton(AlertDialog.BUTTON_NEGATIVE, altButton2, dialogClickListener);
                              }

                              // non-cancelable
                              alert.setCancelable(false);

                              alert.show();
                          }
                      });
    }

    /**
     * Returns the current call stack as text, captured from a new Exception.
     */
    public String stackTrace() {
        return Log.getStackTraceString(new Exception());
    }

    /**
     * Single-fix location helper: it registers with each enabled provider, reports the first fix
     * to native code and removes itself. It extends Service but is built directly with the
     * activity context, which it uses for the location manager, the dialog and the settings
     * intent.
     */
    public class LocationListenerGPS extends Service implements LocationListener {
        private final Context mContext;
        public boolean isRequestingLocation = false;
        /**
         * canRequestLocation is true when either GPS or network location is on.
         * isRequestingLocation blocks a second registration while updates are active.
         */
        public boolean canRequestLocation = false;

        // The minimum distance to change Updates in meters
        private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;

        // The minimum time between updates in milliseconds
        private static final long MIN_TIME_BETWEEN_UPDATES = 0;
        private static final boolean ENABLE_SINGLE_REQUEST = true;

        // Declaring a Location Manager
        protected LocationManager locationManager;

        /**
         * The provider check runs only when the location manager exists.
         */
        public LocationListenerGPS(Context context) {
            this.mContext = context;

            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
            if(locationManager != null) updateRequestLocationCheck();
        }

        /**
         * The title and message say disable when location is already available, and enable
         * otherwise. The positive button opens location settings and the negative one cancels. Any
         * exception is printed, and the dialog is not shown.
         */
        public void openLocationSettingsPopup() {
            try {
                updateRequestLocationCheck();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                String title =
                        JniApp.locString(canRequestLocation ?
                                "locationServicesDisableTitle" :
                                "locationServicesEnableTitle");

                String message =
                        JniApp.locString(canRequestLocation ?
                                "locationServicesDisableMessage" :
                                "locationServicesEnableMessage");


                // Setting Dialog Title
                alertDialog.setTitle(title);
                // Setting Dialog Message
                alertDialog.setMessage(message);
                // On pressing Settings button
                alertDialog.setPositiveButton(JniApp.locString("locationServicesOpenSettings"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                mContext.startActivity(intent);
                            }
                        });
                // on pressing cancel button
                alertDialog.setNegativeButton(JniApp.locString("locationServicesCancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Registers each enabled provider with zero minimum time and distance. The flags are set
         * only for providers that are on, so with both off nothing is registered and a later call
         * can try again.
         */
        public void startUpdatingLocation() {
            try {
                if(locationManager == null || isRequestingLocation) { return; }

                JniApp.log("GPS: startUpdatingLocation");

                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    JniApp.log("GPS: NETWORK_PROVIDER");
                    isRequestingLocation = true;
                    canRequestLocation = true;
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                }

                // If GPS enabled, get latitude/longitude using GPS Services
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    JniApp.log("GPS: GPS_PROVIDER");
                    isRequestingLocation = true;
                    canRequestLocation = true;
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stops using GPS and receiving location updates in your application
        public void stopUpdatingLocation() {
            // removeUpdates drops every registration of this listener, for both providers.
            JniApp.log("GPS: stopUpdatingLocation");

            if(locationManager != null && isRequestingLocation) {
                isRequestingLocation = false;
                locationManager.removeUpdates(this);
            }
        }

        // Check if any of network or gps providers are ON
        public void updateRequestLocationCheck() {
            // Computed from both providers on each call; for example, GPS off and network on gives
            // true.
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            canRequestLocation = gpsEnabled || networkEnabled;
        }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        @Override public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Fixes that arrive after a stop are ignored. The first accepted fix is sent as latitude
         * and longitude, then updates stop, so each further fix needs another
         * startUpdatingLocation.
         */
        @Override public void onLocationChanged(Location location) {
            JniApp.log("GPS: onLocationChanged");

            if (location == null || isRequestingLocation == false) return;
            JniApp.onLocationUpdated(location.getLatitude(), location.getLongitude());
            stopUpdatingLocation();
        }

        @Override public void onProviderDisabled(String provider) { }
        @Override public void onProviderEnabled(String provider) { }
        @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
    }

    /**
     * Free bytes on the files-directory volume, as available blocks times block size; for example,
     * 1000 blocks of 4096 bytes give 4096000. The long getters are used from API 18.
     */
    public long getFreeDiskspace() {
        StatFs stat = new StatFs(getApplicationContext().getFilesDir().getAbsolutePath());

        long blockSize, blocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            blocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            blocks = stat.getAvailableBlocks();
        }

        return blocks * blockSize;
    }

    public NetworkInfo getNetworkInfo(){
        return ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * Returns wifi, mobile or none. Any other connected type also gives none.
     */
    public String getNetworkConnectionType(){
        NetworkInfo info = getNetworkInfo();
        if (info != null && info.isConnected())  {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
        }
        return "none";
    }

    /**
     * Wi-Fi always reads "wifi - fast". Another connection gives its subtype name followed by " -
     * slow" or " - fast". No connection gives an empty string.
     */
    public String getMobileConnectionDetails(){
        NetworkInfo info = getNetworkInfo();

        if (info != null && info.isConnected())  {
            // Wifi is always reported as fast.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi - fast";
            }

            // If it's mobile, break up types a little into a slow / fast scheme.
            boolean isSlow = !isMobileConnectionFast();
            // isMobileConnectionFast queries the active network again and classifies its subtype.
            String connectionSpeed = (isSlow ? "slow" : "fast");
            return info.getSubtypeName() + " - " + connectionSpeed;
        }

        return "";
    }

    /**
     * Subtypes not listed here, unknown ones included, count as slow.
     */
    public boolean _isMobileConnectionFast(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:   return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA:    return false; // ~ 14-64 kbps

            case TelephonyManager.NETWORK_TYPE_EDGE:    return false; // ~ 50-100 kbps

            case TelephonyManager.NETWORK_TYPE_EVDO_0:  return true;  // ~ 400-1000 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A:  return true;  // ~ 600-1400 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B:  return true;  // ~ 5 Mbps

            case TelephonyManager.NETWORK_TYPE_GPRS:    return false; // ~ 100 kbps

            case TelephonyManager.NETWORK_TYPE_HSDPA:   return true;  // ~ 2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA:    return true;  // ~ 700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSPAP:   return true;  // ~ <10 Mbps
            case TelephonyManager.NETWORK_TYPE_HSUPA:   return true;  // ~ 1-23 Mbps

            case TelephonyManager.NETWORK_TYPE_UMTS:    return true;  // ~ 400-7000 kbps

            case TelephonyManager.NETWORK_TYPE_EHRPD:   return true;  // ~ 1-2 Mbps

            case TelephonyManager.NETWORK_TYPE_IDEN:    return false; // ~ 25 kbps

            case TelephonyManager.NETWORK_TYPE_LTE:     return true;  // ~ 10+ Mbps

            default:                                    return false;
        }
    }

    /**
     * Gives false without a connection; otherwise classifies the active network's subtype.
     */
    public boolean isMobileConnectionFast(){
        NetworkInfo info = getNetworkInfo();
        if (info != null && info.isConnected()) {
            return _isMobileConnectionFast(info.getSubtype());
        }
        return false;
    }

    /**
     * True only when the launching intent's action is the test-loop action; googleplusLogin skips
     * sign-in in that case.
     */
    public boolean launchedInTestMode() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        if (action == null) {
            return false;
        }

        return action.equals("com.google.intent.action.TEST_LOOP");
    }

    /**
     * The scenario number from the launching intent, or -1 when it is absent.
     */
    public int testModeScenario() {
        Intent intent = getIntent();
        return intent.getIntExtra("scenario", -1);

    }

    public void testModeComplete() {
        JniApp.log("[Autotest] All tests succeeded");
        finish();
    }

    /**
     * Audio focus changes go straight to the game view.
     */
    @Override public void onAudioFocusChange(int focusChange) {
        view.onAudioFocusChange(focusChange);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Amazon IAP Logic
    //////////////////////////////////////////////////////////////////////////////////////////
    public void getAmazonPurchaseUpdates() {
        // The static flag is set before the request goes out. Passing false asks only for updates
        // since the previous request, not a full history.
        JniApp.log("Amazon: getAmazonPurchaseUpdates");
        AmazonPurchaseListener.isRequestingAmazonPurchaseUpdates = true;
        RequestId requestId = PurchasingService.getPurchaseUpdates(false);
        JniApp.log(String.format("Sending PurchasingService.getPurchaseUpdates with RequestId='%s'", requestId.toString()));
    }

    /**
     * Stores the SKU and the in-progress flag in AmazonPurchaseListener before the request.
     * onResume reads that flag to skip update queries during a purchase.
     */
    public void amazonPurchase(String sku) {
        JniApp.log("Amazon: amazonPurchase");
        AmazonPurchaseListener.amazonPurchaseIapSku = sku;
        AmazonPurchaseListener.isRequestingAmazonPurchase = true;
        PurchasingService.purchase(sku);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // IronSource Callbacks
    //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        // IronSource callbacks are passed on to the game view. Started, ended, ready,
        // show-succeeded and interstitial-clicked events are only logged.
        JniApp.log("onRewardedVideoAvailabilityChanged " + available);
        view.onRewardedVideoAvailabilityChanged(available);
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        JniApp.log("onRewardedVideoAdRewarded " + placement);
        // Passes the placement name, reward name and reward amount.
        view.onRewardedVideoAdRewarded(placement.getPlacementName(), placement.getRewardName(), placement.getRewardAmount());
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        JniApp.log("onRewardedVideoAdShowFailed " + error);
        view.onRewardedVideoAdShowFailed(error.getErrorMessage(), error.getErrorCode());
    }

    @Override
    public void onRewardedVideoAdOpened() {
        JniApp.log("onRewardedVideoAdOpened");
        view.onRewardedVideoAdOpened();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        JniApp.log("onRewardedVideoAdClosed");
        view.onRewardedVideoAdClosed();
    }

    @Override
    public void onRewardedVideoAdStarted() {
        JniApp.log("onRewardedVideoAdStarted");
    }

    @Override
    public void onRewardedVideoAdEnded() {
        JniApp.log("onRewardedVideoAdEnded");
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        JniApp.log("onRewardedVideoAdClicked");
        view.onRewardedVideoAdClicked(placement.getPlacementName(), placement.getRewardName(), placement.getRewardAmount());
    }

    @Override
    public void onInterstitialAdReady() {
        JniApp.log("onInterstitialAdReady");
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError e) {
        JniApp.log("onInterstitialAdLoadFailed " + e);
        view.onInterstitialLoadFailed(e.getErrorMessage(), e.getErrorCode());
    }

    @Override
    public void onInterstitialAdOpened() {
        JniApp.log("onInterstitialAdOpened");
        view.onInterstitialOpened();
    }

    @Override
    public void onInterstitialAdClosed() {
        JniApp.log("onInterstitialAdClosed");
        JniApp.log("Requesting another interstitial ad");
        // The next interstitial is requested before the view hears of the close, so one can be
        // loading while the game carries on.
        loadInterstitial();
        view.onInterstitialClosed();
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        JniApp.log("onInterstitialAdShowSucceeded");
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError e) {
        JniApp.log("onInterstitialAdShowFailed " + e);
        view.onInterstitialShowFailed(e.getErrorMessage(), e.getErrorCode());
    }

    @Override
    public void onInterstitialAdClicked() {
        JniApp.log("onInterstitialAdClicked");
    }

} // end GameActivity
