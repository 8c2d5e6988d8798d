// Stand-in for Google Mobile Ads' interstitial: the screens only declare fields of this type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
