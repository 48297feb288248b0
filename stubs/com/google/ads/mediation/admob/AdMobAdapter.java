// Stand-in for Google Mobile Ads' AdMob adapter (an ad service, left out): only names the adapter.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
