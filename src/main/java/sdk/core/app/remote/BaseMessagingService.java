package sdk.core.app.remote;

import com.galberia.services.PreferenceStore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mellavia.helper.MellaViaUtility;

/**
 * Base of the push service: a message's data is handed to the pickup tracking, and a new push
 * token is stored under "gcm_token", where the activity reads it.
 */
public class BaseMessagingService extends FirebaseMessagingService {

    /** Keeps the pickup order code the message carries. */
    protected void processMessageData(RemoteMessage remoteMessage) {
        MellaViaUtility.getInstance(getApplicationContext()).onMessageReceived(remoteMessage.getData());
    }

    /** Runs the pickup check for the order code kept. */
    protected void handleMessageExtras(RemoteMessage remoteMessage) {
        MellaViaUtility.getInstance(getApplicationContext()).checkForPickupAction();
    }

    @Override
    public void onNewToken(String token) {
        PreferenceStore.getInstance(getApplicationContext()).putString("gcm_token", token);
    }
}
