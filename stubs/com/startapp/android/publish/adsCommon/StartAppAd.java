// Stand-in for StartApp's ad (ad services are not rebuilt here): it loads, and a loaded rewarded video plays to the
// end when shown, telling the listeners on the main thread.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    public enum AdMode { AUTOMATIC, REWARDED_VIDEO }

    private AdMode loadedMode;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void loadAd(AdMode mode) {
        loadedMode = mode;
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        loadedMode = mode;
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceiveAd(this));
    }

    public void showAd() {
        if (loadedMode == AdMode.REWARDED_VIDEO && videoListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> videoListener.onVideoCompleted());
        }
        loadedMode = null;
    }
}
