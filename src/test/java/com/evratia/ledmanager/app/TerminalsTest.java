package com.evratia.ledmanager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.base.LedApplication;
import com.evratia.ledmanager.util.PreferenceHelper;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Search and terminal list, recent-terminals drawer, opening a terminal, from the launcher against
 * the stand-in terminal.
 */
public class TerminalsTest extends TerminalTestBase {

    /**
     * Each test sets this from launchApp and replaces it after a restart. drawer(), drawerRow(),
     * online(), openDrawer() and waitInTime() all read it, so it must always be the live activity.
     */
    private AdvancedActivity activity;

    @Test
    public void searchListsTheTerminalsThatAnswer() throws Exception {
        try (ServerSocket silent = new ServerSocket()) {
            // 127.0.0.2 accepts the search's connection but never answers.
            silent.bind(new InetSocketAddress("127.0.0.2", 9043));
            activity = launchApp();
            TextView empty = activity.findViewById(R.id.tv_search_no_result);
            ListView list = activity.findViewById(R.id.lv_ledinfos);
            // the window loses focus while the first search waits on 127.0.0.2: it stops; back in focus it searches again
            launched.windowFocusChanged(false);
            // With focus lost in the middle of a search, the no-result text falls back to the
            // pull-to-refresh prompt, and that prompt is how the test sees that the search
            // stopped.
            waitUntil("search stopped", () -> activity.getString(R.string.pull_to_refresh).equals(empty.getText().toString()));
            launched.windowFocusChanged(true);
            // Regaining focus starts a new search at once, so the no-result text is already hidden
            // before the looper runs again.
            assertEquals(View.GONE, empty.getVisibility());
            waitUntil("no result", () -> empty.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.search_no_result), empty.getText().toString());

            startTerminal("name=Hall-A");
            shadowOf(activity).clickMenuItem(R.id.menu_refresh);
            waitUntil("the stand-in listed", () -> list.getCount() > 0);
            assertEquals(1, list.getCount());
            assertEquals("Hall-A", text(list.getChildAt(0), R.id.tv_led_name));
            assertEquals("127.0.0.1", text(list.getChildAt(0), R.id.tv_led_ip));
            // A terminal found by the search is also placed first in the activity's history list.
            assertEquals("Hall-A", activity.getHistoryList().get(0).getStrName());
        }
    }

    @Test
    public void noNetworkShowsNoResult() throws Exception {
        startTerminal();
        activity = launchApp();
        ListView list = activity.findViewById(R.id.lv_ledinfos);
        waitUntil("the stand-in listed", () -> list.getCount() > 0);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the shadow ConnectivityManager reports no connection. The
        // refresh that follows then empties a list that held the terminal and shows a toast saying
        // so.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Idling drains the posted UI work, so the empty view, the toast and the list can be
        // checked right away.
        shadowOf(Looper.getMainLooper()).idle();

        TextView empty = activity.findViewById(R.id.tv_search_no_result);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.search_no_result), empty.getText().toString());
        assertEquals(activity.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
    }

    @Test
    public void drawerShowsOnlineThenOfflineAndRemovesAnOfflineTerminal() throws Exception {
        saveRecentTerminals("Hall-A", "127.0.0.1", "Hall-B", "127.0.0.2");
        startTerminal("name=Hall-A");
        activity = launchApp();
        openDrawer();
        // This uses waitInTime rather than waitUntil because the online state comes from the app's
        // clock-driven checks, which run only as the looper's clock advances.
        waitInTime("Hall-A online", () -> online(0));
        assertEquals("Hall-B", text(drawerRow(1), R.id.terminal_name));
        assertTrue(!online(1));

        terminal.stop();
        waitInTime("Hall-A offline", () -> !online(0));
        drawerRow(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hall-A" + activity.getString(R.string.str_offline), text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        // The offline dialog's neutral button removes Hall-A from the recent list and leaves only
        // Hall-B.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, drawer().getAdapter().getItemCount());

        // the recent list survives a restart
        closeApp();
        // The relaunch starts from the saved preference, so reading back a single row shows the
        // removal was written, not only displayed.
        activity = launchApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, drawer().getAdapter().getItemCount());
        assertEquals("Hall-B", text(drawerRow(0), R.id.terminal_name));
    }

    @Test
    @Config(qualifiers = "h900dp") // all four rows in the drawer
    public void removingTheOpenTerminalOpensTheNeighbourBeforeIt() throws Exception {
        // The order matters: Hall-A, which will be the open terminal, sits at position 1, with
        // Hall-X before it and Hall-Y and Hall-Z after it.
        saveRecentTerminals("Hall-X", "127.0.0.2", "Hall-A", "127.0.0.1", "Hall-Y", "127.0.0.3", "Hall-Z", "127.0.0.4");
        startTerminal("name=Hall-A");
        try (ServerSocket x = answerSearch("127.0.0.2", "Hall-X");
             ServerSocket y = answerSearch("127.0.0.3", "Hall-Y");
             ServerSocket z = answerSearch("127.0.0.4", "Hall-Z")) {
            activity = launchApp();
            openDrawer();
            // The h900dp qualifier gives the drawer room to lay out all four rows. online() is
            // false for any row without a view holder, so on a shorter screen this wait would time
            // out.
            waitInTime("all online", () -> online(0) && online(1) && online(2) && online(3));
            drawerRow(1).performClick();
            assertEquals("Hall-A", activity.getSupportActionBar().getTitle());
            // its screenshot shows behind the toolbar, which keeps showing it once another terminal opens
            ImageView screenshot = activity.findViewById(R.id.terminal_screenshot);
            waitInTime("the screenshot", () -> screenshot.getDrawable() != null);

            // Removing the open Hall-A at position 1 opens its neighbour before it, Hall-X at
            // position 0.
            removeOpenTerminal(1);
            assertEquals("Hall-X", activity.getSupportActionBar().getTitle());
            // The screenshot view still holds the bitmap drawn for Hall-A, and that bitmap must
            // not have been recycled when the terminal closed.
            assertFalse(((BitmapDrawable) screenshot.getDrawable()).getBitmap().isRecycled());
            // Hall-X is now both open and first, so no row comes before it. Hall-Y, which moved up
            // to position 0 after the removal, is the one opened.
            removeOpenTerminal(0);
            assertEquals("Hall-Y", activity.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void tapOpensTheTerminalWithItsScreenSizeUntilItStopsAnswering() throws Exception {
        // The extra arguments set the screen size the terminal reports. The app keeps that size as
        // strings on LedApplication once the terminal is opened.
        startTerminal("name=Hall-A", "width=192", "height=96");
        activity = launchApp();
        ListView list = activity.findViewById(R.id.lv_ledinfos);
        waitUntil("the stand-in listed", () -> list.getCount() > 0);
        // Tapping the only row opens the terminal. The title takes its name, the subtitle starts
        // with its address, and the terminal_handle fragment replaces the list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil("screen size", () -> "192".equals(LedApplication.getInstance().screenWidth));
        assertEquals("96", LedApplication.getInstance().screenHeight);
        assertEquals("Hall-A", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().startsWith("127.0.0.1"));
        assertTrue(activity.findFragment("terminal_handle").isVisible());

        terminal.stop();
        // The app's periodic check raises the offline dialog, so time must pass in real steps
        // before the dialog appears.
        waitInTime("offline dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hall-A" + activity.getString(R.string.str_offline), text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        // The positive button leaves the terminal and brings back the terminal_list fragment.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findFragment("terminal_list").isVisible());
    }

    private static String text(View parent, int id) {
        // This throws if the id is missing or the view is not a TextView, so the test fails at the
        // lookup rather than at a later assertion.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void saveRecentTerminals(String... nameIp) {
        StringBuilder json = new StringBuilder("{\"terminateList\":[");
        for (int i = 0; i < nameIp.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"strName\":\"").append(nameIp[i]).append("\",\"ipAddress\":\"").append(nameIp[i + 1]).append("\"}");
        }
        // This is stored under terminal_list before launchApp runs, so the activity starts with
        // these saved recent terminals.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication(), null).putString("terminal_list", json + "]}");
    }

    private RecyclerView drawer() {
        return activity.findViewById(R.id.drawer_terminal_list);
    }

    private View drawerRow(int position) {
        // This throws a NullPointerException for a position the RecyclerView has not laid out.
        // Callers wait on online() first where that matters.
        return drawer().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the drawer row shows the online icon (false while the row is not laid out). */
    private boolean online(int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not bound, and this
        // treats such a row as offline instead of failing.
        RecyclerView.ViewHolder row = drawer().findViewHolderForAdapterPosition(position);
        Drawable icon = row == null ? null : ((ImageView) row.itemView.findViewById(R.id.item_terminal_online_state)).getDrawable();
        // Robolectric records which resource a drawable was inflated from, so the online icon can
        // be told apart without comparing pixels.
        return icon != null && shadowOf(icon).getCreatedFromResId() == R.drawable.ic_terminal_online;
    }

    /** Opens the drawer (once it has closed) with the toolbar's navigation button; it slides as frames are drawn. */
    private void openDrawer() throws Exception {
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // This waits until no part of the drawer shows, so the click below always starts from a
        // closed drawer.
        waitInTime("drawer closed", () -> !drawerLayout.isDrawerVisible(GravityCompat.START));
        ViewGroup toolbar = activity.findViewById(R.id.toolbar_advance_activity);
        // The navigation button is an ImageButton child of the toolbar. Every ImageButton found is
        // clicked, so any other image button on the toolbar would be clicked as well.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        waitInTime("drawer open", () -> drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    private void removeOpenTerminal(int position) throws Exception {
        openDrawer();
        // online() is false for rows without a view holder, so this also waits until every row is
        // laid out. After it, drawerRow(position) can no longer be null.
        waitInTime("all online", () -> {
            for (int i = 0; i < drawer().getAdapter().getItemCount(); i++) {
                if (!online(i)) return false;
            }
            return true;
        });
        drawerRow(position).findViewById(R.id.terminal_remove).performClick();
        // Idling runs the removal and the opening of the neighbouring terminal before the caller
        // checks the title.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the app as time passes, its clock in step with real time (the app times terminals by
     * the wall clock and checks them on the looper's clock), a frame drawn each step (the drawer
     * slides), until the condition holds (30 s at most).
     */
    private void waitInTime(String what, Callable<Boolean> condition) throws Exception {
        // A 1x1 bitmap is enough, because drawing only serves to run the frame work that moves the
        // drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        long end = System.currentTimeMillis() + 30000;
        long last = System.currentTimeMillis();
        // Each pass sleeps 50 ms of real time, then advances the main looper by exactly the real
        // time elapsed since the last pass. For example, if a pass took 62 ms, idleFor runs every
        // task due within those 62 ms, so the looper's clock tracks the wall clock.
        while (!condition.call()) {
            // The deadline is compared with the previous pass's time, so one more step can run
            // slightly past the 30 s mark before this fails.
            assertTrue("timed out: " + what, last < end);
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            activity.getWindow().getDecorView().draw(canvas);
        }
    }
}
