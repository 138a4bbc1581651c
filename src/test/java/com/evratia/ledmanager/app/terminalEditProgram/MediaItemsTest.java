package com.evratia.ledmanager.app.terminalEditProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemImageView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemVideoView;
import com.luck.picture.lib.PictureSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J14: images and a video picked into a region, their properties set, saved; an image changed. */
public class MediaItemsTest extends TerminalTestBase {

    @Test
    public void picksImagesAndVideoIntoARegionAndSavesThem() throws Exception {
        AdvancedActivity activity = launchApp();
        ProgramEditorFragment editor = openNewProgram(activity, 128, 64);
        RegionView region = newRegion(activity, editor);

        // each pick shows the new item and opens its property tab; the stay time is typed in tenths
        add(activity, R.id.label_album, png("red.png", Color.RED));
        assertTrue(region.getTopItemView() instanceof ItemImageView);
        ((EditText) editor.getView().findViewById(R.id.et_stay_time)).setText("30");
        add(activity, R.id.label_album, png("blue.png", Color.BLUE));
        ((EditText) editor.getView().findViewById(R.id.et_stay_time)).setText("80");
        add(activity, R.id.label_video, mp4("clip.mp4"));
        assertTrue(region.getTopItemView() instanceof ItemVideoView);
        // the video tab's keep-aspect switch (the editor has no volume control)
        editor.getView().findViewById(R.id.switch_scale).performClick();

        leaveEditor(activity);
        File vsn = new File(activity.getExternalFilesDir("vsns"), "Program-1.vsn");
        ProgramForGson saved = new ProgramForGson(vsn);
        try (InputStream in = new FileInputStream(vsn)) {
            saved.root = saved.parse(in);
        }
        List<ProgramForGson.Item> items = saved.root.body.pages.get(0).regions.get(1).items;
        assertEquals(3, items.size());
        assertItem(items.get(0), "2", "red.png", "3000", "0");
        assertItem(items.get(1), "2", "blue.png", "8000", "0");
        assertItem(items.get(2), "3", "clip.mp4", "5000", "1");
    }

    @Test
    public void changesAnImageFromTheDrawerInPlaceAndACancelledPickAddsNothing() throws Exception {
        AdvancedActivity activity = launchApp();
        ProgramEditorFragment editor = openNewProgram(activity, 128, 64);
        RegionView region = newRegion(activity, editor);
        add(activity, R.id.label_album, png("red.png", Color.RED));
        add(activity, R.id.label_album, png("blue.png", Color.BLUE));
        add(activity, R.id.label_album, null);
        assertEquals(2, region.getRegion().items.size());

        // a double tap on the first row of the right drawer opens the options to change that item
        View firstRow = ((ViewGroup) activity.findViewById(R.id.right_drawer)).getChildAt(0).findViewById(R.id.image);
        firstRow.performClick();
        firstRow.performClick();
        pick(activity, R.id.label_album, png("green.png", Color.GREEN));

        List<ProgramForGson.Item> items = region.getRegion().items;
        assertEquals(2, items.size());
        assertItem(items.get(0), "2", "green.png", "5000", "0");
        assertItem(items.get(1), "2", "blue.png", "5000", "0");
    }

    private static RegionView newRegion(AdvancedActivity activity, ProgramEditorFragment editor) {
        shadowOf(activity).clickMenuItem(R.id.menu_new_region);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layout = (ViewGroup) editor.getView().findViewById(R.id.program_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof PageView) return ((PageView) layout.getChildAt(i)).getCurrentEditRegionView();
        }
        return null;
    }

    private static void assertItem(ProgramForGson.Item item, String type, String file, String duration, String keepAspect) {
        assertEquals(type, item.Type);
        assertTrue(item.FileSource.path, item.FileSource.path.endsWith(file) && new File(item.FileSource.path).isFile());
        assertEquals(duration, item.Duration);
        assertEquals(keepAspect, item.ReserveAS);
    }

    /** The editor's "add" button, then pick. */
    private static void add(AdvancedActivity activity, int label, File file) {
        activity.findViewById(R.id.img_add).performClick();
        pick(activity, label, file);
    }

    /**
     * On the options screen the app opened: the label, then the system picker answers with the
     * file (cancels when null); the picker's result goes back to the options screen.
     */
    private static void pick(AdvancedActivity activity, int label, File file) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent toOptions = shadowOf(activity).getNextStartedActivity();
        Activity options = Robolectric.buildActivity(RegionOptionsActivity.class, toOptions).setup().get();
        options.findViewById(label).performClick();
        Intent toPicker = shadowOf(options).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker).setup().get();
        Intent toSystem = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(toSystem, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(Uri.fromFile(file)));
        shadowOf(options).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An MP4 file's first box (ftyp): enough for the picker and the program, which never decode it. */
    private File mp4(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'});
        }
        return file;
    }

    private File png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
