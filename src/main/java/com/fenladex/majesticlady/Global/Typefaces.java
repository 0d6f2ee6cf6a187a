/*
 * Loads each of two fonts from the app's assets on first request and returns the same Typeface on
 * every later call. The cache is static, so it outlives any one Context, and only the first
 * caller's assets are ever read.
 */
package com.fenladex.majesticlady.Global;

import android.content.Context;
import android.graphics.Typeface;

/** The app's two faces from assets/fonts, each loaded once. */
public class Typefaces {
    private static Typeface regular, bold;

    public static Typeface TypefaceCalibri_Regular(Context context) {
        if (regular == null) {
            regular = Typeface.createFromAsset(context.getAssets(), "fonts/Calibri.ttf");
        }
        return regular;
    }

    public static Typeface TypefaceCalibri_bold(Context context) {
        if (bold == null) {
            bold = Typeface.createFromAsset(context.getAssets(), "fonts/Calibri-Bold.ttf");
        }
        return bold;
    }
}
