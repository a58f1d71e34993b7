/*
 * Loads in two asynchronous steps. A Parse query finds the first AppXML row whose refCode matches,
 * then the URL of that row's jsonFile is fetched as JSON through the application's shared Volley
 * queue. The subclass's onFeed parses the result. Both the Parse callback and the Volley listener
 * run on the main thread, so onFeed and the listeners it calls run there too.
 */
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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Loads the JSON feed that a Parse AppXML row names (refCode -> jsonFile) and hands it to onFeed.
 * Nothing is delivered when the row or the feed cannot be had.
 */
abstract class FeedLoader {

    void load(int refCode) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
        // Only these fields are fetched from the row, not the whole object.
        query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
        query.whereEqualTo("refCode", refCode);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                // Parse also passes an exception when no row matches, so a missing refCode ends
                // the load silently.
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
                        // A missing key or a wrong type in the feed throws here, and the exception
                        // is printed and dropped, so the subclass's listener is never called.
                        try {
                            onFeed(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // The application instance must exist, which holds once MachoApplication.onCreate has run.
        MachoApplication.getInstance().addToRequestQueue(request);
    }

    abstract void onFeed(JSONObject feed) throws JSONException;
}
