/*
 * Receives push messages, logs their sender, notification body and every data pair, then forwards
 * a JSON payload to BellaLiaParseReceiver.newNotify. The payload sits under the "firebase_data"
 * data key and uses short field names that map to newNotify's arguments.
 */
package tv.bellalia.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }

        Map<String, String> data = remoteMessage.getData();

        if (data != null) {
            Log.d(TAG, "DATA:");
            for (Map.Entry<String, String> entry : data.entrySet()) {
                Log.d(TAG, entry.getKey() + ": " + entry.getValue());
            }


            // Messages without this key are logged and otherwise ignored.
            String message = data.get("firebase_data");
            if (message != null) {
                try {
                    JSONObject obj = new JSONObject(message);
                    // Each absent key becomes null, which newNotify uses to skip that notification
                    // kind; for example {"nt":"Hi","vid":"x1"} yields a title and a video ID only,
                    // so only the community notice can be posted.
                    final String ntitle = obj.has("nt") ? obj.getString("nt") : null;
                    final String ndescription = obj.has("nm") ? obj.getString("nm") : null;
                    final String nYouTubeID = obj.has("vid") ? obj.getString("vid") : null;
                    final String nMinimumVersion = obj.has("v") ? obj.getString("v") : null;
                    final String nAppPackageID = obj.has("p") ? obj.getString("p") : null;
                    final String nLink = obj.has("link") ? obj.getString("link") : null;

                    BellaLiaParseReceiver.newNotify(this, ntitle, ndescription, nYouTubeID, nMinimumVersion, nAppPackageID, nLink);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
