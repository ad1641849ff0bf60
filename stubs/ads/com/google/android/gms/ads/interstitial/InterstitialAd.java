// Stand-in for the ad library's full-screen ad (not served): only its type is used.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
