/*
 * Runs the app under Robolectric and reports what the main screen shows. The Khmer date title
 * fills in after startup, so the looper is idled in steps of 50 ms, up to 100 times, until it has
 * text. The bottom sheet is then walked child by child to print event text. Finally, the laid-out
 * decor view is drawn into a bitmap at the size set by the Config qualifiers.
 */
package com.garsano.khmer.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as the launcher does: MainActivity through the
 * manifest's Application. Prints the Khmer month title and the bottom sheet's event rows, and
 * writes a screenshot to target/screenshot.png. Run with the README's start command; its name
 * keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // MAIN with the LAUNCHER category is what the home screen sends, so the activity starts
        // along its usual path.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView khDate = activity.findViewById(R.id.khdate);
        // Waits at most about five seconds in total. After that the title is printed even if it is
        // still empty.
        for (int i = 0; i < 100 && khDate.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("khdate: " + khDate.getText());
        ViewGroup sheet = activity.findViewById(R.id.bottom_sheet);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            printTexts(sheet.getChildAt(i), new StringBuilder());
        }
        View root = activity.getWindow().getDecorView();
        // The window is already laid out at this point, so the width and height are non-zero and
        // match the qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder has to exist there.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    /**
     * A depth-first walk. Each TextView adds its text and " | " to the shared builder. Each
     * ViewGroup prints the builder after visiting its children, if the builder has text. The
     * builder is never cleared within one top-level child, so an outer group prints its inner
     * groups' text again.
     */
    private static void printTexts(View view, StringBuilder row) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), row);
            }
            if (row.length() > 0) {
                System.out.println("event: " + row.toString().replace('\n', ' ').trim());
            }
        } else if (view instanceof TextView) {
            row.append(((TextView) view).getText()).append(" | ");
        }
    }
}
