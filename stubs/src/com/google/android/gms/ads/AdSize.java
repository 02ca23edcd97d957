// Stand-in for Google Mobile Ads (not served here): the banner size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize a = new AdSize();
}
