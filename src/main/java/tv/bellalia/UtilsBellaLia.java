package tv.bellalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;

import tv.bellalia.cn.R;

/**
 * Static helpers shared by the screens and tasks: folders, preferences, files and bitmaps.
 */
public class UtilsBellaLia {

	public static final SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
	public static final DateFormat dateformatSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/** Project folders (no hidden ones). */
	public static final FileFilter filterFolder = new FileFilter() {
		@Override
		public boolean accept(File f) {
			return f.isDirectory() && !f.getName().startsWith(".");
		}
	};
	/** Any folder: the folder picker lists them all. */
	public static final FileFilter filterFolderSimple = new FileFilter() {
		@Override
		public boolean accept(File f) {
			return f.isDirectory();
		}
	};
	/** The frames of a project: visible jpg files. */
	public static final FileFilter filterImage = new FileFilter() {
		@Override
		public boolean accept(File f) {
			String n = f.getName().toLowerCase();
			return f.isFile() && !n.startsWith(".") && (n.endsWith(".jpg") || n.endsWith(".jpeg"));
		}
	};
	public static final FileFilter filterImageJpgOrPng = new FileFilter() {
		@Override
		public boolean accept(File f) {
			String n = f.getName().toLowerCase();
			return f.isFile() && !n.startsWith(".") && (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png"));
		}
	};
	public static final Comparator<File> fileSorterNameAscending = new Comparator<File>() {
		@Override
		public int compare(File a, File b) {
			return a.getName().compareTo(b.getName());
		}
	};
	public static final Comparator<File> fileSorterNewestFirst = new Comparator<File>() {
		@Override
		public int compare(File a, File b) {
			return Long.compare(b.lastModified(), a.lastModified());
		}
	};

	/**
	 * Prepares the app's folders on the external storage: the projects root (tempFolder), the
	 * render scratch folder and the library folder, each made if missing.
	 */
	public static void applicationInit(Activity activity) {
		Global global = (Global) activity.getApplicationContext();
		int name = global.isBestBit() ? R.string.app_name_bestbit : global.isGalleZo() ? R.string.app_name_gallezo : R.string.app_name;
		File root = new File(Environment.getExternalStorageDirectory(), activity.getString(name));
		global.tempFolder = new File(root, "projects");
		global.tempSelectedFolder = new File(root, ".temp");
		global.tempLibraryFolder = new File(root, ".library");
		global.tempFolder.mkdirs();
		global.tempSelectedFolder.mkdirs();
		global.tempLibraryFolder.mkdirs();
		createNoMedia(root);
	}

	/** Free space of the external storage in MB. */
	public static long getStorageAvailable() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() / (1024 * 1024);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isAppInstalled(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static long getDaysSinceInstall(Context context) {
		try {
			long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
			return (System.currentTimeMillis() - installed) / (24L * 3600 * 1000);
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void setPreference(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void setPreference(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/** The version name stored at the last start, or null on a first run. */
	public static String getPreferenceVersionName(Context context) {
		return prefs(context).getString("version-name", null);
	}

	public static boolean getPreferenceReceiveNotifications(Context context) {
		return prefs(context).getBoolean("receive_notifications", true);
	}

	public static boolean getPreferenceRemoveEndingLogo(Context context) {
		return prefs(context).getBoolean("remove_ending_logo", false);
	}

	public static String getPreferenceLogoPath(Context context) {
		return prefs(context).getString("logo_path", null);
	}

	/** Whether a promo code was used; it only tags the installation. */
	public static boolean getPromoOrNot(Context context) {
		return prefs(context).getBoolean("is_promo", false);
	}

	/** Shows the promo dialog. A promo code is checked by the store, not by the app. */
	public static void usePromoCode(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_promo_title)
				.setMessage(R.string.dialog_promo_msg)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	public static boolean getUseAddingForFree(Context context) {
		return prefs(context).getBoolean("use_adding_for_free", false);
	}

	public static boolean getAlreadyRated(Context context) {
		return prefs(context).getBoolean("already_rated", false);
	}

	public static void setAlreadyRated(Context context) {
		setPreference(context, "already_rated", true);
	}

	public static int getNumberOfVideosCreated(Context context) {
		return prefs(context).getInt("videos_created", 0);
	}

	public static void incrementNumberOfVideosCreated(Context context) {
		prefs(context).edit().putInt("videos_created", getNumberOfVideosCreated(context) + 1).apply();
	}

	public static String getDirectedBy(Context context) {
		return prefs(context).getString("directed_by", "");
	}

	public static void setDirectedBy(Context context, String directedBy) {
		setPreference(context, "directed_by", directedBy);
	}

	/**
	 * The current project's title: the text its folder name holds between "{" and "}" (as the
	 * project list reads it); else null.
	 */
	public static String getProjectTitle(Global global) {
		if (global.tempProjectFolder == null)
			return null;
		String name = global.tempProjectFolder.getName();
		return name.indexOf('{') >= 0 && name.indexOf('}') > name.indexOf('{') ? name.substring(name.indexOf('{') + 1, name.indexOf('}')) : null;
	}

	/**
	 * Keeps the title in the project folder's name, between "{" and "}" (an empty title leaves
	 * none): the folder is renamed and stays the open project.
	 */
	public static void saveProjectTitle(Global global, String title) {
		File folder = global.tempProjectFolder;
		if (folder == null)
			return;
		String name = folder.getName();
		if (name.indexOf('{') >= 0 && name.indexOf('}') > name.indexOf('{'))
			name = name.substring(0, name.indexOf('{')) + name.substring(name.indexOf('}') + 1);
		File renamed = new File(folder.getParentFile(), title.isEmpty() ? name : name + "{" + title + "}");
		if (!renamed.equals(folder) && folder.renameTo(renamed))
			global.tempProjectFolder = renamed;
	}

	/** Opens the app's store page (the market app, else the web page) and remembers it. */
	public static void gotoRateThisApp(Activity activity) {
		String id = ((Global) activity.getApplicationContext()).appId;
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
		}
		setAlreadyRated(activity);
	}

	public static void likeOnFacebook(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/bellalia.tv")));
	}

	private static boolean mayAskRating(Context context) {
		return !getAlreadyRated(context) && !prefs(context).getBoolean("dont_show_rate_this_app", false);
	}

	public static void showRateAfterUpgradeProDialog(ActivityIAPBase activity) {
		if (mayAskRating(activity))
			activity.popDialogToRateAfterUpgradePro();
	}

	/** "Not now": the question comes back with the next videos, as the count goes on. */
	public static void showRateAfterVideoCreatedDialog(ActivityIAPBase activity) {
		setPreference(activity, "rate_after_video_created_later", true);
	}

	public static int dpToPx(Resources res, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

	/** Copies src to dst, making dst's folder first (the share screen saves into DCIM/app_name). */
	public static void copyFile(File src, File dst) throws IOException {
		dst.getParentFile().mkdirs();
		InputStream in = new FileInputStream(src);
		try {
			copyStream(in, dst);
		} finally {
			in.close();
		}
	}

	private static void copyStream(InputStream in, File dst) throws IOException {
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
		} finally {
			out.close();
		}
	}

	public static void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory())
					deleteDirectory(f);
				else
					f.delete();
			}
		dir.delete();
	}

	/** Keeps the media scanner out of the folder. */
	public static void createNoMedia(File dir) {
		dir.mkdirs();
		try {
			new File(dir, ".nomedia").createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static long getFolderSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				size += f.isDirectory() ? getFolderSize(f) : f.length();
		return size;
	}

	public static ArrayList<File> fileArray2FileList(File[] files) {
		return new ArrayList<File>(Arrays.asList(files));
	}

	public static File copyAssetToFile(Context context, String asset, File dir, String name) {
		File out = new File(dir, name);
		try {
			InputStream in = context.getAssets().open(asset);
			try {
				copyStream(in, out);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out;
	}

	/** Writes a drawable resource to dir/name as PNG. */
	public static File copyResourceToFile(Context context, File dir, BitmapFactory.Options options, int resId, String name) {
		File out = new File(dir, name);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		try {
			saveBitmapToPNG(bitmap, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out;
	}

	/** Downloads url into file; returns the file, or null when the download fails. */
	public static File downloadUrl(String url, File file) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				copyStream(in, file);
			} finally {
				in.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Queues the download with the system's download manager, into the public Music folder. When
	 * it completes with the file in place, the music search screen that asked gets downloadFinish().
	 */
	public static File downloadUsingManager(final Context context, String url, String fileName, String title) {
		final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), fileName);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDestinationUri(Uri.fromFile(file));
		final long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id)
					return;
				context.unregisterReceiver(this);
				if (!file.exists())
					return;
				if (context instanceof ActivitySearchBellaLiaMusic)
					((ActivitySearchBellaLiaMusic) context).downloadFinish();
				else if (context instanceof ActivitySearchOnlineMusic)
					((ActivitySearchOnlineMusic) context).downloadFinish();
			}
		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
		return file;
	}

	/** Encodes the spaces and other unsafe characters of a url's file name. */
	public static String encodeUrlString(String url) {
		int slash = url.lastIndexOf('/');
		try {
			return url.substring(0, slash + 1) + URLEncoder.encode(url.substring(slash + 1), "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			return url;
		}
	}

	/** Copies the image into the public Pictures folder and scans it into the gallery. */
	public static void saveImageToGallery(Context context, File image) {
		// named after the app, as applicationInit names its files' folder
		Global global = (Global) context.getApplicationContext();
		int name = global.isBestBit() ? R.string.app_name_bestbit : global.isGalleZo() ? R.string.app_name_gallezo : R.string.app_name;
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(name));
		dir.mkdirs();
		File out = new File(dir, dateformat.format(new java.util.Date()) + ".jpg");
		try {
			copyFile(image, out);
			MediaScannerConnection.scanFile(context, new String[]{out.getPath()}, null, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** A character image of the comic library, by file name. */
	public static File getImageFileFromLibrary(Global global, String filename) {
		return new File(global.tempLibraryFolder, filename);
	}

	public static int countSubString(String text, String sub) {
		int count = 0;
		for (int i = text.indexOf(sub); i >= 0; i = text.indexOf(sub, i + sub.length()))
			count++;
		return count;
	}

	public static String getRandomString(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/** The query and fragment parameters of a url (a=b&c=d), decoded. */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url.replace('#', '?'));
		for (String key : uri.getQueryParameterNames())
			values.putString(key, uri.getQueryParameter(key));
		return values;
	}

	/** Decodes the image with the largest power-of-two sample size that keeps it over maxPixels. */
	public static Bitmap scaleImageToBitmap(File file, int maxPixels) {
		BitmapFactory.Options options = getImageProperties(file);
		int sample = 1;
		while ((long) (options.outWidth / (sample * 2)) * (options.outHeight / (sample * 2)) >= maxPixels)
			sample *= 2;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap createViewSnapshot(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Saves as JPEG and recycles the bitmap. */
	public static void saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
		saveBitmapToFileNoRecycle(bitmap, file);
		bitmap.recycle();
	}

	public static void saveBitmapToFileNoRecycle(Bitmap bitmap, File file) throws IOException {
		saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, 90);
	}

	public static void saveBitmapToPNG(Bitmap bitmap, File file) throws IOException {
		saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG, 100);
	}

	private static void saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(format, quality, out);
		} finally {
			out.close();
		}
	}

	/** Copies an image into a project as a JPEG of at most about two megapixels. */
	public static void scaleImageFile(File in, File out) throws IOException {
		Bitmap bitmap = scaleImageToBitmap(in, 2000000);
		if (bitmap == null)
			throw new IOException("not an image: " + in);
		saveBitmapToFile(bitmap, out);
	}

	/** The size and type of an image, read without decoding it. */
	public static BitmapFactory.Options getImageProperties(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return options;
	}

	/** A number or a fraction, units taken off: "25" is 25, "1/2" is 0.5, "0.25 secs" is 0.25; null is 0. */
	public static double parseFraction(String value) {
		if (value == null)
			return 0;
		String[] parts = value.replaceAll("[^0-9./]", "").split("/");
		if (parts.length == 2)
			return Double.parseDouble(parts[0].trim()) / Double.parseDouble(parts[1].trim());
		return Double.parseDouble(parts[0]);
	}

	/** Milliseconds as seconds for ffmpeg, e.g. 1500 is "1.500". */
	public static String milliseconds2SecondString(int milliseconds) {
		return String.format(Locale.US, "%.3f", milliseconds / 1000.0);
	}

	/** Milliseconds as minutes, seconds and tenths, e.g. 65400 is "01:05.4". */
	public static String milliseconds2TimeString(int milliseconds) {
		return String.format(Locale.US, "%02d:%02d.%d", milliseconds / 60000, milliseconds / 1000 % 60, milliseconds % 1000 / 100);
	}

	/** The speeds a video section can play at, in the order of the speed slider (0..4). */
	private static final String[] VIDEO_SPEEDS = {"0.25x", "0.5x", "1x", "2x", "4x"};

	public static String mapChangedVideoSpeedProgressToString(int progress) {
		return VIDEO_SPEEDS[Math.max(0, Math.min(VIDEO_SPEEDS.length - 1, progress))];
	}

	/** The slider position of a speed; no speed is 1x. */
	public static int getProgressFromVideoSpeedProgress(String speed) {
		int index = Arrays.asList(VIDEO_SPEEDS).indexOf(speed);
		return index >= 0 ? index : 2;
	}

	/** Saves the video frame at the given time as a JPEG; nothing is written when it cannot be read. */
	public static void getVideoThumbnailAtTime(Context context, File video, int milliseconds, File out) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(video.getAbsolutePath());
			Bitmap frame = retriever.getFrameAtTime(milliseconds * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
			if (frame != null)
				saveBitmapToFile(frame, out);
		} catch (Exception e) {
			Log.w("UtilsBellaLia", "no frame at " + milliseconds + " ms in " + video, e);
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
			}
		}
	}

