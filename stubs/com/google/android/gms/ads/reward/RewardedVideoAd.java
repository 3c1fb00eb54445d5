// Stand-in for Google Mobile Ads' rewarded video (ad services are not rebuilt here): the app registers no listener
// on it, so showing it has no one to tell.
package com.google.android.gms.ads.reward;

public class RewardedVideoAd {

    public void show() {
    }
}
