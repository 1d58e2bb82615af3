/*
 * Turns the fields of a push message into system notifications and records analytics events.
 * newNotify checks each optional field independently, so one call can post several notifications:
 * an update prompt, an app promotion, a community video, a web link, or, when none of those four
 * fields is set, a plain message that opens the project screen. Each notification taps through a
 * PendingIntent and is followed by a trackEvent call, which sends the event to the application's
 * trackers.
 */
package tv.bellalia.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.crashreport.reporting.CrashReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import tv.bellalia.ActivityCommunity;
import tv.bellalia.ActivityCreateProject;
import tv.bellalia.Global;
import tv.bellalia.Global.TrackerName;
import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;

public class BellaLiaParseReceiver extends BroadcastReceiver {

    private static final String TAG = "BellaLiaParseReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    /**
     * Title and description may be null; they are never tested and are only shown or passed along.
     * Every PendingIntent uses request code 0 with FLAG_CANCEL_CURRENT, so a matching earlier one
     * is cancelled and replaced, keeping its extras current.
     */
    public static void newNotify(Context context, String ntitle, String ndescription, String nYouTubeID, String nMinimumVersion, String nAppPackageID, String nLink) {
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_notification_large);

        // Any difference from the stored "version-name" preference, including a missing
        // preference, triggers the prompt; for example "2.1" against a stored "2.0" posts it,
        // while an equal value posts nothing.
        if (nMinimumVersion != null) {
            String oldVersionName = PreferenceManager.getDefaultSharedPreferences(context).getString("version-name", null);
            if (!nMinimumVersion.equals(oldVersionName)) {
                Intent intentMarket = new Intent(Intent.ACTION_VIEW);
                // The tap opens this app's own store page.
                intentMarket.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                intentMarket.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_IMMUTABLE keeps the wrapped intent from being altered by whoever fires it.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intentMarket, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContentTitle(ntitle).setContentText(ndescription).setSmallIcon(R.drawable.logo_notification).setLargeIcon(bitmap).setContentIntent(pIntent).setAutoCancel(true);
                // A zero maximum with a determinate state shows no progress bar.
                mBuilder.setProgress(0, 0, false);
                // Fixed notification IDs mean a later message of the same kind replaces the
                // earlier notification rather than adding another.
                mManager.notify(98765432, mBuilder.build());
                // Tracking runs only after the notification is posted, so skipped branches record
                // nothing.
                BellaLiaParseReceiver.trackEvent(context, "notification", "notification-update", null);
            }
        }

