/*
 * Applies Roboto typefaces from the app's assets to text views. Each created Typeface is cached in
 * a static map keyed by face name, so later calls reuse it. The five public setters differ only in
 * the face name they pass to the shared loader.
 */
package org.brirelia.taxi.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the app's Roboto faces (assets/fonts) on text views, loading each face once.
 */
public class Fonts {

    private static final Map<String, Typeface> FACES = new HashMap<>();

    public static void setFontRobotoRegular(TextView view, Context context) {
        set(view, context, "Regular");
    }

    public static void setFontRobotoLight(TextView view, Context context) {
        set(view, context, "Light");
    }

    public static void setFontRobotoThin(TextView view, Context context) {
        set(view, context, "Thin");
    }

    public static void setFontRobotoBolt(TextView view, Context context) {
        set(view, context, "Bold");
    }

    public static void setFontRobotoMedium(TextView view, Context context) {
        set(view, context, "Medium");
    }

    /**
     * Synchronized so concurrent callers cannot both miss the cache and load the same face twice.
     * Example: setFontRobotoLight loads fonts/Roboto-Light.ttf.
     */
    private static synchronized void set(TextView view, Context context, String face) {
        Typeface typeface = FACES.get(face);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Roboto-" + face + ".ttf");
            FACES.put(face, typeface);
        }
        view.setTypeface(typeface);
    }
}
