package tv.bellalia;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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

	/** The token of the phone's Google account for YouTube, which the stand-in server knows. */
	static final String YOUTUBE_TOKEN = "ya29.account-mail-example";

	/** The phone is signed in to one Google account, with a token for YouTube, as a signed-in phone is. */
	static void signInPhone() {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account("account@mail.example", "com.google");
		accounts.addAccountExplicitly(account, null, null);
		accounts.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/youtube", YOUTUBE_TOKEN);
	}

	@Test
	public void start() throws Exception {
		signInPhone();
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
		// The screen's first answers from the network (the stand-in server) arrive on the main thread.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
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
