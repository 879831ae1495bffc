/*
 * Stand-in for the android-crop library's HighlightView, which Maven Central serves only as a
 * package-private class: the crop rectangle over a CropImageView, drawn and moved on the view.
 */
package com.soundcloud.android.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * A crop rectangle kept in image coordinates (those of the rotated image shown by the view) and
 * drawn through the view's matrix. When focused, the area outside it is dimmed and it can be
 * dragged by its inside (moved) or by its edges and corners (resized, keeping its aspect ratio
 * when asked to).
 */
public class HighlightView {

    static final int GROW_NONE = 0;
    static final int GROW_LEFT = 1;
    static final int GROW_RIGHT = 1 << 1;
    static final int GROW_TOP = 1 << 2;
    static final int GROW_BOTTOM = 1 << 3;
    static final int MOVE = 1 << 4;

    private final View view;
    private final Paint outlinePaint = new Paint();
    private final Paint outsidePaint = new Paint();
    private final Paint handlePaint = new Paint();
    /** Touch distance, in pixels, at which an edge is caught. */
    private final float edgeSlop;
    /** Smallest side, in screen pixels, a resize may leave. */
    private final float minSide;
    private final float handleRadius;

    private Matrix matrix;
    private RectF imageRect;
    private RectF cropRect;
    private boolean maintainAspect;
    private float aspectRatio;
    private boolean focused;

