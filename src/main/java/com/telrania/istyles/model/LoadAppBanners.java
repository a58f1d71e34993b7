/*
 * Turns the banner feed into BannerPOJO objects in feed order and passes the whole list to the
 * listener in one call. The load starts from the constructor, so creating the object is enough.
 */
package com.telrania.istyles.model;

import com.telrania.istyles.pojos.BannerPOJO;
import com.telrania.istyles.presenter.BannerLoadingFinishedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the banner feed of refCode and hands the banners to the listener. The feed is
 * {"imageUrl": base, "banners": [{"name", "image", "appId"}]}.
 */
public class LoadAppBanners extends FeedLoader {
    private final BannerLoadingFinishedListener mListener;

    public LoadAppBanners(BannerLoadingFinishedListener listener, int refCode) {
        mListener = listener;
        load(refCode);
    }

    @Override
    void onFeed(JSONObject feed) throws JSONException {
        // Each full image URL is this base followed by the item's image name with nothing between
        // them: base "…/banners/" plus "a.png" gives "…/banners/a.png". The base must therefore
        // carry its own trailing slash.
        String imageUrl = feed.getString("imageUrl");
        JSONArray banners = feed.getJSONArray("banners");
        ArrayList<BannerPOJO> list = new ArrayList<>();
        // A missing key in any banner throws out of the loop, so no partial list is ever
        // delivered.
        for (int i = 0; i < banners.length(); i++) {
            JSONObject object = banners.getJSONObject(i);
            BannerPOJO banner = new BannerPOJO();
            banner.setName(object.getString("name"));
            banner.setImage(imageUrl + object.getString("image"));
            banner.setAppId(object.getString("appId"));
            list.add(banner);
        }
        mListener.onBannerLoaded(list);
    }
}
