/*
 * Delivers one push message the way the push library does: an intent for the messaging action,
 * sent to whichever service of the app resolves it. The test then reads the notifications that
 * service posted. A store activity is registered first, so the market links in the notifications
 * resolve to it. The ids used below pick the update, install and link notifications.
 */
package tv.bellalia.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tv.bellalia.AppTestRunner;
import tv.bellalia.Global;

@RunWith(AppTestRunner.class)
public class PushMessageTest {

	@Test
	public void aPushMessageDeliveredByItsActionPostsItsNotifications() throws Exception {
		// The application supplies the package manager, the package name and the notification
		// service used throughout.
		Global global = (Global) RuntimeEnvironment.getApplication();
		// the phone's store app, which takes the market: links
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		// Without this VIEW/DEFAULT filter for the market scheme, resolveActivity on the tap
		// intents below would find no activity.
		shadowOf(global.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(global.getPackageManager()).addIntentFilterForActivity(store, market);
		// as the push library delivers a message: the messaging event, the message in its extras
		Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(global.getPackageName());
		message.putExtra("from", "/topics/news");
		message.putExtra("google.message_id", "0:1");
		message.putExtra("firebase_data", "{\"nt\":\"New version\",\"nm\":\"Update the app\",\"v\":\"9.99\",\"p\":\"com.gallezo\",\"link\":\"https://example.org/news\"}");
		// The service is found by its intent filter and loaded by name, so the test depends on no
		// service class; startCommand(0, 1) passes no flags and start id 1.
		ResolveInfo receiver = global.getPackageManager().resolveService(message, 0);
		Robolectric.buildService(Class.forName(receiver.serviceInfo.name).asSubclass(Service.class), message)
				.create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) global.getSystemService(Context.NOTIFICATION_SERVICE);
		// one notification for the new version, one for the app to install, one for the link
		assertEquals(3, shadowOf(manager).size());
		Notification update = shadowOf(manager).getNotification(98765432);
		assertEquals("New version", shadowOf(update).getContentTitle().toString());
		assertEquals("Update the app", shadowOf(update).getContentText().toString());
		// a tap on the update or the install notification opens the store at that app
		Intent tap = shadowOf(update.contentIntent).getSavedIntent();
		// The update points the store at the app's own package.
		assertEquals("market://details?id=" + global.getPackageName(), tap.getDataString());
		assertEquals(store.getClassName(), global.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		tap = shadowOf(shadowOf(manager).getNotification(9872342).contentIntent).getSavedIntent();
		assertEquals("market://details?id=com.gallezo", tap.getDataString());
		assertEquals(store.getClassName(), global.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		Intent link = shadowOf(shadowOf(manager).getNotification(987654312).contentIntent).getSavedIntent();
		assertEquals("https://example.org/news", link.getDataString());
	}
}
