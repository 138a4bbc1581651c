package com.luck.picture.lib.permissions;

/**
 * Stand-in for PictureSelector's com.luck.picture.lib.permissions.Permission (the library is served
 * by no Maven registry for the support library): the answer for one requested permission, as
 * RxPermissions.requestEach emits it.
 */
public class Permission {
    /**
     * The library's Permission also carries the permission's name; this one does not.
     */
    public final boolean granted;
    // false after a denial with "don't ask again": only the settings page can grant it then
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
