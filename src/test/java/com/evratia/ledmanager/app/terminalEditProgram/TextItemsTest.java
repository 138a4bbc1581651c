/*
 * Adds single- and multi-line text items and an image to new regions through the options and
 * text-editor screens, which Robolectric builds from the intents the app starts. It changes their
 * size, colour, text and timing from the editor's property tabs, then checks both the live views
 * and the saved Program-1.vsn. newRegion here also clicks the add button, so the options screen's
 * intent is already waiting for openTextEditor or pickImage. The item tabs are reached through the
 * editor's TabPagerAdapter: page 1 holds the current item's properties and page 2 the colour
 * panel.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.adapter.TabPagerAdapter;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemEditText;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemsLineScrollView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.luck.picture.lib.PictureSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Text items added, edited and saved; their property tabs. */
public class TextItemsTest extends TerminalTestBase {

    @Test
    public void addsTextItemsChangesTheirPropertiesAndSavesThem() throws Exception {
        AdvancedActivity activity = launchApp();
        ProgramEditorFragment editor = openNewProgram(activity, 128, 64);
        RegionView region = newRegion(activity, editor);

        // an empty text is not taken: the editor stays open and nothing is added
        Activity textEditor = openTextEditor(activity, 1, R.id.label_single_line_text);
        finishText(textEditor, "");
        // An empty text leaves the text editor open and adds nothing, so the same screen takes
        // Hello next.
        assertFalse(textEditor.isFinishing());
        assertEquals(0, region.getRegion().items.size());
        finishText(textEditor, "Hello");
        // newRegion clicked add once, for Hello, so a second item needs another click.
        activity.findViewById(R.id.img_add).performClick();
        finishText(openTextEditor(activity, 1, R.id.label_multi_line_text), "Two\nlines");

        // the multi-line item's tab: size 40, then red from the colour panel; the view draws both
        View tab = tabs(editor).getItem(1).getView();
        ((SeekBar) tab.findViewById(R.id.font_seek_bar)).setProgress(40);
        // After size 40 is set on the seek bar, the font colour label shows the colour panel as
        // tab 2.
        tab.findViewById(R.id.label_font_color).performClick();
        idle();
        View colors = tabs(editor).getItem(2).getView();
        ((ColorPicker) colors.findViewById(R.id.color_picker)).setColor(Color.RED);
        // label_back returns from the colour panel once red is set.
        colors.findViewById(R.id.label_back).performClick();
        idle();
        ItemEditText view = (ItemEditText) region.getTopItemView();
        // The view's text size is the size in page units times the page's rate, within 0.01.
        assertEquals(40 * pageView(editor).getRate(), view.getTextSize(), 0.01);
        assertEquals(Color.RED, view.getCurrentTextColor());

        // a double tap on its row in the right drawer edits its text with the multi-line hint
        View row = ((ViewGroup) editor.getView().findViewById(R.id.right_drawer)).getChildAt(1).findViewById(R.id.tv_single_line_text);
        // Row 1 of the drawer is the multi-line item; two clicks make the double tap.
        row.performClick();
        row.performClick();
        // Takes the text editor that the double tap started.
        textEditor = Robolectric.buildActivity(SingleTextEditActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(activity.getString(R.string.multi_line_text), ((EditText) textEditor.findViewById(R.id.et_content)).getHint().toString());
        // The new text replaces Two lines in the same item.
        finishText(textEditor, "Three\nlines");

        // graphic go-words make a singleline_scroll region
        RegionView goWords = newRegion(activity, editor);
        // The multi-line label on page 3 turns the region into singleline_scroll, with an
        // ItemsLineScrollView as its first child.
        finishText(openTextEditor(activity, 3, R.id.label_multi_line_text), "Go words");
        assertTrue(goWords.getChildAt(0) instanceof ItemsLineScrollView);
        // a picture joins them; a double tap on its row offers to change it, without multi-line
        // text, also once that screen is re-created (as a dark-mode switch or a restore does)
        activity.findViewById(R.id.img_add).performClick();
        // The picture follows the text, so it is drawer row 1.
        pickImage(activity);
        View picture = ((ViewGroup) editor.getView().findViewById(R.id.right_drawer)).getChildAt(1).findViewById(R.id.image);
        picture.performClick();
        picture.performClick();
        idle();
        // The screen is built and then re-created before the check, so the hidden label must
        // survive re-creation.
        Activity change = Robolectric.buildActivity(RegionOptionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().recreate().get();
        assertEquals(View.GONE, change.findViewById(R.id.label_multi_line_text).getVisibility());

        leaveEditor(activity);
        List<ProgramForGson.Region> regions = savedRegions(activity);
        // Region 1 is the first region added; index 0 is the program's own region.
        List<ProgramForGson.Item> items = regions.get(1).items;
        // Single-line text is saved as type 4 and multi-line text as type 5. The multi-line item
        // stores its size 40 as LogFont.height and red as 0xFFFF0000.
        assertEquals("4", items.get(0).Type);
        assertEquals("Hello", items.get(0).Text);
        assertEquals("5", items.get(1).Type);
        assertEquals("Three\nlines", items.get(1).Text);
        assertEquals("40", items.get(1).LogFont.height);
        assertEquals("0xFFFF0000", items.get(1).TextColor);
        assertEquals("singleline_scroll", regions.get(2).type);
        assertEquals("Go words", regions.get(2).items.get(0).Text);

        // opened again, the go-words row shows its text without a tap
        PageView reopened = pageView(reopenProgram(activity));
        // One second of looper time lets the reopened page finish its delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View goWordsText = null;
        // Keeps the text view of the singleline_scroll region. If no such region is found,
        // goWordsText stays null and the check below fails.
        for (int i = 0; i < reopened.getChildCount(); i++) {
            if (reopened.getChildAt(i) instanceof RegionView && ((RegionView) reopened.getChildAt(i)).getRegion().type.equals("singleline_scroll")) {
                goWordsText = reopened.getChildAt(i).findViewById(R.id.item_edit_text);
            }
        }
        // A width above zero means the text was laid out without any tap.
        assertTrue(goWordsText.getWidth() > 0);
    }

    @Test
    public void enterEffectTimeSurvivesReopeningItsTab() throws Exception {
        AdvancedActivity activity = launchApp();
        ProgramEditorFragment editor = openNewProgram(activity, 128, 64);
        RegionView region = newRegion(activity, editor);
        pickImage(activity);
        Fragment imageTab = tabs(editor).getItem(1);
        ((Spinner) imageTab.getView().findViewById(R.id.spinner_enter_time)).setSelection(2);
        idle();
        // Entry 2 of the enter-time spinner stores 1500 ms on the image item.
        assertEquals("1500", region.getRegion().items.get(0).inEffect.time);

        // a text item shows its own tab; a tap on the image's row in the drawer reopens the image's tab
        activity.findViewById(R.id.img_add).performClick();
        // Hi is a new text item, and its own tab replaces the image's tab.
        finishText(openTextEditor(activity, 1, R.id.label_single_line_text), "Hi");
        ((ViewGroup) editor.getView().findViewById(R.id.right_drawer)).getChildAt(0).findViewById(R.id.image).performClick();
        // 300 ms of looper time for the tab change that the tap posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The tab is a new fragment, so the values below come from the item and not from a kept
        // view.
        assertNotSame(imageTab, tabs(editor).getItem(1));
        View tab = tabs(editor).getItem(1).getView();
        assertEquals("1.5", ((Spinner) tab.findViewById(R.id.spinner_enter_time)).getSelectedItem().toString());
        // The same time shows three ways: 1.5 s in the spinner, 15 tenths in the text field, and
        // 1500 ms stored.
        assertEquals("15", ((EditText) tab.findViewById(R.id.et_enter_time)).getText().toString());
        assertEquals("1500", region.getRegion().items.get(0).inEffect.time);

        // the last stay time entry asks for one, which may be fractional
        ((Spinner) tab.findViewById(R.id.spinner_stay_time)).setSelection(8);
        // Entry 8, the last, opens a dialog for a custom time instead of setting one.
        idle();
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.et_time)).setText("2.5");
        custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's 2.5 seconds is stored as 2500 ms.
        assertEquals("2500", region.getRegion().items.get(0).Duration);
    }

