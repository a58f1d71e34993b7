package com.telrania.istyles.pojos;

/**
 * One item of an overlay or sticker pack, in the effects items' format; image is the full URL, name
 * its file name on disk.
 */
public class SubBannerOverlayPojo extends AfterEffectPojo {
}
