/*
 * Drives the info screen of an opened terminal under Robolectric. openInfo clicks the menu entry,
 * takes the intent the activity would start, builds InfoActivity from it and waits for its
 * session. The rename test hands the info screen's result back to the terminal screen by hand,
 * then checks the terminal, the action bar title and the first recent row. The empty-name test
 * checks the refusal, then checks that reopening the screen leaves the count of connect timer
 * threads where it was.
 */
package com.evratia.ledmanager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.TerminalTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The terminal info screen renames the opened terminal, on the terminal, in the title and the recent list. */
public class InfoActivityTest extends TerminalTestBase {

    private Intent started;
    private ActivityController<InfoActivity> infoScreen;

    @After
    public void closeInfo() {
        // Info screens are built outside launched, so closeApp does not end them; JUnit runs this
        // before the base class's stopTerminal.
        if (infoScreen != null) infoScreen.pause().stop().destroy();
    }

    /** Opens the stand-in's terminal screen, then its info from the menu; waits for its session. */
    private InfoActivity openInfo(AdvancedActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_terminal_info);
        // Robolectric records the start instead of running it; the intent is kept so the result
        // can be matched to it later.
        started = shadowOf(activity).getNextStartedActivity();
        infoScreen = Robolectric.buildActivity(InfoActivity.class, started).setup();
        final Button rename = (Button) infoScreen.get().findViewById(R.id.btn_rename_terminal);
        waitUntil("the rename button is enabled", rename::isEnabled);
        return infoScreen.get();
    }

    @Test
    public void renameChangesTerminalTitleAndRecentList() throws Exception {
        startTerminal("name=Hall-A");
        // a later visit: the app was left after the terminal was opened, and it is opened again
        openTerminal();
        // Leaving and opening again makes the terminal an entry from an earlier visit, which the
        // rename must update as well.
        closeApp();
        AdvancedActivity activity = openTerminal();
        InfoActivity info = openInfo(activity);
        // The terminal screen pauses while the info screen is on top, as it would on a device.
        launched.pause();

        ((EditText) info.findViewById(R.id.et_terminal_name)).setText("Hall-B");
        info.findViewById(R.id.btn_rename_terminal).performClick();
        // The result is delivered by hand against the recorded intent, and the screen then
        // resumes, as when the user returns from the info screen.
        shadowOf(activity).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        launched.resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The rename reaches the terminal over the network, so the test waits for it instead of
        // checking at once.
        waitUntil("the terminal is renamed", () -> "Hall-B".equals(terminal.getName()));
        assertEquals("Hall-B", activity.getSupportActionBar().getTitle().toString());
        RecyclerView recent = activity.findViewById(R.id.drawer_terminal_list);
        assertEquals("Hall-B", ((TextView) recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.terminal_name)).getText().toString());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        startTerminal("name=Hall-A");
        AdvancedActivity activity = openTerminal();
        InfoActivity info = openInfo(activity);

        EditText name = (EditText) info.findViewById(R.id.et_terminal_name);
        // Blank rather than empty, so the check proves that whitespace-only names are refused too.
        name.setText("  ");
        info.findViewById(R.id.btn_rename_terminal).performClick();

        assertFalse(info.isFinishing());
        assertEquals(info.getString(R.string.str_empty_terminal_name), String.valueOf(name.getError()));
        assertEquals("Hall-A", terminal.getName());

        // back, and in again: a new session, whose start stops the first one's connect timer
        long timers = timerThreads();
        info.onBackPressed();
        closeInfo();
        // openInfo replaces started and infoScreen, so the teardown closes the second screen.
        openInfo(activity);
        waitUntil("one connect timer", () -> timerThreads() == timers);
    }

    private static long timerThreads() {
        // java.util.Timer names its thread "Timer-" followed by a number by default, so this
        // counts every unnamed Timer in the process.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
