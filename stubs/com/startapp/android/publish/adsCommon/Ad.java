// Stand-in for StartApp's ad type (ad services are not rebuilt here).
package com.startapp.android.publish.adsCommon;

public class Ad {

    // loads never fail here, so there is no error to tell
    public String getErrorMessage() {
        return null;
    }
}