    public HighlightView(View view) {
        this.view = view;
        float density = view.getResources().getDisplayMetrics().density;
        edgeSlop = 20 * density;
        minSide = 30 * density;
        handleRadius = 6 * density;

        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);
        outlinePaint.setColor(0xFFFFFFFF);
        outsidePaint.setColor(0x88000000);
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(0xFFFFFFFF);
    }

    /**
     * @param m maps image coordinates onto the view
     * @param imageRect the image's bounds; the crop rectangle stays inside them
     * @param cropRect the starting crop rectangle, in image coordinates
     * @param maintainAspect whether resizing keeps cropRect's width-to-height ratio
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspect) {
        this.matrix = new Matrix(m);
        this.imageRect = new RectF(imageRect);
        this.cropRect = new RectF(cropRect);
        this.maintainAspect = maintainAspect;
        this.aspectRatio = cropRect.width() / cropRect.height();
    }

    void setMatrix(Matrix m) {
        matrix = new Matrix(m);
    }

    public void setFocus(boolean focus) {
        focused = focus;
        view.invalidate();
    }

    boolean hasFocus() {
        return focused;
    }

    /**
     * The crop rectangle in image coordinates multiplied by scale, e.g. by the sample size the
     * shown bitmap was decoded at to get the rectangle in the full-size image.
     */
    public Rect getScaledCropRect(float scale) {
        return new Rect((int) (cropRect.left * scale), (int) (cropRect.top * scale),
                (int) (cropRect.right * scale), (int) (cropRect.bottom * scale));
    }

    private RectF screenRect() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return r;
    }

    void draw(Canvas canvas) {
        RectF r = screenRect();
        if (focused) {
            float w = view.getWidth();
            float h = view.getHeight();
            canvas.drawRect(0, 0, w, r.top, outsidePaint);
            canvas.drawRect(0, r.bottom, w, h, outsidePaint);
            canvas.drawRect(0, r.top, r.left, r.bottom, outsidePaint);
            canvas.drawRect(r.right, r.top, w, r.bottom, outsidePaint);
        }
        canvas.drawRect(r, outlinePaint);
        if (focused) {
            canvas.drawCircle(r.left, r.centerY(), handleRadius, handlePaint);
            canvas.drawCircle(r.right, r.centerY(), handleRadius, handlePaint);
            canvas.drawCircle(r.centerX(), r.top, handleRadius, handlePaint);
            canvas.drawCircle(r.centerX(), r.bottom, handleRadius, handlePaint);
        }
    }

    /**
     * What a touch at view point (x, y) takes hold of: a combination of GROW_* edges, MOVE for
     * the inside, or GROW_NONE.
     */
    int getHit(float x, float y) {
        RectF r = screenRect();
        boolean withinHeight = y >= r.top - edgeSlop && y < r.bottom + edgeSlop;
        boolean withinWidth = x >= r.left - edgeSlop && x < r.right + edgeSlop;
        int hit = GROW_NONE;
        if (withinHeight && Math.abs(r.left - x) < edgeSlop) {
            hit |= GROW_LEFT;
        }
        if (withinHeight && Math.abs(r.right - x) < edgeSlop) {
            hit |= GROW_RIGHT;
        }
        if (withinWidth && Math.abs(r.top - y) < edgeSlop) {
            hit |= GROW_TOP;
        }
        if (withinWidth && Math.abs(r.bottom - y) < edgeSlop) {
            hit |= GROW_BOTTOM;
        }
        if (hit == GROW_NONE && r.contains(x, y)) {
            hit = MOVE;
        }
        return hit;
    }

    /**
     * Applies a drag of (dx, dy) view pixels to what {@link #getHit} took hold of.
     */
    void handleMotion(int hit, float dx, float dy) {
        float scale = matrix.mapRadius(1F);
        if (scale <= 0) {
            return;
        }
        dx /= scale;
        dy /= scale;
        if (hit == MOVE) {
            moveBy(dx, dy);
        } else if (hit != GROW_NONE) {
            growBy(hit, dx, dy, minSide / scale);
        }
        view.invalidate();
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left),
                Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right),
                Math.min(0, imageRect.bottom - cropRect.bottom));
    }

    /**
     * The library grows the rectangle evenly about its centre and pushes it back inside the image;
     * here only the dragged edges move and an out-of-bounds size is refused.
     */
    private void growBy(int hit, float dx, float dy, float min) {
        RectF r = new RectF(cropRect);
        if (!maintainAspect) {
            if ((hit & GROW_LEFT) != 0) {
                r.left = Math.max(imageRect.left, Math.min(r.left + dx, r.right - min));
            }
            if ((hit & GROW_RIGHT) != 0) {
                r.right = Math.min(imageRect.right, Math.max(r.right + dx, r.left + min));
            }
            if ((hit & GROW_TOP) != 0) {
                r.top = Math.max(imageRect.top, Math.min(r.top + dy, r.bottom - min));
            }
            if ((hit & GROW_BOTTOM) != 0) {
                r.bottom = Math.min(imageRect.bottom, Math.max(r.bottom + dy, r.top + min));
            }
            cropRect.set(r);
            return;
        }

        // With a fixed ratio, a horizontal edge sets the width and a vertical one the height;
        // the edges opposite the dragged ones stay put, an axis with no dragged edge stays
        // centred. A size that would leave the image or go below the minimum is refused.
        float width;
        float height;
        if ((hit & (GROW_LEFT | GROW_RIGHT)) != 0) {
            width = r.width() + ((hit & GROW_LEFT) != 0 ? -dx : dx);
            height = width / aspectRatio;
        } else {
            height = r.height() + ((hit & GROW_TOP) != 0 ? -dy : dy);
            width = height * aspectRatio;
        }
        if (width < min || height < min) {
            return;
        }
        if ((hit & GROW_LEFT) != 0) {
            r.left = r.right - width;
        } else if ((hit & GROW_RIGHT) != 0) {
            r.right = r.left + width;
        } else {
            float cx = r.centerX();
            r.left = cx - width / 2;
            r.right = cx + width / 2;
        }
        if ((hit & GROW_TOP) != 0) {
            r.top = r.bottom - height;
        } else if ((hit & GROW_BOTTOM) != 0) {
            r.bottom = r.top + height;
        } else {
            float cy = r.centerY();
            r.top = cy - height / 2;
            r.bottom = cy + height / 2;
        }
        if (imageRect.contains(r)) {
            cropRect.set(r);
        }
    }
}
