/*
 * Fixed layout resource ids for the color dialog, its grid items and the normal and large color
 * preferences.
 */
package app.colorpicker;

public final class ColorDialogRes {
    public static final int dialog_colors = 0x7f0d003a;
    public static final int grid_item_color = 0x7f0d003e;
    public static final int pref_color_layout = 0x7f0d0090;
    public static final int pref_color_layout_large = 0x7f0d0091;
}