	/** Saves the last frame of the video as a JPEG. */
	public static void getVideoThumbnailAtLast(Context context, File video, File out) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int duration = 0;
		try {
			retriever.setDataSource(video.getAbsolutePath());
			duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			Log.w("UtilsBellaLia", "no duration for " + video, e);
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
			}
		}
		getVideoThumbnailAtTime(context, video, Math.max(0, duration - 100), out);
	}

	/** Quintic ease in and out from b to b + c over the time d, at time t. */
	public static double easeInOutQuint(double t, double d, double b, double c) {
		t /= d / 2;
		if (t < 1)
			return c / 2 * t * t * t * t * t + b;
		t -= 2;
		return c / 2 * (t * t * t * t * t + 2) + b;
	}

	/** Linear move from b to b + c over the time d, at time t. */
	public static double easeLinear(double t, double d, double b, double c) {
		return c * t / d + b;
	}

	/** The transition tag of a frame name, "^tag^" just before ".jpg", or "" when it has none. */
	public static String getFrameTransitionTag(String filename) {
		int first = filename.indexOf('^');
		int last = filename.lastIndexOf('^');
		return first >= 0 && last > first ? filename.substring(first, last + 1) : "";
	}

	/** A blurred, mutable copy of the bitmap: a box blur of the given radius, horizontally then vertically. */
	public static Bitmap blurBitmap(Bitmap bitmap, int radius, Context context) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		boxBlur(pixels, temp, h, w, 1, w, radius);
		boxBlur(temp, pixels, w, h, w, 1, radius);
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	/** Averages each pixel with its neighbours along lines of n pixels (step apart), lines lineStep apart. */
	private static void boxBlur(int[] in, int[] out, int lines, int n, int step, int lineStep, int radius) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < n; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(n - 1, i + radius); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xFF;
					g += (c >> 8) & 0xFF;
					b += c & 0xFF;
					count++;
				}
				out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
			}
		}
	}

	/**
	 * The image on a black width x height canvas: fitted inside it, or filling it cropped when
	 * isSquare is 2 (crop to square).
	 */
	public static Bitmap addPaddingToImage(Global global, File image, int width, int height, int isSquare) {
		Bitmap source = scaleImageToBitmap(image, 1800000);
		Bitmap padded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(padded);
		canvas.drawColor(Color.BLACK);
		if (source != null) {
			float scale = isSquare == 2 ? Math.max(1f * width / source.getWidth(), 1f * height / source.getHeight())
					: Math.min(1f * width / source.getWidth(), 1f * height / source.getHeight());
			float w = source.getWidth() * scale;
			float h = source.getHeight() * scale;
			canvas.drawBitmap(source, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2),
					new Paint(Paint.FILTER_BITMAP_FLAG));
			source.recycle();
		}
		return padded;
	}

	/** Writes the padded image (see addPaddingToImage) to out as a JPEG; out may be the input file. */
	public static void addPaddingToImageFile(Global global, File in, int width, int height, File out, int isSquare) throws IOException {
		saveBitmapToFile(addPaddingToImage(global, in, width, height, isSquare), out);
	}

	/** A copy of the image in dir, under a new name that keeps its transition tag; null when the copy fails. */
	public static File duplicateImageInProject(File image, File dir) {
		File copy = new File(dir, image.getName().replace(".jpg", "-" + getRandomString(6) + ".jpg"));
		try {
			copyFile(image, copy);
			return copy;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Moves the cut frame (and its selection) at index from so that it stands before the frame
	 * that is at index to now; to may be size() for the end.
	 */
	public static void updatePaste(ArrayList<File> files, ArrayList<Boolean> selecteds, int from, int to) {
		int target = from < to ? to - 1 : to;
		if (target > files.size() - 1)
			throw new IndexOutOfBoundsException("paste at " + to + " of " + files.size());
		files.add(target, files.remove(from));
		selecteds.add(target, selecteds.remove(from));
	}

	/**
	 * The speed bar (0..100) sets how long each frame shows: 0.05 s at 0, growing tenfold every
	 * 50 steps, to 5 s at 100.
	 */
	private static double progressToFrameSeconds(int progress) {
		return 0.05 * Math.pow(100, progress / 100.0);
	}

	/** The speed bar position where frames show for one second, as a frame transition needs. */
	public static int getFrameTransitionMinProgress() {
		return (int) Math.ceil(100 * Math.log(20) / Math.log(100));
	}

	/**
	 * The duration of each frame as text, e.g. "0.25 secs" or "1 sec": under a second it is
	 * rounded to a whole frame rate, from a second on to tenths.
	 */
	public static String mapVideoSpeedProgressToDuration(Global global, int progress, boolean exact, String sec, String secs) {
		double seconds = progressToFrameSeconds(progress);
		seconds = seconds < 1 ? 1.0 / Math.round(1 / seconds) : Math.round(seconds * 10) / 10.0;
		String text = seconds == Math.floor(seconds) ? Integer.toString((int) seconds) : String.format(Locale.US, "%.2f", seconds).replaceAll("0$", "");
		return text + " " + (seconds == 1 ? sec : secs);
	}

	/** A frame duration text as a frame rate for ffmpeg: "4" under a second, "1/2.5" from a second on. */
	public static String mapDurationToFrameRate(String duration, String sec, String secs) {
		double seconds = Double.parseDouble(duration.replace(secs, "").replace(sec, "").trim());
		if (seconds < 1)
			return Long.toString(Math.round(1 / seconds));
		String text = seconds == Math.floor(seconds) ? Integer.toString((int) seconds) : Double.toString(seconds);
		return "1/" + text;
	}

	/** Whole seconds each frame lasts beyond the first: 0 for frames up to about a second. */
	public static int mapFrameRateToDuration(String framerate) {
		return (int) Math.max(0, Math.round(1 / parseFraction(framerate)) - 1);
	}

	/** The extract bar (0..100): one video frame out of progress + start frames is kept. */
	public static int mapExtractSpeedProgressToCount(int progress, int frameExtractStart) {
		return progress + frameExtractStart;
	}

	/** The extract rate in frames a second for a 25 frames a second video, one frame out of progress + 1. */
	public static String mapExtractSpeedProgressToFramerate(int progress, String sec, String secs) {
		return String.format(Locale.US, "%.3f", 25.0 / (progress + 1));
	}
}
