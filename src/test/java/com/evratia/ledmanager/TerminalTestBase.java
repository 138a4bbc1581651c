package com.evratia.ledmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.service.MultiplyNetService;
import com.evratia.standin.Terminal;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the stand-in terminal (stubs/terminal) on 127.0.0.1 for a test and records what the
 * app's code posts to {@link #handler}, by what code.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TerminalTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Terminal terminal;
    protected File data;

    protected final Map<Integer, Object> received = new HashMap<>();
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.put(msg.what, msg.obj);
        }
    };

    /** Starts the stand-in with its data folder in a fresh temporary folder; key=value overrides its settings. */
    protected Terminal startTerminal(String... overrides) throws Exception {
        data = folder.newFolder("terminal");
        String[] args = new String[overrides.length + 1];
        args[0] = "data=" + data;
        System.arraycopy(overrides, 0, args, 1, overrides.length);
        return terminal = Terminal.start(args);
    }

    @After
    public void stopTerminal() {
        if (terminal != null) terminal.stop();
    }

    /** Gives Robolectric's Wi-Fi the address 127.0.0.1, so the app's sweep covers 127.0.0.x. */
    protected static void pointSearchAtLocalhost() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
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
        shadowOf(app).declareComponentUnbindable(name);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AdvancedActivity activity = Robolectric.buildActivity(AdvancedActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent bind = new Intent(app, MultiplyNetService.class);
        IBinder binder = Robolectric.setupService(MultiplyNetService.class).onBind(bind);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(name, binder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until a message with this what code arrives (30 s at most); returns its obj. */
    protected Object await(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (received.containsKey(what)) return received.get(what);
            assertTrue("no message " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
