package com.telrania.istyles.presenter;

/**
 * A tapped more-apps entry; url is the full link to open.
 */
public interface RvMoreAppsResponseListener {
    void onRvMoreAppsItemClick(String url);
}
