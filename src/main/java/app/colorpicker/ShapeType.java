/*
 * Swatch shape, drawn by styleColorView as an oval for CIRCLE or a rectangle for SQUARE.
 */
package app.colorpicker;

import java.io.Serializable;

public enum ShapeType implements Serializable {
    CIRCLE(1), SQUARE(2);

    /**
     * The constructor discards its value; only ofValue maps codes 1 and 2 back to constants.
     */
    ShapeType(int value) {
    }

    public static ShapeType ofValue(int value) {
        switch (value) {
            case 1:
                return CIRCLE;
            case 2:
                return SQUARE;
            // Any other code, including 0, falls back to CIRCLE.
            default:
                return CIRCLE;
        }
    }
}
