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
import com.telrania.istyles.pojos.MoreAppsPOJO;
import com.telrania.istyles.presenter.ExitAppsLoadingFinishedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Loads the more-apps feed (Parse AppXML row 1145 -> jsonFile) and hands the apps to the
 * listener. The feed is {"iconUrl": base, "appUrl": link base, "apps": [{"name", "icon", "appId"}]};
 * each app's url is appUrl + appId. Nothing is delivered when the row or the feed cannot be had.
 */
public class LoadMoreApps {
    private static final int REF_CODE = 1145;
    private final ExitAppsLoadingFinishedListener mListener;

    public LoadMoreApps(ExitAppsLoadingFinishedListener listener) {
        mListener = listener;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
        query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
        query.whereEqualTo("refCode", REF_CODE);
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
                            String iconUrl = response.getString("iconUrl");
                            String appUrl = response.getString("appUrl");
                            JSONArray apps = response.getJSONArray("apps");
                            ArrayList<MoreAppsPOJO> list = new ArrayList<>();
                            for (int i = 0; i < apps.length(); i++) {
                                JSONObject object = apps.getJSONObject(i);
                                MoreAppsPOJO app = new MoreAppsPOJO();
                                app.setName(object.getString("name"));
                                app.setIcon(iconUrl + object.getString("icon"));
                                app.setUrl(appUrl + object.getString("appId"));
                                list.add(app);
                            }
                            mListener.onLoadingFinished(list);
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