    /** The editor's options screen: the album, then the system picker answers with a PNG file. */
    private void pickImage(AdvancedActivity activity) throws Exception {
        idle();
        // Follows the same chain as a pick through the album label. The selector's request to the
        // system picker is answered with a file URI to red.png, and the selector's result then
        // goes to the options screen.
        Activity options = Robolectric.buildActivity(RegionOptionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        options.findViewById(R.id.label_album).performClick();
        Intent toPicker = shadowOf(options).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker).setup().get();
        Intent toSystem = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(toSystem, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        shadowOf(options).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private File png() throws Exception {
        File file = new File(folder.getRoot(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 16 x 8 bitmap; only that it decodes as a PNG matters.
            Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static RegionView newRegion(AdvancedActivity activity, ProgramEditorFragment editor) {
        shadowOf(activity).clickMenuItem(R.id.menu_new_region);
        idle();
        activity.findViewById(R.id.img_add).performClick();
        // The add click queues the options screen for the next helper; the selected region view is
        // returned.
        return pageView(editor).getCurrentEditRegionView();
    }

    /** On the options screen the editor opened: the page, then its label; returns the text editor it opens. */
    private static Activity openTextEditor(AdvancedActivity activity, int page, int label) {
        idle();
        Activity options = Robolectric.buildActivity(RegionOptionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pager = options.findViewById(R.id.viewPager);
        // Switches the pager to the page and runs the looper, so that page's fragment has a view
        // before its label is clicked.
        pager.setCurrentItem(page);
        idle();
        ((TabPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(label).performClick();
        // Takes the text editor that the label started.
        return Robolectric.buildActivity(SingleTextEditActivity.class, shadowOf(options).getNextStartedActivity()).setup().get();
    }

    private static void finishText(Activity textEditor, String text) {
        ((EditText) textEditor.findViewById(R.id.et_content)).setText(text);
        // Finishing reads the typed text; with an empty text the screen stays open.
        shadowOf(textEditor).clickMenuItem(R.id.menu_item_finish);
        idle();
    }

    private static TabPagerAdapter tabs(ProgramEditorFragment editor) {
        return (TabPagerAdapter) ((ViewPager) editor.getView().findViewById(R.id.viewPager)).getAdapter();
    }

    private static PageView pageView(ProgramEditorFragment editor) {
        ViewGroup layout = editor.getView().findViewById(R.id.program_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof PageView) return (PageView) layout.getChildAt(i);
        }
        return null;
    }

    private static List<ProgramForGson.Region> savedRegions(AdvancedActivity activity) throws Exception {
        File vsn = new File(activity.getExternalFilesDir("vsns"), "Program-1.vsn");
        ProgramForGson saved = new ProgramForGson(vsn);
        try (InputStream in = new FileInputStream(vsn)) {
            saved.root = saved.parse(in);
        }
        // Regions of page 0 as saved, in page order.
        return saved.root.body.pages.get(0).regions;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
