package app.colorpicker;

/**
 * View ids for the color grid, swatch view and shape and size options; normal equals
 * ViewIds.normal.
 */
public final class ColorPickerIds {
    public static final int circle = 0x7f0a00a1;
    public static final int color_grid = 0x7f0a00ab;
    public static final int color_view = 0x7f0a00ac;
    public static final int large = 0x7f0a013f;
    public static final int normal = 0x7f0a01c8;
    public static final int square = 0x7f0a0241;
}
