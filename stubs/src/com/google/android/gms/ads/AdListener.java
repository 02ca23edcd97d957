// Stand-in for Google Mobile Ads (not served here): a() loaded, a(int) failed to load, c() closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
