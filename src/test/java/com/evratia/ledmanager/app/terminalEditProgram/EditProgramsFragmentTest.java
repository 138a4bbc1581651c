/*
 * Exercises the local program list in the edit_program fragment. Programs are created through
 * openNewProgram or the FAB's size dialog, then renamed, opened, uploaded and deleted through each
 * row and its popup menu. Results are checked in three places: on disk in the vsns folder, where
 * each program is a .vsn file with a .jpg thumbnail; in the list's rows; and in the drawer's
 * recent programs. The row helpers idle the main looper before reading, so adapter updates from a
 * click are laid out first.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.app.AdvancedActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Local programs — create, list, rename, open, delete. */
public class EditProgramsFragmentTest extends TerminalTestBase {

    @Test
    public void createListRenameOpenDelete() throws Exception {
        AdvancedActivity activity = launchApp();
        openNewProgram(activity, 64, 64);
        leaveEditor(activity);

        File dir = activity.getExternalFilesDir("vsns");
        // Leaving the editor writes the program and its thumbnail under the default name
        // Program-1.
        assertEquals(Arrays.asList("Program-1.jpg", "Program-1.vsn"), sorted(dir.list()));
        View row = row(activity, 0);
        assertEquals("Program-1", ((TextView) row.findViewById(R.id.program_name)).getText().toString());

        // the name opens the rename dialog; named as its folder, then renamed again
        rename(activity, "vsns");
        // Both files take the new name together, and the drawer's recent entry follows the rename.
        rename(activity, "Show");
        assertEquals(Arrays.asList("Show.jpg", "Show.vsn"), sorted(dir.list()));
        assertEquals("Show", ((TextView) row(activity, 0).findViewById(R.id.program_name)).getText().toString());
        assertEquals("Show", recentProgram(activity));
        // its thumbnail fits half the screen's width and a third of its height (320 x 470)
        BitmapFactory.Options thumbnail = new BitmapFactory.Options();
        thumbnail.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(dir, "Show.jpg").getPath(), thumbnail);
        // Half of 320 is 160, and a third of 470 is about 156.7, which allows 157. Decoding bounds
        // only reads the size, without loading pixels.
        assertTrue(thumbnail.outWidth <= 160 && thumbnail.outHeight <= 157);

        // the recent list opens it
        ((RecyclerView) activity.findViewById(R.id.drawer_program_list)).getChildAt(0).performClick();
        // Idling lets the click open the editor before its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Show", activity.getSupportActionBar().getTitle().toString());
        leaveEditor(activity);

