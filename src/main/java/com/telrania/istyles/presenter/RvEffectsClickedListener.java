package com.telrania.istyles.presenter;

/**
 * A tapped item of RvEffectsAdapter, by its position.
 */
public interface RvEffectsClickedListener {
    void onRvEffectsClick(int position);
}
