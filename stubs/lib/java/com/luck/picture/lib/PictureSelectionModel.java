package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import java.util.List;

/**
 * Stand-in for PictureSelector's com.luck.picture.lib.PictureSelectionModel (the library is served
 * by no Maven registry for the support library): collects the options of one pick into the intent
 * of PictureSelectorActivity. The crop options go to uCrop. The options that only shape the
 * library's own picker screen (previews, zoom animation, thumbnail size, preselected media) have no
 * counterpart in the system's picker and are not used.
 */
public class PictureSelectionModel {
    private final PictureSelector selector;
    private final Intent intent;
    private final UCrop.Options cropOptions = new UCrop.Options();

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        this.selector = selector;
        intent = new Intent(selector.fragment.getActivity(), PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_MIME_TYPE, mimeType)
                .putExtra(PictureSelectorActivity.EXTRA_CAMERA, camera);
    }

    public PictureSelectionModel theme(int themeStyleId) {
        intent.putExtra(PictureSelectorActivity.EXTRA_THEME, themeStyleId);
        return this;
    }

    // PictureConfig SINGLE 1, MULTIPLE 2
    public PictureSelectionModel selectionMode(int selectionMode) {
        intent.putExtra(PictureSelectorActivity.EXTRA_MULTIPLE, selectionMode == 2);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX_SELECT_NUM, maxSelectNum);
        return this;
    }

    // MediaStore.EXTRA_VIDEO_QUALITY of the camera: 0 low, 1 high
    public PictureSelectionModel videoQuality(int videoQuality) {
        intent.putExtra(PictureSelectorActivity.EXTRA_VIDEO_QUALITY, videoQuality);
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        intent.putExtra(PictureSelectorActivity.EXTRA_ENABLE_CROP, enableCrop);
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        intent.putExtra(PictureSelectorActivity.EXTRA_ASPECT_X, aspectRatioX)
                .putExtra(PictureSelectorActivity.EXTRA_ASPECT_Y, aspectRatioY);
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyleCropEnabled) {
        cropOptions.setFreeStyleCropEnabled(freeStyleCropEnabled);
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circleDimmedLayer) {
        cropOptions.setCircleDimmedLayer(circleDimmedLayer);
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean showCropFrame) {
        cropOptions.setShowCropFrame(showCropFrame);
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean showCropGrid) {
        cropOptions.setShowCropGrid(showCropGrid);
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean hideBottomControls) {
        cropOptions.setHideBottomControls(hideBottomControls);
        return this;
    }

    // the picked files are returned as they are: no compressed copies are made
    public PictureSelectionModel compress(boolean compress) {
        // The argument is ignored here, while the library's compress(true) makes compressed copies
        // of the picked images.
        return this;
    }

    // offers the camera beside the gallery
    public PictureSelectionModel isCamera(boolean isCamera) {
        intent.putExtra(PictureSelectorActivity.EXTRA_OFFER_CAMERA, isCamera);
        return this;
    }

    // false: GIF images are not offered
    public PictureSelectionModel isGif(boolean isGif) {
        intent.putExtra(PictureSelectorActivity.EXTRA_GIF, isGif);
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean isZoomAnim) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean previewEggs) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean previewImage) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean previewVideo) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        return this;
    }

    /**
     * The result comes to the fragment's onActivityResult under requestCode.
     */
    public void forResult(int requestCode) {
        intent.putExtra(PictureSelectorActivity.EXTRA_CROP_OPTIONS, cropOptions.getOptionBundle());
        selector.fragment.startActivityForResult(intent, requestCode);
    }
}
