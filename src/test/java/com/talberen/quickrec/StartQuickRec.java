/*
 * Prints the launched screen as an indented tree of visible views, followed by the latest dialog
 * if it is still showing. The main looper is drained once after setup, so queued startup work runs
 * before anything is printed.
 */
package com.talberen.quickrec;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talberen.quickrec.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: installs the device stand-ins, grants what the user grants, launches
 * QuickRecActivity as the launcher does (after QuickRecApp) and prints what the screen shows.
 * Run with the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartQuickRec {

    @Test
    public void start() {
        Device.install();
        // Granted before launch, so the activity starts with these four permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_PHONE_STATE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), QuickRecActivity.class.getName());
        QuickRecActivity activity = Robolectric.buildActivity(QuickRecActivity.class, launcher).setup().get();
        shadowOf(activity.getMainLooper()).idle();

        System.out.println("== " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + " / " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // getTitle comes from the AlertDialog shadow, so a showing dialog of another type
            // fails this cast.
            System.out.println("== dialog: " + shadowOf((AlertDialog) dialog).getTitle());
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with an id or text are printed; other layouts are passed through, so their
        // children still appear, one level deeper.
        if (view.getId() != View.NO_ID || view instanceof TextView) {
            String id = "";
            try {
                // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for
                // an id missing from the resources, and then the name stays blank.
                id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // a generated id has no name
            }
            System.out.println(indent + view.getClass().getSimpleName() + id
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces to the indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
