package com.garsano.khmer.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draws a day label below a line of text; the label is "main" or "main_extra", and the extra part
 * is drawn in red.
 */
class DayLabelSpan implements LineBackgroundSpan {
    private final String label;

    public DayLabelSpan(final String label) {
        this.label = label;
    }

    @Override
    public void drawBackground(final Canvas canvas, final Paint paint, final int n, final int n2, final int n3, final int n4, final int n5, final CharSequence charSequence, final int n6, final int n7, final int n8) {
        final String[] split = this.label.split("_");
        final String s = split[0];
        final String s2 = (split.length > 1)? split[1] : "";
        // Wider screens get a larger offset so the label clears the text.
        if (MainActivity.screenWidth > 500) {
            canvas.drawText(String.valueOf(s), 25.0f, n5 + 25, paint);
        }
        else {
            canvas.drawText(String.valueOf(s), 15.0f, n5 + 10, paint);
        }
        if (!s2.equals("")) {
            // Draws in opaque red, then gives the shared paint its own colour back.
            final int color = paint.getColor();
            paint.setColor(Color.RED);
            canvas.drawText(s2, 15.0f, n3 - 5, paint);
            paint.setColor(color);
        }
    }
}
