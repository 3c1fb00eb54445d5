// Stand-in for Facebook Audience Network's ad error (ad services are not rebuilt here): its ads never fail.
package com.facebook.ads;

public class AdError {
}
