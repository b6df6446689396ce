/*
 * Lists result models in row_list_convert rows and shows each model's full name.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ListFilesAdapter extends ArrayAdapter<Model> {

    public ListFilesAdapter(Activity context, List<Model> list) {
        super(context, R.layout.row_list_convert, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The base class fills the row with the item's toString(); this replaces it with
        // getFullName(). The cast needs the root of the row layout to be a TextView.
        view.setText(getItem(position).getFullName());
        return view;
    }
}
