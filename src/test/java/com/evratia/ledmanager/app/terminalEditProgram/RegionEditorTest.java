/*
 * Exercises the program editor's region handling on a launched app through Robolectric. Regions
 * are added from the menu, selected by tap, through the layer list and through the region list,
 * moved by typed bounds, raised, undone, deleted and saved. Helpers follow each action with idle,
 * which runs the main looper and draws the window so posted work and drawing happen after every
 * step. The contextual bar is reached through PageView's actionMode field. Saved results are read
 * back from Program-1.vsn and compared with what the page showed.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The editor's regions — add, select, typed bounds, layers, undo, delete, save. */
public class RegionEditorTest extends TerminalTestBase {

    /**
     * Set by each test before any helper runs; idle, menu and the other helpers use it.
     */
    private AdvancedActivity activity;

    @Test
    public void twoRegionsMovedRaisedUndoneAndSaved() throws Exception {
        activity = launchApp();
        ProgramEditorFragment editor = openNewProgram(activity, 128, 64);
        PageView page = page(editor);
        // Deleting this region first leaves the two new regions as the only ones, at indices 0 and
        // 1.
        cab(page, R.id.region_delete); // the new program's empty region goes at once
        menu(R.id.menu_new_region);
        menu(R.id.menu_new_region);
        List<ProgramForGson.Region> regions = page.getPage().regions;
        ProgramForGson.Region first = regions.get(0), second = regions.get(1);
        // With the page empty, the first new region fills it. The second is half the page, 64 x 32
        // at the origin, and becomes the selected one.
        assertBound("0,0,128,64", first);
        assertBound("0,0,64,32", second);
        assertSame(second, page.getCurrentEditRegionView().getRegion());
        // the contextual bar lies over the toolbar, so the property sheet leaves the page free
        int[] pageAt = new int[2], sheetAt = new int[2];
        page.getLocationOnScreen(pageAt);
        editor.getView().findViewById(R.id.bottom_sheet_layout).getLocationOnScreen(sheetAt);
        // The page's bottom edge must not go below the sheet's top edge.
        assertTrue(pageAt[1] + page.getHeight() <= sheetAt[1]);

        // a tap on the first region's uncovered part selects it; it goes above the second
        tap(page, 120, 60);
        assertSame(first, page.getCurrentEditRegionView().getRegion());
        click(editor, R.id.button_to_top);
        // Layer 1 is the top, so raising the first region gives it layer 1.
        assertEquals("1", first.layer);

        // outside edit mode the layer list shows both layers, top first; its second row selects the second region
        click(editor, R.id.program_layout);
        menu(R.id.menu_show_layer);
        ListView layers = editor.getView().findViewById(R.id.layer_stack_view);
        assertEquals(2, layers.getCount());
        // Row 1 is the lower layer, here the second region; its image view holds a picture.
        assertNotNull(((ImageView) layers.getChildAt(1).findViewById(R.id.layer_image_view)).getDrawable());
        layers.performItemClick(layers.getChildAt(1), 1, 1);
        idle();
        assertSame(second, page.getCurrentEditRegionView().getRegion());
        // Picking a row also hides the layer list.
        assertEquals(View.INVISIBLE, layers.getVisibility());

        // typed bounds move it, it goes back on top; a width past the page is clamped, then undone
        type(editor, R.id.et_start_x, "40");
        type(editor, R.id.et_start_y, "20");
        click(editor, R.id.button_to_top);
        type(editor, R.id.et_width, "100");
        // x 40 plus width 100 would reach 140, past the 128-wide page, so the width is clamped to
        // 128 - 40 = 88.
        assertBound("40,20,88,32", second);
        cab(page, R.id.undo);
        // Undo restores the width from before the clamped edit, 64, both in the page model and in
        // the field; the region is read from the list again here.
        assertBound("40,20,64,32", page.getPage().regions.get(1));
        assertEquals("64", ((EditText) editor.getView().findViewById(R.id.et_width)).getText().toString());

        // The page as shown, kept as JSON to compare with the saved page.
        String shown = new Gson().toJson(page.getPage());
        leaveEditor(activity);
        File vsn = new File(activity.getExternalFilesDir("vsns"), "Program-1.vsn");
        assertTrue(new File(activity.getExternalFilesDir("vsns"), "Program-1.jpg").isFile());
        ProgramForGson saved = new ProgramForGson(vsn);
        try (InputStream in = new FileInputStream(vsn)) {
            saved.root = saved.parse(in);
        }
        ProgramForGson.Page savedPage = saved.root.body.pages.get(0);
        assertEquals(shown, new Gson().toJson(savedPage));
        assertBound("0,0,128,64", savedPage.regions.get(0));
        // The second region was raised last, so it is on top with layer 1 and the first region
        // dropped to layer 2.
        assertEquals("2", savedPage.regions.get(0).layer);
        assertBound("40,20,64,32", savedPage.regions.get(1));
        assertEquals("1", savedPage.regions.get(1).layer);

        // opened again, the page stacks as saved: the second region (layer 1) above the first
        page = page(reopenProgram(activity));
        // A higher z draws above, so the reopened stacking follows the saved layers.
        assertTrue(z(page, page.getPage().regions.get(1)) > z(page, page.getPage().regions.get(0)));
    }

