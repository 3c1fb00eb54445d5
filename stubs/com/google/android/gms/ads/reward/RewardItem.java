// Stand-in for Google Mobile Ads' reward item (ad services are not rebuilt here).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
