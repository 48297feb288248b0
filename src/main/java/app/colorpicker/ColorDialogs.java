/*
 * Static helpers for a color picker: getColorArray reads colors from an array resource, and
 * styleColorView paints one swatch as a stroked shape with an optional checkmark. showColorDialog
 * adds a ColorDialogFragment under a tag, and setCallbackOnFragment uses that tag to find the
 * fragment and set its callback again.
 */
package app.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

public class ColorDialogs {
    public static void setCallbackOnFragment(Context context, ColorDialogFragment.Callback callback, String tag) {
        Activity activity = ActivityUtils.getActivity(context);
        if (activity != null) {
            ColorDialogFragment colorDialogFragment = (ColorDialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            if (colorDialogFragment != null) {
                colorDialogFragment.setCallback(callback);
            }
        }
    }

    /**
     * Reads the resource both as strings and as ints; a non-null first string means the entries
     * are color strings to parse, otherwise the int values are taken as colors. Index 0 is read,
     * so the array must not be empty.
     */
    public static int[] getColorArray(int arrayRes, Context context) {
        String[] stringArray = context.getResources().getStringArray(arrayRes);
        int[] intArray = context.getResources().getIntArray(arrayRes);
        boolean isStringArray = stringArray[0] != null;
        int length = isStringArray ? stringArray.length : intArray.length;
        int[] colors = new int[length];
        for (int index = 0; index < length; index++) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse;
            // "#FF0000" gives 0xFFFF0000.
            colors[index] = isStringArray ? Color.parseColor(stringArray[index]) : intArray[index];
        }
        return colors;
    }

    /**
     * Weighted brightness in percent: pure red gives 255*30/100 = 76, which is at most 150, so
     * dark; white gives 255, so light.
     */
    private static boolean isDarkColor(int color) {
        return ((((Color.red(color) * 30) + (Color.green(color) * 59)) + (Color.blue(color) * 11)) / 100) <= 150;
    }


    public static void styleColorView(ImageView imageView, int color, boolean selected, ShapeType shapeType) {
        int checkmarkRes;
        GradientDrawable drawable;
        Resources resources = imageView.getContext().getResources();
        Drawable currentDrawable = imageView.getDrawable();
        // An existing GradientDrawable is restyled in place, so shapeType only takes effect when a
        // new one is built.
        if (currentDrawable instanceof GradientDrawable) {
            drawable = (GradientDrawable) currentDrawable;
        } else {
            drawable = new GradientDrawable();
            drawable.setShape(shapeType == ShapeType.SQUARE ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        }
        Drawable result = drawable;
        // Stroke uses the fill color darkened to three quarters
        int rgb = Color.rgb((Color.red(color) * 192) / 256, (Color.green(color) * 192) / 256, (Color.blue(color) * 192) / 256);
        drawable.setColor(color);
        // The stroke is 2dp converted to pixels for this display.
        drawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, resources.getDisplayMetrics()), rgb);
        if (selected) {
            // White checkmark over dark fills, black over light ones, so it contrasts with the
            // swatch.
            if (isDarkColor(color)) {
                checkmarkRes = CheckmarkRes.checkmark_white;
            } else {
                checkmarkRes = CheckmarkRes.checkmark_black;
            }
            // The cast requires both checkmarks to be bitmap drawables; CENTER keeps the bitmap at
            // its own size in the middle rather than stretched over the swatch.
            BitmapDrawable checkmark = (BitmapDrawable) resources.getDrawable(checkmarkRes);
            checkmark.setGravity(Gravity.CENTER);
            // The swatch is the bottom layer under the checkmark; unselected views get the bare
            // GradientDrawable.
            result = new LayerDrawable(new Drawable[]{drawable, checkmark});
        }
        imageView.setImageDrawable(result);
    }

    public static void showColorDialog(Context context, ColorDialogFragment.Callback callback, String tag, int numColumns, ShapeType shapeType, int[] colors, int selectedColor) {
        ColorDialogFragment fragment = ColorDialogFragment.newInstance(numColumns, shapeType, colors, selectedColor);
        fragment.setCallback(callback);
        Activity activity = ActivityUtils.getActivity(context);
        if (activity != null) {
            // Added without a container view, so the fragment can be found again only by its tag.
            activity.getFragmentManager().beginTransaction().add(fragment, tag).commit();
        }
    }
}
