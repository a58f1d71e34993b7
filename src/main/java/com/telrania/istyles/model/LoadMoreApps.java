package com.telrania.istyles.model;

import com.telrania.istyles.pojos.MoreAppsPOJO;
import com.telrania.istyles.presenter.ExitAppsLoadingFinishedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the more-apps feed (AppXML row 1145) and hands the apps to the listener. The feed is
 * {"iconUrl": base, "appUrl": link base, "apps": [{"name", "icon", "appId"}]}; each app's url is
 * appUrl + appId.
 */
public class LoadMoreApps extends FeedLoader {
    private static final int REF_CODE = 1145;
    private final ExitAppsLoadingFinishedListener mListener;

    public LoadMoreApps(ExitAppsLoadingFinishedListener listener) {
        mListener = listener;
        load(REF_CODE);
    }

    @Override
    void onFeed(JSONObject feed) throws JSONException {
        String iconUrl = feed.getString("iconUrl");
        String appUrl = feed.getString("appUrl");
        JSONArray apps = feed.getJSONArray("apps");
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
    }
}
