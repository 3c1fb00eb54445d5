// Stand-in for StartApp's rewarded video listener (ad services are not rebuilt here).
package com.startapp.android.publish.adsCommon;

public interface VideoListener {

    void onVideoCompleted();
}
