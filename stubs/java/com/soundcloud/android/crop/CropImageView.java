/*
 * Stand-in for the android-crop library's CropImageView, which Maven Central serves only as a
 * package-private class: the image view of the crop screen, with its crop rectangles on top.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Shows the image to crop and draws each {@link HighlightView} over it. A touch on a focused
 * highlight moves or resizes it.
 */
public class CropImageView extends ImageViewTouchBase {

    /** The screen the view crops for; touches are ignored once it is finishing. */
    public Context context;
    public ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();

    private HighlightView motionHighlightView;
    private int motionHit;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(HighlightView hv) {
        highlightViews.add(hv);
        invalidate();
    }

    /**
     * Removes the highlights as well as the image.
     */
    @Override
    public void clear() {
        highlightViews.clear();
        motionHighlightView = null;
        super.clear();
    }

    @Override
    protected void imageMatrixChanged() {
        Matrix matrix = getUnrotatedMatrix();
        for (HighlightView hv : highlightViews) {
            hv.setMatrix(matrix);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : highlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                for (HighlightView hv : highlightViews) {
                    if (!hv.hasFocus()) {
                        continue;
                    }
                    int hit = hv.getHit(event.getX(), event.getY());
                    if (hit != HighlightView.GROW_NONE) {
                        motionHighlightView = hv;
                        motionHit = hit;
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlightView != null) {
                    motionHighlightView.handleMotion(motionHit, event.getX() - lastX,
                            event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting only lets go here; the library's view also centres and zooms on the
                // released highlight.
                motionHighlightView = null;
                break;
            default:
                break;
        }
        return true;
    }
}
