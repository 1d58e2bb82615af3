package tv.bellalia;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The application: flavour flags (by app id), purchase state, the project folders and the
 * settings shared by the screens and tasks.
 */
public class Global extends Application {

	public enum SlideShowAnimation {
		KENNARIBURNS_NORMAL, KENNARIBURNS_SMALL, zoomy, zoomy2, slidy, slidy2, slidyup, slidyup2,
		slidyrandom, slidyrandom2, swingy, shaky, shiny, shinyzoom, darky, random
	}

	public enum TrackerName {
		TRACKER_BELLALIA
	}

	/**
	 * The app id that picks the flavour; taken from getPackageName() when the app is created.
	 */
	public String appId;

	public boolean hasPro = false;
	public boolean hasDrawOnPhotos = false;
	public boolean hasBestBitStylePack2 = false;

	public final String PURCHASE_PRO = "pro_version";
	public final String PURCHASE_DRAW_ON_PHOTOS = "draw_on_photos";
	public final String PURCHASE_BESTBIT_STYLE_PACK_2 = "bestbit_style_pack_2";
	public String proPrice = "";
	public String drawOnPhotosPrice = "";
	public String priceBestBitStylePack2 = "";
	public final boolean TEST_MODE = false;

	public static String testingDeviceID = "";
	public String deviceId;
	public boolean useParseNotification = true;
	public final String VIRTUAL_ITEM_API_URL = "http://api.app-backend.example/purchase/virtual_item";
	public final String EDU_NEW_USER_API_URL = "http://api.app-backend.example/edu/new_user";
	public final int VERSION_CODE = 67;
	public String LANGUAGE = null;
	public final String YOUTUBE_DEMO_VIDEO_ID = "bellalia_demo";
	public final String YOUTUBE_API_KEY = "";
	public final String HASHTAG = "#stopmotion";
	public final List<String> YOUTUBE_TAGS = Arrays.asList("stopmotion", "stop motion", "animation");
	public static final String[] INSTAGRAM_PERMISSIONS = {"basic"};
	public boolean serverHealthy = true;
	public boolean hasPopStorageWarning = false;

	/** The projects root: one folder each project. */
	public File tempFolder;
	/** The project being edited. */
	public File tempProjectFolder;
	/** Scratch folder of the render tasks. */
	public File tempSelectedFolder;
	/** Library images (snaps) of the animate screens. */
	public File tempLibraryFolder;
	public final String PROJECT_DEFAULT_TITLE = "My Movie";

	public String sizeExtract = "640 x 360";
	public String sizeVideo = "640 x 360";
	public String framerate_video = "1/5";
	public static String framerate_extract = null;
	public String secString = "sec";
	public String secsString = "secs";
	public String timelapse_interval = "1 sec";
	public int animation_len = 7;
	public int frameExtractStart = 1;
	public Camera.Size timelapse_size;
	public int timelapse_size_position = 0;
	public int timelapse_interval_position = 0;
	public String video_title = "";
	public String video_subtitle = "";
	public static String video_title_font = "Roboto-Regular.ttf";
	public static int video_width = 640;
	public static int video_height = 360;
	public static int duration_video = 0;
	public static int duration_audio = 0;
	public boolean toMakeGif = false;
	public boolean usingAnimationInSlideshow = false;
	public static Boolean trueObject = Boolean.TRUE;
	public static Boolean falseObject = Boolean.FALSE;
	public static String socialCurrent = "";
	public static final String MARK_INTENT_PAINT_PHOTO = "MARK_INTENT_PAINT_PHOTO";
	public static final String MARK_INTENT_PAINT_PHOTO_OVERWRITE = "MARK_INTENT_PAINT_PHOTO_OVERWRITE";

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	@Override
	public void onCreate() {
		super.onCreate();
		appId = getPackageName();
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		ActiveAndroid.initialize(this);
	}

	public boolean isStopmotion() {
		return "tv.bellalia".equals(appId);
	}

	public boolean isStopmotionCN() {
		return "tv.bellalia.cn".equals(appId);
	}

	public boolean isStopmotionEdu() {
		return "tv.bellalia.edu".equals(appId);
	}

