package com.telrania.istyles.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.telrania.istyles.MachoApplication;
import com.telrania.istyles.pojos.BannerPOJO;
import com.telrania.istyles.presenter.BannerLoadingFinishedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Loads the banner feed of refCode (Parse AppXML row -> jsonFile) and hands the banners to the
 * listener. The feed is {"imageUrl": base, "banners": [{"name", "image", "appId"}]}; nothing is
 * delivered when the row or the feed cannot be had.
 */
public class LoadAppBanners {
    private final BannerLoadingFinishedListener mListener;

    public LoadAppBanners(BannerLoadingFinishedListener listener, int refCode) {
        mListener = listener;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
        query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
        query.whereEqualTo("refCode", refCode);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    makeJsonObjectRequest(((ParseFile) object.get("jsonFile")).getUrl());
                }
            }
        });
    }

    private void makeJsonObjectRequest(String url) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String imageUrl = response.getString("imageUrl");
                            JSONArray banners = response.getJSONArray("banners");
                            ArrayList<BannerPOJO> list = new ArrayList<>();
                            for (int i = 0; i < banners.length(); i++) {
                                JSONObject object = banners.getJSONObject(i);
                                BannerPOJO banner = new BannerPOJO();
                                banner.setName(object.getString("name"));
                                banner.setImage(imageUrl + object.getString("image"));
                                banner.setAppId(object.getString("appId"));
                                list.add(banner);
                            }
                            mListener.onBannerLoaded(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        MachoApplication.getInstance().addToRequestQueue(request);
    }
}
