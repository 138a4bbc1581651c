package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector's com.luck.picture.lib.config.PictureMimeType (the library is served
 * by no Maven registry for the support library): the kinds of media a picker is opened for, also
 * the values LocalMedia.getMimeType returns (image or video).
 */
public final class PictureMimeType {

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
