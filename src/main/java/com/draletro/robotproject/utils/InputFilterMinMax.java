/*
 * Keeps an edit only when the text it produces parses as an int between min and max inclusive,
 * with the bounds accepted in either order.
 */
package com.draletro.robotproject.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {
    private int min;
    private int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }
    public InputFilterMinMax(String min, String max) {
        // Non-numeric bounds throw NumberFormatException at construction.
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Checks the text that the edit produces: source put in place of dstart..dend.
            int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        // Returning "" drops inserted text; a deletion, whose source is already empty, still goes
        // through, even out of range.
        return "";     }
    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
