package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner (see MobileAds): an empty view that loads a blank ad.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only prints in this stub; the library's AdView requests and shows a banner.
     */
    public void loadAd(AdRequest request) {
        System.out.println("ads: banner requested");
    }
}
