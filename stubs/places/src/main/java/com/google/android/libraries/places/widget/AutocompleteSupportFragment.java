// Stand-in for Google Places autocomplete (an outside service that cannot be had here): the members the
// app calls. Its search field turns a typed "latitude,longitude" into a picked place when the keyboard's
// search action is pressed; anything else is reported as an error.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private PlaceSelectionListener listener;
    private List<Place.Field> fields = new ArrayList<>();
    private CharSequence hint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText input = new EditText(inflater.getContext());
        // the library's own id for its search field, which the app's R carries too
        input.setId(getResources().getIdentifier("places_autocomplete_search_input", "id", requireContext().getPackageName()));
        input.setSingleLine();
        input.setHint(hint);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Any editor action picks from the typed text. The real fragment opens its own
        // autocomplete screen when tapped and reads no typed field.
        input.setOnEditorActionListener((v, actionId, event) -> {
            pick(v.getText().toString());
            return true;
        });
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.addView(input);
        return view;
    }

    private void pick(String typed) {
        if (listener == null) return;
        String[] parts = typed.split(",");
        try {
            LatLng latLng = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            listener.onPlaceSelected(new Place(fields.contains(Place.Field.LAT_LNG) ? latLng : null));
        } catch (RuntimeException e) {
            listener.onError(new Status(CommonStatusCodes.ERROR, "No place for \"" + typed + "\""));
        }
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (getView() != null) ((EditText) ((ViewGroup) getView()).getChildAt(0)).setHint(hint);
    }

    /** The stand-in finds places by their coordinates only, so the country does not narrow them. */
    public void setCountry(String country) {
    }

    public void setPlaceFields(List<Place.Field> fields) {
        this.fields = fields;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}
