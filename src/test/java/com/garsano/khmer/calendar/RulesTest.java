/*
 * Checks two pieces of logic under Robolectric. The first is WidgetConfig's parsing of the
 * per-widget preference string and its defaults. The second is ColorDialogs, which loads the color
 * array and styles swatches, including the choice of checkmark and the reuse of drawables.
 */
package com.garsano.khmer.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import app.colorpicker.CheckmarkRes;
import app.colorpicker.ColorDialogs;
import app.colorpicker.ShapeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String fields(int id) {
        WidgetConfig c = new WidgetConfig(app, id);
        // Joins the getters in a fixed order: background, number, font, image, count, hour.
        return c.getBackgroundColor() + "|" + c.getNumberColor() + "|" + c.getFontColor() + "|" + c.getImageName() + "|" + c.getCountOption() + "|" + c.getHour();
    }

    @Test
    public void widgetConfigFieldsAndDefaults() {
        // The key is the widget id plus "_wid", and the value is split on underscores. "5_6_7__1"
        // has an empty fourth field.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("2_wid", "5_6_7__1")
                .putString("3_wid", "5_6_7_a.png__9").putString("4_wid", "5").commit();
        // An empty image becomes "na", the count is 1 and the hour is empty. For widget 3 the
        // empty fifth field gives count 0 and the hour is 9.
        assertEquals("5|6|7|na|1|", fields(2));
        assertEquals("5|6|7|a.png|0|9", fields(3));
        // A lone "5" fills only the background. A widget with no stored key, such as widget 9,
        // gets every default.
        assertEquals("5|0|0|na|0|", fields(4));
        assertEquals("0|0|0|na|0|", fields(9));
    }

    /**
     * Styles a checked swatch. Layer 0 is the shape, compared against expectedShape, and the id of
     * the resource layer 1 was created from is returned.
     */
    private int checkmark(int color, ShapeType shape, int expectedShape) {
        ImageView view = new ImageView(app);
        ColorDialogs.styleColorView(view, color, true, shape);
        LayerDrawable layers = (LayerDrawable) view.getDrawable();
        assertEquals(expectedShape, ((GradientDrawable) layers.getDrawable(0)).getShape());
        return shadowOf(layers.getDrawable(1)).getCreatedFromResId();
    }

    @Test
    public void colorChoicesAndSwatches() {
        int[] colors = ColorDialogs.getColorArray(R.array.default_color_choice_values, app);
        assertEquals(16, colors.length);
        // Index 5 holds 0xFFC70000, the same value SettingsTest expects after picking swatch 5.
        assertEquals(0xFFC70000, colors[5]);
        assertEquals(CheckmarkRes.checkmark_white, checkmark(Color.GREEN, ShapeType.CIRCLE, GradientDrawable.OVAL));
        // Pure green gets the white checkmark, while rgb(0, 255, 10) gets the black one.
        assertEquals(CheckmarkRes.checkmark_black, checkmark(Color.rgb(0, 255, 10), ShapeType.SQUARE, GradientDrawable.RECTANGLE));

        ImageView view = new ImageView(app);
        // Unchecked, the drawable is a single GradientDrawable rather than a layer pair.
        ColorDialogs.styleColorView(view, Color.RED, false, ShapeType.CIRCLE);
        GradientDrawable swatch = (GradientDrawable) view.getDrawable();
        ColorDialogs.styleColorView(view, Color.BLUE, false, ShapeType.SQUARE);
        // Restyling reuses the same drawable instance: the color changes to blue, but the shape
        // stays OVAL even though SQUARE was passed.
        assertSame(swatch, view.getDrawable());
        assertEquals(GradientDrawable.OVAL, swatch.getShape());
        assertEquals(Color.BLUE, swatch.getColor().getDefaultColor());
    }
}
