package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads: there is no ad network, so ads load blank.
 */
public class MobileAds {
    /**
     * Only prints here, where the library initializes the ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
        System.out.println("ads: initialized " + applicationCode);
    }
}
