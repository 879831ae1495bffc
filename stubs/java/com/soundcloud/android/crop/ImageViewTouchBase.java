/*
 * Stand-in for the android-crop library's ImageViewTouchBase, which Maven Central serves only as
 * a package-private class: an ImageView that shows a RotateBitmap fitted to the view.
 */
package com.soundcloud.android.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a {@link RotateBitmap} through two matrices: the base matrix turns the bitmap by its
 * rotation and fits it, centred, into the view; the supplementary matrix holds what is done on top
 * (the centring moves of {@link #center}). Bitmaps the view lets go of are handed to the
 * {@link Recycler}.
 */
public abstract class ImageViewTouchBase extends ImageView {

    /**
     * Receives each bitmap the view stops showing.
     */
    public interface Recycler {
        void recycle(Bitmap b);
    }

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private RotateBitmap bitmapDisplayed;
    private Recycler recycler;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setRecycler(Recycler recycler) {
        this.recycler = recycler;
    }

    /**
     * Shows the bitmap fitted to the view; with resetSupp, moves made earlier are dropped. When
     * the view has no size yet, the fit is made once it gets one.
     */
    public void setImageRotateBitmapResetBase(RotateBitmap bitmap, boolean resetSupp) {
        Bitmap old = bitmapDisplayed == null ? null : bitmapDisplayed.getBitmap();
        Bitmap shown = bitmap == null ? null : bitmap.getBitmap();
        bitmapDisplayed = shown == null ? null : bitmap;
        if (shown == null) {
            setImageDrawable(null);
        } else {
            setImageBitmap(shown);
        }
        if (old != null && old != shown && recycler != null) {
            recycler.recycle(old);
        }
        fit(bitmapDisplayed, baseMatrix, true);
        if (resetSupp) {
            suppMatrix.reset();
        }
        applyMatrix();
    }

    /**
     * Stops showing the image (it goes to the Recycler) and drops all moves.
     */
    public void clear() {
        setImageRotateBitmapResetBase(null, true);
    }

    /**
     * Zoom on top of the fit; 1 when nothing has been zoomed.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Centres the shown image on the chosen axes where it is smaller than the view, and pulls
     * its edges to the view's edges where it is larger but leaves a gap.
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = bitmapDisplayed == null ? null : bitmapDisplayed.getBitmap();
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
        float deltaY = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
        suppMatrix.postTranslate(deltaX, deltaY);
        applyMatrix();
    }

    private static float centerDelta(float start, float end, int viewSize) {
        float size = end - start;
        if (size < viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    /**
     * Maps the coordinates of the rotated image (0..width, 0..height of the RotateBitmap) onto
     * the view: the fit and the moves, without the bitmap's own rotation.
     */
    public Matrix getUnrotatedMatrix() {
        Matrix unrotated = new Matrix();
        fit(bitmapDisplayed, unrotated, false);
        unrotated.postConcat(suppMatrix);
        return unrotated;
    }

    /**
     * Called whenever the matrix the image is shown through changes.
     */
    protected abstract void imageMatrixChanged();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(bitmapDisplayed, baseMatrix, true);
        applyMatrix();
    }

    private Matrix getImageViewMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        return matrix;
    }

    private void applyMatrix() {
        setImageMatrix(getImageViewMatrix());
        imageMatrixChanged();
    }

    /**
     * Sets matrix to scale the rotated bitmap to fit the view and centre it; with
     * includeRotation it first turns the bitmap's pixels into the rotated image.
     */
    private void fit(RotateBitmap bitmap, Matrix matrix, boolean includeRotation) {
        matrix.reset();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The library caps this scale at 3, so a small bitmap is never enlarged past threefold
        // there. This stub enlarges it as far as the view allows.
        float scale = Math.min(viewWidth / w, viewHeight / h);
        if (includeRotation) {
            matrix.postConcat(bitmap.getRotateMatrix());
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }
}
