/*
 * Builds a dialog holding a grid of colour swatches from the settings that newInstance packs into
 * the arguments. Each cell is drawn by ColorDialogs.styleColorView, and a cell whose colour equals
 * the selected colour is drawn as selected. The callback lives only in a field, so setCallback has
 * to be called before the user taps a cell, and again after the fragment is recreated.
 */
package app.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Shows the colours as swatches in a grid; a tap reports the colour with this fragment's tag and
 * closes the dialog.
 */
public class ColorDialogFragment extends DialogFragment {
    /**
     * Not kept in the arguments, so it is null in a freshly recreated fragment until setCallback
     * runs again.
     */
    private Callback callback;

    public interface Callback {
        void onColorSelected(int color, String tag);
    }

    /**
     * All settings go into the arguments Bundle so that they survive recreation; the keys must
     * match those read back in onCreateDialog.
     */
    public static ColorDialogFragment newInstance(int numColumns, ShapeType shapeType, int[] colors, int selectedColor) {
        Bundle args = new Bundle();
        args.putInt("num_columns", numColumns);
        args.putSerializable("shape", shapeType);
        args.putIntArray("colors", colors);
        args.putInt("selected_color", selectedColor);
        ColorDialogFragment fragment = new ColorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final int[] colors = args.getIntArray("colors");
        final int selectedColor = args.getInt("selected_color");
        // The shape goes in as a Serializable, so it has to be cast back to its enum type.
        final ShapeType shapeType = (ShapeType) args.getSerializable("shape");
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The parent is null because the AlertDialog, not a container view, hosts this layout.
        View view = inflater.inflate(ColorDialogRes.dialog_colors, null);
        GridView grid = view.findViewById(ColorPickerIds.color_grid);
        grid.setNumColumns(args.getInt("num_columns"));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return colors.length;
            }

            @Override
            public Object getItem(int position) {
                return colors[position];
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, since the colours array has no ids of its own.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are restyled as they are, and a new cell is inflated only when
                // there is none to reuse.
                if (convertView == null) {
                    convertView = inflater.inflate(ColorDialogRes.grid_item_color, parent, false);
                }
                int color = colors[position];
                // Each colour is compared with selectedColor, so if the array holds a colour
                // twice, both swatches are drawn as selected.
                ColorDialogs.styleColorView((ImageView) convertView.findViewById(ColorPickerIds.color_view), color, color == selectedColor, shapeType);
                return convertView;
            }
        });
        grid.setOnItemClickListener((parent, v, position, id) -> {
            // The colour is reported before dismiss, so the callback still runs while the fragment
            // is attached.
            callback.onColorSelected(colors[position], getTag());
            dismiss();
        });
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }
}
