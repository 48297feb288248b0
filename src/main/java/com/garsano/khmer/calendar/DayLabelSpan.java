/*
 * Draws a day label under a line of text: the label is split at its underscore, the first part is
 * drawn below the line and any second part is drawn in red above it.
 */
package com.garsano.khmer.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

class DayLabelSpan implements LineBackgroundSpan {
    private final String label;

    public DayLabelSpan(final String label) {
        this.label = label;
    }

    @Override
    public void drawBackground(final Canvas canvas, final Paint paint, final int left, final int right, final int top, final int baseline, final int bottom, final CharSequence text, final int start, final int end, final int lineNumber) {
        // For a label "8_Fair", split gives "8" and "Fair". A label with no underscore, or one
        // ending in an underscore, gives a single element, so no red text is drawn.
        final String[] split = this.label.split("_");
        final String mainLabel = split[0];
        final String extraLabel = (split.length > 1)? split[1] : "";
        // The offsets are fixed pixel values: x 25 and 25 below bottom when the screen is wider
        // than 500, otherwise x 15 and 10 below bottom.
        if (MainActivity.screenWidth > 500) {
            canvas.drawText(mainLabel, 25.0f, bottom + 25, paint);
        }
        else {
            canvas.drawText(mainLabel, 15.0f, bottom + 10, paint);
        }
        if (!extraLabel.equals("")) {
            // Draws in opaque red, then gives the shared paint its own colour back.
            final int color = paint.getColor();
            paint.setColor(Color.RED);
            canvas.drawText(extraLabel, 15.0f, top - 5, paint);
            paint.setColor(color);
        }
    }
}
