/*
 * Builds programs in the editor and checks clock items from start to end. A region is added from
 * the toolbar, the options activity started by the add button is built from its recorded intent,
 * and the chosen clock becomes the region's top item view. Property tabs are found among the
 * editor's child fragments and edited through their views. Results are read back from the view,
 * from the region's item list, or from the saved .vsn file parsed with ProgramForGson. The shadow
 * on DateFormat keeps ICU's pattern letters readable by the JVM's SimpleDateFormat.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.icu.text.DateTimePatternGenerator;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.fragment.AnalogClockFragment;
import com.evratia.ledmanager.app.fragment.ClockHandScaleFragment;
import com.evratia.ledmanager.app.fragment.DigitalClockFragment;
import com.evratia.ledmanager.app.fragment.TabColorFragment;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.AnalogClockView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.DigitalClockView;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Digital and analog clock items in the editor: added, edited through their tabs, saved. */
@Config(shadows = ClockItemsTest.ShadowStandAloneDateFormat.class)
public class ClockItemsTest extends TerminalTestBase {

    /**
     * ICU's best patterns hold the stand-alone letters c and L ("cccc" for a weekday, which the
     * analog clock asks for), which Android's java.text.SimpleDateFormat reads and the JVM's does
     * not: here they become E and M.
     */
    @Implements(DateFormat.class)
    public static class ShadowStandAloneDateFormat {
        @Implementation
        protected static String getBestDateTimePattern(Locale locale, String skeleton) {
            // ICU picks the best pattern for the skeleton and locale. Every c then becomes E and
            // every L becomes M, so a "cccc" weekday turns into "EEEE".
            return DateTimePatternGenerator.getInstance(locale).getBestPattern(skeleton).replace('c', 'E').replace('L', 'M');
        }
    }

