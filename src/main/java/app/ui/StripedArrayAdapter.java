/*
 * Extends ArrayAdapter so that list rows alternate between two background colors, which are read
 * from the current theme once, in the constructor.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evvodor.game.sdk.R;

import java.util.List;

public class StripedArrayAdapter extends ArrayAdapter {

    private int oddBackgroundColor;
    private int evenBackgroundColor;

    public StripedArrayAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);

        // With resolveRefs true the lookup follows references to the final value, and data is then
        // used as a color int. An attribute the theme does not define leaves data at its default
        // of 0.
        TypedValue typedValueOddBackgroundColor = new TypedValue();
        TypedValue typedValueEvenBackgroundColor = new TypedValue();
        this.getContext().getTheme().resolveAttribute(R.attr.drop_item_odd_bg, typedValueOddBackgroundColor, true);
        this.getContext().getTheme().resolveAttribute(R.attr.drop_item_even_bg, typedValueEvenBackgroundColor, true);

        oddBackgroundColor = typedValueOddBackgroundColor.data;
        evenBackgroundColor = typedValueEvenBackgroundColor.data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Position 0 counts as even, so row 0 gets evenBackgroundColor, row 1 the odd color and
        // row 2 the even color again. Both branches set a color, which replaces whatever color a
        // recycled convertView still had.
        if (position % 2 == 1) {
            // Set a background color for odd rows
            view.setBackgroundColor(oddBackgroundColor);
        } else {
            // Set a background color for even rows
            view.setBackgroundColor(evenBackgroundColor);
        }
        return view;
    }
}
