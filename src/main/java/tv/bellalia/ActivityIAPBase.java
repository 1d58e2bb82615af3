/*
 * Base Activity shared by the app's screens, bundling in-app billing, a top banner ad, analytics,
 * runtime permission requests, common dialogs and navigation handlers. onCreate applies a locale
 * override, initialises the shared image loader and pushes one-time Parse installation fields,
 * each guarded by a flag in the default SharedPreferences. onResume calls iapSetup(true); its
 * setup callback runs iapCheckPurchases, which copies owned items into flags on the Global
 * application object. iapPurchase starts the billing flow, and its listener sets those flags,
 * updates editor services and posts the purchase through notifyNewPurchaseToServer.
 * onActivityResult must hand results to the IabHelper, or purchase callbacks never fire.
 */
package tv.bellalia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseInstallation;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;
import tv.bellalia.view.UILUriDecoder;

/**
 * Abstract so that each concrete screen subclasses it. Several methods check `this instanceof` a
 * concrete screen to pick ad units, back-key behaviour and whether to finish. Most state lives in
 * the Global application object and in default SharedPreferences, so it is shared across
 * activities rather than held per instance.
 */
public abstract class ActivityIAPBase extends Activity{

    /**
     * Log tag for this class. Every screen that extends it logs under the same tag.
     */
    public static final String TAG = "ActivityIAPBase";

    /**
     * Request codes passed to ActivityCompat.requestPermissions. A subclass handling the
     * permission result tells the requests apart by these values, so they must stay distinct. The
     * READ_EXTERNAL_STORAGE code also covers the write permission, because that request asks for
     * both at once.
     */
    public static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 123450;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 123451;
    public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 123452;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123455;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123456;
    /**
     * Only read in this class. While false, onStart sends no screen hit when deviceId equals
     * Global.testingDeviceID.
     */
    private static boolean trackall = false;

    /**
     * Process-wide singleton. onCreate initialises it only if no earlier activity already has, so
     * the configuration from the first activity created wins.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate only when the image loader is not yet initialised; otherwise it stays
     * null.
     */
    ImageLoaderConfiguration imageloaderConfig;
    /**
     * Default display options for the loader. They are built once per instance in onCreate and
     * passed into the loader configuration.
     */
    public DisplayImageOptions imageloaderOptions;
    /**
     * The device's Settings.Secure.ANDROID_ID, read in onCreate. Analytics compares it with
     * Global.testingDeviceID.
     */
    public String deviceId;

    /**
     * Fetched lazily on the first trackEvent call and reused after that.
     */
    FirebaseAnalytics firebaseAnalytics;

    // The helper object
    IabHelper mHelper;
    /**
     * Read only by iapConsume, which does nothing while this is null.
     */
    Inventory myInventory;
    /**
     * Set true only by a successful setup callback in iapSetup. While false, iapCheckPurchases and
     * iapPurchase return without doing anything or telling the user. It is cleared when setup
     * fails or the helper has been disposed.
     */
    boolean iapIsReady = false;
    /**
     * When true, iapSetup grants Pro directly and no billing helper is created, so purchases and
     * inventory checks stay disabled.
     */
    boolean enableProForDebug = false;

    // Listener that's called when consume finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener;
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    /**
     * Casts the application context. Every call in this class depends on the manifest's
     * application class being Global; otherwise this throws ClassCastException.
     */
    public Global Global(){
        return (Global)getApplicationContext();
    }

