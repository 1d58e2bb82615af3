/*
 * Base activity for the screen that shows a finished video: it records the screen size, handles
 * saving and sharing the video, picks ads, and builds still images. Each share handler does
 * nothing until a subclass sets shareVideoUri; after onSaveClick copies the file and the media
 * scan completes, shareVideoUri points to the scanned copy and hasSave is true. After each new
 * video, popupSupportDialogOrShowAd either asks for a rating or starts the ad chain: MoPub, then a
 * Facebook native ad, then AdMob, or AdMob straight away on the CN flavor. combineImages stacks
 * bitmaps into one tall image with a URL footer, and saveImage writes a bitmap to DCIM as JPEG.
 */
package tv.bellalia;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.MediaView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.parse.ParseInstallation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

/**
 * Abstract so each concrete share screen supplies its own layout. It receives MoPub interstitial
 * callbacks directly, which is why loadMoPubInterstitialAd passes this as the listener.
 */
abstract public class ActivityShareBase extends ActivityIAPBase implements
		MoPubInterstitial.InterstitialAdListener {
	public static final String TEMP_FOLDER = "temp";
	/**
	 * Static, so every instance shares the size measured by the most recent onCreate; it stays 0
	 * until one has run.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Hint view shown while an ad is loading; every ad callback hides it again through hideAdHint.
	 */
	public View ad_hint;
	/**
	 * Hidden while a Facebook native ad covers the player, and shown again by
	 * onHideFacebookNativeAd.
	 */
	public MediaController videoController;
	public boolean usePreviewData = false;
	/**
	 * When true, combineImages adds a footer strip of height 2 * textsize and draws the app URL in
	 * it.
	 */
	public boolean drawUrl = true;
	/**
	 * Gap in pixels placed above the first stacked image, between images, and below the last one.
	 */
	public int imageGap = 3;
	/**
	 * Text size for the footer URL; it also sets the footer height and where the text baseline
	 * sits.
	 */
	public int textsize = 25;

	/**
	 * Uri of the video or GIF to share. It starts as whatever the subclass sets and becomes the
	 * media scanner's uri after a save or a YouTube pre-scan.
	 */
	public Uri shareVideoUri = null;
	public Uri uriNoUrl = null;
	/**
	 * Set only in the media scan callback of onSaveClick, not when the copy itself ends, and it
	 * blocks any later save.
	 */
	public boolean hasSave = false;

	/**
	 * Any value other than "white" gives a black background with white footer text in
	 * combineImages.
	 */
	String currentColor = "white";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		// Display.getSize exists from API 13; older devices use the deprecated getWidth and
		// getHeight, which report the same pixel size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			d.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();
		}

	}

	private MoPubInterstitial moPubInterstitial;
	private String MOPUB_INTERSTITIAL_AD_UNIT_ID;

	public void loadMoPubInterstitialAd() {
		// The ad unit is chosen per app flavor and re-read on each call, so a flavor change takes
		// effect on the next load.
		if (Global().isBestBit()) {
			MOPUB_INTERSTITIAL_AD_UNIT_ID = "YOUR_MOPUB_BESTBIT_INTERSTITIAL_AD_UNIT_ID";
		} else {
			MOPUB_INTERSTITIAL_AD_UNIT_ID = "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID";
		}

		// A new interstitial is created on each call, after the previous one is released. Its
		// callbacks come back to this activity through the listener interface.
		if (moPubInterstitial != null) moPubInterstitial.destroy();
		moPubInterstitial = new MoPubInterstitial(ActivityShareBase.this,
				MOPUB_INTERSTITIAL_AD_UNIT_ID);
		moPubInterstitial.setInterstitialAdListener(this);
		moPubInterstitial.load();
	}

	@Override
	public void onDestroy() {
		if (moPubInterstitial != null) {
			moPubInterstitial.destroy();
		}
		super.onDestroy();
	}

	/**
	 * MoPub can report a load without being ready to show; in that case the Facebook native ad is
	 * tried as a fallback, just as on a failure.
	 */
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		if (interstitial.isReady()) {
			interstitial.show();
			trackEvent("Advertisement", "Share-Mopub-moPubInterstitial",
					"loaded", 1L);
		} else {
			showNativeFacebookAd();
			trackEvent("Advertisement", "Share-Mopub-moPubInterstitial",
					"failed", 1L);
		}

	}

	/**
	 * Any MoPub failure moves to the next step of the chain, a Facebook native ad, whose own
	 * onError then falls back to AdMob.
	 */
	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {
		showNativeFacebookAd();
		trackEvent("Advertisement", "Share-Mopub-moPubInterstitial", "failed", 1L);
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		hideAdHint();
		trackEvent("Advertisement", "Share-Mopub-moPubInterstitial", "shown", 1L);
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		hideAdHint();
		trackEvent("Advertisement", "Share-Mopub-moPubInterstitial", "clicked",
				1L);
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		hideAdHint();
		trackEvent("Advertisement", "Share-Mopub-moPubInterstitial",
				"dismissed", 1L);
	}

	/**
	 * Closes the screen and plays the slide-right animation instead of the default back
	 * transition.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_right_exit);
	}

	/**
	 * Called once per created video. It bumps the stored counter, mirrors it to the Parse
	 * installation in the background, then chooses between the rating dialog and an ad, never
	 * both. For example, a count of 10 with no rating given shows the dialog, while 7 or 11 go to
	 * loadAd.
	 */
	public void popupSupportDialogOrShowAd() {
		// The hint is cleared first so a leftover hint from an earlier ad does not stay on screen
		// while the dialog shows.
		if (ad_hint != null)
			ad_hint.setVisibility(View.GONE);

		UtilsBellaLia.incrementNumberOfVideosCreated(ActivityShareBase.this);
		int videos_created = UtilsBellaLia
				.getNumberOfVideosCreated(ActivityShareBase.this);

		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("videos_created", videos_created);
		installation.saveInBackground();

		if (videos_created >= 5 && videos_created % 5 == 0
				&& !UtilsBellaLia.getAlreadyRated(ActivityShareBase.this)) {
			popDialogToRateAfterVideoCreated();
		} else {
			loadAd();
		}
	}

	/**
	 * Ad SDK callbacks may arrive off the UI thread, so the view change is posted to it.
	 */
	public void hideAdHint() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (ad_hint != null)
					ad_hint.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Shows no ad without a network connection. Pro users are skipped only on the stopmotion and
	 * stopmotion-edu flavors, or on BestBit; for example a pro user on GalleZo still reaches the
	 * ad code.
	 */
	public void loadAd() {
		if (!UtilsBellaLia.isNetworkAvailable(this))
			return;
		if (!Global().hasPro
				|| !(Global().isStopmotion() || Global().isStopmotionEdu())) {
			if (Global().hasPro && Global().isBestBit()) {
				return; // no ad for bestbit pro user
			}
			if (ad_hint != null) {
				ad_hint.setVisibility(View.VISIBLE);
				// On the CN flavor the remove-ad button inside the hint is hidden.
				if (Global().isStopmotionCN())
					findViewById(R.id.share_ad_hint_remove_ad).setVisibility(
							View.GONE);
			}

			// The delay in milliseconds before the ad request. With 3 or fewer videos made it is
			// 2000 ms instead of 300 ms, so new users see their video a little longer first.
			long showAdDelay = 300;
			int videos_created = UtilsBellaLia
					.getNumberOfVideosCreated(ActivityShareBase.this);
			if (videos_created <= 3)
				showAdDelay = 2000;

			// A Handler made here posts to the looper of the calling thread, which is the UI
			// thread when this runs from a click.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// CN builds go straight to AdMob; all other flavors start with MoPub and fall
					// back from there.
					if (Global().isStopmotionCN()) {
						loadAdMobInterstitialAd();
					} else {
						loadMoPubInterstitialAd();
					}
				}
			}, showAdDelay);

		}
	}

	/**
	 * Also used as a layout click handler, so the view argument is ignored and callers pass null.
	 * It undoes what onAdLoaded did: hides the ad box and brings back the video controls.
	 */
	public void onHideFacebookNativeAd(View v) {
		RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.ad_container_real);
		adContainer.setVisibility(View.GONE);
		if (videoController != null)
			videoController.setVisibility(View.VISIBLE);
	}

	/**
	 * The current native ad; onAdLoaded compares against it to ignore callbacks from older ad
	 * objects.
	 */
	NativeAd nativeFacebookAd;

	/**
	 * Second step of the ad chain, reached only from the MoPub callbacks. On success it fills the
	 * ad_container_real layout; on error it hides that layout and hands over to AdMob.
	 */
	private void showNativeFacebookAd() {
		// register test devices
		AdSettings.addTestDevice("bcabe4ebc91a3bff91b265a007bf1771");
		AdSettings.addTestDevice("0fee615e63f514c5bffa6176249f7de6");
		AdSettings.addTestDevice("4157a37c39205875035ab7f7a97b0e8c");

		// The stopmotion and CN flavors use their own placement; the others share the default one.
		if (Global().isStopmotion() || Global().isStopmotionCN()) {
			nativeFacebookAd = new NativeAd(this,
					"YOUR_FACEBOOK_STOPMOTION_NATIVE_PLACEMENT_ID");
		} else {
			nativeFacebookAd = new NativeAd(this,
					"YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
		}

		nativeFacebookAd.setAdListener(new com.facebook.ads.AdListener() {

			@Override
			public void onError(Ad ad, AdError error) {
				onHideFacebookNativeAd(null);
				loadAdMobInterstitialAd();
				trackEvent("Advertisement", "Share-Facebook-native", "onError",
						1L);
			}

			@Override
			public void onAdLoaded(Ad adSender) {
				// A stale ad from an earlier call may still report a load; only the latest
				// nativeFacebookAd is rendered.
				if (adSender != nativeFacebookAd)
					return;

				// The player controls would draw over the ad container, so they are hidden until
				// onHideFacebookNativeAd restores them.
				if (videoController != null)
					videoController.setVisibility(View.GONE);
				hideAdHint();

				// Render the Native Ad Template
				String title = nativeFacebookAd.getAdTitle();
				NativeAd.Image coverImage = nativeFacebookAd.getAdCoverImage();
				NativeAd.Image logoIcon = nativeFacebookAd.getAdIcon();
				nativeFacebookAd.i();
				String callToAction = nativeFacebookAd.getAdCallToAction();
				nativeFacebookAd.g();
				nativeFacebookAd.j();

				RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.ad_container_real);
				ImageView adCoverImage = (ImageView) adContainer
						.findViewById(R.id.ad_cover_image);
				MediaView adCoverMedia = (MediaView) adContainer
						.findViewById(R.id.ad_cover_media);
				// MediaView plays the ad's media itself, while the dimmed cover ImageView behind
				// it shows the static picture.
				adCoverMedia.setNativeAd(nativeFacebookAd);
				adCoverMedia.setAutoplay(true);
				ImageView adIconView = (ImageView) adContainer
						.findViewById(R.id.ad_icon);
				TextView adTitleView = (TextView) adContainer
						.findViewById(R.id.ad_title);
				TextView adCallToActionView = (TextView) adContainer
						.findViewById(R.id.ad_call_to_action);

				adContainer.setVisibility(View.VISIBLE);

				// Setting the Text
				adTitleView.setText(title);
				adCallToActionView.setText(callToAction);

				// Picasso or a missing cover image may throw here; the error is only logged, so
				// the title, icon and click setup below still run.
				try {
					Picasso.with(ActivityShareBase.this)
							.load(coverImage.getUrl()).into(adCoverImage);
					// At 50% alpha the cover stays visible but fades into the background.
					adCoverImage.setAlpha(0.5f);
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				// Download and display the ad icon
				NativeAd.downloadAndDisplayImage(logoIcon, adIconView);

				// Only the views inside ad_views_to_register respond to clicks and report them to
				// the ad SDK.
				View views = adContainer.findViewById(R.id.ad_views_to_register);
				nativeFacebookAd.registerViewForInteraction(views);

				FrameLayout adChoicesContainer = (FrameLayout) findViewById(R.id.adchoice_container);
				// The AdChoices badge is added only when the layout has a container for it.
				if (adChoicesContainer != null) {
					AdChoicesView adChoicesView = new AdChoicesView(
							ActivityShareBase.this, nativeFacebookAd);
					adChoicesContainer.addView(adChoicesView);
				}

				trackEvent("Advertisement", "Share-Facebook-native",
						"onAdLoaded", 1L);
			}

			@Override
			public void onAdClicked(Ad ad) {
				hideAdHint();
				onHideFacebookNativeAd(null);
				trackEvent("Advertisement", "Share-Facebook-native",
						"onAdClicked", 1L);
			}

		});

		nativeFacebookAd.loadAd();

	}

	/**
	 * Replaced with a new instance on each loadAdMobInterstitialAd call; the listener below always
	 * reads this field.
	 */
	InterstitialAd interstitialAd;

	/**
	 * Last step of the ad chain, and the only one on CN. The interstitial is shown as soon as it
	 * loads. Every outcome hides the hint, so a failed load does not leave the hint on screen.
	 */
	public void loadAdMobInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		if (Global().isBestBit()) {
			interstitialAd.setAdUnitId(getResources().getString(
					R.string.admob_bestbit_share_interstitial));
		} else {
			interstitialAd.setAdUnitId(getResources().getString(
					R.string.admob_bellalia_share_interstitial));
		}

		// The builder is final so the runnable below can build the request when it runs.
		final AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("821A2C35086608202D2DD235EE995BA2");
		AdListener adl = new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
				hideAdHint();
				trackEvent("Advertisement", "Share-Admob-Interstitial",
						"onAdLoaded", 1L);
			}

			@Override
			public void onAdOpened() {
				hideAdHint();
				trackEvent("Advertisement", "Share-Admob-Interstitial",
						"onAdOpened", 1L);
			}

			@Override
			public void onAdClosed() {
				hideAdHint();
				trackEvent("Advertisement", "Share-Admob-Interstitial",
						"onAdClosed", 1L);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				hideAdHint();
				trackEvent("Advertisement", "Share-Admob-Interstitial",
						"onAdFailedToLoad", 1L);
			}

			@Override
			public void onAdLeftApplication() {
				hideAdHint();
				trackEvent("Advertisement", "Share-Admob-Interstitial",
						"onAdLeftApplication", 1L);
			}
		};
		interstitialAd.setAdListener(adl);
		// Begin loading your interstitial.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				interstitialAd.loadAd(builder.build());
			}
		});

	}

	/**
	 * The settings button has no action on this screen.
	 */
	@Override
	public void onSettingsClick(View target) {
	}

	/**
	 * Turns a content uri into a file path by reading the MediaStore DATA column of the first row.
	 * When the query gives no cursor, the uri's own path is returned, which is how file uris pass
	 * through. The share handlers check the result's extension to pick the MIME type.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		String realPath;

		if (cursor == null) {
			realPath = contentUri.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			realPath = cursor.getString(idx);
			cursor.close();
		}
		return realPath;
	}

	/**
	 * Copies the shared file into a public DCIM folder named per flavor. The copy is named with
	 * the current time and the source extension, for example a .gif source gives
	 * "<timestamp>.gif". It runs only once per screen, because hasSave stops later clicks after
	 * the scan finishes.
	 */
	public void onSaveClick(View view) {
		if (shareVideoUri != null && !hasSave) {
			trackEvent("share", "share-save", null, 1L);
			trackEvent("when", "when-save-video",
					"when-save-video-"
							+ UtilsBellaLia
									.getDaysSinceInstall(ActivityShareBase.this),
					1L);
			final File fin = new File(getRealPathFromURI(shareVideoUri));

			File fd = null;
			if (Global().isStopmotion() || Global().isStopmotionEdu()
					|| Global().isStopmotionCN()) {
				fd = new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
						getResources().getString(R.string.app_name));
			} else if (Global().isBestBit()) {
				fd = new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
						getResources().getString(R.string.app_name_bestbit));
			} else if (Global().isGalleZo()) {
				fd = new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
						getResources().getString(R.string.app_name_gallezo));
			}

			Date date = new Date();
			String fname = null;
			if (shareVideoUri.getPath().endsWith(".mp4"))
				fname = UtilsBellaLia.dateformat.format(date) + ".mp4";
			if (shareVideoUri.getPath().endsWith(".gif"))
				fname = UtilsBellaLia.dateformat.format(date) + ".gif";
			// fd and fname stay null when no flavor or extension matches above; the File is built
			// with them as they are.
			final File fout = new File(fd, fname);

			Runnable copyFileToPublic = new Runnable() {
				@Override
				public void run() {
					try {
						UtilsBellaLia.copyFile(fin, fout);
						// Scanning the copy adds it to the MediaStore. The scan callback then
						// swaps shareVideoUri to the new content uri, so later shares send the
						// public copy.
						MediaScannerConnection.scanFile(
								ActivityShareBase.this,
								new String[] { fout.toString() }, null,
								new MediaScannerConnection.MediaScannerConnectionClient() {
									public void onMediaScannerConnected() {
									}

									public void onScanCompleted(String path,
											Uri uri) {
										hasSave = true;
										shareVideoUri = uri;
									}
								});
						// The toast is posted through runOnUiThread, which shows the absolute path
						// of the copy.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastCustomed.makeText(
										ActivityShareBase.this,
										getResources().getString(
												R.string.save_success)
												+ "\n"
												+ fout.getAbsolutePath(),
										Toast.LENGTH_LONG).show();
							}
						});

					} catch (IOException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastCustomed.makeText(
										ActivityShareBase.this,
										getResources().getString(
												R.string.save_fail),
										Toast.LENGTH_LONG).show();
							}
						});

					}
				}
			};
			// The runnable is called directly, so the copy runs synchronously on the calling
			// thread.
			copyFileToPublic.run();
		}

	}

	public void onShareFacebookClick(View view) {
		if (shareVideoUri != null) {
			if (!Global().isBestBit())
				ToastCustomed.makeText(
						this,
						getResources().getString(R.string.music_warning),
						Toast.LENGTH_LONG).show();

			trackEvent("share", "share-facebook", null, 1L);
			// The "when" event label adds the days since install, so a share on day 3 logs
			// "when-share-facebook-3".
			trackEvent("when", "when-share-facebook",
					"when-share-facebook-"
							+ UtilsBellaLia
									.getDaysSinceInstall(ActivityShareBase.this),
					1L);

			Intent targetedShareIntent = new Intent();
			targetedShareIntent.setAction(android.content.Intent.ACTION_SEND);
			targetedShareIntent.putExtra(Intent.EXTRA_TEXT, " -- by "
					+ getResources().getString(R.string.app_name));
			targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, " -- by "
					+ getResources().getString(R.string.app_name));
			targetedShareIntent.putExtra(Intent.EXTRA_STREAM, shareVideoUri);
			String path = getRealPathFromURI(shareVideoUri);
			if (path.endsWith(".mp4"))
				targetedShareIntent.setType("video/*");
			if (path.endsWith(".gif"))
				targetedShareIntent.setType("image/gif");
			// setFlags replaces any flags already on the intent with just
			// FLAG_ACTIVITY_NO_HISTORY, so the target activity is not kept in history.
			targetedShareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			// The query runs before any component is set, so it lists every app that accepts this
			// send. The loop then picks one and makes the intent explicit.
			List<ResolveInfo> resInfo = view.getContext().getPackageManager()
					.queryIntentActivities(targetedShareIntent, 0);
			Boolean opened = false;
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					if (info.activityInfo.packageName.toLowerCase().startsWith(
							"com.facebook.katana")) {
						ActivityInfo activity = info.activityInfo;
						ComponentName name = new ComponentName(
								activity.applicationInfo.packageName,
								activity.name);
						targetedShareIntent
								.addCategory(Intent.CATEGORY_LAUNCHER);
						targetedShareIntent.setComponent(name);
						view.getContext().startActivity(targetedShareIntent);
						opened = true;
						break;
					}
				}
			}
			if (!opened) {
				ToastCustomed.makeText(this,
						"The Facebook app has not been installed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Same flow as the Facebook handler, matched by the "com.ninegag" package prefix, and without
	 * the music warning toast.
	 */
	public void onShare9GAGClick(View view) {
		if (shareVideoUri != null) {
			trackEvent("share", "share-9gag", null, 1L);
			trackEvent("when", "when-share-9gag",
					"when-share-9gag-"
							+ UtilsBellaLia
									.getDaysSinceInstall(ActivityShareBase.this),
					1L);

			Intent targetedShareIntent = new Intent();
			targetedShareIntent.setAction(android.content.Intent.ACTION_SEND);
			targetedShareIntent.putExtra(Intent.EXTRA_TEXT, " -- by "
					+ getResources().getString(R.string.app_name));
			targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, " -- by "
					+ getResources().getString(R.string.app_name));
			targetedShareIntent.putExtra(Intent.EXTRA_STREAM, shareVideoUri);
			String path = getRealPathFromURI(shareVideoUri);
			if (path.endsWith(".mp4"))
				targetedShareIntent.setType("video/*");
			if (path.endsWith(".gif"))
				targetedShareIntent.setType("image/gif");
			targetedShareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			List<ResolveInfo> resInfo = view.getContext().getPackageManager()
					.queryIntentActivities(targetedShareIntent, 0);
			Boolean opened = false;
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					if (info.activityInfo.packageName.toLowerCase().startsWith(
							"com.ninegag")) {
						ActivityInfo activity = info.activityInfo;
						ComponentName name = new ComponentName(
								activity.applicationInfo.packageName,
								activity.name);
						targetedShareIntent
								.addCategory(Intent.CATEGORY_LAUNCHER);
						targetedShareIntent.setComponent(name);
						view.getContext().startActivity(targetedShareIntent);
						opened = true;
						break;
					}
				}
			}
			if (!opened) {
				ToastCustomed.makeText(this,
						"The 9GAG app has not been installed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Unlike Facebook and 9GAG, Twitter is matched on the activity class name containing
	 * "twitter". The package is not checked, so any app whose share activity name has that word
	 * would match.
	 */
	public void onShareTwitterClick(View view) {
		if (shareVideoUri != null) {
			if (!Global().isBestBit())
				ToastCustomed.makeText(
						this,
						getResources().getString(R.string.music_warning),
						Toast.LENGTH_LONG).show();

			trackEvent("share", "share-twitter", null, 1L);
			trackEvent("when", "when-share-twitter",
					"when-share-twitter-"
							+ UtilsBellaLia
									.getDaysSinceInstall(ActivityShareBase.this),
					1L);

			Intent targetedShareIntent = new Intent();
			targetedShareIntent.setAction(android.content.Intent.ACTION_SEND);
			targetedShareIntent.putExtra(Intent.EXTRA_TEXT, " -- by "
					+ getResources().getString(R.string.app_name));
			targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, " -- by "
					+ getResources().getString(R.string.app_name));
			targetedShareIntent.putExtra(Intent.EXTRA_STREAM, shareVideoUri);
			String path = getRealPathFromURI(shareVideoUri);
			if (path.endsWith(".mp4"))
				targetedShareIntent.setType("video/*");
			if (path.endsWith(".gif"))
				targetedShareIntent.setType("image/gif");
			targetedShareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			List<ResolveInfo> resInfo = view.getContext().getPackageManager()
					.queryIntentActivities(targetedShareIntent, 0);
			Boolean opened = false;
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					if (info.activityInfo.name.contains("twitter")) {
						ActivityInfo activity = info.activityInfo;
						ComponentName name = new ComponentName(
								activity.applicationInfo.packageName,
								activity.name);
						targetedShareIntent
								.addCategory(Intent.CATEGORY_LAUNCHER);
						targetedShareIntent.setComponent(name);
						view.getContext().startActivity(targetedShareIntent);
						opened = true;
						break;
					}
				}
			}
			if (!opened) {
				ToastCustomed
						.makeText(
								this,
								"The Twitter app has not been installed, or it does not support sharing videos...",
								Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Matches on the activity class name containing "com.tumblr". No music warning is shown for
	 * Tumblr.
	 */
	public void onShareTumblrClick(View view) {
		if (shareVideoUri != null) {
			trackEvent("share", "share-tumblr", null, 1L);
			trackEvent("when", "when-share-tumblr",
					"when-share-tumblr-"
							+ UtilsBellaLia
									.getDaysSinceInstall(ActivityShareBase.this),
					1L);

			Intent targetedShareIntent = new Intent();
			targetedShareIntent.setAction(android.content.Intent.ACTION_SEND);
			targetedShareIntent.putExtra(Intent.EXTRA_TEXT, " -- by "
					+ getResources().getString(R.string.app_name));
			targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, " -- by "
					+ getResources().getString(R.string.app_name));
			targetedShareIntent.putExtra(Intent.EXTRA_STREAM, shareVideoUri);
			String path = getRealPathFromURI(shareVideoUri);
			if (path.endsWith(".mp4"))
				targetedShareIntent.setType("video/*");
			if (path.endsWith(".gif"))
				targetedShareIntent.setType("image/gif");
			targetedShareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			List<ResolveInfo> resInfo = view.getContext().getPackageManager()
					.queryIntentActivities(targetedShareIntent, 0);
			Boolean opened = false;
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					if (info.activityInfo.name.contains("com.tumblr")) {
						ActivityInfo activity = info.activityInfo;
						ComponentName name = new ComponentName(
								activity.applicationInfo.packageName,
								activity.name);
						targetedShareIntent
								.addCategory(Intent.CATEGORY_LAUNCHER);
						targetedShareIntent.setComponent(name);
						view.getContext().startActivity(targetedShareIntent);
						opened = true;
						break;
					}
				}
			}
			if (!opened) {
				ToastCustomed
						.makeText(
								this,
								"The Tumblr app has not been installed, or it does not support sharing videos...",
								Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Instagram gets a caption of the project title plus flavor hashtags instead of the " -- by"
	 * text, and no EXTRA_SUBJECT. The target is matched by an activity name containing
	 * "instagram".
	 */
	public void onShareInstagramClick(View view) {
		if (shareVideoUri != null) {
			ToastCustomed.makeText(this, "#bellalia in Instagram ^_^",
					Toast.LENGTH_LONG).show();
			trackEvent("share", "share-instagram", null, 1L);
			trackEvent(
					"when",
					"when-share-instagram",
					"when-share-instagram-"
							+ UtilsBellaLia
									.getDaysSinceInstall(ActivityShareBase.this),
					1L);

			Intent targetedShareIntent = new Intent();
			targetedShareIntent.setAction(android.content.Intent.ACTION_SEND);
			String mTitle = UtilsBellaLia.getProjectTitle(Global());

			String hashTag = " #bellalia";
			// The checks are in order, so stopmotion in general wins over the later flavors. For
			// example, the title "My Film" on a stopmotion build gives "My Film #bellalia
			// #stopmotion"; with a null title only the hashtags are sent.
			if (Global().isStopmotionInGeneral()) {
				hashTag = " #bellalia #stopmotion";
			} else if (Global().isBestBit()) {
				hashTag = " #bestbit";
			} else if (Global().isGalleZo()) {
				hashTag = " #gallezo #stopmotion";
			}

			if (mTitle != null)
				targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						mTitle + hashTag);
			else
				targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						hashTag);
			targetedShareIntent.putExtra(Intent.EXTRA_STREAM, shareVideoUri);
			String path = getRealPathFromURI(shareVideoUri);
			if (path.endsWith(".mp4"))
				targetedShareIntent.setType("video/*");
			if (path.endsWith(".gif"))
				targetedShareIntent.setType("image/gif");

			targetedShareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			List<ResolveInfo> resInfo = view.getContext().getPackageManager()
					.queryIntentActivities(targetedShareIntent, 0);
			Boolean opened = false;
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					if (info.activityInfo.name.contains("instagram")) {
						ActivityInfo activity = info.activityInfo;
						ComponentName name = new ComponentName(
								activity.applicationInfo.packageName,
								activity.name);
						targetedShareIntent
								.addCategory(Intent.CATEGORY_LAUNCHER);
						targetedShareIntent.setComponent(name);
						view.getContext().startActivity(targetedShareIntent);
						opened = true;
						break;
					}
				}
			}
			if (!opened) {
				ToastCustomed.makeText(this,
						"The Instagram app has not been installed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Before a save, the file is scanned first, so YouTube receives a MediaStore content uri
	 * rather than the raw one. The share then runs from the scan callback, posted to the UI
	 * thread. After a save the uri is already scanned, so it shares at once.
	 */
	public void onShareYoutubeClick(View view) {
		if (shareVideoUri != null) {
			if (!hasSave) {
				final String path = getRealPathFromURI(shareVideoUri);
				MediaScannerConnection.scanFile(this,
						new String[] { path }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
								Log.d("ActivityIAPBase", "onScanCompleted uri "
										+ uri);
								shareVideoUri = uri;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										shareToYoutube();
									}
								});
							}
						});
			} else {
				shareToYoutube();
			}
		}
	}

	public void shareToYoutube() {
		if (!Global().isBestBit())
			ToastCustomed.makeText(this,
					getResources().getString(R.string.music_warning),
					Toast.LENGTH_LONG).show();
		trackEvent("share", "share-youtube", null, 1L);
		trackEvent("when", "when-share-youtube",
				"when-share-youtube-"
						+ UtilsBellaLia
								.getDaysSinceInstall(ActivityShareBase.this),
				1L);

		Intent shareIntent = ShareCompat.IntentBuilder.from(ActivityShareBase.this)
				.setText(
						" -- by "
								+ getResources().getString(R.string.app_name))
				.setType("video/*").setStream(shareVideoUri).getIntent().setPackage(
						"com.google.android.youtube");

		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
			startActivity(shareIntent);
		} catch (ActivityNotFoundException e) {
			ToastCustomed
					.makeText(
							ActivityShareBase.this,
							"The Youtube app has not been installed, or it does not support sharing videos...",
							Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Limited to the Google+ package like YouTube, but the MIME type comes from the file
	 * extension, set after ShareCompat builds the intent.
	 */
	public void onShareGoogleplusClick(View view) {
		if (shareVideoUri != null) {
			if (!Global().isBestBit())
				ToastCustomed.makeText(
						this,
						getResources().getString(R.string.music_warning),
						Toast.LENGTH_LONG).show();
			trackEvent("share", "share-google+", null, 1L);
			trackEvent("when", "when-share-google+",
					"when-share-google+-"
							+ UtilsBellaLia
									.getDaysSinceInstall(ActivityShareBase.this),
					1L);

			Intent shareIntent = ShareCompat.IntentBuilder.from(ActivityShareBase.this)
					.setText(
							" -- by "
									+ getResources().getString(R.string.app_name)
									+ " Stop Motion app")
					.setStream(shareVideoUri).getIntent().setPackage("com.google.android.apps.plus");
			String path = getRealPathFromURI(shareVideoUri);
			if (path.endsWith(".mp4"))
				shareIntent.setType("video/*");
			if (path.endsWith(".gif"))
				shareIntent.setType("image/gif");
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			try {
				startActivity(shareIntent);
			} catch (ActivityNotFoundException e) {
				ToastCustomed.makeText(this,
						"The Google Plus app has not been installed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The message/rfc822 type narrows the chooser to apps that handle email, and the createChooser
	 * title is shown to the user.
	 */
	public void onShareEmailClick(View view) {
		if (shareVideoUri != null) {
			trackEvent("share", "share-email", null, 1L);
			trackEvent("when", "when-share-email",
					"when-share-email-"
							+ UtilsBellaLia
									.getDaysSinceInstall(ActivityShareBase.this),
					1L);

			Intent emailIntent = new Intent();
			emailIntent.setAction(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_TEXT, " -- by "
					+ getResources().getString(R.string.app_name));
			emailIntent.putExtra(Intent.EXTRA_STREAM, shareVideoUri);
			emailIntent.setType("message/rfc822");
			try {
				startActivity(Intent.createChooser(emailIntent,
						"Email my video"));
			} catch (ActivityNotFoundException e) {
				ToastCustomed.makeText(this,
						"No email app has not been installed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The only open share: the system chooser lists every app that accepts the type. The music
	 * warning appears only for mp4 files on non-BestBit flavors.
	 */
	public void onShareMoreClick(View view) {
		if (shareVideoUri != null) {
			// After a save shareVideoUri is the MediaStore uri: the type comes from the file's real path.
			String path = getRealPathFromURI(shareVideoUri);
			if (!Global().isBestBit() && path.endsWith(".mp4"))
				ToastCustomed.makeText(
						this,
						getResources().getString(R.string.music_warning),
						Toast.LENGTH_LONG).show();
			trackEvent("share", "share-more", null, 1L);
			trackEvent("when", "when-share-more",
					"when-share-more-"
							+ UtilsBellaLia
									.getDaysSinceInstall(ActivityShareBase.this),
					1L);

			Intent targetedShareIntent = new Intent();
			targetedShareIntent.setAction(android.content.Intent.ACTION_SEND);
			targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, " -- via "
					+ getResources().getString(R.string.app_name));
			targetedShareIntent.putExtra(Intent.EXTRA_STREAM, shareVideoUri);
			if (path.endsWith(".mp4"))
				targetedShareIntent.setType("video/*");
			if (path.endsWith(".gif"))
				targetedShareIntent.setType("image/gif");

			targetedShareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			startActivity(Intent.createChooser(targetedShareIntent,
					"Share it to"));
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to DCIM/<app name>, or to its temp subfolder when
	 * noUrl is true, creating folders as needed. It returns a file uri, or null when the file
	 * can't be opened or written. The name comes from the current time formatted by
	 * UtilsBellaLia.dateformat.
	 */
	public Uri saveImage(Bitmap finalBitmap, boolean noUrl) {
		File myDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				getResources().getString(R.string.app_name));
		if (noUrl)
			myDir = new File(myDir, TEMP_FOLDER);
		if (!myDir.exists()) {
			myDir.mkdirs();
		}

		Date date = new Date();
		String fname = UtilsBellaLia.dateformat.format(date)
				+ ".jpg";
		File file = new File(myDir, fname);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return Uri.fromFile(file);
	}

	/**
	 * Decodes each uri as a plain file path and skips null entries, then stacks the results with
	 * combineImages. An empty or null list returns null. An IOException before stacking is logged
	 * and also gives null.
	 */
	public Bitmap combineImagesUris(ArrayList<Uri> picturePathes) {
		Bitmap bmp = null;
		if (picturePathes == null || picturePathes.size() == 0) return bmp;
		try {
			ArrayList<Bitmap> bmpList = new ArrayList<Bitmap>();
			for (Uri uri : picturePathes) {
				if (uri == null)
					continue;
				FileInputStream in = new FileInputStream(new File(uri.getPath()));
				bmpList.add(BitmapFactory.decodeStream(in));
				in.close();
			}

			bmp = combineImages(bmpList);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * Stacks the bitmaps vertically, sized from the first one: the canvas is w wide and h * n + (n
	 * + 1) * imageGap tall, plus 2 * textsize when drawUrl is set. For example, 3 images of
	 * 400x300 with gap 3 and text size 25 give a 400x962 canvas. The images sit at tops 3, 306 and
	 * 609, and the URL baseline is at 937.
	 */
	public Bitmap combineImages(ArrayList<Bitmap> bitmaps) {
		Bitmap bmp = null;
		if (bitmaps == null || bitmaps.size() == 0) return bmp;
			Bitmap tmp = bitmaps.get(0);

		int w = tmp.getWidth();
		int h = tmp.getHeight();

		int row_num = 1;	// one image per line, stacked vertically
		int col_num = 1;
		// With row_num fixed at 1, this loop ends with col_num equal to the number of bitmaps, for
		// example 3 bitmaps give col_num 3.
		while (row_num * col_num < bitmaps.size()) {
			col_num++;
		}

		String strWebsite = getResources().getString(R.string.app_url);
		// The text is measured before the color changes, because only the size and style affect
		// its width.
		Paint p = new Paint();
		p.setStyle(Style.FILL_AND_STROKE);
		p.setColor(Color.BLUE);
		p.setTextSize(textsize);
		float txtWidth = p.measureText(strWebsite);

		bmp = null;
		int bmp_w = w * row_num;
		int bmp_h = h * col_num + (col_num + 1) * imageGap;
		if (drawUrl) bmp_h += textsize * 2;
		try {
			bmp = Bitmap.createBitmap(bmp_w,
					bmp_h, Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			bmp = Bitmap.createBitmap(bmp_w,
					bmp_h, Config.RGB_565);
		}

		Canvas cv = new Canvas(bmp);
		if (currentColor.equals("white")) {
			cv.drawARGB(255, 255, 255, 255);// 设置背景颜色
			p.setColor(Color.BLACK);
		} else {
			cv.drawARGB(255, 0, 0, 0);// 设置背景颜色
			p.setColor(Color.WHITE);
		}

		for (int i = 0; i < bitmaps.size(); i++) {
			Bitmap src = bitmaps.get(i);
			// Here row_num is 1, so row_idx equals i and col_idx is always 0: each image starts at
			// left 0, one image height plus a gap below the one before.
			int row_idx = i / row_num;
			int col_idx = i % row_num;
			float left = col_idx * (w + imageGap);
			float top = row_idx * (h + imageGap) + imageGap;
			cv.drawBitmap(src, left, top, null);
			// Each source is recycled as soon as it is drawn, and the list is then cleared.
			// Callers must not use the passed bitmaps afterwards.
			src.recycle();
		}
		bitmaps.clear();

		// The URL is centered horizontally, with its baseline textsize pixels above the bottom
		// edge, inside the footer strip.
		if (drawUrl)
			cv.drawText(strWebsite, bmp_w / 2 - txtWidth / 2, bmp_h - textsize, p);

		return bmp;
	}
}
