/*
 * Turns each "label#amount" string into a list row, inflating the given layout only when no
 * recycled row is passed in, and putting the label and amount into the row's two text views.
 */
package android.deliveryboy.com.adapters;

import android.content.Context;
import android.deliveryboy.com.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of charges, each given as "label#amount": the label and the amount go into the row's two
 * text views.
 */
public class AlertAdapter extends ArrayAdapter<String> {

    private final int layout;

    public AlertAdapter(Context context, int layout, ArrayList<String> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // The limit of 2 splits at the first '#' only: "Fee#2#3" gives "Fee" and "2#3"; with no
        // '#', the amount is left blank.
        String[] parts = getItem(position).split("#", 2);
        ((TextView) row.findViewById(R.id.tv_label)).setText(parts[0]);
        ((TextView) row.findViewById(R.id.tv_price)).setText(parts.length > 1 ? parts[1] : "");
        return row;
    }
}