    /**
     * Returns true only when the permission is already held or the device runs below API 23. On
     * false the system dialog opens asynchronously, and the caller must retry its action after the
     * result arrives under MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE. Read and write storage
     * are requested together in a single prompt.
     */
    public boolean requestPermissionReadExternalStorageIfNeeded(){
        boolean existPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
            else {
                existPermission = true;
                Log.d(TAG, "Already granted - READ_EXTERNAL_STORAGE");
            }
        }
        else {
            existPermission = true;
        }
        return existPermission;
    }

    /**
     * Same contract as the read variant, for WRITE_EXTERNAL_STORAGE alone: true means granted now,
     * false means a prompt was started and the caller must try again later.
     */
    public boolean requestPermissionWriteExternalStorageIfNeeded(){
        boolean existPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else{
                existPermission = true;
                Log.d(TAG, "Already granted - WRITE_EXTERNAL_STORAGE");
            }
        }
        else {
            existPermission = true;
        }
        return existPermission;
    }

    /**
     * Same contract for RECORD_AUDIO. A false result means the request is pending, not denied.
     */
    public boolean requestPermissionRecordAudioIfNeeded(){
        boolean existPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
            }
            else{
                existPermission = true;
                Log.d(TAG, "Already granted - RECORD_AUDIO");
            }
        }
        else {
            existPermission = true;
        }
        return existPermission;
    }

    /**
     * Same contract for GET_ACCOUNTS. It returns true on pre-M devices, where install-time grants
     * apply.
     */
    public boolean requestPermissionGetAccountsIfNeeded(){
        boolean existPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
            }
            else{
                existPermission = true;
                Log.d(TAG, "Already granted - GET_ACCOUNTS");
            }
        }
        else {
            existPermission = true;
        }
        return existPermission;
    }

    /**
     * Same contract for CAMERA, but the prompt also includes WRITE_EXTERNAL_STORAGE when that is
     * missing. Both outcomes then come back under MY_PERMISSIONS_REQUEST_CAMERA. The return value
     * reflects the camera permission only.
     */
    public boolean requestPermissionCameraIfNeeded(){
        boolean existPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                // Asks only for the camera when storage is already granted, so the user is not
                // prompted again for a permission they already hold.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
                else{
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
            else{
                existPermission = true;
                Log.d(TAG, "Already granted - CAMERA");
            }
        }
        else {
            existPermission = true;
        }
        return existPermission;
    }


    /**
     * Has the (View) signature of a layout click handler. All promo-code logic lives in
     * UtilsBellaLia.usePromoCode.
     */
    public void onPromoClick(View v) {
        UtilsBellaLia.usePromoCode(this);
    }

    /**
     * Subclasses must call super.onCreate. It sets deviceId, the locale and the image loader,
     * which later methods in this class rely on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Read before anything else so that the analytics checks in onStart, which runs after
        // onCreate, can compare it.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        UtilsBellaLia.applicationInit(this);


        // Start new Screen Tracker analytics service
        Tracker t = Global().getAutoTracker();
        // Hooks automatic activity reporting to the Global application, in addition to the manual
        // screen hits sent from onStart.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.enableAutoActivityReports(Global());

        // Overrides the resource locale only when Global().LANGUAGE is set. "zh" maps to
        // Locale.SIMPLIFIED_CHINESE, which also fixes the country. Any other code, for example
        // "fr", becomes new Locale("fr") with no country.
        if (Global().LANGUAGE != null){
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            if(!Global().LANGUAGE.equals("zh"))
                config.locale = new Locale(Global().LANGUAGE);
            else
                config.locale = Locale.SIMPLIFIED_CHINESE;
            // Updates this activity's Resources, so strings loaded after this point use the chosen
            // locale.
            resources.updateConfiguration(config, dm);
        }

        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. IN_SAMPLE_POWER_OF_2
        // decodes at 1/2, 1/4 and so on of full size, which keeps memory use down for large
        // images. Memory and disk caching are both enabled.
        if (imageloaderOptions == null)
            imageloaderOptions =  new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        // init may be called only once on the singleton, hence the isInited guard. The decoder
        // wraps BaseImageDecoder in a UILUriDecoder built with the content resolver.
        if (!imageLoader.isInited()){
            ContentResolver resolver = getContentResolver();
            UILUriDecoder decoder = new UILUriDecoder(resolver, (new BaseImageDecoder(false)));
            imageloaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(imageloaderOptions)
                    .imageDecoder(decoder)
                    .build();
            ImageLoader.getInstance().init(imageloaderConfig);
        }

        // The Parse blocks below each run once per install. A boolean flag in default preferences
        // is set right after the background save starts, whether or not the save later succeeds.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Marks Pro (and promo, when UtilsBellaLia.getPromoOrNot is true) on the Parse
        // installation. This runs only if Pro is already known at creation time; iapCheckPurchases
        // has an identical block for Pro found later.
        if (Global().useParseNotification && Global().hasPro && !prefs.getBoolean("parse_pro", false)){
            ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
            currentInstallation.put("is_pro", true);
            if (UtilsBellaLia.getPromoOrNot(this))
                currentInstallation.put("is_promo", true);
            currentInstallation.saveInBackground();
            Log.i(TAG, "parse put is_pro " + (UtilsBellaLia.getPromoOrNot(this)?"is_promo":""));

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("parse_pro", true);
            editor.apply();
        }

        // Sends the current notification preference a single time. Changes to that preference
        // after the flag is set are not resent from here.
        if (Global().useParseNotification && !prefs.getBoolean("parse_noti", false)){
            ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
            boolean notificationPref = UtilsBellaLia.getPreferenceReceiveNotifications(this);
            currentInstallation.put("receive_notification", notificationPref);
            Log.i(TAG, "parse put receive_notification " + notificationPref);
            currentInstallation.saveInBackground();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("parse_noti", true);
            editor.apply();
        }

        // Unlike the two blocks above, this one is not gated on useParseNotification. It records
        // the language of the JVM default locale (for example "en"), which the configuration
        // change above does not alter.
        if (!prefs.getBoolean("parse_user_language", false)){
            ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
            currentInstallation.put("user_language", Locale.getDefault().getLanguage());
            currentInstallation.saveInBackground();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("parse_user_language", true);
            editor.apply();
        }

        // Passes false so the rooted status is written only on the first run.
        rememberRooted(false);
    }

    /**
     * Writes the rooted status to the Parse installation when forced with rightNow, or when the
     * "parse_remember_root" flag is not yet set, and then sets the flag.
     */
    public void rememberRooted(boolean rightNow){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (rightNow || !prefs.getBoolean("parse_remember_root", false)){
            ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
            currentInstallation.put("rooted", RootUtil.isDeviceRooted());
            currentInstallation.saveInBackground();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("parse_remember_root", true);
            editor.apply();
        }
    }

    /**
     * Only sets the "fb_log_purchase_pro" preference flag. rightNow forces the write even if the
     * flag is already true.
     */
    public void rememberFBLogPurchasePro(boolean rightNow){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (rightNow || !prefs.getBoolean("fb_log_purchase_pro", false)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("fb_log_purchase_pro", true);
            editor.apply();
        }
    }

    /**
     * Calls iapSetup(true) on every resume, but setup runs only while iapIsReady is false. Once
     * billing is ready, later resumes start no new inventory query through this call.
     */
    @Override
    public void onResume() {
        super.onResume();
        iapSetup(true);
        if (mAdView != null)
            mAdView.resume();
        // Paired with deactivateApp in onPause, so the Facebook SDK sees app foreground and
        // background transitions.
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null)
            mAdView.pause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Disposing the helper and nulling it makes pending billing callbacks return early, because
     * they check mHelper for null. Errors from dispose are only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null)
            mAdView.destroy();

        try {
			if (mHelper != null) {
				mHelper.dispose();
			}
			mHelper = null;
        } catch (Exception e) {
            Log.e("ActivityIAPBase", "cannot prepare in-app purchase");
        }

    }


    //adView at top of activity

    AdView mAdView;
    /**
     * Looked up lazily from R.id.adview_container. Screens whose layout lacks it never show the
     * banner.
     */
    FrameLayout adview_container;

    /**
     * Shows a banner only when the container exists, the network is up, and the user is not a Pro
     * user of a Stopmotion, StopmotionEdu or BestBit build. For example, hasPro=false shows an ad
     * in every build, while hasPro=true with isBestBit() shows none. An existing mAdView returns
     * early, so repeated calls add no second banner.
     */
    public void createAdViewTop() {
        if (adview_container == null){
            adview_container = (FrameLayout) findViewById(R.id.adview_container);
        }
        if (adview_container != null && UtilsBellaLia.isNetworkAvailable(this) && (!Global().hasPro || (!Global().isStopmotion() && !Global().isStopmotionEdu())) && (!Global().hasPro || !Global().isBestBit())){
            if (mAdView == null){
                mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.SMART_BANNER);
            }
            else{
                return;
            }

            // The ad unit is chosen by build flavour and then by concrete screen class. A later
            // matching flavour block overwrites an id set by an earlier one.
            if (Global().isStopmotion() || Global().isStopmotionCN()){
                if (this instanceof ActivityProjects){
                    mAdView.setAdUnitId(getResources().getString(R.string.admob_bellalia_projects_top_banner));
                }
                else if (this instanceof ActivityCommunity){
                    mAdView.setAdUnitId(getResources().getString(R.string.admob_bellalia_community_top_banner));
                }
                else if (this instanceof ActivityCreateProject){
                    mAdView.setAdUnitId(getString(R.string.admob_bellalia_home_top_banner));
                }
            }

            if (Global().isBestBit()){
                if (this instanceof ActivityProjects){
                    mAdView.setAdUnitId(getResources().getString(R.string.admob_bestbit_projects_top_banner));
                }
                else if (this instanceof ActivityCommunity){
                    mAdView.setAdUnitId(getResources().getString(R.string.admob_bestbit_community_top_banner));
                }
                else if (this instanceof ActivityCreateProject){
                    mAdView.setAdUnitId(getString(R.string.admob_bestbit_home_top_banner));
                }
            }

            // This build reuses the BestBit projects and community units, and sets no unit for
            // ActivityCreateProject.
            if (Global().isGalleZo()){
                if (this instanceof ActivityProjects){
                    mAdView.setAdUnitId(getResources().getString(R.string.admob_bestbit_projects_top_banner));
                }
                else if (this instanceof ActivityCommunity){
                    mAdView.setAdUnitId(getResources().getString(R.string.admob_bestbit_community_top_banner));
                }
            }
            // Registers the emulator and two fixed device hashes as test devices, so those devices
            // receive test ads only.
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            adRequestBuilder.addTestDevice("821A2C35086608202D2DD235EE995BA2");
            adRequestBuilder.addTestDevice("79B6B2A665529BB948666025066BACF8");
            adview_container.addView(mAdView);
            mAdView.loadAd(adRequestBuilder.build());
        }

    }

    /**
     * Clears the container and destroys the banner. Nulling mAdView lets a later createAdViewTop
     * build a fresh one.
     */
    public void removeAdViewTop() {
        if (adview_container == null){
            adview_container = (FrameLayout) findViewById(R.id.adview_container);
        }
        if (adview_container != null){
            adview_container.removeAllViews();
            if (mAdView != null){
                mAdView.destroy();
                mAdView = null;
            }
        }
    }
    /**
     * Plain message box. The OK listener is empty, so the button just closes the dialog.
     */
    public void popDialogGeneral(String title, String msg){
        Resources res = getResources();
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(res.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    /**
     * Opens the demo video in the YouTube app when an intent for it resolves, and otherwise in
     * whatever handles the watch URL. Both paths use the same slide-left transition.
     */
    public void watchDemoVideo() {
        trackEvent("start",
                "start-dialog-demo-click", null, 1);
        if (YouTubeIntents.canResolvePlayVideoIntent(this)) {
            startActivity(YouTubeIntents.createPlayVideoIntentWithOptions(this,
                    Global().YOUTUBE_DEMO_VIDEO_ID, false, false));
            overridePendingTransition(R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
                    .parse("https://www.youtube.com/watch?v="
                            + Global().YOUTUBE_DEMO_VIDEO_ID));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit);
        }
    }

    /**
     * Logs a different event action but opens the same YOUTUBE_DEMO_VIDEO_ID as watchDemoVideo.
     */
    public void watchTutorialVideo() {
        trackEvent("start",
                "start-dialog-how-to-click", null, 1);
        if (YouTubeIntents.canResolvePlayVideoIntent(this)) {
            startActivity(YouTubeIntents.createPlayVideoIntentWithOptions(this,
                    Global().YOUTUBE_DEMO_VIDEO_ID, false, false));
            overridePendingTransition(R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
                    .parse("https://www.youtube.com/watch?v="
                            + Global().YOUTUBE_DEMO_VIDEO_ID));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit);
        }
    }

    /**
     * isAppTurboPromo only switches the message string. The buttons offer rating, OK and the demo
     * video.
     */
    public void showDialogAfterPromoCode(boolean isAppTurboPromo){
        String title = getResources().getString(R.string.dialog_promo_title);
        String msg = isAppTurboPromo
                ? getResources()
                .getString(R.string.dialog_promo_msg_appturbo)
                : getResources().getString(R.string.dialog_promo_msg);


        final AlertDialog d = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(
                        getResources().getString(R.string.rate_this_app),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                UtilsBellaLia.gotoRateThisApp(ActivityIAPBase.this);
                            }
                        })
                .setNegativeButton(
                        getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        })
                .setNeutralButton(
                        getResources().getString(R.string.demo_video_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                watchDemoVideo();
                            }
                        }).create();
        // getButton returns a button only once the dialog has been created and shown, so the rate
        // button is recoloured in the show listener rather than before show().
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue_rate_this));
            }
        });
        d.show();
    }

    /**
     * Overload shaped as a View click handler. It forwards to the no-argument version, which hides
     * the draw-on-photos option.
     */
    public void popDialogForUpgrade(View v) {
        popDialogForUpgrade();
    }

    public void popDialogForUpgrade() {
        popDialogForUpgrade(false);
    }

    /**
     * Custom purchase dialog. addDrawOnPhotos toggles the draw-on-photos row between VISIBLE and
     * GONE. Both buttons call the same click handlers, and those start purchases through
     * iapPurchase.
     */
    public void popDialogForUpgrade(boolean addDrawOnPhotos) {
        final Dialog purchaseDialog = new Dialog(this, R.style.DialogCreateVideo);
        purchaseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        purchaseDialog.setContentView(R.layout.dialog_purchase);
        purchaseDialog.setCanceledOnTouchOutside(true);
        purchaseDialog.setCancelable(true);
        if (addDrawOnPhotos) {
            purchaseDialog.findViewById(R.id.purchase_draw_on_photos_container)
                    .setVisibility(View.VISIBLE);
        } else {
            purchaseDialog.findViewById(R.id.purchase_draw_on_photos_container)
                    .setVisibility(View.GONE);
        }
        purchaseDialog.show();

        TextView textview_price_draw_on_photos = (TextView) purchaseDialog
                .findViewById(R.id.textview_price_draw_on_photos);
        TextView textview_price_pro = (TextView) purchaseDialog
                .findViewById(R.id.textview_price_pro);

        // String concatenation renders whatever Global holds, so a null price field shows as the
        // text "null".
        textview_price_draw_on_photos.setText("" + Global().drawOnPhotosPrice);
        textview_price_pro.setText("" + Global().proPrice);

        ImageView button_pro_upgrade = (ImageView) purchaseDialog
                .findViewById(R.id.purchase_pro_button);
        ImageView button_draw_on_photos_upgrade = (ImageView) purchaseDialog
                .findViewById(R.id.purchase_draw_on_photos_button);

        button_pro_upgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPurchaseProClick(v);
            }
        });

        button_draw_on_photos_upgrade
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onPurchaseDrawOnPhotosClick(v);
                    }
                });


    }

    /**
     * Logs the click, then starts billing for the Pro SKU. Nothing happens beyond the log if
     * billing is not ready.
     */
    public void onPurchaseProClick(View v) {
        trackEvent("upgrade-new-dialog",
                "upgrade-new-dialog-pro-click", null, 1);
        iapPurchase(Global().PURCHASE_PRO);
    }

    /**
     * Same as the Pro handler, for the draw-on-photos SKU.
     */
    public void onPurchaseDrawOnPhotosClick(View v) {
        trackEvent("upgrade-new-dialog",
                "upgrade-new-dialog-draw-on-photos-click", null, 1);
        iapPurchase(Global().PURCHASE_DRAW_ON_PHOTOS);
    }

    /**
     * The price shown on the yes button comes from Global().priceBestBitStylePack2. Choosing it
     * starts the style-pack purchase.
     */
    public void popDialogForPurchaseBestBitStylePack() {
        Resources res = getResources();
        String title = res.getString(R.string.dialog_purchase_bestbit_style2_title);
        String msg = res.getString(R.string.dialog_purchase_bestbit_style2_msg);
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(res.getString(R.string.yes) + " - " + Global().priceBestBitStylePack2,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                iapPurchase(Global().PURCHASE_BESTBIT_STYLE_PACK_2);

                            }
                        })
                .setNegativeButton(res.getString(R.string.not_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .show();
    }

    /**
     * Offers to open the YouTube listing in the Play Store app.
     */
    public void popDialogToInstallYoutube() {
        Resources res = getResources();
        String title = res.getString(R.string.dialog_install_youtube_title);
        String msg = res.getString(R.string.dialog_install_youtube_msg);
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(res.getString(R.string.install),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tries the market: scheme first. If no app handles it,
                                // ActivityNotFoundException falls back to the web listing.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id=com.google.android.youtube")));
                                } catch (android.content.ActivityNotFoundException e) {
                                    // if google play not installed or whatever reason,
                                    // redirect to google play on webpage
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.youtube")));
                                }
                            }
                        })
                .setNegativeButton(res.getString(R.string.not_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .show();
    }

    /**
     * Rate prompt after a Pro upgrade. "Not now" only closes it.
     */
    public void popDialogToRateAfterUpgradePro() {
        Resources res = getResources();
        String title = res.getString(R.string.dialog_rate_after_upgrade_pro_title);
        String msg = res.getString(R.string.dialog_rate_after_upgrade_pro_msg);
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(res.getString(R.string.rate_this_app),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UtilsBellaLia.gotoRateThisApp(ActivityIAPBase.this);
                            }
                        })
                .setNegativeButton(res.getString(R.string.not_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    /**
     * Three-way rate prompt. "Not now" defers through
     * UtilsBellaLia.showRateAfterVideoCreatedDialog, while "never" stores a flag instead.
     */
    public void popDialogToRateAfterVideoCreated() {
        Resources res = getResources();
        String title = res.getString(R.string.dialog_rate_after_video_created_title);
        String msg = res.getString(R.string.dialog_rate_after_video_created_msg);
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(res.getString(R.string.rate_this_app),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UtilsBellaLia.gotoRateThisApp(ActivityIAPBase.this);

                            }
                        })
                .setNeutralButton(res.getString(R.string.not_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UtilsBellaLia.showRateAfterVideoCreatedDialog(ActivityIAPBase.this);
                            }
                        })
                .setNegativeButton(res.getString(R.string.never),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves "dont_show_rate_this_app" so that code reading the flag
                                // can stop offering the prompt.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivityIAPBase.this).edit();
                                editor.putBoolean("dont_show_rate_this_app", true);
                                editor.apply();
                            }
                        })
                .show();
    }


    /**
     * Sends a text share through a chooser. Stopmotion-family builds use a fixed video link, and
     * BestBit uses YOUTUBE_DEMO_VIDEO_ID. The two checks are independent; a build matching neither
     * opens nothing.
     */
    public void onShareAppYoutubeVideo(View v) {
        trackEvent("start",
                "start-share-App-Youtube", null, 1);
        Intent intent = new Intent();
        if (Global().isStopmotion() || Global().isStopmotionCN() || Global().isStopmotionEdu() || Global().isStopmotionEduCleverstore()){
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, getResources()
                    .getText(R.string.app_tell_friends_msg_bellalia)
                    + " https://www.youtube.com/watch?v=-AhPiHESd0Y");
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getText(
                    R.string.app_tell_friends_title)));
        }
        if (Global().isBestBit()){
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, getResources()
                    .getText(R.string.app_tell_friends_msg_bestbit)
                    + " https://www.youtube.com/watch?v=" + Global().YOUTUBE_DEMO_VIDEO_ID);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getText(
                    R.string.app_tell_friends_title)));
        }

    }

    /**
     * Proceeds only when storage read access is already held. If a prompt is shown instead, the
     * user has to tap again after granting.
     */
    public void onPreviousProjectsClick(View v){
        if (requestPermissionReadExternalStorageIfNeeded()) {
            trackEvent("start",
                    "start-projects", null, 1);
            int count;
            try {
                // Counts project folders in tempFolder. A null tempFolder, or a null array from
                // listFiles when the path is not a readable directory, throws NullPointerException
                // and counts as 0.
                count = Global().tempFolder.listFiles(UtilsBellaLia.filterFolder).length;
            } catch (NullPointerException e) {
                e.printStackTrace();
                count = 0;
            }
            // An empty list only shows a toast. Navigation still goes ahead.
            if (count == 0) {
                ToastCustomed
                        .makeText(this,
                                getResources().getString(R.string.no_projects_alert),
                                Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(this, ActivityProjects.class);
            // CLEAR_TOP brings an existing ActivityProjects forward and closes the activities
            // above it. overridePendingTransition(0, 0) turns off the switch animation, like the
            // other tab handlers.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    public void onComunitiyClick(View v){
        trackEvent("start",
                "start-community", null, 1);
        Intent intent = new Intent(this, ActivityCommunity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Same tab navigation as the others. It also finishes ActivityAtStart, so Back does not return
     * to the start screen.
     */
    public void onCreateProjectClick(View v){
        trackEvent("start",
                "start-createProject", null, 1);
        Intent intent = new Intent(this, ActivityCreateProject.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);


        if (this instanceof ActivityAtStart){
            finish();
        }
    }

    /**
     * The label appends the day count, for example "ShareApp-Facebook12". The Firebase name built
     * in trackEvent then becomes "ShareApp-Facebook-12".
     */
    public void onLikeFacebook(View v){
        trackEvent("ShareApp", "ShareApp-Facebook", "ShareApp-Facebook" + UtilsBellaLia.getDaysSinceInstall(this));
        UtilsBellaLia.likeOnFacebook(this);
    }

    /**
     * One build shows the in-place intro slides. Every other build restarts ActivityAtStart and
     * finishes the current screen.
     */
    public void onLogoClick(View v){
        trackEvent("logo-click",
                "logo-click-smile", null, 1);

        if (Global().isStopmotionEduCleverstore()){
            showIntroSlides();
        }
        else{
            startActivity(new Intent(this, ActivityAtStart.class));
            overridePendingTransition(R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit);
            finish();
        }
    }

    /**
     * Looked up lazily by showIntroSlides. onBackPressed treats a visible pager as an open slide
     * show.
     */
    ViewPager slidepager;
    private ImagePagerAdapter adapterSlidePager;

    /**
     * Does nothing when the layout has no R.id.slidepager. Each call builds a new adapter over the
     * six slide drawables and restarts at page 0.
     */
    public void showIntroSlides(){
        if (slidepager == null) {
            slidepager = ((ViewPager)findViewById(R.id.slidepager));
        }
        if (slidepager != null){
            int[] imageSet0 = new int[] {
                    R.drawable.slides0,
                    R.drawable.slides1,
                    R.drawable.slides2,
                    R.drawable.slides3,
                    R.drawable.slides4,
                    R.drawable.slides5
            };
            adapterSlidePager = new ImagePagerAdapter(this, imageSet0);
            slidepager.setAdapter(adapterSlidePager);
            slidepager.setCurrentItem(0);
            slidepager.setVisibility(View.VISIBLE);
        }
    }

    public void onSettingsClick(View v){
        trackEvent("start",
                "start-settings", null, 1);
        startActivity(new Intent(this, ActivitySettings.class));
        overridePendingTransition(R.anim.push_up_in,
                R.anim.push_up_out);
    }

    /**
     * Set by the first Back press on a main tab and reset 2000 ms later by a posted Runnable. A
     * second press while it is true triggers the exit path.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Three cases. With slides visible, Back on the start screen moves on to project creation, and
     * on other screens it hides the slides. On the community, create or projects tabs it asks for
     * a second press. Anywhere else it uses the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (slidepager != null && slidepager.getVisibility() == View.VISIBLE){
            if (this instanceof ActivityAtStart){
                onCreateProjectClick(null);
            }
            else {
                slidepager.setVisibility(View.GONE);
            }
        }
        else if (this instanceof ActivityCommunity || this instanceof ActivityCreateProject || this instanceof ActivityProjects){
            if (doubleBackToExitPressedOnce) {
                // Exits by bringing ActivityCreateProject to the top with the EXIT extra set to
                // true, for that activity to act on. It does not finish this activity directly.
                Intent intent = new Intent(this, ActivityCreateProject.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
                Log.i(TAG, "onBackPressed doubleBackToExitPressedOnce");
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            ToastCustomed.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // The Handler is bound to the main looper, so the reset runs on the UI thread after 2
            // seconds.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
        else{
            super.onBackPressed();
        }
    }


    /**
     * The billing helper gets first chance at every result, including request code 4569 from
     * launchPurchaseFlow. Without this forwarding the purchase listener is never called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null && mHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
            return;
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets up billing without running an inventory query afterwards.
     */
    public void iapSetup(){
        iapSetup(false);
    }

    /**
     * Runs the inventory query without touching the billing-activity component.
     */
    public void iapCheckPurchases(){
        iapCheckPurchases(false);
    }

    /**
     * StopmotionCN builds and debug mode grant Pro directly and create no helper, so iapIsReady
     * stays false. Otherwise the helper is created once with Global().getPublicKey(). Setup runs
     * while iapIsReady is false, and its callback sets readiness and, if asked, queries purchases.
     */
    public void iapSetup(final boolean checkPurchasesAfterSetup) {
        try {
            if (Global().isStopmotionCN()) {
                Global().hasPro = true;
            }
            else if (enableProForDebug){
                Global().hasPro = true;
            } else {
                // Create the helper, passing it our context and the public key to
                // verify signatures with
                if (mHelper == null){
                    mHelper =  new IabHelper(this, Global().getPublicKey());
                }
                if (!iapIsReady) {
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {

                            if (!result.isSuccess()) {
                                iapIsReady = false;
                                Log.e(TAG,
                                        "Problem setting up in-app billing: "
                                                + result);
                            } else {
                                iapIsReady = true;

                                // The query runs right after a successful setup, so Global's flags
                                // reflect owned items soon after the first resume.
                                if (checkPurchasesAfterSetup)
                                    iapCheckPurchases();

                                // Have we been disposed of in the meantime? If so,
                                // quit.
                                if (mHelper != null) {

                                } else {
                                    iapIsReady = false;
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot prepare in-app purchase");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until setup succeeds. The listener is created on the first call and reused
     * afterwards, so it keeps the enableBilling value captured at that first call.
     */
    public void iapCheckPurchases(final boolean enableBilling) {
        if (iapIsReady) {
            if (mQueryFinishedListener == null)
                mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result,
                                                         Inventory inventory) {

                        try {
                            // A helper disposed in onDestroy means this activity is gone, so the
                            // result is ignored.
                            if (mHelper == null) {
                                return;
                            }
                            // Is it a failure?
                            if (result.isFailure()) {
                                Log.e(TAG,
                                        "Failed to query inventory: " + result);
                                return;
                            }
                            iapIsReady = true;

                            /*
                             * Check for items we own. Notice that for each
                             * purchase, we check the developer payload to see if it's
                             * correct! See verifyDeveloperPayload().
                             */

                            // Do we have the premium upgrade?
                            Purchase premiumPurchase = inventory
                                    .getPurchase(Global().PURCHASE_PRO);
                            // Pro is recomputed from the store on every query. A missing or
                            // unverified Pro purchase sets hasPro back to false.
                            Global().hasPro = (premiumPurchase != null && UtilsInAppPurchase.verifyDeveloperPayload(premiumPurchase));

                            // Save Pro purchase to server, ensure that it also is to parse server
                            if (premiumPurchase != null && UtilsInAppPurchase.verifyDeveloperPayload(premiumPurchase)) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityIAPBase.this);
                                // Posts the purchase to the server only while the "isProUpload"
                                // preference is false. Pro status is then saved both in
                                // preferences and through Global().saveSettingProVersion.
                                if (!prefs.getBoolean("isProUpload", false)) {
                                    notifyNewPurchaseToServer(result, premiumPurchase);
                                }
                                prefs.edit().putBoolean("isPro", true).apply();
                                Global().saveSettingProVersion(true);

                                // Parse receives is_pro once, as in onCreate. This path also sets
                                // the Facebook purchase flag through
                                // rememberFBLogPurchasePro(false).
                                if (Global().useParseNotification && !prefs.getBoolean("parse_pro", false)){
                                    ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
                                    currentInstallation.put("is_pro", true);
                                    if (UtilsBellaLia.getPromoOrNot(ActivityIAPBase.this))
                                        currentInstallation.put("is_promo", true);
                                    currentInstallation.saveInBackground();
                                    Log.i(TAG, "parse put is_pro " + (UtilsBellaLia.getPromoOrNot(ActivityIAPBase.this)?"is_promo":""));

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("parse_pro", true);
                                    editor.apply();


                                    rememberFBLogPurchasePro(false);
                                }
                            }



                            //only for stopmotion and bestbit, there is draw on photo in-app-purchase
                            if (Global().isStopmotionInGeneral() || Global().isBestBit()) {
                                Purchase drawPurchase = inventory
                                        .getPurchase(Global().PURCHASE_DRAW_ON_PHOTOS);
                                // True only when the purchase exists and its developer payload
                                // verifies. Builds outside this check leave the flag as it was.
                                Global().hasDrawOnPhotos = (drawPurchase != null)
                                        && UtilsInAppPurchase.verifyDeveloperPayload(drawPurchase);
                            }

                            if (Global().isBestBit()){
                                Purchase bestbitStyle2Purchase = inventory
                                        .getPurchase(Global().PURCHASE_BESTBIT_STYLE_PACK_2);
                                Global().hasBestBitStylePack2 = (bestbitStyle2Purchase != null)
                                        && UtilsInAppPurchase.verifyDeveloperPayload(bestbitStyle2Purchase);
                            }
                            // Turns drawing on for an open GL editor service right away, so the
                            // current editing session does not have to restart.
                            if (Global().hasDrawOnPhotos) {
                                if (ActivityEditorGL.mEditorService != null) {
                                    ActivityEditorGL.mEditorService.drawnOnPhotoEnable = true;
                                }
                            }

                            // Called after the query has returned SKU details for the listed
                            // items.
                            Global().newPriceSetting();

                            // With enableBilling set, the billing activity component is enabled
                            // for non-Pro users and disabled once Pro is owned. With it cleared,
                            // the component is left as it is.
                            if (enableBilling && !Global().hasPro)
                                UtilsInAppPurchase.enableBillingActivity(ActivityIAPBase.this);
                            else if (enableBilling && Global().hasPro) {
                                UtilsInAppPurchase.disableBillingActivity(ActivityIAPBase.this);
                            }

                        } catch (Exception e) {
                            Log.e(TAG, e.toString());

                        }

                    }
                };
            // Extra SKUs whose details (such as prices) are requested along with owned purchases.
            // Builds matching neither check send an empty list.
            ArrayList<String> additionalSkuList = new ArrayList<String>();
            if (Global().isStopmotionInGeneral() || Global().isBestBit()){
                additionalSkuList.add(Global().PURCHASE_PRO);
                additionalSkuList.add(Global().PURCHASE_DRAW_ON_PHOTOS);
            }
            if (Global().isBestBit()){
                additionalSkuList.add(Global().PURCHASE_BESTBIT_STYLE_PACK_2);
            }
            // IabHelper throws IllegalStateException when another async operation is in progress.
            // Both that and a null helper are printed and ignored, and the query is simply
            // skipped.
            try {
                mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
            }
            catch (IllegalStateException e){
                e.printStackTrace();
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Consumes the Pro purchase from myInventory so it can be bought again. The listener only logs
     * failures and leaves Global flags unchanged.
     */
    public void iapConsume() {
        if (myInventory != null) {
            if (mConsumeFinishedListener == null)
                mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
                    public void onConsumeFinished(Purchase purchase,
                                                  IabResult result) {
                        if (result.isSuccess()) {
                        } else {
                            Log.e(TAG, "Error while consuming: " + result);
                        }

                    }
                };
            // Do we have the premium upgrade?
            Purchase premiumPurchase = myInventory
                    .getPurchase(Global().PURCHASE_PRO);
            if (premiumPurchase != null) {
                mHelper.consumeAsync(
                        myInventory.getPurchase(Global().PURCHASE_PRO),
                        mConsumeFinishedListener);
            }
        }
    }

    /**
     * Returns silently when billing is not ready. The listener is built once and reused for every
     * SKU, so it must work out what was bought from purchase.getSku().
     */
    public void iapPurchase(String sku) {
        if (iapIsReady) {
            if (mPurchaseFinishedListener == null)
                mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                        // if we were disposed of in the meantime, quit.
                        if (mHelper == null)
                            return;

                        // A failed result, including the user cancelling, returns without any
                        // message.
                        if (result.isFailure()) {
                            return;
                        }
                        // A purchase whose developer payload fails verification unlocks nothing.
                        if (!UtilsInAppPurchase.verifyDeveloperPayload(purchase)) {
                            Log.e(TAG, "Error purchasing. Authenticity verification failed.");
                            return;
                        }
                        Global().hasPro = true;
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityIAPBase.this);
                        prefs.edit().putBoolean("isPro", true).apply();
                        Global().saveSettingProVersion(true);
                        if (Global().useParseNotification
                                && !prefs.getBoolean("parse_pro", false)){
                            ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
                            currentInstallation.put("is_pro", true);
                            currentInstallation.saveInBackground();
                            Log.i(TAG, "parse put is_pro");

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("parse_pro", true);
                            editor.apply();

                            rememberFBLogPurchasePro(false);
                        }

                        //draw on photos is only sold in these apps
                        if (Global().isStopmotion() || Global().isBestBit() || Global().isStopmotionEduCleverstore() || Global().isStopmotionCN()) {
                            if (purchase.getSku().equals(
                                    Global().PURCHASE_DRAW_ON_PHOTOS)) {
                                Global().hasDrawOnPhotos = true;
                            }
                        }

                        // The style pack is sold only in BestBit builds, so only there can its SKU
                        // set this flag.
                        if (Global().isBestBit()){
                            if (purchase.getSku().equals(
                                    Global().PURCHASE_BESTBIT_STYLE_PACK_2)) {
                                Global().hasBestBitStylePack2 = true;
                            }
                        }

                        // Enables drawing in whichever editor service is live, with GL checked
                        // first. It then thanks the user, shows a rating prompt (preceded by a
                        // welcome dialog in BestBit builds), posts the purchase to the server and
                        // reloads any open project lists.
                        if (Global().hasPro) {
                            if (ActivityEditorGL.mEditorService != null) {
                                ActivityEditorGL.mEditorService.drawnOnPhotoEnable = true;
                            } else if (ActivityEditor.mEditorService != null) {
                                ActivityEditor.mEditorService.drawnOnPhotoEnable = true;
                            }
                            // GalleZo builds keep the short toast duration. Other builds lengthen
                            // it to LENGTH_LONG.
                            if (Global().isGalleZo()) {
                                ToastCustomed toast = ToastCustomed.makeText(
                                        ActivityIAPBase.this,
                                        getResources().getString(
                                                R.string.thank_for_purchase),
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                ToastCustomed toast = ToastCustomed.makeText(
                                        ActivityIAPBase.this,
                                        getResources().getString(
                                                R.string.thank_for_purchase),
                                        Toast.LENGTH_SHORT);
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.show();
                            }

                            if (Global().isBestBit()){
                                // Its button dismisses the welcome dialog before opening the
                                // rating prompt, so two dialogs are never stacked.
                                final Dialog welDialog = new Dialog(ActivityIAPBase.this,R.style.DialogCreateVideo);
                                welDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                welDialog.setContentView(R.layout.layout_welcome_dialog);
                                welDialog.setTitle(getResources().getString(R.string.dialog_welcome_bestbit));
                                welDialog.setCanceledOnTouchOutside(true);
                                welDialog.setCancelable(true);
                                welDialog.show();
                                RelativeLayout welButton = (RelativeLayout)welDialog.findViewById(R.id.welcome_dialog_button);
                                welButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        welDialog.dismiss();
                                        UtilsBellaLia.showRateAfterUpgradeProDialog(ActivityIAPBase.this);
                                    }
                                });
                            } else {
                                UtilsBellaLia.showRateAfterUpgradeProDialog(ActivityIAPBase.this);
                            }

                            // notify server
                            notifyNewPurchaseToServer(result, purchase);

                            //notify server when EDU user upgrade to PRO
                            if (Global().isStopmotionEduCleverstore()){
                                notifyNewEduUserToServer();
                            }

                            // Both project services are static and may be null when
                            // ActivityProjects is not running. Each reload is run through
                            // runOnUiThread.
                            if (ActivityProjects.mProjectsService != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityProjects.mProjectsService.loadImageListNew();
                                    }
                                });
                            }
                            if (ActivityProjects.mProjectsServiceAlt != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityProjects.mProjectsServiceAlt.loadImageListNew();
                                    }
                                });
                            }

                        } else if (purchase.getSku().equals(
                                Global().PURCHASE_DRAW_ON_PHOTOS)) {

                            if (ActivityEditorGL.mEditorService != null) {
                                ActivityEditorGL.mEditorService.drawnOnPhotoEnable = true;
                            } else if (ActivityEditor.mEditorService != null) {
                                ActivityEditor.mEditorService.drawnOnPhotoEnable = true;
                            }

                            ToastCustomed
                                    .makeText(
                                            ActivityIAPBase.this,
                                            getResources().getString(
                                                    R.string.thank_for_purchase1),
                                            Toast.LENGTH_LONG).show();
                            notifyNewPurchaseToServer(result, purchase);
                        } else if (purchase.getSku().equals(
                                Global().PURCHASE_BESTBIT_STYLE_PACK_2)) {
                            ToastCustomed
                                    .makeText(
                                            ActivityIAPBase.this,
                                            getResources().getString(
                                                    R.string.thank_for_purchase1),
                                            Toast.LENGTH_LONG).show();
                            notifyNewPurchaseToServer(result, purchase);
                        }

                        // In TEST_MODE the helper is cleared of its async flag, disposed and
                        // nulled after each purchase callback.
                        if (Global().TEST_MODE) {
                            mHelper.flagEndAsync();
                            mHelper.dispose();
                            mHelper = null;
                            Log.i(TAG, "mHelper test mode set to null");
                        }
                    }
                };

            // "bellalia.tv" is the developer payload attached to the purchase.
            try {
                // 4569 is the purchase request code
                mHelper.launchPurchaseFlow(ActivityIAPBase.this,
                        sku, 4569,
                        mPurchaseFinishedListener, "bellalia.tv");

            } catch (Exception e) {
                e.printStackTrace();
                // flagEndAsync clears the helper's in-progress marker so a retry is not refused.
                // The toast asks the user to wait and try again.
                mHelper.flagEndAsync();
                ToastCustomed.makeText(this,
                        "Please wait for a few seconds and try again.",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Posts the purchase details as a URL-encoded form to Global().VIRTUAL_ITEM_API_URL on an
     * AsyncTask thread. The order id, SKU, signature, original JSON and token come from the
     * Purchase. The result is used only in onPostExecute, on the UI thread.
     */
    public void notifyNewPurchaseToServer(final IabResult result, final Purchase purchase) {
        // notify server
        AsyncTask<Integer, Integer, Boolean> notifyServerTask = new AsyncTask<Integer, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Integer... params) {
                boolean success = true;
                DefaultHttpClient httpClient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(Global().VIRTUAL_ITEM_API_URL);
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("package_name",
                            "tv.bellalia"));
                    nameValuePairs.add(new BasicNameValuePair("type", "check"));
                    nameValuePairs.add(new BasicNameValuePair("order_id",
                            purchase.getOrderId()));
                    nameValuePairs.add(new BasicNameValuePair("item_sku",
                            purchase.getSku()));
                    nameValuePairs.add(new BasicNameValuePair(
                            "purchase_signature", purchase
                            .getSignature()));
                    nameValuePairs.add(new BasicNameValuePair("purchase_data",
                            purchase.getOriginalJson()));
                    nameValuePairs.add(new BasicNameValuePair("device_id",
                            "TESTDeviceIDP"));
                    nameValuePairs.add(new BasicNameValuePair("device_device",
                            "TESTDeviceDevice"));
                    nameValuePairs.add(new BasicNameValuePair("device_model",
                            "TESTDeviceModel"));
                    nameValuePairs.add(new BasicNameValuePair("device_name",
                            "TESTDeviceName"));
                    nameValuePairs.add(new BasicNameValuePair("device_product",
                            "TESTDeviceProduct"));
                    nameValuePairs.add(new BasicNameValuePair("purchase_token",
                            purchase.getToken()));
                    nameValuePairs.add(new BasicNameValuePair("version_number",
                            Global().VERSION_CODE + ""));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    InputStream instream = entity.getContent();
                    String result = convertStreamToString(instream);
                    // Only the exact body "NO" counts as failure. Any other reply, including an
                    // empty one, counts as success, while an HTTP or IO error counts as failure.
                    if (result.equals("NO"))
                        success = false;
                } catch (ClientProtocolException e) {
                    Log.e(TAG, e.getMessage());
                    success = false;
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                    success = false;
                }

                return success;
            }

            @Override
            protected void onPostExecute(final Boolean success) {

                // After a successful server check of a Pro purchase, outside TEST_MODE, the live
                // editor service (GL first) clears its MP3 list if needed. Other SKUs stop here.
                if (success) {
                    if (purchase.getSku().equals(Global().PURCHASE_PRO) && !Global().TEST_MODE) {
                        if (ActivityEditorGL.mEditorService != null) {
                            ActivityEditorGL.mEditorService.clearMp3ListIfNeededInProduct();
                        } else if (ActivityEditor.mEditorService != null) {
                            ActivityEditor.mEditorService.clearMp3ListIfNeededInProduct();
                        }

                    }
                    return;
                } else {
                    // The order id is logged so a failed notification can be matched to the store
                    // order.
                    Log.e(TAG, "Error notifying Google Server. "
                            + "order_id=" + purchase.getOrderId());

                }

            }

            // readLine drops line terminators, so lines are joined with nothing between them; a
            // body of "N\nO" reads as "NO". The reader uses the platform default charset and is
            // closed only when reading completes without an exception.
            private String convertStreamToString(InputStream instream) throws IOException {
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                return sb.toString();
            }
        };
        notifyServerTask.execute();
    }

    /**
     * Posts only the package name, type and version code to Global().EDU_NEW_USER_API_URL. The
     * reply is logged and otherwise ignored, since onPostExecute is empty.
     */
    public void notifyNewEduUserToServer() {
        // notify server
        AsyncTask<Integer, Integer, Boolean> notifyServerTask = new AsyncTask<Integer, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Integer... params) {
                boolean success = true;
                DefaultHttpClient httpClient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(Global().EDU_NEW_USER_API_URL);
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("package_name",
                            "tv.bellalia"));
                    nameValuePairs.add(new BasicNameValuePair("type", "check"));
                    nameValuePairs.add(new BasicNameValuePair("version_number",
                            Global().VERSION_CODE + ""));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    InputStream instream = entity.getContent();
                    String result = convertStreamToString(instream);
                    Log.i(TAG, "new_user Results(" + result + ")");
                    if (result.equals("NO"))
                        success = false;
                } catch (ClientProtocolException e) {
                    Log.e(TAG, e.getMessage());
                    success = false;
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                    success = false;
                }

                return success;
            }

            @Override
            protected void onPostExecute(final Boolean success) {
            }

            private String convertStreamToString(InputStream instream) throws IOException {
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                return sb.toString();
            }
        };
        notifyServerTask.execute();
    }

    //////////////////// analytics
    @Override
    public void onStart() {
        // screen views are not tracked on the testing device unless trackall is set
        super.onStart();

        // Sends a screen hit unless this is the testing device and trackall is false; a null
        // deviceId always sends. The screen name is the subclass's fully qualified class name.
        if (deviceId == null || (!deviceId.equals(Global.testingDeviceID) || trackall)) {
            Tracker tracker = Global().getAutoTracker();
            tracker.setScreenName(this.getClass().getName());
            HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
            addTrackingCustomDimension(builder);
            tracker.send(builder.build());

            // Stopmotion builds also send the same screen hit to the TRACKER_BELLALIA tracker,
            // building it again from the same builder.
            if (Global().isStopmotion() || Global().isStopmotionCN() || Global().isStopmotionEdu()){
                Global().getTracker(Global.TrackerName.TRACKER_BELLALIA).send(builder.build());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (deviceId != null && deviceId.equals(Global.testingDeviceID) && !trackall) {
        }
    }

    /**
     * Custom dimension 1 tags hits by build. The checks run in order, so the Cleverstore EDU build
     * is matched before the general EDU check; builds matching none get no dimension.
     */
    public void addTrackingCustomDimension(HitBuilders.AppViewBuilder builder) {
        if (Global().isStopmotionCN()) {
            builder.setCustomDimension(1, "China");
        } else if (Global().isStopmotionEduCleverstore()) {
            builder.setCustomDimension(1, "Cleverstore");
        } else if (Global().isStopmotionEdu()) {
            builder.setCustomDimension(1, "Education");
        }
    }

    /**
     * Same tagging as the screen-view overload. A separate method is needed because EventBuilder
     * and AppViewBuilder do not share the setter through a common type here.
     */
    public void addTrackingCustomDimension(HitBuilders.EventBuilder builder) {
        if (Global().isStopmotionCN()) {
            builder.setCustomDimension(1, "China");
        } else if (Global().isStopmotionEduCleverstore()) {
            builder.setCustomDimension(1, "Cleverstore");
        } else if (Global().isStopmotionEdu()) {
            builder.setCustomDimension(1, "Education");
        }
    }

    public void trackEvent(String category, String action, String label) {
        if (deviceId != null && Global.testingDeviceID != null && (Global.testingDeviceID.contains(deviceId) && !trackall)) {
        }
        // Sends the event to the auto tracker and, in Stopmotion builds, to the TRACKER_BELLALIA
        // tracker as well.
        Tracker t = Global().getAutoTracker();
        // Build and send an Event.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label);
        addTrackingCustomDimension(builder);
        t.send(builder.build());

        if (Global().isStopmotion() || Global().isStopmotionCN() || Global().isStopmotionEdu()){
            Global().getTracker(Global.TrackerName.TRACKER_BELLALIA).send(builder.build());
        }

        //firebase
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label != null ? label : action);
            // The Firebase event name is the action alone, or the action, a dash and the label
            // with the action text removed. For example, action "ShareApp-Facebook" with label
            // "ShareApp-Facebook12" gives "ShareApp-Facebook-12". Any Firebase error is printed
            // and does not reach the caller.
            firebaseAnalytics.logEvent(label != null ? action + "-" + label.replace(action, "") : action, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as the three-argument version, with the numeric value added to the analytics
     * hit. The Firebase bundle carries it as a string.
     */
    public void trackEvent(String category, String action, String label, long value) {
        if (deviceId != null && Global.testingDeviceID != null && (Global.testingDeviceID.contains(deviceId) && !trackall)) {
        }
        Tracker t = Global().getAutoTracker();
        // Build and send an Event.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label)
                .setValue(value);
        addTrackingCustomDimension(builder);
        t.send(builder.build());

        if (Global().isStopmotion() || Global().isStopmotionCN() || Global().isStopmotionEdu()){
            Global().getTracker(Global.TrackerName.TRACKER_BELLALIA).send(builder.build());
        }

        //firebase
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label != null ? label : action);
            // Stored as text, so value 1 becomes "1". The tab handlers call this with a null
            // label, giving an event named after the action alone, such as "start-projects".
            bundle.putString("value", value + "");
            firebaseAnalytics.logEvent(label != null ? action + "-" + label.replace(action, "") : action, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a transaction hit and then an item hit that share orderId, which is how the two are
     * linked. priceAsRevenue1 becomes the revenue and price the item price, with quantity 1,
     * shipping 0 and currency fixed to AUD whatever the store charged.
     */
    public void trackPurchases(String orderId, double price, double priceAsRevenue1, double tax, String name, String sku) {
        Tracker sharedTracker = Global().getAutoTracker();

        double priceAsRevenue = priceAsRevenue1;

        String affiliation = "Google Play in-app";

        double shipping = 0.00d;

        String currencyCode = "AUD";

        Map<String, String> transaction = new HitBuilders.TransactionBuilder()
                .setTransactionId(orderId)
                .setAffiliation(affiliation)
                .setRevenue(priceAsRevenue)
                .setTax(tax)
                .setShipping(shipping)
                .setCurrencyCode(currencyCode)
                .build();

        sharedTracker.send(transaction);

        Map<String, String> item = new HitBuilders.ItemBuilder()
                .setTransactionId(orderId)
                .setName(name)
                .setSku(sku)
                .setCategory("in-app")
                .setPrice(price)
                .setQuantity(1)
                .setCurrencyCode(currencyCode)
                .build();

        sharedTracker.send(item);
    }

}
