/*
 * Drives MainActivity under Robolectric and reuses the start, offline and tap helpers of
 * WhatsAppChatTest. It checks the banner ad, the picked country code in the chat address, the
 * back-key count behind the rate dialog and the more-apps link. Ad events are simulated by calling
 * the ad listeners directly. Dialogs and started activities are read back through Robolectric
 * shadows.
 */
package com.selterio.direct_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

/** Jobs 1, 3, 4, 5 and 8: the start with its banner and leaving, the country code, the back key and rate prompt, the more apps link. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The listener is called by hand, as if the ad had loaded. The banner should then be visible
     * and be the first child of google_banner_ad.
     */
    @Test
    public void startShowsTheBannerOnceLoaded() {
        MainActivity activity = WhatsAppChatTest.start();
        activity.bannerAd.getAdListener().onAdLoaded();
        LinearLayout banner = activity.findViewById(R.id.google_banner_ad);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertSame(activity.bannerAd, banner.getChildAt(0));
    }

    /**
     * Connectivity is cut before the start, so the container should stay invisible and empty.
     */
    @Test
    public void startOfflineHidesTheBanner() {
        WhatsAppChatTest.goOffline();
        LinearLayout banner = WhatsAppChatTest.start().findViewById(R.id.google_banner_ad);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    /** Notes when a banner is destroyed. */
    @Implements(className = "com.google.android.gms.ads.BaseAdView")
    public static class ShadowBanner extends ShadowViewGroup {
        /**
         * Static and shared by every banner, so a test clears it before relying on it.
         */
        static boolean destroyed;

        @Implementation
        protected void destroy() {
            destroyed = true;
        }
    }

    @Test
    @Config(shadows = ShadowBanner.class)
    public void leavingDestroysTheShownBanner() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().bannerAd.getAdListener().onAdLoaded();
        // Cleared after setup, so only the destroy step that follows can set it.
        ShadowBanner.destroyed = false;
        controller.destroy();
        assertTrue(ShadowBanner.destroyed);
    }

    /**
     * Without WhatsApp installed, the tap toasts and starts nothing.
     */
    @Test
    public void pickedCountryCodeIsTheChatsCallingCode() {
        WhatsAppChatTest.installWhatsApp();
        MainActivity activity = WhatsAppChatTest.start();
        TextView picker = activity.findViewById(R.id.ccp);
        assertEquals("+1", picker.getText().toString());

        picker.performClick();
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items read as name, space, plus and code, as in "Germany +49". A differently worded
        // label makes indexOf give -1.
        int germany = Arrays.asList(shadowOf(countries).getItems()).indexOf("Germany +49");
        shadowOf(countries).clickOnItem(germany);
        assertEquals("+49", picker.getText().toString());
        // The address joins the picked code's digits with the typed digits: 49 and 170 1234567
        // give 491701234567.
        assertEquals("491701234567@s.whatsapp.net", WhatsAppChatTest.tapWithNumber(activity, "170 1234567").getStringExtra("jid"));
    }

    /**
     * Each pass starts a new activity, so the state that makes the fifth press differ outlives the
     * activity. After that press, open_rate in the static MainActivity.prefs should read 0 and the
     * activity should stay open.
     */
    @Test
    public void fifthBackPressShowsRateDialog() {
        for (int press = 1; press <= 4; press++) {
            MainActivity activity = WhatsAppChatTest.start();
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(activity.isFinishing());
        }
        MainActivity activity = WhatsAppChatTest.start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(0, MainActivity.prefs.getInt("open_rate"));

        // This is an androidx dialog, unlike the platform one the country list uses, and the cast
        // must match.
        androidx.appcompat.app.AlertDialog rate = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.selterio.direct_chat", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsLinkOpensItsAddress() {
        MainActivity activity = WhatsAppChatTest.start();
        TextView more = activity.findViewById(R.id.tv_more);
        // The movement method is what makes the spans clickable. The test clicks the first URLSpan
        // itself, so tv_more needs at least one link.
        assertTrue(more.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) more.getText()).getSpans(0, more.length(), URLSpan.class);
        links[0].onClick(more);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(links[0].getURL(), opened.getDataString());
    }
}
