/*
 * Opens a terminal through openTerminal and checks its tabs against settings given to
 * startTerminal: the control tab's volume, the screenshot tab's subtitle and image, and the
 * sending-card tab. Values that arrive asynchronously from the terminal are awaited with
 * waitUntil. switchSendingCard runs InfoActivity by hand and passes its result back to the main
 * activity, which changes the pager from three tabs to four and back.
 */
package com.evratia.ledmanager.app.terminalHandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.InfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The tabs of an opened terminal: control, screenshot, sending card. */
public class TerminalHandleFragmentTest extends TerminalTestBase {

    @Test
    public void volumeSetOnControlTabReachesTerminal() throws Exception {
        startTerminal("musicvolume=50");
        AdvancedActivity activity = openTerminal();
        final TextView volumeText = (TextView) activity.findViewById(R.id.tv_volume);
        // The volume shown must first match the terminal's setting of 50, so the later change is
        // not confused with a default value.
        waitUntil("the terminal's volume shows", () -> "50".equals(volumeText.getText().toString()));

        SeekBar volumeBar = (SeekBar) activity.findViewById(R.id.sb_volume);
        volumeBar.setProgress(30);
        // setProgress does not call onStopTrackingTouch, where the new volume is taken, so the
        // listener is invoked directly.
        shadowOf(volumeBar).getOnSeekBarChangeListener().onStopTrackingTouch(volumeBar);

        waitUntil("the terminal keeps the volume", () -> "30".equals(terminal.getVolume()));
        assertEquals(30, volumeBar.getProgress());
    }

    @Test
    public void screenshotTabShowsTerminalScreenSize() throws Exception {
        startTerminal("width=64", "height=32");
        final AdvancedActivity activity = openTerminal();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_tabs)).getChildAt(0);
        // Child 2 of the tab strip is the screenshot tab.
        tabs.getChildAt(2).performClick();

        waitUntil("the subtitle shows the screenshot size", () ->
                "127.0.0.1 (64 x 32)".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_screenshot)).getDrawable());
    }

    @Test
    public void sendingCardTabShowsOnlyWhenEnabled() throws Exception {
        startTerminal("sendingcard.model=SC-9");
        final AdvancedActivity activity = openTerminal();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewPager);
        // Before the sending card is switched on, the pager has three tabs.
        assertEquals(3, pager.getAdapter().getCount());

        switchSendingCard(activity);
        waitUntil("the sending-card tab shows the card", () -> pager.getAdapter().getCount() == 4
                && activity.findViewById(R.id.tv_sending_card) != null
                && ((TextView) activity.findViewById(R.id.tv_sending_card)).getText().toString().contains("model: SC-9"));

        switchSendingCard(activity);
        // A second flip turns the card off again, and the fourth tab goes.
        assertEquals(3, pager.getAdapter().getCount());
    }

    /** Opens the terminal info from the menu, flips the sending-card switch, goes back. */
    private static void switchSendingCard(AdvancedActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_terminal_info);
        // The intent is taken from the queue so the result can be delivered against it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class, started).setup();
        ((Switch) info.get().findViewById(R.id.switch_send_card_config)).performClick();
        info.get().onBackPressed();
        // Robolectric does not route an activity's result to its caller, so it is handed over by
        // hand.
        shadowOf(activity).receiveResult(started, shadowOf(info.get()).getResultCode(), shadowOf(info.get()).getResultIntent());
        // Tearing InfoActivity down keeps it from lingering into the next switch.
        info.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
