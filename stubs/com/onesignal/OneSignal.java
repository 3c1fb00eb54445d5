// Stand-in for OneSignal push notifications (the service is not rebuilt here): hands back one made-up player id.
package com.onesignal;

import android.os.Handler;
import android.os.Looper;

public class OneSignal {

    private static final String PLAYER_ID = "0f6c1d2e-3b4a-4c5d-8e9f-a0b1c2d3e4f5";

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(() -> handler.idsAvailable(PLAYER_ID, null));
    }
}
