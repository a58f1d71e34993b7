package com.telrania.istyles.presenter;

import com.telrania.istyles.pojos.MoreAppsPOJO;

import java.util.ArrayList;

/**
 * Receives the apps parsed by LoadMoreApps.
 */
public interface ExitAppsLoadingFinishedListener {
    void onLoadingFinished(ArrayList<MoreAppsPOJO> apps);
}
