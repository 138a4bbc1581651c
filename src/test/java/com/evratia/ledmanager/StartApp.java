/*
 * Runs the app end to end under Robolectric and records the main screen. It starts the terminal,
 * launches the app, and waits until the search ends with either list rows or the no-result text.
 * It then lets the main looper's clock run three more seconds, prints every visible text and
 * writes a PNG of the whole window.
 */
package com.evratia.ledmanager;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evratia.ledmanager.app.AdvancedActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way it runs here (README, "Start the app"): the stand-in terminal, then the
 * launcher under Robolectric, searching 127.0.0.x. Prints the texts the main screen shows and
 * writes a screenshot. Not part of the default test run (no "Test" in its name).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TerminalTestBase {

    @Test
    public void start() throws Exception {
        startTerminal();
        final AdvancedActivity activity = launchApp();
        final View root = activity.getWindow().getDecorView();
        // Either outcome ends the wait; if neither rows nor the no-result text appear in time,
        // waitUntil fails the test.
        waitUntil("the search result", () -> {
            ListView list = root.findViewById(R.id.lv_ledinfos);
            return list.getCount() > 0 || root.findViewById(R.id.tv_search_no_result).isShown();
        });

        // the looper's clock follows the seconds a user would wait (the search animation ends)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Main screen:");
        printTexts(root);
        // The bitmap has the decor view's own size, so the PNG covers the full window at its
        // laid-out pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property screenshot overrides the output path; the parent folder is created
        // first so FileOutputStream can open the file.
        File png = new File(System.getProperty("screenshot", "target/main-screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with their subtrees, since isShown() is false for any
        // child of a hidden parent.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
