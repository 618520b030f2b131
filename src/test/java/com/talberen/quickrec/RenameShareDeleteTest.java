/*
 * Exercises the per-row context menu and the delete menu against three WAV files created by
 * start3. The list shows the newest file first, so position 0 is c.wav and position 1 is b.wav.
 * Dialogs are reached through dialog() and answered with press. Results are read back from toasts,
 * files on disk and the list's rows. File operations finish asynchronously, so tests wait on a
 * condition before checking.
 */
package com.talberen.quickrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;

import com.talberen.quickrec.adapter.ListItem;
import com.talberen.quickrec.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static com.talberen.quickrec.AppHarness.*;
import static com.talberen.quickrec.ListAndPlayTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RenameShareDeleteTest {

    /**
     * Assigned inside start3 as the files are created, so tests can check each one on disk
     * afterward.
     */
    private File a, b, c;

    /** The app with a.wav, b.wav and c.wav (newest last), its drawer open. */
    private QuickRecActivity start3() throws Exception {
        ActivityController<QuickRecActivity> ctl = controller(true, true);
        File dir = saveDir();
        QuickRecActivity act = start(ctl, 3, a = wav(dir, "a.wav", 8044, T),
                b = wav(dir, "b.wav", 8044, T + 1000), c = wav(dir, "c.wav", 8044, T + 2000));
        handle(act);
        return act;
    }

    /** Long press on a row, then the context menu item at index (0 rename, 1 share). */
    private static void contextMenu(QuickRecActivity act, int position, int index) {
        // A long press is simulated by asking the list for the row's context menu; the menu
        // appears as a dialog whose items are clicked by index.
        list(act).showContextMenuForChild(row(act, position));
        idle();
        shadowOf(dialog()).clickOnItem(index);
        idle();
    }

    private static void menu(Activity act, int id) {
        // Menu items are clicked as views found in the decor view, and the looper is idled so any
        // dialog they open is showing before the next step.
        act.getWindow().getDecorView().findViewById(id).performClick();
        idle();
    }

    private static EditText field(int id) {
        return dialog().findViewById(id);
    }

    private static String name(QuickRecActivity act, int position) {
        return ((ListItem) list(act).getItemAtPosition(position)).getFileName();
    }

    @Test
    public void renamesWithChecksOnTheName() throws Exception {
        QuickRecActivity act = start3();
        contextMenu(act, 0, 0);
        // The dialog splits the name: the edit field holds the base name, and a separate field
        // holds the extension.
        assertEquals("c", field(R.id.name_edit).getText().toString());
        assertEquals(".wav", field(R.id.name_ext).getText().toString());
        // A blank name is refused with rename_empty, and the dialog stays open for another try.
        field(R.id.name_edit).setText(" ");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(act.getString(R.string.rename_empty), toast());
        assertTrue(dialog().isShowing());
        field(R.id.name_edit).setText("a");
        // An existing name is refused with rename_exist; the dialog stays open, and the field is
        // reset to the current name.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(act.getString(R.string.rename_exist), toast());
        assertTrue(dialog().isShowing());
        assertEquals("c", field(R.id.name_edit).getText().toString());
        field(R.id.name_edit).setText("my memo");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> act.getString(R.string.rename_success).equals(toast()));
        assertFalse(c.exists());
        // Spaces are removed from the new name, so "my memo" becomes mymemo.wav, and the row stays
        // at the top.
        assertTrue(new File(saveDir(), "mymemo.wav").isFile());
        assertEquals("mymemo.wav", name(act, 0));
        assertEquals(3, list(act).getCount());
    }

    @Test
    public void sharesThroughTheFileProvider() throws Exception {
        QuickRecActivity act = start3();
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("audio/*");
        ComponentName target = new ComponentName("com.example.mail", "com.example.mail.Send");
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(target, send);
        contextMenu(act, 1, 1);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("audio/*", intent.getType());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.talberen.quickrec.fileprovider", uri.getAuthority());
        try (InputStream in = act.getContentResolver().openInputStream(uri)) {
            // Reading the content URI through the resolver must return exactly b's bytes, so the
            // provider serves the file of the chosen row.
            assertArrayEquals(Files.readAllBytes(b.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void deletesCheckedRowsAfterTwoConfirmations() throws Exception {
        QuickRecActivity act = start3();
        // Only the middle row, b, is checked before delete.
        check(act, 1);
        menu(act, R.id.menu_delete);
        assertEquals(act.getString(R.string.alert_msg_del_all), shadowOf(dialog()).getMessage());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(act.getString(R.string.alert_msg_del_all_reconfirm), shadowOf(dialog()).getMessage());
        // Cancelling at the second confirmation leaves the file and all three rows in place.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(b.exists());
        assertEquals(3, list(act).getCount());
        menu(act, R.id.menu_delete);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(act.getString(R.string.alert_msg_del_all_reconfirm), shadowOf(dialog()).getMessage());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> list(act).getCount() == 2);
        assertFalse(b.exists());
        assertTrue(a.exists() && c.exists());
        // The remaining rows keep newest-first order.
        assertEquals("c.wav", name(act, 0));
        assertEquals("a.wav", name(act, 1));
    }

    @Test
    public void deletesAllThroughTheSystemRequest() throws Exception {
        QuickRecActivity act = start3();
        check(act, 0);
        // Select all extends the single check to all three rows; deleting them goes through a
        // system intent sender request.
        menu(act, R.id.menu_select_all);
        menu(act, R.id.menu_delete);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(act.getString(R.string.alert_msg_del_all_reconfirm), shadowOf(dialog()).getMessage());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> shadowOf(act).getLastIntentSenderRequest() != null);
        // The files stay on disk until that request is approved.
        assertTrue(a.exists());
        Device.approveDeleteRequest(act);
        waitUntil(() -> list(act).getCount() == 0);
        assertFalse(a.exists() || b.exists() || c.exists());
        assertEquals(act.getString(R.string.del_ok), toast());
    }
}
