/*
 * Stand-in for the text-sticker view library (com.TextSticker), which no registry serves:
 * the fonts shipped as .ttf files at the root of the app's assets.
 */
package com.TextSticker;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The font list: each name plus ".ttf" is an asset. */
public class FontProvider {
    private final AssetManager assets;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontProvider(Resources resources) {
        assets = resources.getAssets();
    }

    /** The names, without ".ttf", of the .ttf files at the root of assets, sorted. */
    public List<String> getFontNames() {
        List<String> names = new ArrayList<>();
        try {
            String[] files = assets.list("");
            if (files != null) {
                for (String file : files) {
                    if (file.endsWith(".ttf")) {
                        names.add(file.substring(0, file.length() - 4));
                    }
                }
            }
        } catch (IOException ignored) {
            // No assets: no fonts.
        }
        Collections.sort(names);
        return names;
    }

    /** The typeface of a listed font, loaded once. */
    Typeface typeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, name + ".ttf");
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