        // popup Edit opens it in the editor with its size
        reopenProgram(activity);
        // Reopening goes through the row's popup, and the editor's subtitle shows the size stored
        // in the file, "(64 x 64)".
        waitUntil("editor shows Show", () -> activity.findFragment("program_editor") != null
                && activity.findFragment("program_editor").isVisible()
                && "(64 x 64)".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        assertEquals("Show", activity.getSupportActionBar().getTitle().toString());
        leaveEditor(activity);

        // popup Delete, confirmed, deletes both files
        menu(activity, 0).findViewById(R.id.tv_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes both the .vsn and the .jpg, which empties the folder, the list and the
        // recent entry.
        assertEquals(0, dir.list().length);
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(null, recentProgram(activity));
    }

    @Test
    public void sizeDialogDuplicateNameAndPagelessUploadRefused() throws Exception {
        File vsns = RuntimeEnvironment.getApplication().getExternalFilesDir("vsns");
        // This program has a size but no pages. Its modified time of 0 makes it older than the two
        // programs created later, and it ends up as row 2 below them.
        Files.write(new File(vsns, "Empty.vsn").toPath(), "<root><body><info><width>64</width><height>32</height></info><pages/></body></root>".getBytes());
        new File(vsns, "Empty.vsn").setLastModified(0);
        AdvancedActivity activity = launchApp();
        openNewProgram(activity, 64, 32);
        leaveEditor(activity);

        // the FAB's size dialog, prefilled with the last size, refuses an empty width and a height out of range
        activity.findFragment("edit_program").getView().findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This dialog is an android.app.AlertDialog, unlike the rename dialog, which uses the
        // support-library class.
        AlertDialog size = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText width = size.findViewById(R.id.et_width);
        EditText height = size.findViewById(R.id.et_height);
        // The fields are prefilled from the last program created, 64 x 32.
        assertEquals("64", width.getText().toString());
        assertEquals("32", height.getText().toString());
        width.setText("");
        size.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty width sets an error on its field instead of creating a program.
        assertEquals(activity.getString(R.string.str_screen_width_empty), String.valueOf(width.getError()));
        width.setText("64");
        height.setText("1537");
        size.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A height of 1537 is refused, and the dialog stays open.
        assertEquals(activity.getString(R.string.str_invalid_screen_height), String.valueOf(height.getError()));
        assertTrue(size.isShowing());
        height.setText("32");
        size.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Valid input creates the next default name, Program-2, and opens it in the editor.
        assertEquals("Program-2", activity.getSupportActionBar().getTitle().toString());
        leaveEditor(activity);

        // renaming Program-2 to an existing name (case aside) is refused
        View row = row(activity, 0);
        assertEquals("Program-2", ((TextView) row.findViewById(R.id.program_name)).getText().toString());
        row.findViewById(R.id.program_name).performClick();
        android.support.v7.app.AlertDialog rename = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.program_rename_edittext);
        // "program-1" differs from Program-1 only in case, yet it counts as taken. The error is
        // set, the dialog stays open and no file changes.
        name.setText("program-1");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.str_program_name_existed), String.valueOf(name.getError()));
        assertTrue(rename.isShowing());
        assertEquals(Arrays.asList("Empty.vsn", "Program-1.jpg", "Program-1.vsn", "Program-2.jpg", "Program-2.vsn"),
                sorted(activity.getExternalFilesDir("vsns").list()));

        // a new name is taken even when the thumbnail is gone
        new File(vsns, "Program-2.jpg").delete();
        // Program-2.jpg was deleted just above, so only the .vsn is left to rename, and the rename
        // still goes through.
        name.setText("Hall");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("renamed", () -> !rename.isShowing());
        assertEquals("Hall", ((TextView) row(activity, 0).findViewById(R.id.program_name)).getText().toString());

        // a program with no page is not uploaded: the warning says it has no window
        menu(activity, 2).findViewById(R.id.tv_upload).performClick();
        // Any dialog other than the rename dialog still held here is taken to be the warning.
        waitUntil("the warning", () -> ShadowDialog.getLatestDialog() != rename);
        TextView warning = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.str_warn_of_window_empty), warning.getText().toString());
    }

    private static void rename(AdvancedActivity activity, String newName) throws Exception {
        row(activity, 0).findViewById(R.id.program_name).performClick();
        android.support.v7.app.AlertDialog rename = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.program_rename_edittext)).setText(newName);
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rename dialog closes only once the rename succeeds, so waiting for it to close waits
        // for the rename.
        waitUntil("renamed", () -> !rename.isShowing());
    }

    private static java.util.List<String> sorted(String[] names) {
        // This sorts the array in place. File.list() gives no particular order, so sorting keeps
        // the comparisons stable.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static RecyclerView list(AdvancedActivity activity) {
        return activity.findFragment("edit_program").getView().findViewById(R.id.rl_programs);
    }

    private static View row(AdvancedActivity activity, int position) {
        // This idles first so rows changed by the previous action are bound. The holder is null,
        // and the line throws, for a position that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first name in the drawer's recent programs, null when it shows its placeholder. */
    private static String recentProgram(AdvancedActivity activity) {
        RecyclerView drawer = activity.findViewById(R.id.drawer_program_list);
        // The placeholder row has no item_program_name view, so a null lookup means there is no
        // recent program.
        TextView name = drawer.getChildAt(0).findViewById(R.id.item_program_name);
        return name == null ? null : name.getText().toString();
    }

    private static View menu(AdvancedActivity activity, int position) {
        row(activity, position).findViewById(R.id.iv_menu).performClick();
        // The row's menu button opens a popup window, whose content view holds entries such as
        // tv_delete and tv_upload.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
