/*
 * Taps the chat button under Robolectric in four cases: offline, empty number, WhatsApp missing,
 * and WhatsApp installed behind an interstitial that closes at once. The static helpers, which the
 * other tests also use, install a WhatsApp package, cut the network, start the activity and tap
 * with a number. Each case's outcome is read as a started intent or the latest toast.
 */
package com.selterio.direct_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the button opens a WhatsApp chat with the typed number. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppChatTest {

    /**
     * Registers a com.whatsapp package with the shadow package manager, so the activity finds
     * WhatsApp installed.
     */
    static void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
    }

    /** Types the number, taps the button and gives back the activity that it started, if any. */
    static Intent tapWithNumber(MainActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.phone_number_edt)).setText(number);
        activity.findViewById(R.id.btn_wa).performClick();
        // Idling first lets the click's posted work start the chat before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles after setup, so work posted during the start has run before a test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as having no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineToastsNoInternet() {
        installWhatsApp();
        goOffline();
        // WhatsApp is installed here, so the connection check alone decides the toast.
        assertNull(tapWithNumber(start(), "2025550143"));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNumberToastsValidNumber() {
        installWhatsApp();
        assertNull(tapWithNumber(start(), ""));
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingWhatsAppToasts() {
        assertNull(tapWithNumber(start(), "2025550143"));
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
    }

    /** An interstitial that is loaded, and closes as soon as it shows. */
    @Implements(InterstitialAd.class)
    public static class ShadowLoadedInterstitial {
        /**
         * The InterstitialAd being shadowed, whose listener show() calls.
         */
        @RealObject
        InterstitialAd interstitial;

        @Implementation
        protected boolean isLoaded() {
            // Reports the ad as loaded, so the activity's loaded-ad branch is the one exercised.
            return true;
        }

        @Implementation
        protected void show() {
            // Closes the ad at once through the listener the activity set, so the chat opens
            // within the same click.
            interstitial.getAdListener().onAdClosed();
        }
    }

    @Test
    @Config(shadows = ShadowLoadedInterstitial.class)
    public void installedWhatsAppOpensChatAfterInterstitial() {
        installWhatsApp();
        // Dashes are dropped and the starting +1 code is put in front, so 202-555-0143 becomes
        // 12025550143.
        Intent chat = tapWithNumber(start(), "202-555-0143");
        assertEquals("com.whatsapp/com.whatsapp.Conversation", chat.getComponent().flattenToString());
        assertEquals("12025550143@s.whatsapp.net", chat.getStringExtra("jid"));
    }
}
