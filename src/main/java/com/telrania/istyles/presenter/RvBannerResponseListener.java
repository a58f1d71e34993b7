package com.telrania.istyles.presenter;

/**
 * A tapped banner; appId is the store id of the app.
 */
public interface RvBannerResponseListener {
    void onRvBannerItemClick(String appId);
}
