/*
 * Draws one row per result Model, showing the source file name and a status line. The status is
 * "in queue" for state 0 and "converting" for state 1. State 2, or any other value, shows the
 * result path after a successful conversion and an error message otherwise. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ListResultAdapter extends ArrayAdapter<Model> {

    private final Activity context;
    private final List<Model> list;
    public ArrayAdapter<Model> adapter;


    public ListResultAdapter(Activity context, List<Model> list ) {
        // The layout passed to super is not the one this getView inflates.
        super(context, R.layout.row_list_convert, list);
        this.context = context;
        this.list = list;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view =null;


           // A new row is inflated only when there is no recycled view, and its holder is stored
           // in the tag so that later calls reuse the looked-up TextViews.
           if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.row_list_result, null);
            final ViewHolder viewHolder = new ViewHolder();

               viewHolder.input = (TextView) view.findViewById(R.id.input);
               viewHolder.output = (TextView) view.findViewById(R.id.output);
            view.setTag(viewHolder);
        } else {
            view = convertView;
        }



        ViewHolder holder = (ViewHolder) view.getTag();
            // Null checks let the row layout omit either TextView.
            if (holder.input != null) {
                holder.input.setText(context.getString(R.string.source_file) + list.get(position).getName());

            }

        if (holder.output != null) {

            switch (list.get(position).getState_converter()){
                case 0:
                    holder.output.setText(R.string.in_queue);
                    break;
                case 1:
                    holder.output.setText(R.string.converting);
                    break;
                case 2:
                default:
                    if (list.get(position).isSuccessConvert()) {
                        String s = context.getString(R.string.result_r);
                        holder.output.setText(s + list.get(position).getResult_fullname());
                    } else {
                        holder.output.setText(R.string.error_converting_please_contact);
                    }
                    break;
            }


        }

        return view;
    }




    static class ViewHolder {
        protected TextView input;
        protected TextView output;

    }
}
