package com.evratia.ledmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evratia.standin.Terminal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
