package tv.bellalia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Starts the app under Robolectric, as the launcher would (its MAIN/LAUNCHER activity): prints the texts on screen and writes
 * a screenshot to target/screenshot.png. -DappId=ID sets the app id (flavour) first and starts that app's home
 * screen; -Dactivity=CLASS starts another activity. Run: mvn -q test -Dtest=AppStart [-Dactivity=...] [-DappId=...]
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Each app's home screen, as the manifest names them; the tv.bellalia apps start at the launcher. */
	private static final Map<String, String> HOMES = Map.of("com.animatives.bestbit", "tv.bellalia.ActivityStartSlideshow",
			"com.gallezo", "com.gallezo.ActivityStartGalleZo");

	@Test
	public void start() throws Exception {
		// The phone's media player (stubs/device) plays a file for its real length; a sound with no file
		// (a stream) plays as a short one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		String home = launch.getComponent().getClassName();
		String appId = System.getProperty("appId");
		if (appId != null && !appId.isEmpty()) {
			((Global) RuntimeEnvironment.getApplication()).appId = appId;
			home = HOMES.getOrDefault(appId, home);
		}
		String name = System.getProperty("activity", home);
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName());
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
