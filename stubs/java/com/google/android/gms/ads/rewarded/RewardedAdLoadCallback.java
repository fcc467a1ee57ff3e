// Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback: the result of loading a rewarded
// ad (loads do not fail here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }
}
