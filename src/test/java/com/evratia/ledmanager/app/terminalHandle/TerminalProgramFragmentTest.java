/*
 * Puts program files into the terminal's source folders with hold, opens the program tab and
 * checks its sticky-header list: rows grouped by source, the playing row marked, a tap that plays,
 * a long press that deletes and a pull that refreshes. Code inside synchronized (terminal) runs
 * while the terminal is held from answering, so the screen can be checked before the reply
 * arrives. answered drains AsyncTask's serial executor, then the main looper, so every list
 * request made so far has been handled. httpConnections reads private fields by reflection to
 * count the pooled HTTP connections.
 */
package com.evratia.ledmanager.app.terminalHandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.device.DeviceApiClient;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/** The program tab of an opened terminal lists its programs by source, plays one, deletes one. */
public class TerminalProgramFragmentTest extends TerminalTestBase {

    @After
    public void drawAsBefore() {
        // ShadowView's switches are static, so one test turning them on would otherwise carry over
        // into later tests.
        ShadowView.setUseRealViewAnimations(false);
        // Draw traversals are reset only when real graphics are in use.
        if (ShadowView.useRealGraphics()) ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void listsPlaysAndDeletesTerminalPrograms() throws Exception {
        startTerminal();
        hold("program", "hall.vsn");
        hold("usb", "lobby.vsn");
        // A PUT to hall.vsn's activated resource makes it the playing program before the app
        // opens, and the 200 confirms it.
        HttpURLConnection play = (HttpURLConnection) new URL("http://127.0.0.1/api/vsns/sources/lan/vsns/hall.vsn/activated").openConnection();
        play.setRequestMethod("PUT");
        assertEquals(200, play.getResponseCode());
        AdvancedActivity activity = openTerminal();
        StickyListHeadersListView programs = openProgramTab(activity, 2);
        ListView rows = programs.getWrappedList();
        // Programs in the program folder are grouped under LAN and those in the usb folder under
        // USB, each header joined to its group's first row.
        assertEquals(Arrays.asList("LAN hall", "USB lobby"), shown(rows));
        // Passing a null convertView builds a fresh row, so its selected state comes from the
        // adapter alone.
        assertTrue("the playing one is marked", programs.getAdapter().getView(0, null, programs).isSelected());
        assertNotEquals("the playing one looks marked", nameColor(rows, 0), nameColor(rows, 1));

        // Position 1 is lobby.vsn, the USB program.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        waitUntil("the terminal plays the tapped one", () -> "lobby.vsn".equals(terminal.getPlaying()));
        assertTrue(programs.getAdapter().getView(1, null, programs).isSelected());

        // A long press on row 0 picks hall.vsn for the delete button.
        longPress(rows, 0);
        synchronized (terminal) { // a slow terminal: it answers once the test lets go, the screen goes on meanwhile
            activity.findViewById(R.id.delete_program).performClick();
            // The terminal cannot reply while the lock is held, so the row must still be listed.
            assertEquals(Arrays.asList("LAN hall", "USB lobby"), shown(rows));
        }
        // Once the lock is released, the reply arrives and the row is removed.
        waitUntil("the row goes", () -> programs.getCount() == 1);
        assertEquals(Arrays.asList("lobby.vsn"), terminal.getPrograms());
        assertEquals(Arrays.asList("USB lobby"), shown(rows));
        TextView snackbar = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.delete_success), snackbar.getText().toString());
        // playing and deleting each close the terminal's answer, so both went over one connection
        assertEquals(1, httpConnections(activity));
    }

    @Test
    public void terminalPlayingNothingListsItsPrograms() throws Exception {
        startTerminal();
        hold("program", "hall.vsn");
        StickyListHeadersListView programs = openProgramTab(openTerminal(), 1);
        assertEquals(Arrays.asList("LAN hall"), shown(programs.getWrappedList()));
        assertFalse(programs.getAdapter().getView(0, null, programs).isSelected());
    }

    /** The connections the program tab's HTTP client holds. */
    private static int httpConnections(AdvancedActivity activity) throws Exception {
        // The program tab is the first child fragment of terminal_handle that is a
        // TerminalProgramFragment. get throws if there is none.
        Object tab = activity.findFragment("terminal_handle").getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TerminalProgramFragment).findFirst().get();
        Field helper = TerminalProgramFragment.class.getDeclaredField("programHelper");
        Field client = DeviceApiClient.class.getDeclaredField("httpClient");
        helper.setAccessible(true);
        client.setAccessible(true);
        // Both fields are private, so renaming programHelper or httpClient breaks this count.
        return ((OkHttpClient) client.get(helper.get(tab))).connectionPool().connectionCount();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingTwiceListsEachProgramOnceAndAnErrorPageListsNone() throws Exception {
        ShadowView.setUseRealViewAnimations(true); // the list's spinner moves, and refreshes when it ends
        ShadowView.setUseRealDrawTraversals(true);
        startTerminal();
        hold("program", "hall.vsn");
        AdvancedActivity activity = openTerminal();
        StickyListHeadersListView programs = openProgramTab(activity, 1);
        synchronized (terminal) { // both pulls are made before the terminal answers the first
            pullToRefresh(programs);
            pullToRefresh(programs);
        }
        // Both pulls are answered before the list is read, and a double pull must not list hall
        // twice.
        answered();
        assertEquals(Arrays.asList("LAN hall"), shown(programs.getWrappedList()));

        terminal.stop();
        // With the terminal stopped, port 80 is taken by a server that returns an HTML page with
        // status 200 for every path.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        errorPage.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html><body>Service unavailable</body></html>".getBytes());
            exchange.close();
        });
        errorPage.start();
        try {
            pullToRefresh(programs);
            answered();
            // A page that is not program data must leave the list empty rather than keep the old
            // rows.
            assertEquals(0, programs.getCount());
        } finally {
            // Stopping with a delay of 0 frees the port at once, even if an assertion failed.
            errorPage.stop(0);
        }
    }

    /** Puts a program file into one of the stand-in's source folders. */
    private void hold(String folder, String name) throws Exception {
        File dir = new File(data, folder);
        dir.mkdirs();
        // The file holds only an empty Program element, since the list needs no more than its name
        // and folder.
        Files.write(new File(dir, name).toPath(), "<Program/>".getBytes());
    }

    /** Taps the program tab and waits until it lists this many programs. */
    private static StickyListHeadersListView openProgramTab(AdvancedActivity activity, final int count) throws Exception {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_tabs)).getChildAt(0)).getChildAt(1).performClick();
        final StickyListHeadersListView programs = (StickyListHeadersListView) activity.findViewById(R.id.stickylistview);
        // The count arrives asynchronously from the terminal, so it is polled.
        waitUntil("the programs are listed", () -> programs.getCount() == count);
        return programs;
    }

    /** The rows the list shows after a layout pass: "header name" where a group starts, else "name". */
    private static List<String> shown(ListView rows) {
        // Idling 100 ms lets a pending layout pass run, so the child rows reflect the adapter's
        // data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> shown = new ArrayList<>();
        // Only rows that have views are read, so rows scrolled out of sight are not included.
        for (int i = 0; i < rows.getChildCount(); i++) {
            WrapperView row = (WrapperView) rows.getChildAt(i);
            String name = ((TextView) row.getItem().findViewById(R.id.item_program_text)).getText().toString();
            shown.add(row.hasHeader() ? ((TextView) row.getHeader().findViewById(R.id.tv_name_tag)).getText() + " " + name : name);
        }
        return shown;
    }

    /** The colour a shown row draws its program's name in. */
    private static int nameColor(ListView rows, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) ((WrapperView) rows.getChildAt(position)).getItem().findViewById(R.id.item_program_text)).getCurrentTextColor();
    }

    /** Drags a finger down the program list until it refreshes. */
    private static void pullToRefresh(StickyListHeadersListView programs) {
        View layout = (View) programs.getParent();
        long down = SystemClock.uptimeMillis();
        // The finger goes down at y 10 and moves in 50-pixel steps to 600, twelve moves, far
        // enough to trigger the refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 600; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 600, 0));
        // A second of idle time lets the spinner's animation run and the refresh start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits until the list requests made so far (one background task after another) are answered and handled. */
    private static void answered() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one after another, so the latch opens only after every
        // earlier task has finished. The wait gives up after 30 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Idling the main looper then delivers the results those tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds a finger on a row until the list's long press fires. */
    private static void longPress(ListView rows, int position) {
        View row = rows.getChildAt(position);
        // The touch lands at the centre of the row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the finger down for a second of idle time outlasts the platform's long-press
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
