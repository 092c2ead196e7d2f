// Stand-in for Google Mobile Ads' AdView: the ad service is not rebuilt here, so this plain view
// only lets the layouts inflate and loadAd run; it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