        if (nAppPackageID != null) {
            // These two readiness flags are set for the matching package IDs whether or not the
            // user accepts notifications or has the app installed.
            if (nAppPackageID.equals("com.animatives.bestbit"))
                UtilsBellaLia.setPreference(context, "BESTBIT_APP_READY", true);

            if (nAppPackageID.equals("com.gallezo"))
                UtilsBellaLia.setPreference(context, "COMIC_APP_READY", true);

            // The promotion is posted only when the user has opted in and the named app is not yet
            // installed.
            if (UtilsBellaLia.getPreferenceReceiveNotifications(context)) {
                if (!UtilsBellaLia.isAppInstalled(nAppPackageID, context)) {
                    Intent intentMarket = new Intent(Intent.ACTION_VIEW);
                    intentMarket.setData(Uri.parse("market://details?id=" + nAppPackageID));
                    intentMarket.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pIntent = PendingIntent.getActivity(context, 0, intentMarket, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                    mBuilder.setContentTitle(ntitle).setContentText(ndescription).setSmallIcon(R.drawable.logo_notification).setLargeIcon(bitmap).setContentIntent(pIntent).setAutoCancel(true);
                    mBuilder.setProgress(0, 0, false);
                    mManager.notify(9872342, mBuilder.build());
                    BellaLiaParseReceiver.trackEvent(context, "notification", "notification-" + nAppPackageID, null);
                }
            }
        }

        if (nYouTubeID != null) {
            // The community video notice is skipped entirely when the YouTube app is absent.
            boolean youtubeInstalled = UtilsBellaLia.isAppInstalled("com.google.android.youtube", context);
            if (youtubeInstalled) {
                final Intent intent = new Intent(context, ActivityCommunity.class);
                // Pinning the package keeps the explicit intent inside this app.
                intent.setPackage(context.getPackageName());
                intent.setClass(context, ActivityCommunity.class);
                // ActivityCommunity receives the flag and the video ID as extras.
                intent.putExtra("notify", true);
                intent.putExtra("notifyvideoid", nYouTubeID);
                intent.addFlags(0);
                // The YouTube check only gates posting; the tap itself opens this app's community
                // screen.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContentTitle(ntitle).setContentText(ndescription).setSmallIcon(R.drawable.logo_notification).setLargeIcon(bitmap).setContentIntent(pIntent).setAutoCancel(true);
                mBuilder.setProgress(0, 0, false);
                mManager.notify(987654321, mBuilder.build());
                BellaLiaParseReceiver.trackEvent(context, "notification", "notification-newshare", null);
            }
        }

        if (nLink != null) {
            // The link is parsed as a URI and opened with a view intent by whichever app handles
            // it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(nLink));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle(ntitle).setContentText(ndescription).setSmallIcon(R.drawable.logo_notification).setLargeIcon(bitmap).setContentIntent(pIntent).setAutoCancel(true);
            mBuilder.setProgress(0, 0, false);
            // This shares its ID with the plain message below, but the two branches never run in
            // the same call.
            mManager.notify(987654312, mBuilder.build());
            BellaLiaParseReceiver.trackEvent(context, "notification", "notification-link-" + nAppPackageID, null);
        }

        // Title and description do not count here, so a message with only those fields reaches
        // this branch.
        if (nMinimumVersion == null && nAppPackageID == null && nYouTubeID == null && nLink == null) {
            // Opens ActivityCreateProject in this app, carrying the title and text as extras.
            Intent intentMarket = new Intent(context, ActivityCreateProject.class);
            intentMarket.putExtra("notify", true);
            intentMarket.putExtra("notify_title", ntitle);
            intentMarket.putExtra("notify_text", ndescription);
            intentMarket.setPackage(context.getPackageName());
            // SINGLE_TOP reuses the screen if it is already on top instead of stacking a copy.
            intentMarket.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intentMarket, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle(ntitle).setContentText(ndescription).setSmallIcon(R.drawable.logo_notification).setLargeIcon(bitmap).setContentIntent(pIntent).setAutoCancel(true);
            mBuilder.setProgress(0, 0, false);
            mManager.notify(987654312, mBuilder.build());
            BellaLiaParseReceiver.trackEvent(context, "notification", "notification-dialog", null);
        }
    }

    /**
     * Events are sent only when context is a Global; otherwise nothing is recorded. The
     * stop-motion variants also send a copy to the BellaLia tracker. Any exception is reported and
     * never rethrown.
     */
    public static void trackEvent(Context context, String category, String action, String label) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (android_id != null && Global.testingDeviceID != null && Global.testingDeviceID.contains(android_id)) {
        }

        try {
            if (context instanceof Global) {
                final Tracker t = ((Global) context).getAutoTracker();
                // The same builder is built twice so each tracker gets its own event map.
                HitBuilders.EventBuilder build = new HitBuilders.EventBuilder();
                build.setCategory(category)
                        .setAction(action)
                        .setLabel(label);
                t.send(build.build());
                if (((Global) context).isStopmotion() || ((Global) context).isStopmotionCN() || ((Global) context).isStopmotionEdu()) {
                    final Tracker t2 = ((Global) context).getTracker(TrackerName.TRACKER_BELLALIA);
                    t2.send(build.build());
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
