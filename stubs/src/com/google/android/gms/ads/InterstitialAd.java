// Stand-in for Google Mobile Ads (not served here): an interstitial that serves no ad.
// a(AdRequest) ends as loaded on the main looper after the call returns; c() shows it, which ends at once as closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void a(String unitId) {
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void a(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            loaded = true;
            if (listener != null) listener.a();
        });
    }

    public boolean a() {
        return loaded;
    }

    public boolean b() {
        return loading;
    }

    public void c() {
        loaded = false;
        if (listener != null) listener.c();
    }
}
