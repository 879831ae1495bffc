/*
 * Stand-in for the android-crop library's RotateBitmap, which Maven Central serves only as a
 * package-private class: a bitmap with the clockwise rotation it is to be shown at.
 */
package com.soundcloud.android.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap and its display rotation (a multiple of 90 degrees). Width and height are those of
 * the bitmap as shown, i.e. swapped for 90 and 270 degrees.
 */
public class RotateBitmap {

    private Bitmap bitmap;
    private final int rotation;

    public RotateBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation % 360;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Maps bitmap pixels onto the rotated image, whose top-left corner is at (0, 0).
     */
    Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            // The centre here is exact. The library halves with integer division, so with odd
            // sizes the two differ by half a pixel.
            matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        return matrix;
    }

    private boolean isOrientationChanged() {
        return (rotation / 90) % 2 != 0;
    }

    /** Shown width; 0 when there is no bitmap. */
    public int getWidth() {
        if (bitmap == null) {
            return 0;
        }
        return isOrientationChanged() ? bitmap.getHeight() : bitmap.getWidth();
    }

    /** Shown height; 0 when there is no bitmap. */
    public int getHeight() {
        if (bitmap == null) {
            return 0;
        }
        return isOrientationChanged() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
