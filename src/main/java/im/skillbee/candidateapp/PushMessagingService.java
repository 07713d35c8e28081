/*
 * Bridges push delivery to the in-app event bus. Each data payload is checked, copied into an
 * event object and handed to the main thread, where EventBus delivers it to whatever screens are
 * registered at that moment.
 */
package im.skillbee.candidateapp;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import im.skillbee.candidateapp.utils.Events;

/**
 * Push messages of the topics the screens subscribe to: a data message's type (an IntentExtras
 * name), status and deeplink are posted on the main thread as an Events.FragmentActivityMessage.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Payloads without a type key are dropped silently. A missing status becomes an empty
        // string, while a missing deeplink stays null.
        if (data.containsKey("type")) {
            Events.FragmentActivityMessage message = new Events.FragmentActivityMessage(data.get("type"),
                    data.getOrDefault("status", ""), data.get("deeplink"));
            // onMessageReceived runs off the main thread, so the post is queued on the main
            // looper; subscribers using the default posting mode then run on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(message));
        }
    }
}
