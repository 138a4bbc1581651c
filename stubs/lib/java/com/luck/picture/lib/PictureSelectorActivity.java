package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for PictureSelector's picker screen com.luck.picture.lib.PictureSelectorActivity (the
 * library is served by no Maven registry for the support library). It has no screen of its own: it
 * opens the system's picker (ACTION_GET_CONTENT) or camera, copies what was picked into the app's
 * files folder, crops the images with uCrop when asked to, and returns the files as LocalMedia
 * (PictureSelector.obtainMultipleResult). Back in any step returns RESULT_CANCELED.
 */
public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "mime_type";
    static final String EXTRA_CAMERA = "camera";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_MULTIPLE = "multiple";
    static final String EXTRA_MAX_SELECT_NUM = "max_select_num";
    static final String EXTRA_VIDEO_QUALITY = "video_quality";
    static final String EXTRA_ENABLE_CROP = "enable_crop";
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_CROP_OPTIONS = "crop_options";
    static final String EXTRA_OFFER_CAMERA = "offer_camera";
    static final String EXTRA_GIF = "gif";

    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAPTURE = 2;

    private ArrayList<LocalMedia> picked = new ArrayList<>();
    // the next picked entry to look at for cropping
    private int cropIndex;
    // where the camera writes its photo or video
    private File captureFile;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            picked = (ArrayList<LocalMedia>) savedInstanceState.getSerializable("picked");
            cropIndex = savedInstanceState.getInt("crop_index");
            captureFile = (File) savedInstanceState.getSerializable("capture_file");
        } else if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            startActivityForResult(captureIntent(), REQUEST_CAPTURE);
        } else {
            startActivityForResult(pickIntent(), REQUEST_PICK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("picked", picked);
        outState.putInt("crop_index", cropIndex);
        outState.putSerializable("capture_file", captureFile);
    }

    private boolean isVideo() {
        return getIntent().getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofAll()) == PictureMimeType.ofVideo();
    }

    private Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        int mimeType = getIntent().getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofAll());
        if (mimeType == PictureMimeType.ofVideo()) {
            intent.setType("video/*");
        } else if (mimeType == PictureMimeType.ofImage()) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        if (mimeType == PictureMimeType.ofImage() && !getIntent().getBooleanExtra(EXTRA_GIF, true)) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/bmp", "image/webp"});
        }
        if (getIntent().getBooleanExtra(EXTRA_MULTIPLE, false) && getIntent().getIntExtra(EXTRA_MAX_SELECT_NUM, 9) > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (!getIntent().getBooleanExtra(EXTRA_OFFER_CAMERA, false)) {
            return intent;
        }
        return Intent.createChooser(intent, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent()});
    }

    private Intent captureIntent() {
        boolean video = isVideo();
        File folder = getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        captureFile = new File(folder, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", captureFile);
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (video) {
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, getIntent().getIntExtra(EXTRA_VIDEO_QUALITY, 1));
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel at any step here, even in the crop of the third of four images, drops every
        // pick and crop so far. In the library, leaving uCrop returns to its own picker screen.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            if (requestCode == UCrop.REQUEST_CROP) {
                picked.get(cropIndex++).setCutPath(UCrop.getOutput(data).getPath());
            } else {
                addPicked(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropNextOrFinish();
    }

    private void addPicked(Intent data) throws IOException {
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            // the camera wrote into captureFile
            picked.add(new LocalMedia(captureFile.getPath(), isVideo() ? PictureMimeType.ofVideo() : PictureMimeType.ofImage()));
            return;
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        // The system's picker does not stop the user at maxSelectNum, so the picks beyond it are
        // dropped here without notice. The library's own screen refuses a pick beyond the limit.
        for (int i = 0; i < uris.size() && i < max; i++) {
            picked.add(copyToFiles(uris.get(i)));
        }
    }

    /**
     * The program refers to its media by file path, so a picked document is copied into the app's
     * files folder, keeping its name.
     */
    private LocalMedia copyToFiles(Uri uri) throws IOException {
        String type = getContentResolver().getType(uri);
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        }
        boolean video = type != null && type.startsWith("video/");
        if (!name.contains(".") && type != null) {
            name = name + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        File folder = getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + "_" + name.replace('/', '_'));
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return new LocalMedia(file.getPath(), video ? PictureMimeType.ofVideo() : PictureMimeType.ofImage());
    }

    private void cropNextOrFinish() {
        if (getIntent().getBooleanExtra(EXTRA_ENABLE_CROP, false)) {
            while (cropIndex < picked.size() && picked.get(cropIndex).getMimeType() != PictureMimeType.ofImage()) {
                cropIndex++;
            }
            if (cropIndex < picked.size()) {
                File source = new File(picked.get(cropIndex).getPath());
                File target = new File(source.getParentFile(), "CROP_" + System.currentTimeMillis() + ".jpg");
                UCrop.Options options = new UCrop.Options();
                options.getOptionBundle().putAll(getIntent().getBundleExtra(EXTRA_CROP_OPTIONS));
                UCrop crop = UCrop.of(Uri.fromFile(source), Uri.fromFile(target)).withOptions(options);
                int x = getIntent().getIntExtra(EXTRA_ASPECT_X, 0);
                int y = getIntent().getIntExtra(EXTRA_ASPECT_Y, 0);
                if (x > 0 && y > 0) {
                    crop.withAspectRatio(x, y);
                }
                crop.start(this);
                return;
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, picked));
        finish();
    }
}
