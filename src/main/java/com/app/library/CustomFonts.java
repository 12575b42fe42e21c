/*
 * Applies a given Typeface to text through a span, setting it on the paint used both to draw and
 * to measure text so that layout and rendering match. Before the swap, it compares the paint's
 * previous style with the new typeface's style and simulates any bold or italic that the new
 * typeface cannot supply.
 */
package com.app.library;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomFonts extends TypefaceSpan {

    private final Typeface typeface;
    public CustomFonts(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    // Fakes bold/italic when the previous style asked for it but the new typeface lacks it
    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = Typeface.NORMAL;
        } else {
            oldStyle = old.getStyle();
        }

        // Keeps the style bits that were set before but that the new typeface lacks. For example,
        // an old BOLD_ITALIC (3) with a new ITALIC (2) gives 1, so only bold is faked.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative horizontal skew slants the glyphs to imitate italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
