/*
 * Single screen where the user picks a country code, types a phone number and opens a chat with it
 * in the com.whatsapp package, sometimes after an interstitial ad. onCreate stores the activity in
 * the static appContext and creates the shared Prefs. Static helpers, dialogs and handlers read
 * both, so onCreate must run before any of them. onResume reloads the interstitial, re-sends any
 * stored token through PostTask and compares the installed version name with a stored store
 * version to decide on an update prompt. The back key feeds a counter kept in prefs that decides
 * between finishing and asking for a rating.
 */
package com.selterio.direct_chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.rilixtech.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    LinearLayout adContainer;
    AdView bannerAd;
    /**
     * Set to this activity in onCreate; isPackageInstalled, getVersionCode, the dialogs and the
     * toasts all go through it.
     */
    public static Context appContext;
    public static Prefs prefs;


    /**
     * False when there is no active network or it is not connected; the context only supplies the
     * system service.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A NameNotFoundException from PackageManager means not installed; other exceptions are not
     * caught here.
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = appContext.getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }


    /**
     * Builds a query from version name, version code, Android ID, the given token and the
     * app_id_noti resource, and sends it in the URL through PostTask only when a network is up.
     * The empty headers map makes PostTask write "{}" as the body.
     */
    private void registerToken(String firebaseToken) {


        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The parsed object is not kept; a reply that is not JSON only prints a stack
                    // trace.
                    new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        String params;
        Map<String, String> headers = new HashMap<>();

        // For example, name 1.2, code 5 and token abc give
        // version_name=1.2&version_code=5&imei=<id>&token=abc&app_id=<resource>.
        params = "version_name=" + DeviceInfo.getVersionName(getApplicationContext()) +
                "&version_code=" + DeviceInfo.getVersionCode(getApplicationContext()) +
                "&imei=" + DeviceInfo.getAndroidId(getApplicationContext()) +
                "&token=" + firebaseToken +
                "&app_id=" + getString(R.string.app_id_noti);


        if (isNetworkAvailable(appContext)) {
            PostTask postTask = new PostTask(callback, headers, appContext);

            postTask.execute(new String[]{DeviceInfo.tokenUrl + "?" + params});
        }
    }

    /**
     * From API 28 on, the long version code is narrowed to int; older releases read the int field.
     * Any failure, including an unset appContext, returns 0.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = (int) pInfo.getLongVersionCode();
            } else {
                versionCode = pInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public void hide_keyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Non-cancelable dialog whose message puts the stored store_version between two string
     * resources. Its only button opens the store listing for this package through a market URI.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        String title, message, message1;
        title = getString(R.string.youAreNotUpdatedTitle);
        message = getString(R.string.youAreNotUpdatedMessage);
        message1 = getString(R.string.youAreNotUpdatedMessage1);
        builder.setTitle(title);
        builder.setMessage(message + " " + prefs.getString("store_version") + message1);


        builder.setCancelable(false)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + getPackageName())));
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Shown from onBackPressed. The positive button opens the store listing, the negative button
     * ends the process with System.exit(0), and the neutral button only closes the dialog and
     * leaves the activity open.
     */
    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        String title, message;
        title = getString(R.string.title_name);
        message = getString(R.string.des);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.mipmap.ic_launcher);


        builder.setCancelable(false)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + getPackageName())));
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                System.exit(0);
            }

        }).setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });



        // show dialog
        builder.show();
    }

    /**
     * Bound in onCreate and held statically so openWhatsApp can read the picker and the input.
     */
    public static AppCompatEditText phoneInput;
    public static CountryCodePicker countryPicker;
    public static Button whatsAppButton;
    public static TextView moreLink;

    /**
     * Shared interstitial and the request reused for every reload of it; both are created in
     * onCreate.
     */
    private static InterstitialAd interstitialAd;
    private static AdRequest adRequest;

    /**
     * When an interstitial is loaded, it is shown and the chat opens only once the ad is closed.
     * Otherwise a new load starts unless one is already in progress, and the chat opens at once.
     */
    public void openWhatsAppWithAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Called when ad fails to load.
                }

                @Override
                public void onAdLoaded() {
                    // Called when ad is loaded.
                }

                @Override
                public void onAdOpened() {
                }

                // Starts loading the next ad before handing off to the chat, so a later tap can
                // find one ready.
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(adRequest);
                    openWhatsApp();
                }
            });
            interstitialAd.show();
        } else {
            if (interstitialAd != null && !interstitialAd.isLoading()) {
                interstitialAd.loadAd(adRequest);
            }

            openWhatsApp();
        }
    }


    public void openWhatsApp() {


        String fullNumber = countryPicker.getFullNumber();

        // Only emptiness is checked; any non-empty text goes on to the install check.
        if (!phoneInput.getText().toString().equalsIgnoreCase("")) {

            boolean isWhatsAppInstalled = isPackageInstalled("com.whatsapp");
            if (isWhatsAppInstalled) {
                Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                // Targets the Conversation activity by explicit component, so the call relies on
                // that component existing in the installed package.
                sendIntent.setComponent(new ComponentName("com.whatsapp",
                        "com.whatsapp.Conversation"));
                sendIntent.putExtra("jid",
                        PhoneNumberUtils.stripSeparators(fullNumber)
                                + "@s.whatsapp.net");//phone
                //number with contry code
                appContext.startActivity(sendIntent);

            } else {
                Toast.makeText(appContext, R.string.Whatsup,
                        Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(appContext, R.string.valid_number,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * open_rate persists across launches. Values 0 to 3 are incremented and the activity finishes;
     * at 4 the counter resets to 0 and the rate dialog shows instead, so every fifth press
     * prompts.
     */
    @Override
    public void onBackPressed() {
        if (prefs.getInt("open_rate") == 4) {
            prefs.putInt("open_rate", 0);
            showRateDialog();
        } else {
            int i = prefs.getInt("open_rate") + 1;
            prefs.putInt("open_rate", i);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede the Prefs construction and any static helper, since both read appContext.
        appContext = MainActivity.this;
        prefs = new Prefs(appContext);
        setContentView(R.layout.activity_main);
        // Initializes the ads SDK with the app id resource before any ad view or interstitial is
        // created.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));


        adContainer = findViewById(R.id.google_banner_ad);

        // The banner is built only when online; otherwise its container is hidden and bannerAd
        // stays null.
        if (isNetworkAvailable(appContext)) {
            bannerAd = new AdView(MainActivity.this);
            bannerAd.setAdSize(AdSize.BANNER);
            bannerAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit));
            // This local request shadows the static adRequest that the interstitial uses.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_ID)).build();


            bannerAd.loadAd(adRequest);

            // On success the container is emptied and then given the banner, so repeated loads
            // never add it twice; on failure the container is hidden.
            bannerAd.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int i) {
                    adContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAdLoaded() {
                    adContainer.removeAllViews();
                    adContainer.addView(bannerAd);
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                }
                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdLeftApplication() {

                }
            });
        } else {
            adContainer.setVisibility(View.INVISIBLE);
        }


        // Created even when offline, so openWhatsAppWithAd and onResume find a non-null
        // interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));
        adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_ID)).build();
        interstitialAd.loadAd(adRequest);


        whatsAppButton = findViewById(R.id.btn_wa);
        moreLink = findViewById(R.id.tv_more);
        countryPicker = findViewById(R.id.ccp);
        phoneInput = findViewById(R.id.phone_number_edt);
        // Links the picker to the input so getFullNumber combines the selected code with the typed
        // digits.
        countryPicker.registerPhoneNumberTextView(phoneInput);
        moreLink.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the keyboard first; without a network the ad and chat flow is skipped and a toast
        // is shown instead.
        whatsAppButton.setOnClickListener(view -> {
            hide_keyboard(view);

            if (isNetworkAvailable(appContext)) {
                openWhatsAppWithAd();
            } else {
                Toast.makeText(appContext, R.string.no_internet,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Destroys the banner only while it is shown, so a banner that never reached the screen is
        // not destroyed here.
        if (bannerAd != null && bannerAd.isShown()) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated Back key-down goes to onBackPressed, so holding the key
        // advances the counter once. The SDK check passes on any release newer than ECLAIR.
        if ((android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts an interstitial load on each resume unless one is already in progress.
        if (!(interstitialAd == null) && !interstitialAd.isLoading()) {
            interstitialAd.loadAd(adRequest);
        }
        // The empty default from Prefs means no token is stored; any stored token is sent again on
        // every resume.
        if(!prefs.getString("token").equalsIgnoreCase("")){
            registerToken(prefs.getString("token"));
        }

        try {

            String store_version = prefs.getString("store_version");
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            // The numeric comparison runs only when a store version is stored and differs as text
            // from the installed name.
            if (store_version != null && !store_version.equalsIgnoreCase("") && !version.equalsIgnoreCase(store_version)) {
                Boolean showDialog = false;
                // Parts are compared numerically, and a missing part counts as 0. Installed 1.2
                // against store 1.10 gives 2 < 10, so the dialog shows. Installed 1.2 against
                // store 1.2.0 finds no difference and stays false.
                String[] versionParts = version.split("\\.");
                String[] storeParts = store_version.split("\\.");
                int len = versionParts.length;

                if (storeParts.length > len)
                    len = storeParts.length;

                for (int index = 0; index < len; index++) {
                    // A non-numeric part is logged and skipped, and the comparison moves on to the
                    // next part.
                    try {
                        int storePart = index < storeParts.length ? Integer.parseInt(storeParts[index]) : 0;
                        int pkgPart = index < versionParts.length ? Integer.parseInt(versionParts[index]) : 0;
                        if (storePart != pkgPart) {
                            // The first differing part decides the outcome; a higher installed
                            // part stops the loop without a dialog.
                            showDialog = storePart > pkgPart;
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (showDialog == true)
                    showUpdateDialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
