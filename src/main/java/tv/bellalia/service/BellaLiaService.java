/*
 * Background intent service whose only work on each incoming intent is to log that it ran.
 */
package tv.bellalia.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class BellaLiaService extends IntentService {

    public BellaLiaService() {
        super("BellaLiaService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("BellaLiaService", "Notification Service running");
    }

}
