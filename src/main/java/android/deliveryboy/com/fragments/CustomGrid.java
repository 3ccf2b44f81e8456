package android.deliveryboy.com.fragments;

import android.content.Context;
import android.deliveryboy.com.R;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Cells of the proof-photo grid on the payment panel, one custom_grid_item per photo. Child 0 of a
 * cell is the empty "add photo" state; child 1 is the preview, holding picked_imv (whose tag
 * HomeMapFragment sets to the picked file's path) and cancel_image_upload. The fragment fills and
 * clears the cell at selectedImage itself, so each cell is inflated once and handed back on every
 * redraw, keeping its picture and tag when the selection moves.
 */
public class CustomGrid extends BaseAdapter {

    private static final int SELECTED_COLOR = 0xFF1976D2;

    private final Context context;
    private final View[] cells;
    private int selectedImage = 0;

    public CustomGrid(Context context, int count) {
        this.context = context;
        this.cells = new View[count];
    }

    public int getSelectedImage() {
        return selectedImage;
    }

    public void setSelectedImage(int selectedImage) {
        this.selectedImage = selectedImage;
    }

    @Override
    public int getCount() {
        return cells.length;
    }

    @Override
    public Object getItem(int position) {
        return cells[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = cells[position];
        if (cell == null) {
            cell = LayoutInflater.from(context).inflate(R.layout.custom_grid_item, parent, false);
            // A new cell shows the empty state until a photo is picked for it.
            ((ViewGroup) cell).getChildAt(1).setVisibility(View.GONE);
            // The selection colour shows as a thin frame around the cell's content.
            cell.setPadding(6, 6, 6, 6);
            cells[position] = cell;
        }
        cell.setBackgroundColor(position == selectedImage ? SELECTED_COLOR : Color.TRANSPARENT);
        return cell;
    }
}
