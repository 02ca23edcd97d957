// Stand-in for Google Mobile Ads (not served here): a request; b(String) adds a test device, a() builds.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder b(String testDevice) {
            return this;
        }

        public AdRequest a() {
            return new AdRequest();
        }
    }
}
