package com.telrania.istyles.presenter;

/**
 * FirstView has saved its files: paths[0] left eye, [1] right eye, [2] the full photo.
 */
public interface SavingFinishedListener {
    void onSavingFinished(String[] paths);
}
