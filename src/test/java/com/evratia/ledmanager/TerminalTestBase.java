/*
 * Shared setup for app tests that talk to a real terminal over sockets. startTerminal runs a
 * Terminal in a temporary folder, and launchApp builds the launcher activity and
 * MultiplyNetService and connects them by hand. The other helpers drive the UI as a user would,
 * idling the main looper after each click so posted work runs. The static fields launched and
 * service carry the current app between helpers. stopTerminal runs after each test: it closes the
 * app, stops the terminal and resets process-wide singletons, so the next test starts clean.
 */
package com.evratia.ledmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramEditorFragment;
import com.evratia.ledmanager.service.MultiplyNetService;
import com.evratia.ledmanager.util.PreferenceHelper;
import com.evratia.standin.Terminal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the stand-in terminal (stubs/terminal) on 127.0.0.1 for a test, and the app from its
 * launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TerminalTestBase {

    /**
     * JUnit deletes this folder after each test, so every terminal gets a new data folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Terminal terminal;
    protected File data;

    /** Starts the stand-in with its data folder in a fresh temporary folder; key=value overrides its settings. */
    protected Terminal startTerminal(String... overrides) throws Exception {
        data = folder.newFolder("terminal");
        // Example: startTerminal("name=Hall-A") passes {"data=<folder>", "name=Hall-A"}, so the
        // data argument always comes first.
        String[] args = new String[overrides.length + 1];
        args[0] = "data=" + data;
        System.arraycopy(overrides, 0, args, 1, overrides.length);
        return terminal = Terminal.start(args);
    }

    /**
     * Also drops Glide's process-wide instance: Robolectric clears the main looper after each
     * test, so a load still running would stay in Glide's job table and hold every later load of
     * the same address.
     */
    @After
    public void stopTerminal() throws Exception {
        // closeApp runs first, and it also runs in tests that never started a terminal.
        closeApp();
        // terminal stays null in tests that never called startTerminal.
        if (terminal != null) terminal.stop();
        Glide.tearDown();
        // Each test starts as a fresh install; PreferenceHelper keeps its SharedPreferences in a static.
        Field prefs = PreferenceHelper.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** The app launchApp() started last: its activity and its service. */
    protected static ActivityController<AdvancedActivity> launched;
    /**
     * Static like launched, so the static helpers can reach it; closeApp sets both back to null.
     */
    private static ServiceController<MultiplyNetService> service;

    /**
     * Closes the app as a user leaving it: the activity pauses (it saves its recent lists), stops
     * and is destroyed (it leaves EventBus); its service, no longer bound, ends (its searches stop).
     */
    protected static void closeApp() {
        // isDestroyed guards against a second destroy when a test has already ended the activity;
        // the lifecycle steps run in the order pause, stop, destroy.
        if (launched != null && !launched.get().isDestroyed()) launched.pause().stop().destroy();
        if (service != null) service.destroy();
        launched = null;
        service = null;
    }

    /** Gives Robolectric's Wi-Fi the address 127.0.0.1, so the app's sweep covers 127.0.0.x. */
    protected static void pointSearchAtLocalhost() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The shadow WifiInfo gets only an address, and it is then installed as the WifiManager's
        // current connection, where the app reads it.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    /**
     * Starts the app from its launcher intent as a user does: the search points at 127.0.0.1 and
     * the activity's bindService reaches the real MultiplyNetService. The connection is delivered
     * after the first frame, as on a device (there its message waits behind the first layout
     * pass); Robolectric alone would deliver it during onCreate.
     */
    protected static AdvancedActivity launchApp() throws Exception {
        pointSearchAtLocalhost();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, MultiplyNetService.class);
        // This is what holds back Robolectric's own delivery; the connections it records are
        // served by hand further down.
        shadowOf(app).declareComponentUnbindable(name);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible; the idle that
        // follows lets the work posted for that first frame finish before the service connects.
        launched = Robolectric.buildActivity(AdvancedActivity.class, launch).setup();
        AdvancedActivity activity = launched.get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent bind = new Intent(app, MultiplyNetService.class);
        // The service is created directly, and onBind yields the binder that every recorded
        // connection receives.
        service = Robolectric.buildService(MultiplyNetService.class).create();
        IBinder binder = service.get().onBind(bind);
        // Every connection the activity registered gets the same component name and binder, as
        // bindService would deliver them.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(name, binder);
        }
        // Idling again runs whatever the activity posted on connecting before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Opens a new program of this size as a user does: drawer "edit program", the list's FAB, the
     * size dialog; returns the editor.
     */
    protected static ProgramEditorFragment openNewProgram(AdvancedActivity activity, int width, int height) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.label_edit_program).performClick();
        // Each click is followed by idle, so the fragment transaction or dialog it posts exists
        // before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findFragment("edit_program").getView().findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The size dialog is the latest dialog shown; the numbers go in as text, as a user would
        // type them. For example, a size of 64 by 32 sets the width field to "64" and the height
        // field to "32".
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_width)).setText(String.valueOf(width));
        ((EditText) dialog.findViewById(R.id.et_height)).setText(String.valueOf(height));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ProgramEditorFragment) activity.findFragment("program_editor");
    }

    /**
     * Leaves the editor as a user must: the contextual bar's arrow first when a region is selected
     * (the drawer is locked then), then the drawer's "edit program" entry; the editor saves when
     * hidden.
     */
    protected static void leaveEditor(AdvancedActivity activity) {
        // The close button comes from the appcompat action mode layout; it is absent or hidden
        // when no region is selected, and then only the drawer entry is clicked.
        View close = activity.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button);
        if (close != null && close.isShown()) {
            close.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.label_edit_program).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the first program of the local list again (its popup's "edit"); returns the editor. */
    protected static ProgramEditorFragment reopenProgram(AdvancedActivity activity) {
        // Row 0 must already be bound, so at least one saved program is needed; otherwise
        // findViewHolderForAdapterPosition returns null and the next call throws.
        RecyclerView list = activity.findFragment("edit_program").getView().findViewById(R.id.rl_programs);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_menu).performClick();
        // The latest popup window is the one the menu icon just opened, and its edit entry opens
        // the editor.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ProgramEditorFragment) activity.findFragment("program_editor");
    }

    /** Launches the app, waits until the search lists the stand-in and taps its row: the terminal screen opens. */
    protected static AdvancedActivity openTerminal() throws Exception {
        final AdvancedActivity activity = launchApp();
        final ListView rows = (ListView) activity.findViewById(R.id.lv_ledinfos);
        waitUntil("the search lists the stand-in", () -> rows.getCount() > 0);
        // A click on child 0 acts as a tap on the first row the search listed.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The terminal screen counts as shown once its view pager is in the activity's hierarchy.
        waitUntil("the terminal screen shows", () -> activity.findViewById(R.id.main_viewPager) != null);
        return activity;
    }

    /** A host that answers the search's line with this name (no HTTP, no session). */
    protected static ServerSocket answerSearch(String ip, String name) throws IOException {
        ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress(ip, 9043));
        new Thread(() -> {
            // The loop runs until the caller closes the returned socket; accept then throws, and
            // the loop exits on its next check.
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    // Only the first line is read, and it is ignored; the same reply goes out
                    // whatever the request was, and try-with-resources then closes the connection.
                    new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    s.getOutputStream().write(("{\"mType\":72,\"terminateName\":\"" + name + "\",\"password\":\"\"}\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                }
            }
        }).start();
        return server;
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is real time: 30000 ms after the call, whatever the looper's clock shows.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling before each check runs the main-thread work that background threads have
            // posted since the last round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // The condition is checked before the deadline, so it gets one last try even after
            // time runs out; the failure message names what was awaited.
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            // The 50 ms pause gives the app's network threads real time to progress between
            // rounds.
            Thread.sleep(50);
        }
    }
}