    /**
     * Finds the view bound to the region by identity and returns its z. A region with no view
     * fails the test.
     */
    private static float z(PageView page, ProgramForGson.Region region) {
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof RegionView && ((RegionView) page.getChildAt(i)).getRegion() == region) {
                return page.getChildAt(i).getZ();
            }
        }
        throw new AssertionError("no view for region " + region.id);
    }

    @Test
    public void regionListSelectsAndDeletingARegionWithItemsAsks() throws Exception {
        activity = launchApp();
        ProgramEditorFragment editor = openNewProgram(activity, 128, 64);
        PageView page = page(editor);
        menu(R.id.menu_new_region);
        // The new program's own region, which fills the page.
        ProgramForGson.Region full = page.getPage().regions.get(0);

        // outside edit mode the region list shows both regions, top layer first
        click(editor, R.id.program_layout);
        RecyclerView list = editor.getView().findViewById(R.id.recycler_feature);
        // Two rows. The full region is in row 1 because the newer region is on top.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertNotNull(((ImageView) row.findViewById(R.id.region_screen_shot)).getDrawable());
        row.findViewById(R.id.linear_content).performClick();
        idle();
        RegionView selected = page.getCurrentEditRegionView();
        assertSame(full, selected.getRegion());

        // the region gets an item; deleting it then asks, and only a confirmation deletes it
        ProgramForGson.Item text = new ProgramForGson.Item();
        text.Type = "4";
        text.Text = "Hello";
        text.TextColor = "0xFFFF0000";
        text.setBackColor("0xFF000000");
        full.items.add(text);
        // Rebinding gives the view the added item, so the delete sees a region that has items.
        page.bindRegion(selected, full);
        cab(page, R.id.region_delete);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button cancels, so both regions remain.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, page.getPage().regions.size());
        cab(page, R.id.region_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, page.getPage().regions.size());
        assertFalse(page.getPage().regions.contains(full));
        // Once deleted, the region's view is also removed from the page.
        assertEquals(null, selected.getParent());
    }

    private static void assertBound(String expected, ProgramForGson.Region region) {
        ProgramForGson.RegionRect b = region.bound;
        // Bounds are strings in the model, joined here as x,y,width,height.
        assertEquals(expected, b.x + "," + b.y + "," + b.width + "," + b.height);
    }

    private static PageView page(ProgramEditorFragment editor) {
        // The program layout's first child is taken as the page.
        return (PageView) ((ViewGroup) editor.getView().findViewById(R.id.program_layout)).getChildAt(0);
    }

    /** Runs the looper (1 s on its clock) and draws a frame, as the device does after each change. */
    private void idle() {
        // A second of looper time also runs delayed tasks, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs what the draw posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        idle();
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Picks an item of the contextual bar (edit_cab_menu) the page opened. */
    private void cab(PageView page, int id) throws Exception {
        idle();
        // The action mode is private to PageView, so it is read by reflection. If that field is
        // renamed, this helper throws NoSuchFieldException.
        Field mode = PageView.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(page)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void click(ProgramEditorFragment editor, int id) {
        editor.getView().findViewById(id).performClick();
        idle();
    }

    private void type(ProgramEditorFragment editor, int id, String text) {
        EditText field = editor.getView().findViewById(id);
        // The field gets focus before its text changes, as it would when a user types.
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** A finger tap at a point of the page, in page units. */
    private void tap(PageView page, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Page units times getRate() give view pixels; for example, at a rate of 2, x 120 becomes
        // pixel 240.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * page.getRate(), y * page.getRate(), 0));
        // The up event comes 50 ms after the down event at the same point, which makes a tap and
        // not a drag.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x * page.getRate(), y * page.getRate(), 0));
        idle();
    }
}
