/*
 * Drawable ids of the two checkmarks styleColorView overlays on selected swatches.
 */
package app.colorpicker;

public final class CheckmarkRes {
    public static final int checkmark_black = 0x7f080063;
    public static final int checkmark_white = 0x7f080064;
}
