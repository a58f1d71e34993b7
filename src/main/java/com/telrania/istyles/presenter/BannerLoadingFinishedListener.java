package com.telrania.istyles.presenter;

import com.telrania.istyles.pojos.BannerPOJO;

import java.util.ArrayList;

/**
 * Receives the banners parsed by LoadAppBanners.
 */
public interface BannerLoadingFinishedListener {
    void onBannerLoaded(ArrayList<BannerPOJO> banners);
}
