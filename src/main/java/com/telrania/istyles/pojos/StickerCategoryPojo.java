package com.telrania.istyles.pojos;

/**
 * One sticker category of the stickers feed (refCode 201), in the overlay categories' format; id is
 * the refCode of its pack.
 */
public class StickerCategoryPojo extends OverlayCategoryPojo {
}