	public boolean isStopmotionEduCleverstore() {
		return "tv.bellalia.edu.cleverstore".equals(appId);
	}

	public boolean isStopmotionInGeneral() {
		return isStopmotion() || isStopmotionCN() || isStopmotionEdu() || isStopmotionEduCleverstore();
	}

	public boolean isBestBit() {
		return "com.animatives.bestbit".equals(appId);
	}

	public boolean isGalleZo() {
		return "com.gallezo".equals(appId);
	}

	/** No billing key ships with the app. */
	public String getPublicKey() {
		return "";
	}

	/** Shows the prices as the store gives them; no price is known before a store answers. */
	public void newPriceSetting() {
	}

	public void saveSettingProVersion(boolean isPro) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isPro", isPro).apply();
	}

	public boolean useWatermark() {
		return !hasPro;
	}

	public synchronized Tracker getAutoTracker() {
		return GoogleAnalytics.getInstance(this).newTracker(getPackageName());
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId))
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
		return mTrackers.get(trackerId);
	}

	private static String timeStamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

	/** A new empty folder under tempFolder, named after the time it is made. */
	public File createEmptyProjectFolder() {
		File f = new File(tempFolder, "project_" + timeStamp());
		f.mkdirs();
		return f;
	}

	public File createProjectFolderFromTimeLapse() {
		File f = new File(tempFolder, "timelapse_" + timeStamp());
		f.mkdirs();
		return f;
	}

	public String getVideoExtractProjectFolderName(Uri uri) {
		String name = uri.getLastPathSegment() == null ? "video" : uri.getLastPathSegment();
		int dot = name.lastIndexOf('.');
		return "video_" + (dot > 0 ? name.substring(0, dot) : name) + "_" + timeStamp();
	}

	public String getInstagramProjectFolderName() {
		return "Instagram_" + timeStamp();
	}

	public String getFacebookProjectFolderName() {
		return "Facebook_" + timeStamp();
	}

	/** Empties the library folder of its snaps (the editor's scaled copies; the library stays). */
	public void clearSnapLibrary() {
		UtilsBellaLia.deleteDirectory(new File(tempLibraryFolder, com.gallezo.AnimateResources.SNAP_FOLDER));
	}

	/** Task progress comes as 0..100 per step; it is kept inside 0..100. */
	public int adjustProgress(int progress) {
		return Math.max(0, Math.min(100, progress));
	}

	/** An asset font from assets/fonts/, cached by file name. */
	public static Typeface getTypeface(Context context, String file) {
		synchronized (typefaces) {
			if (!typefaces.containsKey(file)) {
				try {
					typefaces.put(file, Typeface.createFromAsset(context.getAssets(), "fonts/" + file));
				} catch (RuntimeException e) {
					typefaces.put(file, Typeface.DEFAULT);
				}
			}
			return typefaces.get(file);
		}
	}

	public static Typeface getTypefaceGlobal(Context context) {
		return getTypeface(context, video_title_font);
	}

	public static Typeface getTypefaceComic(Context context, String file) {
		return getTypeface(context, file);
	}

	/**
	 * Online music is saved under a name that keeps where it came from, the title first:
	 * title{{src}}{{user}}{{url-encoded}}.format (ActivitySelectMusic shows the part before "{{").
	 */
	public static String createOnlineMusicFileName(String src, String title, String user, String url, String format) {
		return title + "{{" + src + "}}{{" + user + "}}{{" + Uri.encode(url) + "}}." + format;
	}

	private static String musicFileNamePart(String filename, int index) {
		String[] parts = filename.split("\\{\\{|\\}\\}");
		return parts.length >= 7 ? parts[index] : null;
	}

	public static String getMusicArtistFromFilename(String filename) {
		return musicFileNamePart(filename, 3);
	}

	/** The title of a named download, or the whole file name of any other file. */
	public static String getMusicTitleFromFilename(String filename) {
		return filename.contains("{{") ? filename.substring(0, filename.indexOf("{{")) : filename;
	}

	public static String getMusicUrlFromFilename(String filename) {
		String url = musicFileNamePart(filename, 5);
		return url == null ? null : Uri.decode(url);
	}
}
