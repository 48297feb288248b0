// Stand-in for Google Mobile Ads' AdView (an ad service, left out): loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden, unlike the real AdView.
        setVisibility(GONE);
    }

    public void loadAd(AdRequest request) {
    }
}
