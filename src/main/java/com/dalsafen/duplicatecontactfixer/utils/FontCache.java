/*
 * Loads an asset typeface by file name the first time it is asked for and keeps it in a static
 * map. A failed load returns null and caches nothing, so the next call tries again.
 */
package com.dalsafen.duplicatecontactfixer.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/** Typefaces from the assets, each loaded once. */
public class FontCache {
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = cache.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                return null;
            }
            cache.put(fontName, typeface);
        }
        return typeface;
    }
}
