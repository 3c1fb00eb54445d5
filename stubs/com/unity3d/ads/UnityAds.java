// Stand-in for Unity Ads (ad services are not rebuilt here): a placement is ready once its load has finished on the
// main thread, and showing it plays it to the end, telling the listener given to initialize on the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { INTERNAL_ERROR }

    private static IUnityAdsListener listener;
    private static final Set<String> readyPlacements = new HashSet<>();
    private static String lastLoaded;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
    }

    public static void load(String placementId) {
        lastLoaded = placementId;
        new Handler(Looper.getMainLooper()).post(() -> {
            readyPlacements.add(placementId);
            listener.onUnityAdsReady(placementId);
        });
    }

    public static boolean isReady(String placementId) {
        return readyPlacements.contains(placementId);
    }

    public static void show(Activity activity) {
        String placementId = lastLoaded;
        readyPlacements.remove(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
