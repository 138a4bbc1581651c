/*
 * Drives the app through Robolectric against the terminal that startTerminal runs: a new 128 x 64
 * program is filled through the editor's region option screens, then sent to a checked terminal
 * from the upload screen. The helpers must run in a set order. openUpload marks Wi-Fi and clicks
 * the editor's menu, showUpload builds the activity that click started, and menu then drives that
 * screen's toolbar. addText and addImage each take the next started activity, so each must
 * directly follow the click that opened an options screen. Results are read from the toast, from
 * what the terminal plays, from the files written under data and from the terminal's vsns.json.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.adapter.TabPagerAdapter;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.commondata.LedTerminateInfo;
import com.luck.picture.lib.PictureSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A program uploaded from the editor or a local program's popup to the chosen terminal over FTP, then played. */
public class UploadProgramTest extends TerminalTestBase {

    @Test
    public void uploadsAProgramWithTextAndImageToTheTerminalWhichThenPlaysIt() throws Exception {
        startTerminal();
        AdvancedActivity activity = launchApp();
        openNewProgram(activity, 128, 64);

        // the new program's one region is empty: upload is refused, the snackbar's "add" opens its options
        shadowOf(activity).clickMenuItem(R.id.menu_upload_program);
        idle();
        // A refused upload starts no activity, so nothing is queued here.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.warn_of_no_item), ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // The snackbar's action starts an options screen, and addText builds it from that queued
        // intent.
        activity.findViewById(R.id.snackbar_action).performClick();
        addText(activity, "Hello");
        // Each image needs its own options screen: this click queues the one that addImage builds.
        activity.findViewById(R.id.img_add).performClick();
        File image = png("red.png");
        addImage(activity, image);

        TerminalUploadActivity upload = openUpload(activity);
        menu(upload, R.id.select_terminal);
        menu(upload, R.id.upload_program);
        // The upload screen finishes itself once the transfer is over, so waitUntil polls
        // isFinishing rather than a fixed delay.
        waitUntil("the upload ends", upload::isFinishing);
        assertEquals(activity.getString(R.string.upload_succeed), ShadowToast.getTextOfLatestToast());
        waitUntil("the terminal plays it", () -> "Program-1.vsn".equals(terminal.getPlaying()));
        // the image the picker copied, stored in the program's folder, which the .vsn points at
        File[] media = new File(data, "program/Program-1.files").listFiles();
        // One image was added, so exactly one media file is expected, and its bytes must match the
        // PNG written by png.
        assertEquals(1, media.length);
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(media[0].toPath()));
        String vsn = new String(Files.readAllBytes(new File(data, "program/Program-1.vsn").toPath()));
        // The .vsn must hold the typed text and refer to the media file by a path relative to the
        // program's folder.
        assertTrue(vsn, vsn.contains("<Text>Hello</Text>") && vsn.contains("<path>./Program-1.files/" + media[0].getName() + "</path>"));
        // The "\A" delimiter makes the whole response one token, so next returns the full JSON
        // body.
        String vsns = new Scanner(new URL("http://127.0.0.1/api/vsns.json").openStream()).useDelimiter("\\A").next();
        // Program-1.vsn must be both the playing entry and the first entry of the content list.
        assertTrue(vsns, vsns.contains("\"playing\":{\"name\":\"Program-1.vsn\"") && vsns.contains("\"content\":[{\"name\":\"Program-1.vsn\""));
    }

    @Test
    public void aCheckedTerminalScrolledOutOfSightIsUploadedTo() throws Exception {
        startTerminal();
        List<ServerSocket> others = new ArrayList<>();
        for (int i = 2; i <= 10; i++) others.add(answerSearch("127.0.0." + i, "Hall-" + i));
        try {
            AdvancedActivity activity = launchApp();
            openNewProgram(activity, 128, 64);
            activity.findViewById(R.id.img_add).performClick();
            addImage(activity, png("red.png"));
            TerminalUploadActivity upload = openUpload(activity);
            ListView rows = upload.findViewById(R.id.lv);
            waitUntil("all are listed", () -> rows.getCount() == 10);

            // the stand-in's row is checked, then the long list is scrolled until that row is out of sight
            int standIn = 0;
            while (!"127.0.0.1".equals(((LedTerminateInfo) rows.getItemAtPosition(standIn)).getIpAddress())) standIn++;
            // Scrolling the row into view first makes sure it has a child view to click.
            rows.setSelection(standIn);
            idle();
            // Child views are indexed from the first visible row, so the row's child index is its
            // position minus getFirstVisiblePosition.
            rows.performItemClick(rows.getChildAt(standIn - rows.getFirstVisiblePosition()), standIn, standIn);
            // The list scrolls to the far end. For a row at position 3 the selection jumps to 9,
            // and for a row at 7 it jumps to 0.
            rows.setSelection(standIn < 5 ? 9 : 0);
            idle();
            // This guards the premise: if the checked row were still visible, the test would not
            // cover the off-screen case.
            assertTrue(standIn < rows.getFirstVisiblePosition() || standIn > rows.getLastVisiblePosition());
            menu(upload, R.id.upload_program);
            waitUntil("the upload ends", upload::isFinishing);
            assertEquals(activity.getString(R.string.upload_succeed), ShadowToast.getTextOfLatestToast());
            waitUntil("the terminal plays it", () -> "Program-1.vsn".equals(terminal.getPlaying()));
        } finally {
            // The nine extra sockets are closed even when an assertion fails.
            for (ServerSocket other : others) other.close();
        }
    }

    @Test
    public void withNoTerminalChosenNothingIsUploadedAndARefusedLoginIsReported() throws Exception {
        // The terminal expects a different FTP password, so the app's login is refused.
        startTerminal("ftp.password=another");
        AdvancedActivity activity = launchApp();
        openNewProgram(activity, 128, 64);
        activity.findViewById(R.id.img_add).performClick();
        addImage(activity, png("red.png"));
        leaveEditor(activity);

        // this time from the local program's popup: Upload
        setWifi();
        // The local program list belongs to the fragment tagged edit_program, and row 0 is the
        // only program made in this test.
        RecyclerView programs = activity.findFragment("edit_program").getView().findViewById(R.id.rl_programs);
        idle();
        programs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_upload).performClick();
        ComponentName uploadScreen = new ComponentName(activity, TerminalUploadActivity.class);
        // The upload screen is started asynchronously, so the test peeks without taking the
        // intent, and showUpload then takes it.
        waitUntil("the upload screen is started", () -> uploadScreen.equals(shadowOf(activity).peekNextStartedActivity().getComponent()));
        TerminalUploadActivity upload = showUpload(activity);

        // No terminal is checked yet, so the upload screen must stay open and show no toast.
        menu(upload, R.id.upload_program);
        idle();
        assertFalse(upload.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        menu(upload, R.id.select_terminal);
        menu(upload, R.id.upload_program);
        waitUntil("the upload ends", upload::isFinishing);
        // With a terminal checked, the refused login ends the upload with the auth-failure toast,
        // and the terminal holds no programs.
        assertEquals(activity.getString(R.string.str_auth_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), terminal.getPrograms());
    }

    /** The editor's upload menu, on Wi-Fi. */
    private static TerminalUploadActivity openUpload(AdvancedActivity activity) throws Exception {
        // The connectivity shadow reports a connected Wi-Fi network before the menu is clicked.
        setWifi();
        shadowOf(activity).clickMenuItem(R.id.menu_upload_program);
        idle();
        return showUpload(activity);
    }

    private static void setWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, type, subtype 0, available true and state, all
        // describing a connected Wi-Fi link.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The upload screen the app started, once it lists the stand-in. */
    private static TerminalUploadActivity showUpload(AdvancedActivity activity) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // built only once. setup runs its create, start and resume steps.
        TerminalUploadActivity upload = Robolectric.buildActivity(TerminalUploadActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView rows = upload.findViewById(R.id.lv);
        // A laid-out child means at least one terminal row is shown, which the callers need before
        // checking or uploading.
        waitUntil("the stand-in is listed", () -> rows.getChildCount() > 0);
        return upload;
    }

    /** The upload screen's toolbar menu. */
    private static void menu(TerminalUploadActivity upload, int id) {
        ((Toolbar) upload.findViewById(R.id.select_terminal_toolbar)).getMenu().performIdentifierAction(id, 0);
        // Menu actions post work to the main looper, so it is drained before the caller goes on.
        idle();
    }

    /** On the options screen the editor opened: the text page, single-line text, typed and finished. */
    private static void addText(AdvancedActivity activity, String text) {
        idle();
        Activity options = Robolectric.buildActivity(RegionOptionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pager = options.findViewById(R.id.viewPager);
        // Page 1 of the options pager holds the text choices.
        pager.setCurrentItem(1);
        idle();
        ((TabPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.label_single_line_text).performClick();
        // The single-line text editor is built from the intent that the options screen started.
        Activity textEditor = Robolectric.buildActivity(SingleTextEditActivity.class, shadowOf(options).getNextStartedActivity()).setup().get();
        ((EditText) textEditor.findViewById(R.id.et_content)).setText(text);
        shadowOf(textEditor).clickMenuItem(R.id.menu_item_finish);
        idle();
    }

    /** On the options screen the editor opened: album, and the system picker answers with the file. */
    private static void addImage(AdvancedActivity activity, File file) {
        idle();
        Activity options = Robolectric.buildActivity(RegionOptionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        options.findViewById(R.id.label_album).performClick();
        // The picker intent is kept, because the result must later be delivered against this same
        // request.
        Intent toPicker = shadowOf(options).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker).setup().get();
        // The picker starts a further activity for result, and that request is answered with the
        // PNG's file URI as if the system picker returned it.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picker's own result is then handed back to the options screen, closing the two-step
        // chain.
        shadowOf(options).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private File png(String name) throws Exception {
        // A 16 x 8 bitmap filled with solid red is written as a lossless PNG under folder's root.
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void idle() {
        // Runs every task that is already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
