/*
 * Drives the editor through Robolectric to put media into a new region, then checks what the
 * region and the saved program file hold. Each pick runs the chain of screens by hand: the
 * editor's add button, the options screen, the library's picture selector, and the system picker,
 * which is answered with a file or content URI. For cropping, uCrop runs as well. Each result is
 * fed back to the screen that asked for it. A small content provider serves the test folder's
 * files so that a content URI can be opened, and saved programs are read back by parsing the .vsn
 * file.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.TerminalTestBase;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemImageView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemVideoView;
import com.luck.picture.lib.PictureSelectorActivity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Images and a video picked into a region, their properties set, saved; an image changed.
 * Native graphics, as uCrop's crop maps the picture through real matrices.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaItemsTest extends TerminalTestBase {

    @Before
    public void serveDocuments() {
        // The provider reads this static field whenever it opens a document, so it must be set
        // before any document is served. Setting it in each @Before points it at the current
        // test's folder.
        Documents.folder = folder.getRoot();
        // Registers the provider under AUTHORITY, so the content URIs the tests build from that
        // authority resolve to Documents.
        Robolectric.buildContentProvider(Documents.class).create(Documents.AUTHORITY);
    }

    @Test
    public void picksImagesAndVideoIntoARegionAndSavesThem() throws Exception {
        AdvancedActivity activity = launchApp();
        // A 128 x 64 program; the saved file later holds the region from newRegion at index 1,
        // after the region the new program starts with.
        ProgramEditorFragment editor = openNewProgram(activity, 128, 64);
        RegionView region = newRegion(activity, editor);

        // each pick shows the new item and opens its property tab; the stay time is typed in tenths
        add(activity, R.id.label_album, Uri.fromFile(png("red.png", Color.RED, 16, 8)));
        // After the image pick, the region's top item view is an ItemImageView.
        assertTrue(region.getTopItemView() instanceof ItemImageView);
        // the device turns to landscape with the picture region selected: the same screen stays
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Swapping the dp width and height gives the turned screen. The new height is read from
        // the unchanged configuration because the turned copy's width was overwritten on the line
        // before.
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
        launched.configurationChange(turned);
        // Runs what the configuration change posted before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // The same activity instance means the change was handled without re-creating the
        // activity, and the region stays the page's selected one.
        assertSame(activity, launched.get());
        assertSame(region, ((PageView) region.getParent()).getCurrentEditRegionView());
        ((EditText) editor.getView().findViewById(R.id.et_stay_time)).setText("30");
        // the system picker hands back a document; cropped by uCrop to the 64 x 32 region's 2:1
        png("square.png", Color.BLUE, 90, 90);
        // The square PNG lies in the provider's folder, so this content URI opens through
        // Documents. The stay time 30 typed before this went to the red image and is saved as
        // Duration 3000. The 80 typed next goes to this cropped picture and is saved as 8000.
        add(activity, R.id.label_album_crop, Uri.parse("content://" + Documents.AUTHORITY + "/square.png"));
        ((EditText) editor.getView().findViewById(R.id.et_stay_time)).setText("80");
        // No stay time is typed for the video, so it keeps the 5000 that the saved file shows for
        // it.
        add(activity, R.id.label_video, Uri.fromFile(mp4("clip.mp4")));
        assertTrue(region.getTopItemView() instanceof ItemVideoView);
        // the video tab's keep-aspect switch (the editor has no volume control)
        editor.getView().findViewById(R.id.switch_scale).performClick();

        // the app is closed while the region is still selected: the editor saves it and its thumbnail
        View root = activity.getWindow().getDecorView();
        // One frame of the whole window is drawn before closing, so the views have been drawn when
        // the editor saves the program and its Program-1.jpg thumbnail.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        closeApp();
        assertTrue(new File(activity.getExternalFilesDir("vsns"), "Program-1.jpg").isFile());
        File vsn = new File(activity.getExternalFilesDir("vsns"), "Program-1.vsn");
        ProgramForGson saved = new ProgramForGson(vsn);
        try (InputStream in = new FileInputStream(vsn)) {
            // root is filled by parsing the file's stream; the constructor is only given the file.
            saved.root = saved.parse(in);
        }
        // Page 0, region 1 is the region newRegion added; the new program's own region sits at
        // index 0.
        List<ProgramForGson.Item> items = saved.root.body.pages.get(0).regions.get(1).items;
        assertEquals(3, items.size());
        // Each check gives Type, file name suffix, Duration and ReserveAS. The pictures are type 2
        // and the video is type 3. Only the video keeps aspect, after its switch was clicked.
        assertItem(items.get(0), "2", "red.png", "3000", "0");
        // The cropped picture is saved under a new file ending in .jpg, not as square.png.
        assertItem(items.get(1), "2", ".jpg", "8000", "0");
        Bitmap cropped = BitmapFactory.decodeFile(items.get(1).FileSource.path);
        // uCrop cuts the 90 x 90 square to the region's 2:1 ratio and keeps the full width, giving
        // 90 wide and 90 / 2 = 45 high.
        assertEquals(90 + "x" + 45, cropped.getWidth() + "x" + cropped.getHeight());
        assertItem(items.get(2), "3", "clip.mp4", "5000", "1");
    }

    @Test
    public void changesAnImageFromTheDrawerInPlaceAndACancelledPickAddsNothing() throws Exception {
        AdvancedActivity activity = launchApp();
        ProgramEditorFragment editor = openNewProgram(activity, 128, 64);
        RegionView region = newRegion(activity, editor);
        add(activity, R.id.label_album, Uri.fromFile(png("red.png", Color.RED, 16, 8)));
        add(activity, R.id.label_album, Uri.fromFile(png("blue.png", Color.BLUE, 16, 8)));
        // A null URI makes the system picker answer RESULT_CANCELED with no data, so the region
        // still holds only red and blue.
        add(activity, R.id.label_album, null);
        assertEquals(2, region.getRegion().items.size());

        // a double tap on the first row of the right drawer opens the options to change that item
        View firstRow = ((ViewGroup) activity.findViewById(R.id.right_drawer)).getChildAt(0).findViewById(R.id.image);
        // Two clicks in a row count as the double tap that opens the options to change the item.
        firstRow.performClick();
        firstRow.performClick();
        // re-created (as a dark-mode switch or a restore does), the options screen offers pictures only
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the started intent queued, so pick below takes the same intent. Here the
        // screen is only built and re-created, to check that the video label is still hidden
        // afterwards.
        Activity options = Robolectric.buildActivity(RegionOptionsActivity.class, shadowOf(activity).peekNextStartedActivity()).setup().recreate().get();
        assertEquals(View.GONE, options.findViewById(R.id.label_video).getVisibility());
        // pick builds a fresh options screen from that queued intent. The green picture takes the
        // first item's place instead of being added.
        pick(activity, R.id.label_album, Uri.fromFile(png("green.png", Color.GREEN, 16, 8)));

        List<ProgramForGson.Item> items = region.getRegion().items;
        assertEquals(2, items.size());
        // Both items keep the default Duration 5000, since no stay time was typed in this test.
        assertItem(items.get(0), "2", "green.png", "5000", "0");
        assertItem(items.get(1), "2", "blue.png", "5000", "0");
        // once drawn, the overlay shows the changed picture and the region keeps only its view
        View root = activity.getWindow().getDecorView();
        // Draws frames until the region view turns invisible, which happens once the overlay shows
        // the picture.
        waitUntil("the overlay shows the picture", () -> {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            return region.getVisibility() == View.INVISIBLE;
        });
        // After the change the region view holds a single child.
        assertEquals(1, region.getChildCount());

        // a GIF's play count: a number past what an int holds is not taken
        add(activity, R.id.label_album, Uri.fromFile(gif()));
        ((EditText) editor.getView().findViewById(R.id.et_gif_play_times)).setText("99999999999");
        // 99999999999 exceeds Integer.MAX_VALUE (2147483647), so the GIF item keeps its PlayTimes
        // of 1. It is the third entry of the same live item list read above.
        assertEquals("1", items.get(2).PlayTimes);
    }

    private static RegionView newRegion(AdvancedActivity activity, ProgramEditorFragment editor) {
        shadowOf(activity).clickMenuItem(R.id.menu_new_region);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layout = (ViewGroup) editor.getView().findViewById(R.id.program_layout);
        // Returns the selected region view of the first PageView child of the program layout, or
        // null when there is none.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof PageView) return ((PageView) layout.getChildAt(i)).getCurrentEditRegionView();
        }
        return null;
    }

    private static void assertItem(ProgramForGson.Item item, String type, String file, String duration, String keepAspect) {
        assertEquals(type, item.Type);
        // The message shows the actual path. The check needs both the suffix and an existing file,
        // so a path that was saved for a file never written fails.
        assertTrue(item.FileSource.path, item.FileSource.path.endsWith(file) && new File(item.FileSource.path).isFile());
        assertEquals(duration, item.Duration);
        assertEquals(keepAspect, item.ReserveAS);
    }

    /** The editor's "add" button, then pick. */
    private static void add(AdvancedActivity activity, int label, Uri picked) throws Exception {
        // The click makes the editor start the options screen, whose intent pick then takes.
        activity.findViewById(R.id.img_add).performClick();
        pick(activity, label, picked);
    }

    /**
     * On the options screen the app opened: the label, then the system picker answers with the
     * document or file (cancels when null); for the cropping label, uCrop's crop button once the
     * picture shows; the picker's result goes back to the options screen.
     */
    private static void pick(AdvancedActivity activity, int label, Uri picked) throws Exception {
        // Runs the main looper so the activity started by the last click is recorded before it is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toOptions = shadowOf(activity).getNextStartedActivity();
        // Each screen is built by Robolectric from the intent the screen before it started,
        // because the framework launches nothing on its own here.
        Activity options = Robolectric.buildActivity(RegionOptionsActivity.class, toOptions).setup().get();
        options.findViewById(label).performClick();
        // The options screen starts the picture selector for a result, and the selector in turn
        // starts the system picker for one.
        Intent toPicker = shadowOf(options).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker).setup().get();
        Intent toSystem = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Answers the system picker's request: RESULT_OK with the URI as data, or RESULT_CANCELED
        // with no intent when picked is null.
        shadowOf(picker).receiveResult(toSystem, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        if (label == R.id.label_album_crop) {
            // After a pick through the cropping label, the selector starts uCrop for a result.
            Intent toCrop = shadowOf(picker).getNextStartedActivityForResult().intent;
            final UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, toCrop).setup().get();
            final ImageView image = crop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
            // uCrop loads the picture asynchronously, so its image view has no drawable until
            // loading ends, and the crop button must wait for it.
            waitUntil("uCrop shows the picture", () -> image.getDrawable() != null);
            shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
            // Only once uCrop is finishing are the result code and intent read next final.
            waitUntil("uCrop has cropped", crop::isFinishing);
            shadowOf(picker).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        }
        // The selector's own result goes back to the options screen, which hands the media to the
        // editor; the last idle runs what that posts.
        shadowOf(options).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A documents provider of the test's folder, as the system picker's documents come from one. */
    public static class Documents extends ContentProvider {
        /**
         * Must match the authority the tests use when they build content URIs.
         */
        static final String AUTHORITY = "com.evratia.ledmanager.test.documents";
        /**
         * Static, because Robolectric constructs the provider itself and serveDocuments sets this
         * field for each test.
         */
        static File folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the projection asks for, the cursor has one row holding only the display
            // name, taken from the URI's last segment.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every document is reported as a PNG, whatever its name.
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI's last segment names a file in folder, which is opened read-only. A missing
            // file throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not served: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An MP4 file's first box (ftyp): enough for the picker and the program, which never decode it. */
    private File mp4(String name) throws Exception {
        // Written into the test folder under the given name; the content is a fixed header only.
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'});
        }
        return file;
    }

    /** A 1 x 1 GIF. */
    private File gif() throws Exception {
        // Always named dot.gif, so a second call overwrites the first.
        File file = new File(folder.getRoot(), "dot.gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, -1, -1, -1,
                    0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B});
        }
        return file;
    }

    private File png(String name, int color, int width, int height) throws Exception {
        // A solid bitmap of the given size and colour, saved as a PNG in the test folder under
        // name; for example, red.png is 16 x 8 and all red.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
