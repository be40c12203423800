/*
 * Supplies address suggestions to an auto-complete text field by geocoding what the user has
 * typed. The filter's performFiltering runs findAddresses on the filter's worker thread, and
 * publishResults, back on the UI thread, swaps the returned list into resultList, which getCount
 * and getItem read instead of ArrayAdapter's own storage.
 */
package Adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestions for an AutoCompleteTextView, looked up with the device's Geocoder. The row
 * layout must be a single TextView.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Only publishResults replaces this list; it starts empty, so nothing is offered before the
     * first lookup returns.
     */
    private List<String> resultList = new ArrayList<>();
    private Geocoder geocoder;
    private Filter filter;

    public PlacesAutoCompleteAdapter(Context context, int rowLayout) {
        super(context, rowLayout);
        geocoder = new Geocoder(context);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and then reused for every later call.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint leaves count at 0, which publishResults treats as no
                    // results.
                    if (constraint != null) {
                        List<String> suggestions = findAddresses(constraint.toString());
                        filterResults.values = suggestions;
                        filterResults.count = suggestions.size();
                    }
                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // With no suggestions the previous list stays in place and the attached views
                    // are told the data is no longer valid.
                    if (results != null && results.count > 0) {
                        resultList = (List<String>) results.values;
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }

    // Runs on the filter's worker thread; each suggestion is an address's lines joined with ", ".
    private List<String> findAddresses(String text) {
        List<String> suggestions = new ArrayList<>();
        try {
            // Asks for at most 5 matches; the Geocoder throws IOException when the lookup cannot
            // be done and IllegalArgumentException for a null name, and both leave the list empty.
            List<Address> addresses = geocoder.getFromLocationName(text, 5);
            if (addresses != null) {
                for (Address address : addresses) {
                    StringBuilder line = new StringBuilder();
                    // getMaxAddressLineIndex is -1 for an address without lines, so the loop is
                    // skipped and the empty text is dropped below; lines A and B become "A, B".
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (i > 0) {
                            line.append(", ");
                        }
                        line.append(address.getAddressLine(i));
                    }
                    if (line.length() > 0) {
                        suggestions.add(line.toString());
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return suggestions;
    }
}
