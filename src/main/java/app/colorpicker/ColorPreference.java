/*
 * Stores a picked colour as an int preference. The constructor reads the column count (5 by
 * default), the colour array resource, the shape and the swatch size from the styled attributes,
 * and it resolves the colours once. The value lives in a field and is drawn as a swatch on each
 * bind. A click opens the dialog, and the preference key serves as the dialog's tag.
 */
package app.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.garsano.khmer.calendar.R;

/**
 * Stores a colour as an int under its key and shows it as a swatch; a click opens the colour
 * dialog.
 */
public class ColorPreference extends Preference implements ColorDialogFragment.Callback {
    private int value;
    private final int numColumns;
    private final ShapeType shape;
    private final int[] colors;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPreference);
        numColumns = a.getInt(R.styleable.ColorPreference_numColumns, 5);
        // If the attribute is absent, the default_color_choice_values array supplies the colours.
        int colorChoices = a.getResourceId(R.styleable.ColorPreference_colorChoices, R.array.default_color_choice_values);
        // Both enum attributes are mapped through ofValue and fall back to the raw value 1 when
        // they are unset.
        shape = ShapeType.ofValue(a.getInt(R.styleable.ColorPreference_colorShape, 1));
        SwatchSize size = SwatchSize.ofValue(a.getInt(R.styleable.ColorPreference_viewSize, 1));
        a.recycle();
        colors = ColorDialogs.getColorArray(colorChoices, context);
        // Only LARGE selects the large widget layout; every other size uses the normal one.
        setWidgetLayoutResource(size == SwatchSize.LARGE ? ColorDialogRes.pref_color_layout_large : ColorDialogRes.pref_color_layout);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A default that is missing from the XML reads as 0, which stands for a fully transparent
        // black.
        return a.getInt(index, 0);
    }

    /**
     * defaultValue is null when a value is already stored.
     */
    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // The cast relies on onGetDefaultValue always returning an Integer.
        value = defaultValue == null ? getPersistedInt(0) : (Integer) defaultValue;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The selected flag is false here because the preference row only shows the current
        // colour.
        ColorDialogs.styleColorView((ImageView) holder.findViewById(ColorPickerIds.color_view), value, false, shape);
    }

    @Override
    protected void onClick() {
        ColorDialogs.showColorDialog(getContext(), this, getKey(), numColumns, shape, colors, value);
    }

    /**
     * A dialog restored after recreation gets this preference back as its callback.
     */
    @Override
    public void onAttached() {
        super.onAttached();
        // The key is the tag that showColorDialog uses, so it finds the same dialog again.
        ColorDialogs.setCallbackOnFragment(getContext(), this, getKey());
    }

    @Override
    public void onColorSelected(int color, String tag) {
        // The colour is saved first, then the field is updated, then notifyChanged triggers a
        // rebind so the swatch shows the new colour. The tag is not needed because this instance
        // handles a single key.
        persistInt(color);
        value = color;
        notifyChanged();
    }
}
