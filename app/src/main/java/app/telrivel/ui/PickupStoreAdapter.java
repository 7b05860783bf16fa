/*
 * Shows each pickup store as a single-choice row and checks only the row at the stored selected
 * position. Callers set that position, and it takes effect as rows are drawn again.
 */
package app.telrivel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/** The pickup stores as a single-choice list, the selected one checked. */
public class PickupStoreAdapter extends ArrayAdapter<TelrivelApi.PickupStore> {
    /**
     * -1 matches no row, so nothing is checked until a position is set.
     */
    private int selectedPosition = -1;

    public PickupStoreAdapter(Context context, List<TelrivelApi.PickupStore> stores) {
        super(context, android.R.layout.simple_list_item_single_choice, stores);
    }

    /**
     * Only stores the index; a row shows the change the next time getView runs for it.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform single-choice layout's root is a CheckedTextView, which is why this cast
        // holds.
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        TelrivelApi.PickupStore store = getItem(position);
        // Row text is company, first address line and city, e.g. "Acme - 1 Main St, Springfield".
        row.setText(store.getCompany() + " - " + store.getAddress1() + ", " + store.getCity());
        row.setChecked(position == selectedPosition);
        return row;
    }
}
