/*
 * Sets the given typeface on the paint both when text is measured and when it is drawn, so layout
 * and drawing agree. The family string goes only to TypefaceSpan; painting uses mTypeface.
 */
package org.brirelia.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws the spanned text in the given typeface (Roboto Light).
 */
public class RobotoLightTypefaceSpan extends TypefaceSpan {

    private final Typeface mTypeface;

    public RobotoLightTypefaceSpan(String family, Typeface typeface) {
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(mTypeface);
    }
}
