/*
 * Backs a multi-choice list of recordings that opens a contextual action bar while items are
 * selected. Action-bar taps are forwarded to an ActionListener registered with setListener,
 * together with the menu item id. Separately, one row can be highlighted by index through
 * setSelectedIndex, which forces a redraw. Rows are built from the shared ListItem list with a
 * cached view holder.
 */
package com.talberen.quickrec.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.manuelpeinado.multichoiceadapter.MultiChoiceBaseAdapter;
import com.talberen.quickrec.R;

import java.util.ArrayList;

/**
 * Custom List view adapter includes feature of multi-choice.
 *
 */
public class RecordAdapter extends MultiChoiceBaseAdapter {

    private ActionListener mListener;
    private final Context context;
    private final ArrayList<ListItem> items;
    /**
     * The value -1 means that no row is highlighted. Any other value is compared against the row
     * position when each row is drawn.
     */
    private int selectedIndex = -1;     // Current selected item

    // Contextual Action Bar Click Callback Interface
    public interface ActionListener {
        void actionItemClicked(ActionMode mode, MenuItem item, int itemId);
    }

    public RecordAdapter(Bundle savedInstanceState, Context context, ArrayList<ListItem> objects) {
        super(savedInstanceState);
        this.context = context;
        this.items = objects;
        this.selectedIndex = -1;
    }

    /**
     * Inflating action_menu and returning true lets the contextual action mode start.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        mode.getMenuInflater().inflate(R.menu.action_menu, menu);
        return true;
    }

    /**
     * Returning false signals that the menu was not changed during preparation.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * With no listener set, returning false leaves the tap unhandled by this adapter.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (mListener != null) {
            mListener.actionItemClicked(mode, item, item.getItemId());
            return (true);
        }
        return (false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Positions at or beyond the list size give null instead of throwing, and getViewImpl then
     * leaves the row's text as it was. A negative index still reaches items.get and throws.
     */
    @Override
    public ListItem getItem(int i) {
        if (!items.isEmpty() && i < getCount())
            return items.get(i);
        else
            return null;
    }

    /**
     * The id is just the position, so ids do not follow an item when the list is reordered or
     * items are removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        RecordViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing the parent with attachToRoot false lets the row layout's parameters resolve
            // against the list without adding the row twice.
            view = inflater.inflate(R.layout.record_multi_choice_row_item, viewGroup, false);
            holder = new RecordViewHolder();
            holder.fileName = view.findViewById(R.id.item);
            holder.fileSize = view.findViewById(R.id.item_size);
            holder.fileCreate = view.findViewById(R.id.item_crate);
            holder.playTime = view.findViewById(R.id.item_time);
            holder.viewLayout = view.findViewById(R.id.multi_choice_row_layout);
            view.setTag(holder);
        } else {
            holder = (RecordViewHolder) view.getTag();
        }

        ListItem item = getItem(position);
        if (item != null) {
            holder.fileName.setText(item.getFileName());
            holder.fileSize.setText(item.getFileSize());
            holder.fileCreate.setText(item.getCreateDate());
            holder.playTime.setText(item.getPlayTime());
        }

        // Change background for the selected item to highlight it.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.viewLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.list_item_selector));
        } else {
            holder.viewLayout.setBackground(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        }
        return view;
    }

    private static class RecordViewHolder {
        TextView fileName;
        TextView fileSize;
        TextView fileCreate;
        TextView playTime;
        View viewLayout;
    }

    public void setListener(ActionListener listener) {
        this.mListener = listener;
    }

    /**
     * Pass -1 to clear the highlight. The notify call redraws all visible rows so that the old and
     * new positions both update.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

}
