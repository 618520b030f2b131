/*
 * Adapts a list of ListItem rows into single-choice list rows. Each row shows name, size, date and
 * play time, plus a radio button that mirrors the host ListView's checked state. Row views are
 * inflated once and their child views cached in a ViewHolder tag for reuse. The adapter shares its
 * backing list with ArrayAdapter, so refreshAdapter replaces the contents in place.
 */
package com.talberen.quickrec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talberen.quickrec.R;

import java.util.ArrayList;

/**
 * List item adapter
 *
 */
public class ListItemAdapter extends ArrayAdapter<ListItem> {

    private Context context;

    /**
     * This is the same list instance given to ArrayAdapter, so changing it changes what the base
     * adapter reports.
     */
    private ArrayList<ListItem> items;

    public ListItemAdapter(Context context, int textViewResourceId, ArrayList<ListItem> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A recycled view already carries its ViewHolder tag, so findViewById runs only for newly
        // inflated rows.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = vi.inflate(R.layout.record_row_item, null);
            holder = new ViewHolder();
            holder.fileName = v.findViewById(R.id.item);
            holder.fileSize = v.findViewById(R.id.item_size);
            holder.fileCreate = v.findViewById(R.id.item_crate);
            holder.playTime = v.findViewById(R.id.item_time);
            holder.checkbox = v.findViewById(R.id.item_more);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();

        ListItem o = items.get(position);
        if (o != null) {
            holder.fileName.setText(o.getFileName());
            holder.fileSize.setText(o.getFileSize());
            holder.fileCreate.setText(o.getCreateDate());
            holder.playTime.setText(o.getPlayTime());

            // The parent must be a ListView, or this cast throws ClassCastException. The radio
            // button is made non-focusable and non-clickable so that taps reach the list row, and
            // the list's checked state stays the single source of truth.
            holder.checkbox.setChecked(((ListView) parent).isItemChecked(position));
            holder.checkbox.setFocusable(false);
            holder.checkbox.setClickable(false);
        }
        return v;

    }

    /**
     * Clears and refills the shared list, then redraws. If listRecord is the same instance as
     * items, clear() empties it first and the adapter ends up empty.
     */
    public void refreshAdapter(ArrayList<ListItem> listRecord) {
        items.clear();
        items.addAll(listRecord);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView fileName;
        TextView fileSize;
        TextView fileCreate;
        TextView playTime;
        RadioButton checkbox;
    }
}
