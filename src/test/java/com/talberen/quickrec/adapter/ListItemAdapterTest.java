/*
 * Checks under Robolectric that ListItemAdapter fills a record row from a ListItem, shows the
 * ListView's checked state in the row's radio button, rebinds a passed-in convertView, and swaps
 * in a new list on refresh. It also checks that ListItem's natural order follows the create-date
 * string.
 */
package com.talberen.quickrec.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talberen.quickrec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ListItemAdapterTest {

    /**
     * Id, size, duration and path are fixed or built from the name, so items differ only in name
     * and create date.
     */
    private static ListItem item(String name, String date) {
        return new ListItem(1, name, "1.00MB", date, "00:00:05", "/x/" + name);
    }

    /**
     * Assumes the id belongs to a TextView; any other view type throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowItemsWithTheListCheckedStateAndRefresh() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // ListView ignores setItemChecked in CHOICE_MODE_NONE, so multiple choice is needed for
        // the adapter to see a checked position.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayList<ListItem> items = new ArrayList<>(Arrays.asList(item("a.mp3", "2024.01.01"), item("b.wav", "2024.01.02")));
        ListItemAdapter adapter = new ListItemAdapter(RuntimeEnvironment.getApplication(), R.layout.record_row_item, items);
        list.setAdapter(adapter);
        list.setItemChecked(1, true);

        View row = adapter.getView(1, null, list);
        assertEquals("b.wav", text(row, R.id.item));
        assertEquals("1.00MB", text(row, R.id.item_size));
        assertEquals("2024.01.02", text(row, R.id.item_crate));
        assertEquals("00:00:05", text(row, R.id.item_time));
        assertTrue(((RadioButton) row.findViewById(R.id.item_more)).isChecked());
        // Row 1 is passed back as convertView for position 0, so the same view must come back with
        // item 0's text. The radio button is now unchecked, which shows the checked state is set
        // on every bind, not only when the row is created.
        assertSame(row, adapter.getView(0, row, list));
        assertEquals("a.mp3", text(row, R.id.item));
        assertFalse(((RadioButton) row.findViewById(R.id.item_more)).isChecked());

        adapter.refreshAdapter(new ArrayList<>(Collections.singletonList(item("c.m4a", "2024.01.03"))));
        // The list's count comes from the adapter, so a count of 1 shows the refreshed data
        // reached the ListView.
        assertEquals(1, list.getCount());
        assertEquals("c.m4a", adapter.getItem(0).getFileName());
    }

    @Test
    public void itemsSortByCreateDate() {
        ArrayList<ListItem> items = new ArrayList<>(Arrays.asList(item("a", "2024.11.01\t00:00:00"),
                item("c", "2024.03.05\t12:00:00"), item("b", "2024.11.01\t09:30:00")));
        // The time after the tab settles ties between items on the same day: c has the earlier
        // day, then a at 00:00:00 comes before b at 09:30:00.
        Collections.sort(items);
        assertEquals("c", items.get(0).getFileName());
        assertEquals("a", items.get(1).getFileName());
        assertEquals("b", items.get(2).getFileName());
    }
}
