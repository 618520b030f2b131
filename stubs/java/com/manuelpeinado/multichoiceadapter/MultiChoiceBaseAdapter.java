// Stand-in for MultiChoiceAdapter's MultiChoiceBaseAdapter (com.manuelpeinado.multichoiceadapter),
// which no registry here serves. It keeps the set of checked row positions. A row is checked
// through the CheckBox its layout holds (android.R.id.checkbox); checking the first row starts the
// action mode with the adapter's own callbacks, unchecking the last one finishes it. In action mode
// a tap on a row toggles it, otherwise taps go to the OnItemClickListener. Long press is left to
// the adapter view's owner.
package com.manuelpeinado.multichoiceadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.HashSet;
import java.util.Set;

public abstract class MultiChoiceBaseAdapter extends BaseAdapter implements ActionMode.Callback {

    private static final String BUNDLE_KEY = "mca__selection";

    private final Set<Long> checkedItems = new HashSet<>();
    private AdapterView<? super BaseAdapter> adapterView;
    private OnItemClickListener itemClickListener;
    private ActionMode actionMode;

    public MultiChoiceBaseAdapter(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            long[] saved = savedInstanceState.getLongArray(BUNDLE_KEY);
            if (saved != null) {
                for (long position : saved) {
                    checkedItems.add(position);
                }
            }
        }
    }

    public void save(Bundle outState) {
        long[] positions = new long[checkedItems.size()];
        int i = 0;
        for (long position : checkedItems) {
            positions[i++] = position;
        }
        outState.putLongArray(BUNDLE_KEY, positions);
    }

    public void setAdapterView(AdapterView<? super BaseAdapter> adapterView) {
        this.adapterView = adapterView;
        adapterView.setAdapter(this);
        adapterView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (actionMode != null) {
                    setItemChecked(position, !checkedItems.contains((long) position));
                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // Rows restored from a saved state bring their action mode back once the view is attached.
        if (!checkedItems.isEmpty()) {
            adapterView.post(new Runnable() {
                @Override
                public void run() {
                    if (actionMode == null && !checkedItems.isEmpty()) {
                        startActionMode();
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** A new copy of the checked positions; the caller may keep, change or iterate it. */
    public Set<Long> getCheckedItems() {
        return new HashSet<>(checkedItems);
    }

    public void setItemChecked(int position, boolean checked) {
        boolean changed = checked ? checkedItems.add((long) position) : checkedItems.remove((long) position);
        if (!changed) {
            return;
        }
        if (checked && actionMode == null) {
            startActionMode();
        } else if (!checked && checkedItems.isEmpty() && actionMode != null) {
            actionMode.finish();
        }
        notifyDataSetChanged();
    }

    protected Context getContext() {
        return adapterView.getContext();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View view = getViewImpl(position, convertView, parent);
        CheckBox checkBox = view.findViewById(android.R.id.checkbox);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkedItems.contains((long) position));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setItemChecked(position, isChecked);
                }
            });
        }
        return view;
    }

    protected abstract View getViewImpl(int position, View convertView, ViewGroup parent);

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        checkedItems.clear();
        notifyDataSetChanged();
    }

    // Through the view, the request reaches the window's Activity, which starts the mode in its
    // action bar.
    private void startActionMode() {
        actionMode = adapterView.startActionMode(this);
    }
}
