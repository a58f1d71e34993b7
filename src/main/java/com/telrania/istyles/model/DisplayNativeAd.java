package com.telrania.istyles.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Fills container with a native ad: the Facebook native ad first, the AdMob ad when that fails.
 * A view is added only once an ad has loaded, so the container stays empty when neither loads.
 * The inflater is not needed: both ads render their own views.
 */
public class DisplayNativeAd {
    private final Context mContext;
    private final LinearLayout mContainer;
    private final String mAdMobId;
    private final NativeAd mNativeAd;
    private AdView mAdView;

    public DisplayNativeAd(LayoutInflater inflater, Context context, LinearLayout container, String fbId, String adMobId) {
        mContext = context;
        mContainer = container;
        mAdMobId = adMobId;
        mNativeAd = new NativeAd(context, fbId);
        mNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                loadAdMobAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                mContainer.addView(NativeAdView.render(mContext, mNativeAd, NativeAdView.Type.HEIGHT_300));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        mNativeAd.loadAd();
    }

    private void loadAdMobAd() {
        mAdView = new AdView(mContext);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(mAdMobId);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mContainer.addView(mAdView);
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    public void destroyNativeAd() {
        mNativeAd.destroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
