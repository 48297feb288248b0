/*
 * Fixed dimension resource ids for the color grid's circle size, extra padding and item size.
 */
package app.colorpicker;

public final class ColorGridDimens {
    public static final int color_grid_circle_size = 0x7f070059;
    public static final int color_grid_extra_padding = 0x7f07005a;
    public static final int color_grid_item_size = 0x7f07005b;
}
