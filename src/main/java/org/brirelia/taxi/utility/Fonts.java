package org.brirelia.taxi.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the Roboto weights on text views, from the system's Roboto families.
 */
public class Fonts {

    public static void setFontRobotoBolt(TextView view, Context context) {
        view.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    }

    public static void setFontRobotoMedium(TextView view, Context context) {
        view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    public static void setFontRobotoRegular(TextView view, Context context) {
        view.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public static void setFontRobotoLight(TextView view, Context context) {
        view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public static void setFontRobotoThin(TextView view, Context context) {
        view.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
    }
}
