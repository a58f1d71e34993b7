package com.telrania.istyles.presenter;

/**
 * A StickerImageViewOne was deleted; position is its index.
 */
public interface StickerDeleteListener {
    void onDelete(int position);
}
