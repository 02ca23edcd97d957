/*
 * Checks what MyFirebaseMessagingService stores and how the app then uses it. A new token must
 * reach the local TokenServer once the activity has started. A store version newer than the app's
 * must bring up an update dialog on start, while an equal or older one must not.
 */
package com.selterio.direct_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tokenserver.TokenServer;

/** Jobs 6 and 7: what the messaging service receives reaches the token server and the update prompt on resume. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void newTokenIsRegisteredOnResume() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build tokenUrl.
        TokenServer tokenServer = new TokenServer(0);
        try {
            DeviceInfo.tokenUrl = "http://127.0.0.1:" + tokenServer.server.getAddress().getPort() + "/token.php";
            // This value becomes the imei field and the key under which the registration is filed.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            service().onNewToken("push-token-1");
            WhatsAppChatTest.start();
            // The registration request runs as background work, so it is awaited before the map is
            // read.
            Start.finishBackgroundWork();

            Map<String, String> registration = tokenServer.registrations.get("a1b2c3d4e5f60718");
            // The field order follows TokenServer's FIELDS, since both maps keep insertion order.
            assertEquals("{version_name=1.0, version_code=1, imei=a1b2c3d4e5f60718, token=push-token-1, app_id=direct_chat}", String.valueOf(registration));
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            tokenServer.server.stop(0);
        }
    }

    @Test
    public void newerStoreVersionShowsUpdateDialog() {
        // Against the app's 1.0, "1.0.1" counts as newer even though its first parts match.
        service().onMessageReceived(new RemoteMessage(Collections.singletonMap("store_version", "1.0.1")));
        WhatsAppChatTest.start();
        assertTrue("a longer store version is newer", ShadowDialog.getLatestDialog() != null);

        // A second message replaces the stored version, and the dialog text should name 1.1.
        service().onMessageReceived(new RemoteMessage(Collections.singletonMap("store_version", "1.1")));
        MainActivity activity = WhatsAppChatTest.start();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(android.R.id.message)).getText().toString().contains("1.1"));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.selterio.direct_chat", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameOrOlderStoreVersionShowsNoDialog() {
        // An equal and an older version must both leave no dialog at all.
        for (String storeVersion : new String[] {"1.0", "0.5"}) {
            service().onMessageReceived(new RemoteMessage(Collections.singletonMap("store_version", storeVersion)));
            WhatsAppChatTest.start();
            assertNull(storeVersion, ShadowDialog.getLatestDialog());
        }
    }
}
