/*
 * Maps stored integer codes to a swatch size: 1 gives NORMAL, 2 gives LARGE.
 */
package app.colorpicker;

public enum SwatchSize {
    NORMAL, LARGE;

    public static SwatchSize ofValue(int value) {
        switch (value) {
            case 1:
                return NORMAL;
            case 2:
                return LARGE;
            // Unknown codes, including 0, fall back to NORMAL.
            default:
                return NORMAL;
        }
    }
}
