/*
 * Launches the app with no terminal running and checks two results: after the hand-delivered
 * connection, the application's ledApi is a MultiplyNetService, and the terminal_list fragment is
 * a visible TerminalListFragment. Only the launch path is exercised, with no socket traffic.
 */
package com.evratia.ledmanager.app;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.app.terminal.TerminalListFragment;
import com.evratia.ledmanager.base.LedApplication;
import com.evratia.ledmanager.service.MultiplyNetService;

import org.junit.Test;

/** The launcher starts, binds MultiplyNetService and shows the terminal list. */
public class AdvancedActivityTest extends TerminalTestBase {

    @Test
    public void launcherBindsServiceAndShowsTerminalList() throws Exception {
        AdvancedActivity activity = launchApp();

        assertTrue(LedApplication.getInstance().ledApi instanceof MultiplyNetService);
        Fragment list = activity.findFragment("terminal_list");
        assertTrue(list instanceof TerminalListFragment && list.isVisible());
    }
}