    private static void idle() {
        // This runs every task on the main looper that is due now, so clicks that post their work
        // take effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "add" on the edited region, the options screen's clock tab, then the given clock label. */
    private static void addClock(AdvancedActivity activity, ProgramEditorFragment editor, int label) {
        editor.getView().findViewById(R.id.img_add).performClick();
        // The add button only records an intent. The options activity is built from that intent
        // and set up here, as the system would have started it.
        RegionOptionsActivity options = Robolectric.buildActivity(RegionOptionsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((TabLayout) options.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Tab index 2 is the clock tab. Idling lets the tab switch show its labels before one is
        // clicked.
        idle();
        options.findViewById(label).performClick();
        idle();
    }

    /** A new region (toolbar menu), then a clock in it; returns the region's view. */
    private static RegionView addClockRegion(AdvancedActivity activity, ProgramEditorFragment editor, int label) {
        shadowOf(activity).clickMenuItem(R.id.menu_new_region);
        idle();
        addClock(activity, editor, label);
        ViewGroup layout = (ViewGroup) editor.getView().findViewById(R.id.program_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // The first PageView child holds the page, and its current edit region is the region
            // just made from the menu.
            if (layout.getChildAt(i) instanceof PageView) return ((PageView) layout.getChildAt(i)).getCurrentEditRegionView();
        }
        throw new AssertionError("no page");
    }

    /** The editor's property tab of this class (the displayed item's tab or a sub-panel). */
    private static View tab(ProgramEditorFragment editor, Class<? extends Fragment> type) {
        for (Fragment f : editor.getChildFragmentManager().getFragments()) {
            // This returns the first matching child fragment's view, which is null if that
            // fragment has not created its view.
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void clocksAreAddedEditedAndSaved() throws Exception {
        AdvancedActivity activity = launchApp();
        ProgramEditorFragment editor = openNewProgram(activity, 128, 64);

        // a digital clock, switched to 12-hour format, showing Kolkata time
        RegionView digitalRegion = addClockRegion(activity, editor, R.id.label_digital_clock);
        View digitalTab = tab(editor, DigitalClockFragment.class);
        // a content entry toggled, then the dialog left with the back key: the toggle is not kept
        digitalTab.findViewById(R.id.label_show_content).performClick();
        idle();
        AlertDialog content = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the dialog's first list entry toggles it. Leaving with back is expected to drop
        // that change.
        content.getListView().performItemClick(content.getListView().getChildAt(0), 0, 0);
        content.onBackPressed();
        idle();
        // This switches the clock to 12-hour display, which is why the expected pattern below uses
        // hh.
        digitalTab.findViewById(R.id.clock_hours_format).performClick();
        Spinner zones = (Spinner) digitalTab.findViewById(R.id.spinner_time_zone);
        // Each spinner item is a map whose "name" is the city shown. The index moves forward until
        // the Kolkata entry is found.
        int kolkata = 0;
        while (!"Kolkata".equals(((Map<?, ?>) zones.getItemAtPosition(kolkata)).get("name"))) kolkata++;
        zones.setSelection(kolkata);
        // One second of looper time lets the clock view refresh its text for the new zone and
        // format.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The expected text is in US style with a 12-hour hour. At 14:07 Kolkata time it ends with
        // the weekday and "02:07".
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd EEEE hh:mm", Locale.US);
        shown.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String text = ((DigitalClockView) digitalRegion.getTopItemView()).getText().toString();
        // The previous minute is accepted too, because the minute can roll over between the view's
        // update and this check.
        assertTrue(text, text.contains(shown.format(new Date()))
                || text.contains(shown.format(new Date(System.currentTimeMillis() - 60000))));
        // its font colour picked as plain RGB with no alpha byte, as bind reads it: the text stays opaque
        digitalTab.findViewById(R.id.label_font_color).performClick();
        idle();
        ((ColorPicker) tab(editor, TabColorFragment.class).findViewById(R.id.color_picker)).setColor(0x00FF00);
        tab(editor, TabColorFragment.class).findViewById(R.id.label_back).performClick();
        idle();
        // The picker was given 0x00FF00 with zero alpha, yet the view's colour comes back as
        // 0xFF00FF00.
        assertEquals(0xFF00FF00, ((DigitalClockView) digitalRegion.getTopItemView()).getCurrentTextColor());
        Thread.sleep(600); // the editor takes a sub-panel request only 512 ms after the last one

        // an analog clock: hour hand colour from the colour panel, square minute scale 5 wide
        RegionView analogRegion = addClockRegion(activity, editor, R.id.label_analog_clock);
        // The new region's top item is the analog clock chosen from the clock tab.
        assertTrue(analogRegion.getTopItemView() instanceof AnalogClockView);
        View analogTab = tab(editor, AnalogClockFragment.class);
        analogTab.findViewById(R.id.label_hour_hand_color).performClick();
        idle();
        ((ColorPicker) tab(editor, TabColorFragment.class).findViewById(R.id.color_picker)).setColor(0xFF00FFFF);
        tab(editor, TabColorFragment.class).findViewById(R.id.label_back).performClick();
        idle();
        Thread.sleep(600); // the editor takes a sub-panel request only 512 ms after the last one
        analogTab.findViewById(R.id.label_minute_scale).performClick();
        idle();
        View scaleTab = tab(editor, ClockHandScaleFragment.class);
        ((Spinner) scaleTab.findViewById(R.id.spinner_clock_scale_style)).setSelection(1);
        EditText scaleWidth = (EditText) scaleTab.findViewById(R.id.edit_text_scale_x);
        // The field takes focus before its text is set, matching the order a user's typing would
        // produce.
        scaleWidth.requestFocus();
        scaleWidth.setText("5");
        scaleTab.findViewById(R.id.label_back).performClick();
        idle();

        leaveEditor(activity);
        File vsn = new File(activity.getExternalFilesDir("vsns"), "Program-1.vsn");
        // leaveEditor saved the program as Program-1.vsn. Its content is parsed into saved.root
        // for the checks below.
        ProgramForGson saved = new ProgramForGson(vsn);
        try (InputStream in = new FileInputStream(vsn)) {
            saved.root = saved.parse(in);
        }
        ProgramForGson.Item digital = null, analog = null;
        for (ProgramForGson.Region region : saved.root.body.pages.get(0).regions) {
            for (ProgramForGson.Item item : region.items) {
                // IsAnolog "0" marks the digital clock, and any other value is taken as the analog
                // one. With exactly these two items, each variable is set once.
                if ("0".equals(item.IsAnolog)) digital = item; else analog = item;
            }
        }
        assertEquals("9", digital.Type);
        // 2623 & ~0x800 clears bit 0x800 (2048) from 2623, leaving 575, and the saved digital
        // clock must carry that value.
        assertEquals(String.valueOf(2623 & ~0x800), digital.DigitalClock.showFlags);
        // Kolkata's offset of five and a half hours is saved as a decimal with six places.
        assertEquals("5.500000", digital.TimeZone);
        assertEquals("9", analog.Type);
        assertEquals("1", analog.IsAnolog);
        // The hour-hand colour is saved as a hex string that includes its alpha byte.
        assertEquals("0xFF00FFFF", analog.AnologClock.hourHandColor);
        // shape "1" is spinner index 1, the square style chosen above. Width "5" is the text typed
        // into the field.
        assertEquals("1", analog.MinuteScale.shape);
        assertEquals("5", analog.MinuteScale.width);
    }

    @Test
    public void switchingAClockKeepsItsPlace() throws Exception {
        AdvancedActivity activity = launchApp();
        ProgramEditorFragment editor = openNewProgram(activity, 128, 64);
        // One region holds a digital clock and then an analog clock, so items has two entries and
        // index 1 is the analog one.
        RegionView region = addClockRegion(activity, editor, R.id.label_digital_clock);
        addClock(activity, editor, R.id.label_analog_clock);
        ProgramForGson.Item second = region.getRegion().items.get(1);

        // a double tap on the second row of the item list offers the other kind of clock
        RecyclerView rows = (RecyclerView) editor.getView().findViewById(R.id.right_drawer);
        View image = rows.getChildAt(1).findViewById(R.id.image);
        // Two clicks in a row make the double tap. The options activity it starts is built the
        // same way as in addClock.
        image.performClick();
        image.performClick();
        idle();
        ActivityController<RegionOptionsActivity> options = Robolectric.buildActivity(RegionOptionsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // re-created (as a dark-mode switch or a restore does), it still offers just that clock
        options.recreate();
        // The analog label is still hidden after recreate, so the limit to the other kind of clock
        // survives the activity's recreation.
        assertEquals(View.GONE, options.get().findViewById(R.id.label_analog_clock).getVisibility());
        options.get().findViewById(R.id.label_digital_clock).performClick();
        idle();

        assertEquals(2, region.getRegion().items.size());
        // The item is changed in place: the same object sits at the same index with IsAnolog now
        // "0", and the region's top view is a digital clock.
        assertSame(second, region.getRegion().items.get(1));
        assertEquals("0", second.IsAnolog);
        assertTrue(region.getTopItemView() instanceof DigitalClockView);
        // This throws if no DigitalClockFragment is among the editor's tabs, so it checks that the
        // digital tab is shown.
        tab(editor, DigitalClockFragment.class);

        // the app's screen re-created with the clock's tabs shown: the editor saves the clock
        launched.recreate();
        // A non-empty Program-1.vsn shows that the editor saved when the hosting activity was
        // recreated.
        assertTrue(new File(activity.getExternalFilesDir("vsns"), "Program-1.vsn").length() > 0);
    }

    @Test
    public void midnightIn24HourModeReads00() throws Exception {
        AdvancedActivity activity = launchApp();
        ProgramEditorFragment editor = openNewProgram(activity, 128, 64);
        DigitalClockView clock = (DigitalClockView) addClockRegion(activity, editor, R.id.label_digital_clock).getTopItemView();

        // The time is five seconds past midnight. In 24-hour mode the hour must come out as "00",
        // not "12".
        Calendar midnight = new GregorianCalendar(2024, Calendar.MARCH, 1, 0, 0, 5);
        assertTrue(DateFormat.format(clock.getFormat(), midnight).toString().endsWith(" 00:00:05"));
    }
}
