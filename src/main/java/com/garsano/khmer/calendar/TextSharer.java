package com.garsano.khmer.calendar;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a plain text to any app the user picks in the chooser.
 */
class TextSharer {
    private final String text;
    private final Context context;

    public TextSharer(String text, Context context) {
        this.text = text;
        this.context = context;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is shown every time, even if the user has a default app for sharing text.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
